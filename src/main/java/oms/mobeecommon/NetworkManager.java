/*
 * Sends GET or POST requests through one process-wide HTTP client and feeds each response to an
 * HttpResponseHandler. Cookies live in two maps, session and persistent. These are joined into
 * every Cookie header and refilled from Set-Cookie values passed to storeCookies, and the client's
 * own cookie store is cleared before each request. sendRequest adds default headers, expands
 * server-relative URLs, sets timeouts and the proxy route, then tries up to three times, reopening
 * the data connection after some network errors. Thrown failures end in handler.setError.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oms.mspaces.R;
import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

import org.apache.http.HttpHost;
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

public final class NetworkManager
{
    private static NetworkManager    instance;
    /**
     * Cookies without an expiry; they are cleared only when the manager is rebuilt.
     */
    private Map                      sessionCookies;
    /**
     * Cookies with an expiry plus the passport entries; they come first in the Cookie header.
     */
    private Map                      persistentCookies;
    private DefaultHttpClient        httpClient;
    private Context                  context;
    private long                     totalBytesReceived;
    /**
     * Time of the last socket or unknown-host failure, kept across requests.
     */
    private long                     lastNetworkErrorTime;
    private String                   passport;

    /**
     * Example: {a=1, b=""} gives "a=1", and {a=1, c=2} gives "a=1; c=2" or "c=2; a=1", since order
     * follows the HashMap. An empty or null map gives "".
     */
    private static String joinCookies(Map cookies)
    {
        String cookieStr = "";
        if ( cookies != null && cookies.size() > 0 )
        {
            for ( Object item : cookies.keySet() )
            {
                String name = (String) item;
                String value = (String) cookies.get(name);
                if ( value == null || name == null || value.length() <= 0 || name.length() <= 0 )
                {
                    continue;
                }
                if ( cookieStr.length() > 0 )
                {
                    cookieStr += "; ";
                }
                cookieStr += name + "=" + value;
            }

        }
        return cookieStr;
    }

    /**
     * The context is used only on the first call; later calls return the existing manager with its
     * original context.
     */
    public static synchronized NetworkManager getInstance(Context context)
    {
        if ( instance == null )
        {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    /**
     * Shutdown errors are swallowed and the instance is cleared regardless, so the next
     * getInstance starts with fresh cookies and reads the passport again.
     */
    public static synchronized void destroy()
    {
        if ( instance != null )
        {
            try
            {
                if ( instance.httpClient != null )
                {
                    ClientConnectionManager httpMgr = instance.httpClient.getConnectionManager();
                    if ( httpMgr != null )
                    {
                        httpMgr.shutdown();
                    }
                }
            } catch (Exception e)
            { }
        }
        instance = null;
    }

    public final Context getContext()
    {
        return context;
    }

    protected final void addBytesReceived(long received)
    {
        totalBytesReceived += received;
    }

    /**
     * Removes any session copy of the passport cookie, so only the persistent one is sent. A
     * non-empty string is parsed by CacheFile.parseParams and all its entries are merged into the
     * persistent cookies; the passport field takes that map's passport entry. A null or empty
     * string resets the cookie to the constructor's fixed value and clears passport.
     */
    public final void updatePassport(String newPassport)
    {
        sessionCookies.remove("borqsPassport");
        if ( newPassport != null && newPassport.length() > 0 )
        {
            Map newPassportMap = CacheFile.parseParams(newPassport);
            if ( newPassportMap != null )
            {
                persistentCookies.putAll(newPassportMap);
            }
            passport = (String) newPassportMap.get("borqsPassport");
        }
        else
        {
            persistentCookies.put("borqsPassport", "abc");
            passport = null;
        }
        if ( AssetConfig.getInstance(context).test )
        {
            // Only whether a passport is set is logged, never its value.
            Log.d("NetworkMgr<R>", "update new passport:[" + (passport != null ? "***" : null) + "]");
        }
    }

    public final void sendRequest(String aType, String aURL, Map requestParams, byte requestBody[], 
            HttpResponseHandler handler, boolean addPassport)
    {
        String requestURL;
        HttpUriRequest trans;
        Map headers = new HashMap();
        String cookieHeader = "";
        String cookieStr = joinCookies(persistentCookies);
        if ( cookieStr != null )
        {
            cookieHeader += cookieStr;
        }
        cookieStr = joinCookies(sessionCookies);
        if ( cookieStr != null && cookieStr.length() > 0 )
        {
            if ( cookieHeader.length() > 0 )
            {
                cookieHeader += "; ";
            }
            cookieHeader += cookieStr;
        }
        headers.put("Cookie", cookieHeader);
        headers.put("Accept-Encoding", "gzip");
        headers.put("Accept", "*/*");
        headers.put("X-Borqs-Client", ReaderConfig.getInstance(context).userAgent);
        // Caller entries go in after the defaults, so they can override Cookie, Accept or the
        // client header.
        if ( requestParams != null )
        {
            headers.putAll(requestParams);
        }
        // The passport goes in the borqsPassport cookie (see updatePassport), never in the URL
        requestURL = aURL;
        if ( requestURL != null && requestURL.length() > 0 && requestURL.startsWith("/") )
        {
            requestURL = "http://" + CommonUtils.getServerHost(context) + requestURL;
        }
        if ( AssetConfig.getInstance(context).test )
        {
            Log.d("NetworkMgr<R>", "requestURL" + requestURL + ", headers: " + headers);
        }
        if ( "get".equalsIgnoreCase(aType) )
        {
            trans = new HttpGet(requestURL);
        }
        else
        {
            HttpPost post = new HttpPost(requestURL);
            if ( requestBody != null && requestBody.length > 0 )
            {
                post.setEntity(new ByteArrayEntity(requestBody));
            }
            trans = post;
        }
        // Entries with an empty key or value are skipped, so an empty Cookie header is never sent.
        for ( Object item : headers.keySet() )
        {
            String key = (String) item;
            if ( key == null || key.length() <= 0 )
            {
                continue;
            }
            String value = (String) headers.get(key);
            if ( value != null && value.length() > 0 )
            {
                trans.setHeader(key, value);
            }
        }


        // The handler needs the manager and the final URL before the response arrives, for
        // cookies, resends and host tracking.
        handler.setManager(this);
        handler.setRequest(aType, requestURL, requestParams, requestBody);
        Exception exception;
        String eMsg = null;
        try
        {
            // Cleared so the client does not add cookies it stored itself; only the header built
            // above carries cookies.
            CookieStore cookiesStore = httpClient.getCookieStore();
            if ( cookiesStore != null )
            {
                cookiesStore.clear();
            }
            HttpParams httpParams = httpClient.getParams();
            if ( httpParams != null )
            {
                // 50 seconds each for waiting on a pooled connection, connecting and reading.
                ConnManagerParams.setTimeout(httpParams, 50000L);
                HttpConnectionParams.setSoTimeout(httpParams, 50000);
                HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
                HttpHost proxyHost = ProxyConfig.getInstance(context).getProxyHost();
                if ( AssetConfig.getInstance(context).test )
                {
                    Log.d("NetworkMgr<R>", "[use proxy]" + proxyHost);
                }
                // The route is direct when (gestureMissing or SDK level 8 and up) and (Wi-Fi is
                // connected or there is no proxy). Otherwise the proxy from ProxyConfig is set.
                if ( (DeviceRuntime.getInstance().gestureMissing || DeviceRuntime.getInstance().sdkVersion >= 8) && (CommonUtils.isWifiConnected(context) || proxyHost == null) )
                {
                    ConnRouteParams.setDefaultProxy(httpParams, null);
                }
                else
                {
                    ConnRouteParams.setDefaultProxy(httpParams, proxyHost);
                }
            }
            int i = 0;
            // Up to three attempts, 500 ms apart. A true result from handleResponse ends the
            // method; false leads to another attempt.
            while(i < 3)
            {
                try{
                    if ( handler.handleResponse(httpClient.execute(trans), addPassport) )
                    {
                        return;
                    }
                }catch(SocketException e){
                    Log.e("NetworkMgr<R>", "SocketException");
                    long curTime = System.currentTimeMillis();
                    // Example: a failure at time t records t. If the retry fails again at t+500
                    // ms, the gap is within 10 s and the exception is rethrown at once. Because
                    // the time is kept across requests, a failure within 10 s of another request's
                    // failure is not retried either.
                    if(curTime - lastNetworkErrorTime <= 10000L)
                        throw e;
                    lastNetworkErrorTime = curTime;
                    if(i >= 2){
                        Log.e("NetworkMgr<R>", "***** Socket Exception*****");
                        throw e;
                    }
                    // The data connection is cycled through DataConnectionHolder only when
                    // gestureMissing is false; errors while doing so are logged and the retry goes
                    // on.
                    if(!DeviceRuntime.getInstance().gestureMissing){
                        try{
                            Log.e("NetworkMgr<R>", "Close data connection and re-open.");
                            OpenDataConnectionIfc dconn = DataConnectionHolder.getInstance().getConnection();
                            if(dconn != null){
                                dconn.closeDataConnection();
                                dconn.openDataConnection();
                            }                                
                        }catch(Exception e2){
                            Log.e("NetworkMgr<R>", "Exception reopen connection");
                        }                           
                    }
                }catch(UnknownHostException e){
                    Log.e("NetworkMgr<R>", "UnknownHostException");
                    long curTime = System.currentTimeMillis();
                    if(curTime - lastNetworkErrorTime <= 10000L)
                        throw e;
                    lastNetworkErrorTime = curTime;
                    if(i >= 2){
                        Log.e("NetworkMgr<R>", "***** UnknownHost Exception*****");
                        throw e;
                    }
                    if(!DeviceRuntime.getInstance().gestureMissing){
                        try{
                            Log.e("NetworkMgr<R>", "Close data connection and re-open.");
                            OpenDataConnectionIfc dconn = DataConnectionHolder.getInstance().getConnection();
                            if(dconn != null){
                                dconn.closeDataConnection();
                                dconn.openDataConnection();
                            }                                
                        }catch(Exception e2){
                            Log.e("NetworkMgr<R>", "Exception reopen connection");
                        }                           
                    }
                }catch(FileNotFoundException e){
                    // Not retried; this message replaces the generic one in setError.
                    eMsg = context.getString(R.string.file_not_found);
                    throw e;
                }catch(Exception e){
                    // Any other exception, including unchecked ones rethrown from readResponse, is
                    // retried until the third attempt.
                    if(i >= 2){
                        Log.e("NetworkMgr<R>", "*************************");
                        throw e;
                    }
                }
                try{
                    Thread.sleep(500L);
                }catch(Exception e2){}
                i++;
            }
            return;
        } catch (Exception e)
        {
            exception = e;
        }
                
        // Every thrown failure is reported as -2. setError runs finishResponse, so the host is
        // recorded as failed and onComplete runs.
        handler.setError(-2, eMsg != null ? eMsg : context.getString(R.string.FtSupportTrouble));
        Log.e("NetworkMgr<R>", "Exception, request.", exception);
    }


    /**
     * Example: "sid=ab; Path=/; Expires=x" stores sid=ab as persistent, while "sid=ab; Path=/"
     * stores it for the session. Entries with no name, no '=' or an empty value are ignored.
     * "expires" is searched across the whole lower-cased string, value included, and a later
     * cookie with the same name replaces an earlier one.
     */
    public final void storeCookies(ArrayList cookies)
    {
        if ( cookies == null || cookies.size() <= 0 )
        {
            return;
        }
        for ( Object item : cookies )
        {
            String cookieStr = (String) item;
            if ( cookieStr != null && cookieStr.length() > 0 )
            {
                String keyvals;
                int offset = cookieStr.indexOf(";");
                if ( offset >= 0 )
                {
                    keyvals = cookieStr.substring(0, offset);
                }
                else
                {
                    keyvals = cookieStr;
                }
                String key;
                String value;
                offset = keyvals.indexOf("=");
                if ( offset > 0 )
                {
                    key = keyvals.substring(0, offset).trim();
                    value = keyvals.substring(offset + 1).trim();
                }
                else
                {
                    key = "";
                    value = "";
                }
                String lowerCookieStr = cookieStr.toLowerCase();
                if ( key.length() > 0 && value.length() > 0 )
                {
                    // Cookies with an expiry are kept across sessions
                    if ( lowerCookieStr.indexOf("expires") >= 0 )
                    {
                        persistentCookies.put(key, value);
                    }
                    else
                    {
                        sessionCookies.put(key, value);
                    }
                }

            }
        }
    }

    public final long getBytesReceived()
    {
        return totalBytesReceived;
    }

    private NetworkManager(Context theContext)
    {
        sessionCookies = new HashMap();
        persistentCookies = new HashMap();
        totalBytesReceived = 0L;
        lastNetworkErrorTime = 0L;
        passport = null;
        context = theContext;
        httpClient = new DefaultHttpClient();
        persistentCookies.clear();
        sessionCookies.clear();
        // Both cookies always exist with a fixed value, so they are sent even before a passport is
        // known.
        persistentCookies.put("borqsPassport", "abc");
        persistentCookies.put("borqsSecureCk", "abc");
        
        CookieStore cookiesStore = httpClient.getCookieStore();
        if ( cookiesStore != null )
        {
            cookiesStore.clear();
        }
        passport = null;
        ProxyConfig.reset();
        // The stored passport is applied at creation; a null or empty result keeps the fixed
        // value.
        String newPassport = ApkDownloader.getPassport(context.getContentResolver());
        updatePassport(newPassport);
        Log.e("NetworkMgr<R>", "Network Mgr created!");
    }
}
