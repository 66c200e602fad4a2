/*
 * Counts network failures against the app's own server and, once failures have lasted long enough,
 * queues a network-check task. notifyNetworkFailed and resetFailedCount share the failure count
 * and first-failure timestamp stored in ReaderConfig. Both update them under one static lock, so a
 * failure and a reset cannot interleave. isMyHost filters out URLs of other hosts before anything
 * is counted.
 */
package oms.mobeecommon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 主机屏蔽管理器
 * 
 */
public final class HostBlockManager {
	/** 线程锁 */
	private static Object lock = new Object();
	
	/**
	 * 通知网络失败了
	 * 
	 * @param ctx 上下文
	 * @param url 出现错误的Url
	 */
	public static void notifyNetworkFailed(Context ctx, String url){
		
		if ((null == ctx) || (null == url)){
			Log.e("HostBlockMgr", "Invalid param. ctx: " + ctx + ", url:" + url);
			
			return;
		}
		
		// 首先判断下是否我们自己的主机
		if (!isMyHost(ctx, url)) return;
		
		// 判断下当前有无网络
		if (ctx != null) {
			DeviceRuntime rt = DeviceRuntime.getInstance();
			
			// The active-network check runs only when gestureMissing is set or sdkVersion is at
			// least 8. Otherwise failures are counted without it. A missing or disconnected
			// network returns early, so local outages are not counted.
			if (rt.gestureMissing || rt.sdkVersion >= 8) {
				ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connMgr.getActiveNetworkInfo();
				
				if ((info == null) || !info.isConnected()) {
			
					// 本地没有有效网络连接
					Log.e("HostBlockMgr", "Local network is not active. Ignore");
					
					return;
				}
			}
		} else {
			Log.e("HostBlockMgr", "Invalid param. ctx: " + ctx + ", cnt:1");
			
			return;
		}
		
		synchronized (lock) {
			try {
				
				ReaderConfig conf = ReaderConfig.getInstance(ctx);
				final long now = System.currentTimeMillis();
				
				// A timestamp of 100 or less counts as unset, so the first counted failure starts
				// the window. Example: a failure at T sets ts=T and cnt=1; three more within the
				// hour give cnt=4 but no task; the next failure more than 3600000 ms after T
				// (cnt=5) dispatches one.
				if (conf.hostFailedTs <= 100L) conf.hostFailedTs = now;
				
				// 保存纪录
				++conf.hostFailedCnt;
				conf.saveBackHosts();
				
				Log.d("HostBlockMgr", "processNtfNetworkFailed. ts: " + conf.hostFailedTs + ", cnt: " + conf.hostFailedCnt);
				
				// 间隔足够长并且错误次数足够多
				if ((now - conf.hostFailedTs > 3600000L) && (conf.hostFailedCnt > 3L)) {
						
					// 发送一个网络检测任务
					final AbstractTask task = new NetworkFailedTask(ctx, null);
					// This method does not clear the count or timestamp after dispatching, so each
					// later failure dispatches again until resetFailedCount runs.
					TaskDispatcher.getInstance().dispatch(task, 3);
				}
				
			}catch(Throwable t) {
					
				Log.e("HostBlockMgr", "Exception", t);
			}
		}
	}
	
	/**
	 * 重置错误次数
	 * 
	 * @param ctx 上下文
	 * @param url 请求对象 
	 */
	public static void resetFailedCount(Context ctx, String url){
		if ((null == ctx) || (null == url)){
			
			Log.e("HostBlockMgr", "Invalid param. ctx: " + ctx + ", url:" + url);
			
			return;
		}
		
		synchronized (lock){
			final ReaderConfig conf = ReaderConfig.getInstance(ctx);
			// Skips the host check and the save when nothing has been recorded.
			if ((0L == conf.hostFailedCnt) && (0L == conf.hostFailedTs)) return;
			
			if (!isMyHost(ctx, url)) return;
			
			Log.d("HostBlockMgr", "reset failed cnt");
			
			conf.hostFailedCnt = 0L;
			conf.hostFailedTs = 0L;
			conf.saveBackHosts();
		}
	}
	
	/**
	 * 检测是否我们自定义的服务器主机
	 * 
	 * @param ctx 上下文
	 * @param url 被检查的Url
	 * @return 是否自定义主机
	 */
	private static boolean isMyHost(Context ctx, String url) {
		if (null == ctx || null == url) return false;
		
		// A URL starting with "/" has no host part and always counts as the own server.
		if (url.startsWith("/")) return true;
		
		final String myhost = ReaderConfig.getInstance(ctx).serverHost;
		final String host = CacheFile.getHost(url);
		
		// Host names compare without regard to case. A null configured or parsed host means the
		// URL is not treated as ours.
		if ((myhost != null) && (host != null) && myhost.equalsIgnoreCase(host)) return true;
		
		if (AssetConfig.getInstance(ctx).test){
			Log.d("HostBlockMgr", "Not my host. ctx: " + ctx + ", url:" + url + ", myhost: " + myhost);
			
			return false;
		}else{
			
			return false;
		}
	}
}
