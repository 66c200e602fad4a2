package oms.mobeecommon;

/** Hides the helper's long-shown toast when its time is up (DialogToastHelper.scheduleHide). */
final class ToastHideTask implements Runnable {
	private DialogToastHelper helper;

	ToastHideTask(DialogToastHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void run() {
		helper.hide();
	}
}
