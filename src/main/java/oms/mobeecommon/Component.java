/*
 * Holds one component's metadata as public fields and moves it between XML and database form.
 * parseXml reads each child element of the current XML element and passes its name and text to
 * setField, which stores the text in the matching field. toContentValues copies the fields into a
 * ContentValues row keyed by column names. Parsing only overwrites fields named in the XML, so a
 * reused instance keeps earlier values unless the caller resets them first.
 */
package oms.mobeecommon;

import android.content.ContentValues;
import android.util.Log;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class Component {
    /**
     * Numeric fields start at 0, and position and postpone start at -1, which setField also falls
     * back to when their text cannot be parsed.
     */
    public int status=0;
    public int history=0;
    public String componentId="";
    public String title="";
    public String url="";
    public String urlPattern="";
    public String time="";
    public String version="";
    public String description = "";
    public String author = "";
    public String category = "";
    public String iconUrl = "";
    public int position=-1;
    public boolean imageComponent=false;
    public boolean readFlag=false;
    public long updateTime = 0;
    public int clientSyncMethod = 0;
    public String clientSyncTime = "0";
    public int postpone = -1;
    
    /**
     * Create a ContentValues instance from Component
     */
    public static ContentValues toContentValues(Component comp) {
    	// A null component is logged and yields null instead of a row, so callers must handle a
    	// null result.
    	if (comp == null) {
        	Log.e("Comp", "Invalid param. comp: " + comp);
        	return null;
        }
    	// The 16 is only an initial capacity hint; the map grows to hold all 18 columns put below.
    	ContentValues values = new ContentValues(16); 
    	values.put("component_id", comp.componentId);
        values.put("title", comp.title);
        values.put("url", comp.url);
        // The urlPattern field is stored under the "databaseUrl" column, not under a column named
        // after the field.
        values.put("databaseUrl", comp.urlPattern);
        values.put("time", comp.time);
        values.put("version", comp.version);
        values.put("description", comp.description);
        values.put("author", comp.author);
        values.put("category", comp.category);
        values.put("icon_url", comp.iconUrl);
        values.put("status", comp.status);
        values.put("position", comp.position);
        // Booleans are stored as integers: false becomes 0 and true becomes 1, and the image
        // component flag below follows the same rule.
        values.put("read_flag", (comp.readFlag == false)?0:1);
        values.put("client_sync_method", comp.clientSyncMethod);
        values.put("client_sync_time", comp.clientSyncTime);
        values.put("img_comp_flag", (comp.imageComponent == false)?0:1);
        values.put("history", comp.history);
        values.put("updateTime", comp.updateTime);
        return values;
    }

    /**
     * Set a specific value of a specific field.
     * @param attribute field name
     * @param value value of the field
     */
    public final void setField(String attribute, String value) {
        // A null or empty attribute name is ignored and leaves every field unchanged.
        if (attribute == null) {
            return;
        } // if

        if (attribute.length() <= 0) {
            return;
        } // if

        if ("status".equals(attribute)) {
            // Integer.parseInt throws NumberFormatException on a null or non-numeric value; it is
            // not caught here, so parseXml turns it into a false result.
            this.status = Integer.parseInt(value);
        } // if
        else if ("time".equals(attribute)) {
            this.time = value;
        } // else if
        else if ("url".equals(attribute)) {
            this.url = value;
        } // else if
        else if ("component_id".equals(attribute)) {
            this.componentId = value;
        } // else if
        else if ("position".equals(attribute)) {
        	// An empty or null position keeps the current value; text that does not parse, such as
        	// "abc", resets position to -1.
        	if (value != null && value.length() > 0) {
	            try {
	                this.position = Integer.parseInt(value);
	            } // try
	            catch (Throwable t) {
	                this.position = -1;
	            } // catch
        	}
        } // else if
        else if ("title".equals(attribute)) {
            this.title = value;
        } // else if
        else if ("version".equals(attribute)) {
            this.version = value;
        } // else if
        else if ("description".equals(attribute)) {
            this.description = value;
        } // else if
        else if ("author".equals(attribute)) {
            this.author = value;
        } // else if
        else if ("category".equals(attribute)) {
            this.category = value;
        } // else if
        else if ("icon".equals(attribute)) {
            // Both "icon" and "iconUrl" write iconUrl, so whichever element comes later in the XML
            // wins.
            this.iconUrl = value;
        } // else if
        else if ("iconUrl".equals(attribute)) {
            this.iconUrl = value;
        } // else if
        else if ("tab".equals(attribute)) {
            // Do nothing.
        } // else if
        else if ("url_pattern".equals(attribute)) {
            this.urlPattern = value;
        } // else if
        else if ("image_component".equals(attribute)) {
            // Only the exact text "1" sets the flag; "true" or "0" clear it, and a null value
            // throws.
            this.imageComponent = value.equals("1");
        } // else if
        else if ("clientSyncMethod".equals(attribute)) {
        	// Same rule as position: empty keeps the value, unparsable text resets
        	// clientSyncMethod to 0.
        	if (value != null && value.length() > 0) {
	            try {
	                this.clientSyncMethod = Integer.parseInt(value);
	            } // try
	            catch (Throwable t) {
	                this.clientSyncMethod = 0;
	            } // catch
        	}
        } // else if
        else if ("clientSyncTime".equals(attribute)) {
            this.clientSyncTime = value;
        } // else if
        else if ("postpone".equals(attribute)) {
            // Same rule again: empty keeps postpone, unparsable text resets it to -1.
            if (value != null && value.length() > 0) {
                try {
                    this.postpone = Integer.parseInt(value);
                } // try
                catch (Throwable t) {
                    this.postpone = -1;
                } // catch
            }
        } // else if

    } // setField()

    public final boolean parseXml(KXmlParser parser) {
        try {
            // The loop stops at the first event that is not a start tag, normally the parent's end
            // tag. nextText needs a text-only element, so a nested child element throws and the
            // method returns false. Element names that setField does not know are ignored.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String txt = parser.nextText();
                this.setField(name, txt);
            }

            return true;
        } catch (Exception e) {
            Log.e("Comp", "exception ", e);
            return false;
        }
    }
}
