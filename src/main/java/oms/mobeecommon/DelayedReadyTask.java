package oms.mobeecommon;

import oms.mspaces.view.BasicActivity;

/**
 * 준비 완료 처리 작업
 */
public final class DelayedReadyTask implements Runnable
{
	/** 입력 뷰 화면 */
	private BasicActivity activity;
	
	/**
	 * 생성자
	 * @param basicActivity
	 * 		입력 뷰 화면
	 */
	public DelayedReadyTask(BasicActivity basicActivity)
	{
		super();
		this.activity = basicActivity;
	}

	@Override
	public final void run()
	{
		// The connected flag is set before onReady so the screen already counts as connected
		// inside that callback.
		activity.serviceConnected = true;
		activity.onReady();
	}
}
