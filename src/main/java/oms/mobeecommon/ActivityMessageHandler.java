package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import oms.mspaces.R;
import oms.mspaces.view.BasicActivity;

/**
 * 화면 메세지 핸들러
 */
public final class ActivityMessageHandler extends Handler
{
	/** 입력 뷰 화면 */
	private BasicActivity activity;

	/**
	 * 생성자
	 * @param basicActivity
	 * 		입력 뷰 화면
	 */
	public ActivityMessageHandler(BasicActivity basicActivity)
	{
		super();
		this.activity = basicActivity;
	}

	/**
	 * Messages that arrive after the screen reports a finished state are dropped entirely,
	 * including the base handler call.
	 */
	@Override
	public final void handleMessage(Message msg)
	{
		/* 화면 종료상태가 아닌경우 */
		if (!activity.isFinishedState())
		{
			/* 메세지에 따른 동작을 결정한다. */
			switch (msg.what)
			{
				/* 새로고침이 활성화되어 있고 타이머가 설정된 경우  */
				case 101:
					// Refreshing starts only when it is enabled and a timer exists; the timer is
					// stopped before refreshing is switched on.
					if (activity.refreshEnabled
						&& activity.refreshTimer != null)
					{
						activity.refreshTimer.stop();
						activity.setRefreshing(true);
					}
					break;
	
				/* 메모리 부족인 상태인경우 */
				case 102:
					Toast.makeText(activity.getApplicationContext(),
						R.string.bookview_error_freemem, Toast.LENGTH_LONG).show();
					break;
					
				/* 스토리지 공간이 부족한 상태인경우 */
				case 103:
					Toast.makeText(activity.getApplicationContext(),
						R.string.version_is_downloading, Toast.LENGTH_SHORT).show();
					break;
					
				/* 애플리케이션 다운로드 상태인경우 */
				case 105:
					BasicActivity.promptUpdate(activity);
					break;
			}
			// Unknown codes also reach here and go to the base Handler, whose default handling
			// does nothing.
			super.handleMessage(msg);
		}
	}
}
