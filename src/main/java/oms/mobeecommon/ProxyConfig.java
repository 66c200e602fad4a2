/*
 * Lazily built, process-wide holder of the HTTP proxy host. On first access it reads the APN proxy
 * when the device runtime allows it, and callers may replace or clear the proxy later.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpHost;

/**
 * the proxy info used for http connections.
 */
public class ProxyConfig {
	
	private static ProxyConfig instance = null;
	
	/** host of the proxy */
	private HttpHost proxyHost = null;	
	
	private ProxyConfig(Context context) {
		
				
		// The APN is read only when the gesture flag is set or the SDK level is at least 8;
		// otherwise the proxy stays null.
		if (DeviceRuntime.getInstance().gestureMissing || (DeviceRuntime.getInstance().sdkVersion >= 8)) {
			DefaultApnProxy apnProxy = new DefaultApnProxy(context);
			String host = apnProxy.getProxyHost();
			int port = apnProxy.getProxyPort();
			if (host != null && host.length() > 0 && port >= 0) { 
				proxyHost = new HttpHost(host, port, "http");
			} else {
				proxyHost = null;
			}
		}

		if (proxyHost != null) {
			Log.d("Proxy", "{current proxy} host:" + proxyHost.getHostName() + ",port:" + proxyHost.getPort());
		} else {
			Log.d("Proxy", "{current proxy} null");
		}
	}
	
	public static final ProxyConfig getInstance(Context context) {
		// Creation and reset share the class lock, so only one instance is built per reset even
		// with concurrent callers.
		synchronized (ProxyConfig.class) {
			if (null == instance) {
				instance = new ProxyConfig(context);
			}
		
			return instance;
		}
	}

	public static final void reset() {
		synchronized (ProxyConfig.class) {
			// The next getInstance call builds a fresh instance and rereads the APN proxy.
			instance = null;
		}
	}
	
	/**
	 * set the proxy of the instance.
	 * 
	 * @param host
	 *            the proxy host.
	 * @param port
	 *            the proxy port, negative for none.
	 */
	public final void setProxy(String host, int port) {
		Log.i("Proxy", "[set proxy] host:" + host + ",port:" + port);
		// An empty or null host also clears it, so setProxy("proxy", -1) and setProxy("", 80) both
		// leave getProxyHost null.
		if (host != null && host.length() > 0 && port >= 0) {
			this.proxyHost = new HttpHost(host, port, HttpHost.DEFAULT_SCHEME_NAME);
		} else {
			this.proxyHost = null;
		}
	}
	
	public final HttpHost getProxyHost() {
		return this.proxyHost;
	}
}
