/*
 * Looks up the device's default mobile proxy once, at construction, and exposes its host and port.
 * When DeviceRuntime reports gestureMissing, the android.net.Proxy defaults are used. Otherwise
 * the preferred APN row of the telephony carriers provider is read. Without a proxy, the host
 * stays null and the port -1.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Proxy;
import android.net.Uri;
import android.util.Log;

public final class DefaultApnProxy
{

    private String proxyHost;
    private int proxyPort;
    private static String TAG = "DefApnProxy";
    
    public DefaultApnProxy(Context context){
        proxyHost = null;
        proxyPort = -1;
        if(DeviceRuntime.getInstance().gestureMissing){
            try{
                proxyHost = Proxy.getDefaultHost();
                proxyPort = Proxy.getDefaultPort();                
            }catch(Exception e){
                Log.e(TAG, "get proxy failed", e);
            }
        }else{
            Uri uri = Uri.parse("content://telephony/carriers/preferapn");
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try{
                cursor = resolver.query(uri, new String[]{
                    "proxy", "port"
                }, null, null, null);
                if(cursor != null){
                    String newHost = null;
                    int newPort = 0;
                    // Only the first row is read; an empty cursor leaves both fields unset.
                    if(cursor.moveToFirst()){
                        newHost = cursor.getString(0);
                        String tmpStr = cursor.getString(1);
                        // A port of "8080" gives 8080, while null or empty keeps 0, which becomes
                        // 80 below. A non-numeric port throws and is caught, leaving both fields
                        // unset, because they are assigned only after parsing.
                        if(tmpStr != null && tmpStr.length() > 0){
                            newPort = Integer.valueOf(tmpStr).intValue();
                        }
                    }                    
                    // Fields change only when a non-empty host is found, so a port without a host
                    // is ignored.
                    if(newHost != null && newHost.length() > 0){                        
                        if(newPort <= 0) newPort = 80;
                        proxyHost = newHost;
                        proxyPort = newPort;
                    }
                }
            }catch(Exception e){
                Log.e(TAG, "Exception", e);
            }finally{
                // Closed in finally, so the cursor is released on success and on failure.
                if(cursor != null){
                    cursor.close();
                }
            }
        }
    }
    
    public final String getProxyHost()
    {
        return proxyHost;
    }
    
    public final int getProxyPort()
    {
        return proxyPort;
    }
}
