package oms.mobeecommon;

/** Hides the toast of a DialogToastHelper when its time is up. */
final class ToastHideTask implements Runnable {
	private final DialogToastHelper helper;

	ToastHideTask(DialogToastHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void run() {
		helper.hide();
	}
}
