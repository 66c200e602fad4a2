/*
 * Closes the dialog on every key event it receives, whatever the key code or action, first
 * clearing the activity's pending dialog and then its alertDialog reference.
 */
package oms.mobeecommon;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

import oms.mspaces.view.BasicActivity;

/**
 * 다이얼로그 종료 리스너
 */
public final class DialogKeyDismissListener implements OnKeyListener
{
	/** 입력 뷰 화면 */
	private BasicActivity activity;

	/**
	 * 생성자
	 * @param basicActivity
	 * 		입력 뷰 화면
	 */
	public DialogKeyDismissListener(BasicActivity basicActivity)
	{
		this.activity = basicActivity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		BasicActivity.clearPendingDialog(activity);
		dialog.dismiss();
		activity.alertDialog = null;
		// Returning true consumes the key, so no other handler sees it.
		return true;
	}
}
