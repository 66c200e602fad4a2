/*
 * Sends HTTP requests for the whole process through one shared Apache DefaultHttpClient, created
 * by getInstance and torn down by closeInstance. The class keeps its own two cookie maps, which
 * storeCookies fills and sendRequest joins into a single Cookie header; the client's own cookie
 * store is emptied before each request. sendRequest resolves the URL, picks GET or POST, sets
 * timeouts and the proxy, then makes up to three attempts, reopening the data connection between
 * failures when allowed. The AbstractHttpHandler receives the response through handleResponse, or
 * error -2 through setError.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oms.mspaces.R;
import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class NetworkManager2
{
	/**
	 * The single shared instance; getInstance creates it and closeInstance clears it.
	 */
	private static NetworkManager2 instance = null;
	/**
	 * Cookies whose string carried no expires attribute.
	 */
	private Map cookies = new HashMap();
	/**
	 * Cookies whose string mentioned expires. They are sent first in the Cookie header and are the
	 * only ones getCookies returns.
	 */
	private Map expiringCookies = new HashMap();
	private DefaultHttpClient httpClient = null;
	private Context context = null;
	/**
	 * The time of the last data-connection reopen. It is shared by all sendRequest calls, so
	 * reopens happen at most once per 10 seconds.
	 */
	private long lastReconnectTime = 0;

	/**
	 * Joins entries as name=value separated by "; ", skipping null or empty names and values; a
	 * null or empty map gives an empty string. The order follows HashMap iteration.
	 */
	private static String toCookieString(Map cs)
	{
		String cookieStr = "";

		if (cs != null && cs.size() > 0)
		{
			for (Object key : cs.keySet())
			{
				String ks = (String) key;
				String vs = (String) cs.get(key);

				if (vs == null || ks == null || vs.length() <= 0 || ks.length() <= 0)
				{
					continue;
				}

				if (cookieStr.length() > 0)
				{
					cookieStr = cookieStr + "; ";
				}

				cookieStr = cookieStr + ks + "=" + vs;
			}
		}

		return cookieStr;
	}

	/**
	 * Creates the shared instance lazily; the context from the first call is kept until
	 * closeInstance.
	 */
	public static synchronized NetworkManager2 getInstance(Context context)
	{
		if (NetworkManager2.instance == null)
		{
			NetworkManager2.instance = new NetworkManager2(context);
		}

		return NetworkManager2.instance;
	}

	/**
	 * Shuts down the client's connections, ignoring any failure. The instance is cleared in every
	 * case, so the next getInstance builds a fresh client with reset cookies.
	 */
	public static synchronized void closeInstance()
	{
		if (NetworkManager2.instance != null)
		{
			try
			{
				if (NetworkManager2.instance.httpClient != null)
				{
					ClientConnectionManager cm = NetworkManager2.instance.httpClient.getConnectionManager();

					if (cm != null)
					{
						cm.shutdown();
						Log.d("NetworkMgr<L>", "<<Network Mgr closed!>>");
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		NetworkManager2.instance = null;
	}

	private NetworkManager2(Context context)
	{
		this.context = context;
		this.httpClient = new DefaultHttpClient();
		// resetCookies clears the client's cookie store, so it must run after the client is
		// created.
		resetCookies();
		ProxyConfig.reset();
		Log.d("NetworkMgr<L>", "Network Mgr created!");
	}

	public final Context getContext()
	{
		return context;
	}

	/**
	 * Sends one request and passes the result to handler. Errors while sending are not thrown to
	 * the caller; they end in handler.setError once no retry remains.
	 */
	public final void sendRequest(String method, String requestURL, Map headers, byte[] content, AbstractHttpHandler handler)
	{
		Map allHeaders = new HashMap();

		String cookieStr = "";
		// The Cookie header lists expiring cookies first, then session cookies, so {a=1} and {b=2}
		// give "a=1; b=2".
		String eCookie = this.getCookies();

		if (eCookie != null)
		{
			cookieStr = cookieStr + eCookie;
		}

		eCookie = toCookieString(cookies);

		if (eCookie != null && eCookie.length() > 0)
		{
			if (cookieStr.length() > 0)
			{
				cookieStr = cookieStr + "; ";
			}

			cookieStr = cookieStr + eCookie;
		}

		allHeaders.put("Cookie", cookieStr);

		if (headers != null)
		{
			// Caller headers are added after Cookie, so a Cookie entry supplied by the caller
			// replaces the built one.
			allHeaders.putAll(headers);
		}

		String targetURL = requestURL;
		HttpUriRequest request;

		if (requestURL != null && requestURL.length() > 0)
		{
			// Paths that start with "/" go to the configured server host over http; other URLs are
			// used as given.
			if (requestURL.startsWith("/"))
			{
				targetURL = "http://" + CommonUtils.getServerHost(this.context) + requestURL;
			}
		}

		if (AssetConfig.getInstance(this.context).test)
		{
			Log.d("NetworkMgr<L>", "requestURL" + targetURL + ", headers: " + allHeaders);
		}

		// Any method other than get, in any case, is sent as POST, and the body is attached only
		// when it is non-empty.
		if ("get".equalsIgnoreCase(method))
		{
			request = new HttpGet(targetURL);
		}
		else
		{
			HttpPost post = new HttpPost(targetURL);

			if (content != null && content.length > 0)
			{
				post.setEntity(new ByteArrayEntity(content));
			}

			request = post;
		}

		Set hKeys = allHeaders.keySet();

		for (Iterator iter = hKeys.iterator(); iter.hasNext();)
		{
			Object key = iter.next();

			String ks = (String) key;
			String vs;

			// Empty names or values are skipped, so an empty cookie string sends no Cookie header.
			if (ks == null || ks.length() <= 0)
			{
				continue;
			}

			vs = (String) allHeaders.get(key);
			if (vs == null || vs.length() <= 0)
			{
				continue;
			}

			request.setHeader(ks, vs);
		}

		handler.setSender(this);
		// The handler receives the caller's original headers, not the merged set.
		handler.setRequest(method, targetURL, headers, content);

		try
		{
			// Emptying the client's own store means only the cookies built above are sent.
			CookieStore cookieStore = this.httpClient.getCookieStore();
			if (cookieStore != null)
			{
				cookieStore.clear();
			}

			HttpParams params = httpClient.getParams();
			HttpHost proxy;
			if (params != null)
			{
				// set time out
				ConnManagerParams.setTimeout(params, 50000);

				// Connects and socket reads time out after 50000 ms, as the wait for a pooled
				// connection does.
				HttpConnectionParams.setSoTimeout(params, 50000);
				HttpConnectionParams.setConnectionTimeout(params, 50000);

				// The proxy is cleared when no proxy host is configured. The WiFi check applies
				// only when gestureMissing is set or the SDK version is 8 or higher.
				proxy = ProxyConfig.getInstance(context).getProxyHost();
				// route through the proxy unless WiFi is connected
				if (((DeviceRuntime.getInstance().gestureMissing || DeviceRuntime.getInstance().sdkVersion >= 8) && CommonUtils.isWifiConnected(context))
						|| proxy == null)
				{
					// use wifi, clear proxy
					ConnRouteParams.setDefaultProxy(params, null);
				}
				else
				{
					// setProxy
					ConnRouteParams.setDefaultProxy(params, proxy);
				}
			}

			// retry 3 times
			for (int loop = 0; loop < 3; loop++)
			{
				// Stays null unless execute returned, so a non-null value below means
				// handleResponse itself threw.
				HttpResponse response = null;
				try
				{
					response = this.httpClient.execute(request);
					handler.handleResponse(response);
					return;
				}
				catch (SocketException e)
				{
					Log.e("NetworkMgr<L>", "SocketException");

					long curTime = System.currentTimeMillis();
					// A reopen needs more than 10 s since the last one and an attempt still left;
					// otherwise the exception is rethrown and ends in setError. For example, if
					// the first SocketException triggers a reopen and another follows within 10 s,
					// the retries stop at once.
					if ((curTime - lastReconnectTime) > 10000 && loop + 1 < 3)
					{
						lastReconnectTime = curTime;

						// With gestureMissing set, the next attempt runs without reopening the
						// data connection.
						if (!DeviceRuntime.getInstance().gestureMissing)
						{
							try
							{
								Log.e("NetworkMgr<L>", "Close data connection and re-open.");

								OpenDataConnectionIfc dc = DataConnectionManager.getInstance().getConnection();

								if (dc != null)
								{
									dc.closeDataConnection();
									dc.openDataConnection();
								}
							}
							catch (Exception ex)
							{
								Log.e("NetworkMgr<L>", "Exception reopen connection", ex);
							}
						}
					}
					else
					{
						throw e;
					}
				}
				catch (UnknownHostException e)
				{
					Log.e("NetworkMgr<L>", "UnknownHostException");

					long curTime = System.currentTimeMillis();
					// Uses the same throttle and reopen steps as the SocketException case.
					if ((curTime - lastReconnectTime) > 10000 && loop + 1 < 3)
					{
						lastReconnectTime = curTime;

						if (!DeviceRuntime.getInstance().gestureMissing)
						{
							try
							{
								Log.e("NetworkMgr<L>", "Close data connection and re-open.");

								OpenDataConnectionIfc dc = DataConnectionManager.getInstance().getConnection();

								if (dc != null)
								{
									dc.closeDataConnection();
									dc.openDataConnection();
								}
							}
							catch (Exception ex)
							{
								Log.e("NetworkMgr<L>", "Exception reopen connection", ex);
							}
						}
					}
					else
					{
						throw e;
					}
				}
				catch (Exception e)
				{
					Log.e("NetworkMgr<L>", e.toString());
					// a response already handed to the handler is not asked for again
					if (loop + 1 >= 3 || null != response)
					{
						throw e;
					}
				}

				try
				{
					// A 500 ms pause comes before the next attempt.
					Thread.sleep(500);
				}
				catch (Exception e2)
				{
				}
			}
		}
		catch (Exception e)
		{
			// Any failure that is not recovered, including one thrown by the handler, reaches the
			// handler as error -2 with the FtSupportTrouble text.
			handler.setError(-2, this.context.getString(R.string.FtSupportTrouble));
			Log.e("NetworkMgr<L>", "Exception", e);
		}
	}

	/**
	 * Takes the text before the first ";" and splits it at the first "="; entries with an empty
	 * name or value are skipped. Strings that mention expires anywhere, in any case, go to
	 * expiringCookies and the rest to cookies, and a repeated name overwrites. For example,
	 * "sid=42; Expires=x" stores sid=42 as expiring, while "=x" is dropped.
	 */
	public final void storeCookies(ArrayList newCookies)
	{
		if (newCookies == null || newCookies.size() <= 0)
		{
			return;
		}

		for (Iterator iter = newCookies.iterator(); iter.hasNext();)
		{
			Object eCookie = iter.next();

			String cookieStr = (String) eCookie;

			if (cookieStr == null || cookieStr.length() <= 0)
			{
				continue;
			}

			// name=value part before the attributes
			String pair = cookieStr;

			int index = cookieStr.indexOf(";");

			if (index >= 0)
			{
				pair = cookieStr.substring(0, index);
			}

			String name = "";
			String value = "";

			index = pair.indexOf("=");

			if (index > 0)
			{
				name = pair.substring(0, index).trim();
				value = pair.substring(index + 1).trim();
			}

			String lowCookieStr = cookieStr.toLowerCase();

			if (name.length() > 0 && value.length() > 0)
			{
				if (lowCookieStr.indexOf("expires") >= 0)
				{
					expiringCookies.put(name, value);
				}
				else
				{
					cookies.put(name, value);
				}
			}
		}
	}

	/**
	 * Returns only the expiring cookies, formatted as for the Cookie header.
	 */
	public final String getCookies()
	{
		return toCookieString(expiringCookies);
	}

	/**
	 * Empties both maps, seeds expiringCookies with two fixed entries and clears the client's
	 * store.
	 */
	public final void resetCookies()
	{
		expiringCookies.clear();
		cookies.clear();

		expiringCookies.put("borqsPassport", "abc");
		expiringCookies.put("borqsSecureCk", "abc");

		CookieStore cookieStore = this.httpClient.getCookieStore();
		if (cookieStore != null)
		{
			cookieStore.clear();
		}
	}
}
