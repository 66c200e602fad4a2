/*
 * Turns an HTML byte stream into a stream of plain-text bytes. read() pulls characters from a
 * decoding reader over the source and feeds them one at a time through a state machine that
 * recognises tags, attributes and character entities, collecting the surviving text in outBuf.
 * appendText collapses whitespace, text inside title, script and div elements is hidden, and br
 * and p become line breaks. Meta and img tags are reported to the HtmlTagCallback, and a
 * Content-type meta can make detectCharset swap the reader for one in the declared charset. Each
 * batch of text is re-encoded into outBytes and handed out byte by byte.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class HtmlTxtInputStream extends InputStream
{
    /**
     * Receives meta name/value pairs and img src values; when null, tags are still parsed but
     * nothing is reported.
     */
    private HtmlTagCallback callback = null;
    /**
     * Charset of the first reader and of the bytes read() returns; detectCharset replaces only the
     * reader and never changes this field.
     */
    private String encoding = "utf-8";
    private InputStreamReader reader = null;
    private InputStream source = null;
    /**
     * Scratch buffer shared by tag names, attribute names, attribute values and entities;
     * appendSrcChar keeps at most 511 characters in it.
     */
    private char [] srcBuf = new char[512];
    private int srcLen = 0;
    /**
     * Last character actually written to outBuf; 0xFFFF counts as non-blank, so the first space of
     * the document is kept.
     */
    private char lastChar = 0xFFFF;
    private StringBuffer outBuf = new StringBuffer(1);
    /**
     * Bytes of the current text batch; bytePos is the index of the next byte, and its starting
     * value of -1 forces a refill on the first read.
     */
    private byte [] outBytes = null;
    /**
     * Set by appendText once outBuf holds text, which ends the character loop in read().
     */
    private boolean ready = false;
    /**
     * textEnabled as it was when the outermost script or div opened, restored when hiddenDepth
     * falls back to 0.
     */
    private boolean prevTextEnabled = true;
    private boolean textEnabled = true;
    private String tagName = "";
    private String attrName = "";
    /**
     * Parser state: 0 text, 1 just after '<', 2 closing tag or after '/', 3 tag name, 4 between
     * attributes, 5 attribute name, 6 attribute value, 7 entity.
     */
    private int state = 0;
    private int bytePos = -1;
    /**
     * Stays true until the first character other than a space or line break is output; line breaks
     * are dropped until then.
     */
    private boolean firstText = true;
    /**
     * Open script and div tags are counted together, so a closing div also ends a pending script
     * level.
     */
    private int hiddenDepth = 0;
    /**
     * Count of every '>' read so far, used by detectCharset to skip to the same place with a new
     * reader.
     */
    private int tagEnds = 0;

    /**
     * Attributes of the current tag, keyed by the name as written, so lookups such as "src" match
     * only lower-case names; cleared by endTag when a new tag name is complete.
     */
    private Map attrs = new HashMap(10);
    

    
    public HtmlTxtInputStream( InputStream source, HtmlTagCallback callback ) throws UnsupportedEncodingException
    {
        // The source is decoded as UTF-8 until a Content-type meta names another charset; the raw
        // source is kept so detectCharset can reset and reread it.
        reader = new InputStreamReader(source, encoding);
        this.source = source;
        this.callback = callback;
    }
    
    
    
    
    private void storeAttribute()
    {
        // A quoted value still begins with its opening quote at this point, which is why both
        // quote characters are in the set handed to CacheFile.trimChars along with the blanks. For
        // src="a.png" the buffer holds "a.png and the pair stored is src and a.png.
        String value = new String(srcBuf, 0, srcLen);
        srcLen = 0;
        String name = this.attrName;

        name = CacheFile.trimChars(name, 
            new char[]{' ', '\t', '\r', '\n', '"', '\''});
        value = CacheFile.trimChars(value, 
            new char[]{' ', '\t', '\r', '\n', '"', '\''});
        // A repeated attribute name replaces the earlier value.
        attrs.put(name, value);
    }
    
    private void appendSrcChar( char inputChar )
    {
        // When only one slot is left, the buffer is logged and emptied, so an overlong name or
        // value keeps only what follows its first 511 characters.
        if ( srcLen >= srcBuf.length - 1 )
        {
            Log.e("HtmlTxtInputStream", "[HtmlParser.putInSrcBuf] srcBuf Full! srcBuf: " + (new String(srcBuf, 0, srcLen)));
            srcLen = 0;
        }

        srcBuf[srcLen] = inputChar;
        srcLen++;
    }

    private void detectCharset( String value )
    {
        InputStreamReader newReader = null;
        String newEncoding = null;
        int p = -1;

        if ( value != null )
        {
            // Takes everything after the first '='; for "text/html; charset=gb2312" the new
            // encoding is "gb2312". A value without '=', or one ending in it, leaves the reader
            // unchanged.
            p = value.indexOf("=");
            if ( p >= 0 && p < value.length() - 1 )
                newEncoding = value.substring(p + 1);
        }

        if ( newEncoding != null && newEncoding.length() > 0 )
        {
            newEncoding = newEncoding.toLowerCase();
            // Compared with the encoding field, which stays "utf-8", so a page declaring UTF-8 in
            // any letter case causes no reread.
            if ( !newEncoding.equals(encoding) )
            {
                try
                {
                    // read again from the start, skipping up to the '>' the old reader has reached
                    newReader = new InputStreamReader(source, newEncoding);
                    // The new reader then skips tagEnds '>' characters, which include the one
                    // closing this meta tag, so parsing goes on just past it.
                    source.reset();
                    for ( int n = 0; n < tagEnds; )
                    {
                        int r = newReader.read();
                        if ( r < 0 )
                            break;
                        if ( '>' == r )
                            n++;
                    }
                }
                catch ( Throwable e )
                {
                    // An unsupported charset name or a failing reset() is only logged, and the old
                    // reader stays in use.
                    Log.e("HtmlTxtInputStream", "[HtmlParser.detectedAttr] Unsupport encoding: " + newEncoding);
                    newReader = null;
                }

                if ( newReader != null )
                    reader = newReader;
            }
        }
    }
    
    /**
     * Runs as soon as an opening tag's name is complete, before its attributes are read, so it
     * acts on the start of the tag and then clears attrs for the attributes that follow.
     */
    private void endTag()
    {
        if ( "title".equalsIgnoreCase(tagName) )
        {
            // Text stays suppressed until the closing title tag is handled in state 2; title does
            // not use hiddenDepth.
            textEnabled = false;
        }
        else if ( "body".equalsIgnoreCase(tagName) )
        {
        }
        else if ( "br".equalsIgnoreCase(tagName) )
        {
            // br and p each add a line break, which appendText drops if the previous output was
            // already one.
            appendText('\n');
        }
        else if ( "p".equalsIgnoreCase(tagName) )
        {
            appendText('\n');
        }
        else if ( "script".equalsIgnoreCase(tagName) )
        {
            // Only the outermost script or div records the visibility to restore; nested ones only
            // deepen the count.
            if ( hiddenDepth++ == 0 )
                prevTextEnabled = textEnabled;
            textEnabled = false;
        }
        else if ( "div".equalsIgnoreCase(tagName) )
        {
            if ( hiddenDepth++ == 0 )
                prevTextEnabled = textEnabled;
            textEnabled = false;
        }
        
        attrs.clear();
    }
    
    private boolean isBlankChar( char c )
    {
        boolean rv;
        
        if ( ' ' == c || 
    	    '\r' == c ||
    	    '\n' == c || 
    	    '\t' == c )
    	{
    	    rv = true;
    	}
    	else
    	{
    	    rv = false;
    	}
        
        return rv;
    }
    
    /**
     * Normalises whitespace before storing: a carriage return becomes a line feed, a tab becomes a
     * space, a space after any blank is dropped, and a line break after a line break is dropped.
     * For "a \t\r\n\nb" the output is "a \nb".
     */
    private void appendText( char c )
    {
        // Nothing is stored while text is disabled, and lastChar keeps its value, so a space after
        // a hidden script collapses against the text before it.
        if ( textEnabled )
        {
            boolean enterText = true;
            if ( '\r' == c )
                c = '\n';
            if ( '\t' == c )
                c = ' ';

	        char prevChar = lastChar;
	        if ( ' ' == c )
	        {
	        	if ( !isBlankChar(prevChar))
	        	{
	        		enterText = false;
	        	}
	        	else
	        	{
	        		return;
	        	}
	        }
	        else if ( '\n' == c )
	        {
	        	// a line break only collapses into a preceding line break
	        	if ( '\n' != prevChar && '\r' != prevChar )
	        	{
	        		enterText = false;
	        	}
	        	else
	        	{
	        		return;
	        	}
	        }
	        
	        // Leading line breaks are discarded; a leading space is kept, though it does not end
	        // firstText.
	        if ( firstText && 0x0A == c )
	        {
	            //skip if all or begin chars are \n
	            return;
	        }
            
            
            // Only a character other than a space or line break ends the leading phase.
            if ( enterText )
            	firstText = false;
            
            lastChar = c;
            // Tells read() to stop consuming input and hand out what has been collected.
            ready = true;
            outBuf.append(lastChar);
        }
    }
    
    


    @Override
    public final int available() throws IOException
    {
        // Reports the source's raw byte count, not the number of text bytes this stream will
        // return.
        return source.available();
    }
    
    /**
     * Returns the next cached byte if any remain. Otherwise it runs the state machine one input
     * character at a time until appendText has produced text or the reader ends, then re-encodes
     * the collected text and returns its first byte. It returns -1 only when the reader is
     * exhausted and no text is pending; an unfinished tag or entity at the end of input is
     * discarded.
     */
    @Override
    public final int read() throws IOException
    {
        int rv = -1;

        while ( true )
        {
            // bytePos below zero covers the first call, before any batch exists.
            if ( outBytes == null || bytePos >= outBytes.length || bytePos < 0 )
            {
                while ( !ready )
                {
                	char c;
                	
                    int r = reader.read();
                    if ( r < 0 )
                        break;
                    c = (char)r;
                    // Counted before the switch, so tagEnds already includes a '>' handled in this
                    // same step, such as the one that ends a meta tag and triggers detectCharset.
                    if ( '>' == c )
                        tagEnds++;

                    int newState = state;

                    switch ( state )
                    {
                        case 0:
                        {// init state
                            // The '&' becomes the first buffered character, and state 7 decides
                            // whether an entity follows.
                            if ( '&' == c )
                            {
                                srcLen = 0;
                                newState = 7; // parsing entity
                                appendSrcChar(c);
                            }
                            else if ( '<' == c )
                            {
                                srcLen = 0;
                                newState = 1;
                            }
                            else
                            {
                                appendText(c);
                            }
                        } break;

                        case 1:
                        {// parsting tag
                            // Spaces between '<' and the name are skipped, so "< p>" is read as p.
                            if ( ' ' == c )
                                ;
                            else if ( '/' == c )
                            {
                                tagName = ""; // a closing tag: its name follows
                                newState = 2;
                            }
                            else
                            {
                                // The first name character starts the buffer; "<!DOCTYPE html>" is
                                // handled as a tag named !DOCTYPE.
                                srcLen = 0;
                                appendSrcChar(c);
                                newState = 3;
                            }
                        } break;

                        case 2:
                        {// parsting end of tag
                            // Reached from "</" or from a '/' inside an opening tag. For "</a>"
                            // the name is buffered here, while for "<br/>" tagName is already br
                            // and srcLen is 0, so the name is kept.
                            if ( '>' == c )
                            {
                                if ( srcLen > 0 )
                                    tagName = new String(srcBuf, 0, srcLen);
                                // process tag
                                if ("title".equalsIgnoreCase(tagName))
                                {
                                    // Re-enables text at a closing title tag whatever its earlier
                                    // value.
                                    textEnabled = true;
                                }
                                else if ("script".equalsIgnoreCase(tagName))
                                {
                                    // A closing tag with no matching opening tag leaves
                                    // hiddenDepth at 0 and visibility untouched.
                                    if ( hiddenDepth > 0 && --hiddenDepth == 0 )
                                        textEnabled = prevTextEnabled;
                                }
                                else if ("div".equalsIgnoreCase(tagName))
                                {
                                    if ( hiddenDepth > 0 && --hiddenDepth == 0 )
                                        textEnabled = prevTextEnabled;
                                }
                                else if ( "meta".equalsIgnoreCase(tagName) )
                                {
                                    // Meta and img are acted on only in state 2, so their
                                    // attributes count when the tag passes through '/', as in
                                    // <meta name="a" content="b"/>. A tag that ends with a plain
                                    // '>' from states 4 to 6 returns straight to state 0. At least
                                    // two attributes are needed, and name is used before
                                    // http-equiv, each paired with content.
                                    if ( attrs.size() >= 2 )
                                    {
                                        String name = (String)attrs.get("name");
                                        String value = null;
                                        if ( name != null )
                                        {
                                            value = (String)attrs.get("content");
                                        }
                                        else
                                        {
                                            name = (String)attrs.get("http-equiv");
                                            value = (String)attrs.get("content");
                                        }

                                        if ( name != null && name.length() > 0 &&
                                            value != null && value.length() > 0 )
                                        {
                                            if ( this.callback != null )
                                                this.callback.onMetaFound(name, value);
                                            // The attribute name is compared here without regard
                                            // to case, as in http-equiv="Content-Type"
                                            // content="text/html; charset=gb2312".
                                            if ( "Content-type".equalsIgnoreCase(name))
                                            {
                                                detectCharset(value);
                                            }
                                        }
                                    }
                                }
                                else if ( "img".equalsIgnoreCase(tagName) )
                                {
                                    // The src value is passed on exactly as written in the tag.
                                    String imgUrl = (String)attrs.get("src");
                                    if ( imgUrl != null && this.callback != null )
                                        this.callback.onImageFound(imgUrl );
                                }
                                
                                // Clears the name so the next tag starts fresh; attrs is cleared
                                // only by the next endTag.
                                srcLen = 0;
                                tagName = "";
                                newState = 0;
                            }
                            else
                            {
                                // For a closing tag every non-blank character up to '>' is
                                // buffered, so "</ div >" yields div. After an opening tag's '/',
                                // tagName is already set and the characters are ignored.
                                if ( tagName.length() == 0 && !isBlankChar(c) )
                                    appendSrcChar(c);
                                newState = 2;
                            }
                        } break;

                        case 3:
                        {// parsting tag name
                            // A '/', a '>' or a space completes the name and calls endTag. Only a
                            // space separates the name here, so a tab or line break becomes part
                            // of it.
                            if ( '/' == c )
                            {
                                tagName = new String(srcBuf, 0, srcLen);
                                srcLen = 0;
                                newState = 2;

                                endTag();
                            }
                            else if ( '>' == c )
                            {
                                tagName = new String(srcBuf, 0, srcLen);
                                srcLen = 0;
                                newState = 0;
                                
                                endTag();
                            }
                            else if ( ' ' == c )
                            {
                                tagName = new String(srcBuf, 0, srcLen);
                                srcLen = 0;
                                newState = 4;
                                
                                endTag();
                            }
                            else
                            {
                                appendSrcChar(c);
                                newState = 3;
                            }
                        } break;

                        case 4:
                        {
                            // Only spaces are skipped between attributes; any other character,
                            // including a tab or line break, starts an attribute name.
                            if ( ' ' == c )
                                newState = 4;
                            else if ( '>' == c )
                            {
                                srcLen = 0;
                                newState = 0;
                            }
                            else if ( '/' == c )
                            {
                                srcLen = 0;
                                newState = 2;
                            }
                            else
                            {
                                appendSrcChar(c);
                                newState = 5;
                            }
                        } break;

                        case 5:
                        {
                            // '=' closes the name and starts the value; an attribute that never
                            // reaches '=' is not stored.
                            if ( '=' == c )
                            {
                                attrName = new String(srcBuf, 0, srcLen);
                                srcLen = 0;
                                newState = 6;
                            }
                            else if ( '>' == c )
                            {// an attribute without a value ends the tag
                                srcLen = 0;
                                newState = 0;
                            }
                            else if ( '/' == c )
                            {
                                // A '/' also drops a valueless attribute and finishes the tag in
                                // state 2.
                                srcLen = 0;
                                newState = 2;
                            }
                            else
                            {
                                appendSrcChar(c);
                                newState = 5;
                            }
                        } break;

                        case 6:
                        {
                            // Spaces after '=' are skipped. The first other character is buffered,
                            // and if it is a quote the value runs to the matching quote, so
                            // content="a b/c" keeps its spaces and slash.
                            if ( srcLen == 0 )
                            {
                                if ( ' ' == c )
                                    newState = 6;
                                else
                                {
                                    appendSrcChar(c);
                                    newState = 6;
                                }
                            }
                            else if ( '\'' == srcBuf[0] || '"' == srcBuf[0] )
                            {
                                if ( srcBuf[0] == c )
                                {
                                    // The closing quote is not buffered, which leaves only the
                                    // opening one to strip in storeAttribute.
                                    storeAttribute();
                                    newState = 4;
                                }
                                else
                                {
                                    appendSrcChar(c);
                                    newState = 6;
                                }
                            }
                            else
                            {
                                // An unquoted value ends at a space, '/' or '>'; for href=/a/b the
                                // value stored is /a.
                                if ( ' ' == c )
                                {
                                    storeAttribute();
                                    newState = 4;
                                }
                                else if ( '/' == c )
                                {
                                    storeAttribute();
                                    newState = 2;
                                }
                                else if ( '>' == c )
                                {
                                    storeAttribute();
                                    newState = 0;
                                }
                                else
                                {
                                    appendSrcChar(c);
                                    newState = 6;
                                }
                            }
                        } break;

                        case 7:
                        {// parsing entity
                            // Leaves entity mode when c cannot continue an entity: anything other
                            // than ';', '#', a letter or a digit, or anything but ';' once nine
                            // characters are buffered. For "AT&T rocks" the space after "&T"
                            // replays "&T" as text and then outputs the space.
                            if ( ';' != c && ( srcLen >= 9 || ( '#' != c && !Character.isLetterOrDigit(c) ) ) )
                            {// no entity: its text as it came, then c as in state 0
                                for ( int i = 0; i < srcLen; i++ )
                                    appendText(srcBuf[i]);
                                srcLen = 0;
                                newState = 0;
                                if ( '&' == c )
                                {
                                    appendSrcChar(c);
                                    newState = 7;
                                }
                                else if ( '<' == c )
                                    newState = 1;
                                else
                                    appendText(c);
                                break;
                            }
                            // Given the check above, a tenth character can only be ';', so an
                            // entity is at most ten characters long, counting '&' and ';'.
                            appendSrcChar(c);

                            if ( ';' == c || srcLen >= 10 )
                            {
                                String entity = new String(srcBuf, 0, srcLen);
                                srcLen = 0;
                                newState = 0;
                                int outChar = 0;
                                
                                // Matching ignores case, so "&AMP;" gives '&'. An entity not in
                                // this list, numeric ones such as "&#169;" included, produces no
                                // output at all, not even its raw text.
                                String lowerEntity = entity.toLowerCase();
                                if ( lowerEntity.equals("&amp;"))
                                {
                                    outChar = '&';
                                }
                                else if ( lowerEntity.equals("&apos;") )
                                {
                                    outChar = '\'';
                                }
                                else if ( lowerEntity.equals("&apos;") )
                                {
                                    outChar = '\'';
                                }
                                else if ( lowerEntity.equals("&gt;") )
                                {
                                    outChar = '>';
                                }
                                else if ( lowerEntity.equals("&lt;") )
                                {
                                    outChar = '<';
                                }
                                else if ( lowerEntity.equals("&quot;") )
                                {
                                    outChar = '"';
                                }
                                else if ( lowerEntity.equals("&copy;") )
                                {
                                    outChar = 0xA9;
                                }
                                else if ( lowerEntity.equals("&reg;") )
                                {
                                    outChar = 0xAE;
                                }
                                else if ( lowerEntity.equals("&yen;") )
                                {
                                    outChar = 0xA5;
                                }

                                if ( outChar != 0 )
                                    appendText((char)outChar);
                            }
                            else
                                newState = 7;
                        } break;

                        default:
                        { // invalid state
                            // Only a state value outside 0 to 7 gets here, and reading stops with
                            // an IOException.
                            Log.e("HtmlTxtInputStream", "[HtmlTxtInputStream.read] invalid state:" + state);
                            throw new IOException("Invalid state" + state);
                        }
                    }


                    state = newState;
                }
                
                if ( ready )
                {
                    ready = false;
                    bytePos = 1;
                    // One character can give several bytes; in UTF-8 'é' becomes two, and later
                    // calls return the rest through bytePos.
                    outBytes = outBuf.toString().getBytes(encoding);
                    // Emptied so the next batch holds only new text.
                    outBuf.delete(0, outBuf.length());
                    // Masked to 0 to 255 as InputStream.read requires, which keeps -1 free for end
                    // of stream.
                    rv = outBytes[0] & 0xFF;
                    break;
                }
                else
                {
                    // The reader is exhausted and no text is pending.
                    rv = -1;
                    break;
                }
            }
            else
            {
                rv = outBytes[bytePos] & 0xFF;
                bytePos++;
                break;
            }
        }

        return rv;
    }
}
