/*
 * Turns the HttpResponse for one request issued by NetworkManager into a status code, headers and
 * a body for the subclass's onComplete. sendRequest calls setManager and setRequest, then
 * handleResponse. handleResponse reads and, when needed, gunzips the body, forwards Set-Cookie
 * values and byte counts to the manager, and may resend the same request for redirects or an
 * intercepted WAP page. When no resend happens, finishResponse updates HostBlockManager's failure
 * tracking for the URL and calls onComplete. setError takes the same finishing path.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public abstract class HttpResponseHandler
{
    /**
     * Set by sendRequest before each response. While it is null, cookies, byte counts, resends and
     * host tracking are all skipped.
     */
    private NetworkManager           manager;
    private ByteArrayOutputStream responseBuffer;
    /**
     * Counts consecutive redirects and is reset to 0 when a non-redirect response arrives.
     */
    private int                      redirectCount;
    /**
     * Counts resends caused by intercepted WAP content.
     */
    private int                      wapRetryCount;
    private Map                      requestParams;
    private String                  requestMethod;
    private String                 requestUrl;
    private byte                    requestBody[];
    public org.apache.http.Header responseHeaders[];
    protected int           errorCode;
    protected String errorMessage;
    protected byte   responseBody[];
    /**
     * Stays -1 until a status line has been read.
     */
    protected int    statusCode;

    protected abstract void onComplete();

    /**
     * Returns false only when response is null; otherwise it fills statusCode and headers and
     * copies the entity into responseBuffer. Read or decompression failures are rethrown unchecked
     * and reach the retry loop in sendRequest.
     */
    private boolean readResponse(HttpResponse response)
    {
        boolean ok;
        if ( response == null )
        {
            Log.e("AbstractHttpHandler", "response is null");
            ok = false;
        }
        else
        {
            StatusLine statusLine = response.getStatusLine();
            if ( statusLine != null )
            {
                statusCode = statusLine.getStatusCode();
            }
            responseHeaders = response.getAllHeaders();
            InputStream inputStream = null;
            try
            {
                HttpEntity entity = response.getEntity();
                if ( entity != null )
                {
                    inputStream = entity.getContent();
                    org.apache.http.Header encoding = entity.getContentEncoding();
                    // Decompresses whenever the Content-Encoding value contains "gzip", so the
                    // buffered and counted bytes are the decompressed size.
                    if ( encoding != null && encoding.getValue().indexOf("gzip") >= 0 )
                    {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                }
                if ( inputStream != null )
                {
                    byte data[] = new byte[1024];
                    for ( int len = inputStream.read(data); -1 != len; len = inputStream.read(data) )
                    {
                        if ( data != null && len >= 0 )
                        {
                            responseBuffer.write(data, 0, len);
                        }
                        else
                        {
                            Log.e("AbstractHttpHandler", "Invalid param. data" + data + ", len:" + len);
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                Log.e("AbstractHttpHandler", "Error parse input stream", e);
                throw sneakyThrow(e);
            }
            finally
            {
                if ( inputStream != null )
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch ( Exception exception) { }
                }
            }
            ok = true;
        }
        return ok;
    }


    /**
     * A success, meaning no error code and a status below 400, resets the URL's failure count.
     * Anything else except 401 records a failure, so an authorization rejection does not count
     * against the host. onComplete runs in every case, even without a manager.
     */
    private void finishResponse()
    {
        if ( errorCode == 0 && statusCode < 400 && manager != null )
        {
            HostBlockManager.resetFailedCount(manager.getContext(), requestUrl);
        }
        else if ( statusCode != 401 && manager != null )
        {
            HostBlockManager.notifyNetworkFailed(manager.getContext(), requestUrl);
        }
        onComplete();
    }

    /**
     * Run before each read and before each resend, so a redirect's headers or body never carry
     * into the next response. The retry counters and request fields are left alone.
     */
    private void reset()
    {
        responseBuffer = new ByteArrayOutputStream();
        responseHeaders = null;
        statusCode = -1;
        errorCode = 0;
        errorMessage = null;
        responseBody = null;
    }

    /**
     * Matches names case-insensitively and returns the first match. Returns null when there are no
     * headers, the name is empty, or nothing matches.
     */
    protected final String getHeader(String headerName)
    {
        if ( responseHeaders != null && headerName != null && headerName.length() > 0 )
        {
            org.apache.http.Header headers[] = responseHeaders;
            int count = headers.length;
            for ( int i = 0; i < count; i++ )
            {
                org.apache.http.Header header = headers[i];
                if ( header != null && headerName.equalsIgnoreCase(header.getName()) )
                {
                    return header.getValue();
                }
            }

            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * Goes through finishResponse, so each call also runs onComplete and updates host failure
     * tracking.
     */
    public final void setError(int eCode, String eMsg)
    {
        errorCode = eCode;
        errorMessage = eMsg;
        finishResponse();
    }

    public final void setRequest(String uType, String aURI, Map requestHeaders, 
            byte requsetData[])
    {
        requestMethod = uType;
        requestUrl = aURI;
        requestParams = requestHeaders;
        requestBody = requsetData;
    }

    public final void setManager(NetworkManager theManager)
    {
        manager = theManager;
    }

    /**
     * Returns false only when no response was given. Returns true when the response was delivered
     * through onComplete, or when a resend was issued, in which case onComplete runs from the
     * nested call.
     */
    public final boolean handleResponse(HttpResponse response, boolean addPassport)
    {
        reset();
        if ( !readResponse(response) )
        {
            return false;
        }
        // Collects every Set-Cookie value; storeCookies later splits them into session and
        // persistent cookies.
        ArrayList cookie = new ArrayList();
        if ( responseHeaders != null )
        {
            org.apache.http.Header headers[] = responseHeaders;
            int count = headers.length;
            for ( int i = 0; i < count; i++ )
            {
                org.apache.http.Header header = headers[i];
                if ( header != null && "set-cookie".equalsIgnoreCase(header.getName()) )
                {
                    cookie.add(header.getValue());
                }
            }

        }
        if ( manager != null )
        {
            manager.storeCookies(cookie);
            if ( responseBuffer != null )
            {
                manager.addBytesReceived(responseBuffer.size());
            }
        }
        boolean finish;
        // 301, 302, 303 and 307 are the only statuses followed as redirects; any other status ends
        // a redirect chain.
        if ( 301 != statusCode && 302 != statusCode && 303 != statusCode && 307 != statusCode )
        {
            redirectCount = 0;
            finish = false;
        }
        else
        {
        	redirectCount++;
            // The eleventh consecutive redirect is not followed; that redirect response goes on
            // through the WAP check and is delivered as is.
            if ( redirectCount > 10 )
            {
                Log.e("AbstractHttpHandler", "Exceed max redirect count");
                finish = false;
            }
            else
                if ( responseHeaders != null )
                {
                    String location = getHeader("location");
                    if ( location != null && location.length() > 0 && manager != null )
                    {
                        // Reset before resending, because sendRequest re-enters handleResponse on
                        // this same handler and the outer call then only returns true. A relative
                        // Location such as "/a" is prefixed with the server host by sendRequest.
                        reset();
                        manager.sendRequest(requestMethod, location, requestParams, requestBody, this, addPassport);
                        finish = true;
                    }
                    else
                    {
                        finish = false;
                    }
                }
                else
                {
                    finish = false;
                }
        }
        
        if ( finish )
        {
            return true;
        }
        
        // A WAP content type not served by our own server means the request was intercepted; send it again
        if ( responseHeaders != null )
        {
            // Intercepted means the content type contains "wap" and x-power-by is missing or
            // differs from the expected value.
            String contentType = getHeader("content-type");
            String poweredBy = getHeader("x-power-by");
            if ( ((poweredBy == null || !poweredBy.equalsIgnoreCase("Borqs")) && contentType != null && contentType.indexOf("wap") >= 0) )
            {
                wapRetryCount++;
                // At most two resends: a third intercepted response is delivered as is.
                if ( wapRetryCount > 2 )
                {
                    finish = false;
                }
                else
                {
                    if ( requestUrl != null && requestUrl.length() > 0 && manager != null )
                    {
                        reset();
                        manager.sendRequest(requestMethod, requestUrl, requestParams, requestBody, this, addPassport);
                        finish = true;
                    }
                    else
                    {
                        // Without a URL or a manager there is nothing to resend to, so the
                        // response is delivered.
                        wapRetryCount = 0;
                        finish = false;
                    }
                }
            }
            else
            {
                wapRetryCount = 0;
                finish = false;
            }
        }
        else
        {
            wapRetryCount = 0;
            finish = false;
        }
        if ( finish )
        {
            return true;
        }
        else
        {
            // The body is copied out and the buffer replaced, so the next read on this handler
            // starts empty.
            responseBody = responseBuffer.toByteArray();
            try
            {
                responseBuffer.close();
            }
            catch ( IOException e )
            {
                throw sneakyThrow(e);
            }
            responseBuffer = new ByteArrayOutputStream();
            finishResponse();
            return true;
        }
    }

    public HttpResponseHandler()
    {
        manager = null;
        responseBuffer = new ByteArrayOutputStream(1024);
        redirectCount = 0;
        wapRetryCount = 0;
        requestParams = new HashMap();
        requestMethod = "GET";
        requestUrl = "";
        requestBody = null;
        responseHeaders = null;
        statusCode = -1;
        errorCode = 0;
        errorMessage = null;
        responseBody = null;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
