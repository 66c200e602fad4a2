package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * 主机失败检测任务: HostBlockManager starts it when our server host kept failing
 * for over an hour. If the host answers again nothing changes; if the reach check
 * page answers while our host does not, the first back host that answers (the one
 * mapped to the host in backHostMap, then backHostUrls) becomes the server host.
 * The failure count is reset either way.
 */
public final class NetworkFailedTask extends AbstractTask {

	public NetworkFailedTask(Context ctx, TaskListener listener) {
		super(ctx, listener);
	}

	@Override
	public final void doWork() {
		final ReaderConfig conf = ReaderConfig.getInstance(context);
		final String host = conf.serverHost;

		// 先清零, 检测请求本身的失败不再触发新的检测
		conf.hostFailedCnt = 0L;
		conf.hostFailedTs = 0L;

		if (!reach(host)) {
			String check = conf.hostReachCheckUrl;
			if (check == null || check.length() <= 0 || reach(check)) {
				ArrayList hosts = new ArrayList();
				if (conf.backHostMap != null && conf.backHostMap.get(host) != null) {
					hosts.add(conf.backHostMap.get(host));
				}
				if (conf.backHostUrls != null) {
					hosts.addAll(conf.backHostUrls);
				}
				for (int i = 0; i < hosts.size(); i++) {
					String back = (String) hosts.get(i);
					if (back != null && back.indexOf("://") >= 0) {
						back = CacheFile.getHost(back);
					}
					if (back != null && back.length() > 0 && !back.equalsIgnoreCase(host) && reach(back)) {
						Log.d("NetworkFailedTask", "server host " + host + " -> " + back);
						conf.serverHost = back;
						break;
					}
				}
			} else {
				Log.e("NetworkFailedTask", "Network not reachable: " + check);
			}
		}

		conf.hostFailedCnt = 0L;
		conf.hostFailedTs = 0L;
		conf.saveBackHosts();
	}

	/** Whether a host (its URL table) or a URL answers with 200. */
	private boolean reach(String target) {
		String url = target.indexOf("://") >= 0 ? target : "http://" + target + "/phone/services";
		Probe probe = new Probe();
		NetworkManager.getInstance(context).sendRequest("GET", url, null, null, probe, false);
		return probe.reached;
	}

	private static final class Probe extends HttpResponseHandler {
		boolean reached = false;

		@Override
		protected final void onComplete() {
			reached = (0 == errorCode) && (200 == statusCode);
		}
	}
}
