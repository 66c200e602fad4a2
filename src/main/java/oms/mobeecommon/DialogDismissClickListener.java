package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.BasicActivity;

/**
 * 다이얼로그 삭제 클릭 리스너
 */
public final class DialogDismissClickListener implements DialogInterface.OnClickListener
{
	/** 입력 뷰 화면 */	
	private BasicActivity activity;
	
	/**
	 * 생성자
	 * @param basicActivity
	 * 		입력 뷰 화면
	 */
	public DialogDismissClickListener(BasicActivity basicActivity)
	{
		super();
		this.activity = basicActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Pending state is cleared before dismissing, and the screen's dialog reference is set to
		// null last, after the dialog is gone.
		BasicActivity.clearPendingDialog(activity);
		dialog.dismiss();
		activity.alertDialog = null;
	}
}
