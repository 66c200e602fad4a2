/*
 * Searches the server's component list by keyword and category, one page at a time. doWork builds
 * a COMPQUERYLIST GET URL and sends it with an AddCompSearchResultTask, which feeds the reply to
 * parseStream. parseStream fills totalCount and the results list, which getResultData and toBundle
 * then return.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import oms.mspaces.R;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class AddCompSearchTask extends AbstractTask {
	/**
	 * page and category are also read by AddCompSearchResultTask to key the MoreCache entry.
	 */
	int page;
	private int pageSize;
	String category;
	/**
	 * Stays 0 until a total tag is parsed, and AddCompSearchResultTask treats 0 as an empty
	 * search.
	 */
	int totalCount = 0;
	private ArrayList results;
	private String keyword;
	private String query;
	
	public AddCompSearchTask(Context paramContext,
			TaskListener pListener, String category,
			String keyword, int page, int pageSize) {
		super(paramContext, pListener);
		this.category = category;
		this.query = null;
		this.keyword = keyword;
		this.page = page;
		this.pageSize = pageSize;
		this.results = new ArrayList(this.pageSize);
	}
	
	@Override
	public final void doWork()
			throws UnsupportedEncodingException
	{
		ReaderConfig cfg = ReaderConfig.getInstance(context);
		String url = cfg.adminUrl + "?op=COMPQUERYLIST";
		
		// A null marketControl, or the value all, adds no channel parameter.
		if ((cfg.marketControl != null) && (!"all".equals(cfg.marketControl))) {
		    url = CacheFile.setUrlParam(url, "channel", cfg.marketControl);
		}
		
		url = CommonUtils.getLocalizedUrl(url);
		url = url + "&page=" + this.page;
		url = url + "&cnt=" + this.pageSize;
		if ((this.keyword != null) && (this.keyword.length() > 0)) {
			// '%' and '_' are replaced by blanks before sending the keyword
			StringBuilder buffer = new StringBuilder();
			for (char ch : keyword.toCharArray()) {
				if (ch == '%' || ch == '_') {
					ch = ' ';
				}
				buffer.append(ch);
			}
			// Example: the keyword "%_ " becomes three blanks and trims to empty, so error -7 is
			// set and no request is sent.
			String kw = buffer.toString().trim();
			if (kw != null && kw.length() > 0) {
				url = url + "&kw=" + URLEncoder.encode(kw, "UTF-8");
			} else {
				setError(-7,
						context.getString(R.string.err_search));
				return;
			}
		}
		if (this.category != null && this.category.length() > 0) {
			url = url + "&cat=" + URLEncoder.encode(this.category, "UTF-8");
		}
		// The reply is handled later by AddCompSearchResultTask, not in this method.
		NetworkManager.getInstance(this.context).sendRequest("GET", url, null,
				null, new AddCompSearchResultTask(this),true);
	}

	protected final boolean parseStream(InputStream in, String charset) {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(in, null);
			// Moves to the root element; the loop below then walks its direct children until a tag
			// that is not a start tag ends it.
			parser.nextTag();
			while (XmlPullParser.START_TAG == parser.nextTag()) {
				if (isCancelled()) {
					return false;
				}
				String tagName = parser.getName();
				if (tagName == null || tagName.length() <= 0) {
					continue;
				} else {
					if ("total".equals(tagName)) {
						String total = parser.nextText();
						if (total != null && total.length() > 0) {
							// A non-numeric total throws NumberFormatException, which the catch
							// turns into a false return.
							this.totalCount = Integer.parseInt(total);
						}
					} else if ("component".equals(tagName)) {
						Component comp = new Component();
						if (comp.parseXml(parser)) {
							Bundle item = new Bundle(4);
							item.putString("id", comp.componentId);
							item.putString("title", comp.title);
							item.putString("url", comp.url);
							// The ordered flag is true only for status 1, the same value
							// AddCompTask treats as a successful order.
							item.putBoolean("ordered", 1 == comp.status);
							results.add(item);
						}
					} else {
						CommonUtils.skipSubtree(parser);
						Log.e("AddCompSearchTask",
								"[UILoadAddCompListTask.parseXml] Unsupported value: "
										+ tagName);
					}
				}
			}
			return true;
		} catch (Exception e) {
			Log.e("AddCompSearchTask", "[UILoadAddCompListTask.parseXml]", e);
		}
		return false;
	}

	@Override
	protected final Bundle[] getResultData() {
		Bundle[] res;
		if (this.results == null)
			res = null;
		else {
			res = new Bundle[this.results.size()];
			res = (Bundle[]) this.results.toArray(res);
		}
		return res;
	}

	@Override
	public final android.os.Bundle toBundle() {
		Bundle b = super.toBundle();
		b.putInt("cp_total_cnt", this.totalCount);
		return b;
	}
}
