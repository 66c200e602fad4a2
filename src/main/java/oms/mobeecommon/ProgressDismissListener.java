package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.BasicActivity;

/**
 * 프로그레스 다이얼로그 삭제 리스너
 */
public final class ProgressDismissListener implements DialogInterface.OnClickListener
{
	/** 입력 뷰 화면 */	
	private BasicActivity activity;

	/**
	 * 생성자
	 * @param basicActivity
	 * 		입력 뷰 화면
	 */
	public ProgressDismissListener(BasicActivity basicActivity)
	{
		super();
		this.activity = basicActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The null check lets this run after the dialog was already cleared; onDialogClosed is
		// called either way.
		if (activity.progressDialog != null)
		{
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		activity.onDialogClosed();
	}
}
