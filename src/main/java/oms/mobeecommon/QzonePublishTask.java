package oms.mobeecommon;

import oms.mspaces.view.sns.NewBolg;

/**
 * Posts the text to QQ Zone with the access token and open id saved at sign-in.
 */
public final class QzonePublishTask implements Runnable {
	private NewBolg bolg;
	private String content;

	public QzonePublishTask(NewBolg bolg, String content) {
		this.bolg = bolg;
		this.content = content;
	}

	@Override
	public final void run() {
		bolg.accessToken = ConfigStore.getPref(bolg.getApplicationContext(), "qzone_key");
		bolg.openId = ConfigStore.getPref(bolg.getApplicationContext(), "qzone_secret");
		NewBolg.publishTopic(bolg, content, null);
	}
}
