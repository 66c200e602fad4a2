package oms.mobeecommon;

import com.weibo.sdk.android.api.StatusesAPI;

import oms.mspaces.view.sns.NewBolg;

/**
 * Posts the text (and the attached picture) to Sina Weibo with the saved token;
 * the request listeners hand the result to the compose screen's handler.
 */
public final class SinaPublishTask implements Runnable {
	final NewBolg bolg;
	private String content;

	public SinaPublishTask(NewBolg bolg, String content) {
		this.bolg = bolg;
		this.content = content;
	}

	@Override
	public final void run() {
		StatusesAPI api = new StatusesAPI(DigestChallenge.loadToken(bolg));
		if (NewBolg.isImageAttached(bolg)) {
			api.upload(content, NewBolg.getImageUri(bolg).getPath(), null, null, new BolgRequestListener(this));
		} else {
			api.update(content, null, null, new BolgRequestListenerAlt(this));
		}
	}
}
