/*
 * Receives an Apache HttpClient response for one request, reads its status, headers and body, and
 * hands the outcome to a subclass through onResult. handleResponse drives the flow: readResponse
 * fills status, headers and body chunks, Set-Cookie values go to the sender, then a redirect or
 * WAP retry may re-send the request with this same handler. Only when neither fires are the chunks
 * joined into responseData and the result delivered. setRequest and setSender must be called
 * before a response arrives, since re-sends reuse method, url, params, postData and sender.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public abstract class AbstractHttpHandler
{
    /**
     * Body pieces in arrival order, each an exact-length copy from appendChunk; totalLength is the
     * sum of their lengths and sizes responseData when they are joined.
     */
    private ArrayList chunks;
    private int totalLength;
    
    /**
     * Consecutive redirects; tryRedirect sets it back to 0 on any non-redirect status. reset
     * leaves both counters alone, so they keep counting across re-sends.
     */
    private int redirectCount;
    private int wapRetryCount;
    private boolean wapAllowed = true;
    
    protected NetworkManager2 sender = null;
    protected Map params;          // request params
    protected String method;       // request method
    protected String url;          // request url
    protected byte[] postData;     // request data
    
    private Header[] headers;      // response headers
    protected int statusCode;      // http status code
    protected int errorCode;       // customed error code, 0:NO_ERROR, -1:parse_error
    protected String errorMessage; // error message of errorCode
    protected byte[] responseData; // response content
    
    public AbstractHttpHandler()
    {
        chunks = new ArrayList();
        totalLength = 0;
        redirectCount = 0;
        wapRetryCount = 0;
        
        params = new HashMap();
        method = "GET";
        url = "";
        postData = null;
        
        headers = null;
        // -1 marks that no status line was read; deliverResult treats it as success because it is
        // below 400.
        statusCode = -1;
        errorCode = 0;
        errorMessage = null;
        responseData = null;
    }

    /**
     * Copies the first len bytes because readResponse reuses one buffer for every chunk; without
     * the copy every stored chunk would show the last buffer contents.
     */
    private void appendChunk(byte[] data, int len)
    {
        if (null == data || len < 0) {
            Log.e("AbstractHttpHandler", "Invalid param. data" + data + ", len:" + len);
        } else {
            byte[] buf = new byte[len];
            System.arraycopy(data, 0, buf, 0, len);
            chunks.add(buf);
            totalLength += buf.length;
        }
    }
    
    protected abstract void onResult();
    /**
     * Delivers at once, so onResult runs with errorCode and errorMessage set; readResponse relies
     * on this before stopping handleResponse.
     */
    public final void setError(int err, String msg)
    {
        errorCode = err;
        errorMessage = msg;
        deliverResult();
    }
    
    public final void setRequest(String method, String url, Map params,
            byte[] postData)
    {
        this.method = method;
        this.url = url;
        this.params = params;
        this.postData = postData;
    }
 
    public final void setSender(NetworkManager2 sender)
    {
        this.sender = sender;
    }
     
    /**
     * Returns the value of the first header whose name matches case-insensitively, or null when
     * headers are unread, the name is empty or nothing matches.
     */
    protected final String getHeader(String name)
    {
        if (null == headers || null == name || name.length() <= 0) {
            return null;
        }
        
        for (Header header : headers) {
            if (null != header && name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }        
        
        return null;
    }
    
    public final void handleResponse(HttpResponse response)
    {
        boolean ret = readResponse(response);
        if (!ret) {
            return;
        }
        
        // handle cookies
        String cookieName = "set-cookie";
        ArrayList cookies = new ArrayList();
        if (null != headers && null != cookieName && cookieName.length() > 0) {
            for (Header header : headers) {
                if (null != header &&
                        cookieName.equalsIgnoreCase(header.getName())) {
                    cookies.add(header.getValue());
                }
            }
        }
         
        if (null != sender) {
            sender.storeCookies(cookies);
        }
        
        // check redirect
        if (tryRedirect()) {
            return; // handling redirect...
        }
        
        // try to access WAP site by HttpClient
        if (wapAllowed && tryWapRetry()) {
            return; // try WAP, retrying...
        }
        
        // Joins the chunks, e.g. chunks of 1024, 1024 and 452 bytes give a 2500-byte responseData;
        // with no body responseData stays null.
        int chunkCount = chunks.size();
        if (chunkCount > 0 && totalLength > 0) {
            responseData = new byte[totalLength];
            int offset = 0;
            for (int i = 0; i < chunkCount; i++) {
                byte[] chunk = (byte[]) chunks.get(i);
                System.arraycopy(chunk, 0, responseData, offset, chunk.length); 
                offset += chunk.length;
            }
            chunks.clear();
        }
        
        deliverResult();
    }

    /**
     * Returns false for a null response without calling onResult, or when reading throws, after
     * setError has already delivered the error.
     */
    private boolean readResponse(HttpResponse response)
    {
        if (null == response) {
            Log.e("AbstractHttpHandler", "response is null");
            return false;
        }
        
        // get http status code
        StatusLine sl = response.getStatusLine();
        if (null != sl) {
            statusCode = sl.getStatusCode();
        }
        
        // get response headers
        headers = response.getAllHeaders();
            
        InputStream instr = null;
        try {
            HttpEntity entity = response.getEntity();
            if (null != entity) {
                instr = entity.getContent(); // get compressed InputStream
                Header header = entity.getContentEncoding();
                if (null != header && header.getValue().indexOf("gzip") >= 0) {
                    instr = new GZIPInputStream(instr); // decompressed
                }
            }
            
            if (null != instr) {
                final int MAX_BUFFER_SIZE = 1024;
                byte[] buffer = new byte[MAX_BUFFER_SIZE];
                int offset = 0;
                int ch;
                // Reads one byte at a time into a 1024-byte buffer and hands each full buffer to
                // appendChunk; the partial tail is appended after the loop.
                while (-1 != (ch = instr.read())) { // read one by one
                    buffer[offset++] = (byte) ch;
                    if (offset >= buffer.length) {
                        appendChunk(buffer, offset);
                        offset = 0;
                    }
                }
                
                if (offset > 0) {
                    appendChunk(buffer, offset);
                }
            }
        } catch (Exception e) {
            Log.e("AbstractHttpHandler", "Error parse input stream");
            setError(-1, e.getMessage() + "");
            return false;
        }
        
        return true;
    }
    
    public final void disableWap(boolean disable)
    {
        wapAllowed = !disable;
    }
    
    /**
     * Handles 301, 302, 303 and 307. The eleventh redirect in a row returns false, so that
     * response is delivered as the result. A re-send needs a non-empty Location header and a
     * sender. The url field is not changed, so WAP retries and deliverResult keep using the first
     * url.
     */
    private boolean tryRedirect()
    {
        final int HTTP_REDIRECT_SEE_OTHER = 303;
        
        switch (statusCode) {
            case HttpStatus.SC_MOVED_PERMANENTLY:
            case HttpStatus.SC_MOVED_TEMPORARILY: // aka HttpStatus.SC_FOUND
            case HttpStatus.SC_TEMPORARY_REDIRECT:
            case HTTP_REDIRECT_SEE_OTHER:
                redirectCount++;
                if (redirectCount > 10) {
                    Log.e("AbstractHttpHandler", "Exceed max redirect count");
                    return false;
                }
                
                break;
            default:
                redirectCount = 0;
                return false;
        }
        
        if (null != headers) {
            String location = getHeader("location");
            if (null != location && location.length() > 0 && null != sender) {
                // Clears the current response first so the next one does not append to these
                // chunks or inherit this status and headers.
                reset();
                
                try {
                    sender.sendRequest(method, location, params, postData, this);
                    return true; // handling redirect
                } catch (Exception e) {
                    Log.e("AbstractHttpHandler", "requestURL error:" + e);
                }
            }
        }
        
        return false;
    }
    
    /**
     * Re-sends the same request when Content-Type contains wap, unless x-power-by carries the one
     * value checked below; true only when a re-send started.
     */
    private boolean tryWapRetry()
    {
        if (null == headers) {
            return false;
        }
            
        String type= getHeader("content-type");
        String powerBy = getHeader("x-power-by");
        
        if (null != powerBy && powerBy.equalsIgnoreCase("Borqs")) {
            return false;
        }
        
        // retry at most twice when a WAP page comes back
        if (null != type && type.indexOf("wap") >= 0) {
            wapRetryCount++;
            // The count rises before this check, so the third WAP response stops retrying and is
            // delivered.
            if (wapRetryCount >= 3) {
                return false;
            }
            
            if (null != url && url.length() > 0 && null != sender) {
                reset();
            
                try {
                    sender.sendRequest(method, url, params, postData, this);
                    return true; // handling wap retry
                } catch (Exception e) {
                    Log.e("AbstractHttpHandler", "requestURL error:" + e);
                }
            }
        }
        
        return false;
    }
    
    /**
     * Reports the host outcome for url, then calls onResult in every case. No error and status
     * below 400 resets the failure count; any other outcome, such as 404 or a parse error, counts
     * as a failure unless the status is 401.
     */
    private void deliverResult()
    {
        if (0 == errorCode && statusCode < 400 && null != sender) {
            HostBlockManager.resetFailedCount(sender.getContext(), url);
        } else if (statusCode != 401 && null != sender) {
            HostBlockManager.notifyNetworkFailed(sender.getContext(), url);
        }
        
        onResult();
    }
    
    /**
     * Keeps request fields, sender, wapAllowed and both retry counters for the re-send.
     */
    protected final void reset()
    {
        chunks.clear();
        totalLength = 0;
        
        headers = null;
        statusCode = -1;
        errorCode = 0;
        errorMessage = null;
        responseData = null;
    }
}
