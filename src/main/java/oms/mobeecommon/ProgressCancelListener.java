package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.BasicActivity;

/**
 * 프로그레스 다이얼로그 CANCEL 리스너
 */
public final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
	/** 입력 뷰 화면 */	
	private BasicActivity activity;
	
	/**
	 * 생성자
	 * @param basicActivity
	 * 		입력 뷰 화면
	 */
	public ProgressCancelListener(BasicActivity basicActivity)
	{
		super();
		this.activity = basicActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// The reference is cleared before notifying, so onDialogClosed sees no progress dialog.
		activity.progressDialog = null;
		activity.onDialogClosed();
	}
}
