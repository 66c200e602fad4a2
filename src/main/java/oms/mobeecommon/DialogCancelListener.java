package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.BasicActivity;

/**
 * 다이얼로그 CANCEL 리스너
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	/** 입력 뷰 화면 */	
	private BasicActivity activity;
	
	/**
	 * 생성자
	 * @param basicActivity
	 * 		입력 뷰 화면
	 */
	public DialogCancelListener(BasicActivity basicActivity)
	{
		super();
		this.activity = basicActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// A cancel only notifies the screen; the screen's dialog reference is not cleared here.
		activity.onDialogClosed();
	}
}
