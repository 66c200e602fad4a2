package oms.mobeecommon;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 검색키 입력을 소비하는 다이얼로그 키 리스너
 */
final class SearchKeyListener implements DialogInterface.OnKeyListener
{
	/**
	 * 키 입력 이벤트를 처리한다.
	 * @param dialog
	 * 		다이얼로그 정보
	 * @param keyCode
	 * 		키 메세지 코드
	 * @param event
	 * 		이벤트 정보(DOWN / UP)
	 */
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Only the search key is consumed, on both down and up; every other key goes to the
		// dialog's default handling.
		boolean result = false;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_SEARCH:
			{
				/* 검색키 입력에 대하여 키 이벤트 처리를 완료하였음을 전달한다. */
				result = true;
				break;
			}
		}
		return result;
	}
}
