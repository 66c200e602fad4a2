package oms.mobeecommon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import oms.mspaces.R;

/**
 * 다이얼로그 및 토스트 메세지 처리 핸들러 클래스
 */
public class DialogToastHelper {

	/**
	 * Toast Box의 삭제 대기 시간으로 활용된다.
	 * 토스트 박스를 3초간 화면에 표시해준다.
	 */
	private static final int TOAST_LENGTH = 3000;

	/**
	 * 컨텍스트
	 * - 액티비티간 이동간의 정보
	 */
	Context context;

	/**
	 * 핸들러
	 * - 쓰레드간 메세지 처리를 위한 핸들러
	 */
	Handler handler;

	/**
	 * 토스트
	 * - 토스트 메세지 박스 정보
	 */
	Toast toast;

	/**
	 * 토스트 대기 여부
	 * - 토스트 박스를 지속 표시하고 있지 않은 상태인경우 true
	 * - 토스트 박스를 지속 표시하고 있는 상태인경우 false
	 */
	boolean idle;

	/**
	 * 생성자
	 */
	public DialogToastHelper()
	{
	}

	/**
	 * 생성자
	 * - 다이얼로그 및 토스트 박스 이용을 위한 정보와 액티비티를 초기화한다.
	 * @param uiContext
	 * 		컨텍스트
	 * 		- 액티비티간 이동간의 정보
	 */
	public DialogToastHelper(Context uiContext)
	{
		// Starts idle, meaning no -1 (held) toast display is running.
		this.idle = true;
		this.context = uiContext;
		handler = new Handler();
		// One toast instance is reused for every message, so new text replaces the old instead of
		// queueing a second toast.
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		if (toast.getView() == null)
		{
			/* 시스템이 그리는 텍스트 토스트(SDK 30+)에는 뷰가 없다: 보이기/숨기기를 위한 메세지 뷰를 둔다. */
			TextView message = new TextView(context);
			message.setId(android.R.id.message);
			toast.setView(message);
		}
		toast.setGravity(Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 타이틀형 다이얼로그를 생성한다.
	 * @param context
	 * 		컨텍스트
	 * 		- 액티비티간 이동간의 정보
	 * @param messageId
	 * 		메세지 아이디
	 * 		- 다이얼로그 타이틀로 표기되는 메세지를 맵핑시키기 위한 아이디
	 * @param cancelListener
	 * 		CANCEL 리스너
	 * 		- 다이얼로그 취소 동작에 대한 이벤트를 전달하기 위한 정보
	 * @return <code>AlertDialog</code>
	 * 		알럿 다이얼로그
	 */
	public static AlertDialog buildTitleDialog(Context context, int messageId,
		OnClickListener cancelListener) {

		/* 알럿 다이얼로그 생성을 위한 빌더를 생성한다. */
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		/* 빌더에 타이틀명을 등록한다. */
		builder.setTitle(messageId);

		/* 버튼 정보를 설정한다. */
		if (cancelListener != null) {
			// Without a cancel listener the dialog gets no buttons at all.
			builder.setNegativeButton(R.string.cancel, cancelListener);
		}

		/**
		 * 알럿 다이얼로그를 생성한다.
		 * - 사용자가 입력한 정보에 따라 알럿 다이얼로그를 생성한다.
		 */
		AlertDialog body = builder.create();

		/* 단말기에서 이벤트 전달을 위한 키리스너를 등록한다. */
		body.setOnKeyListener(new SearchKeyListener());
		// The dialog is returned unshown; the caller must call show().
		return body;
	}

	/**
	 * 프로그레스 다이얼로드를 설정한다.
	 * @param context
	 * 		컨텍스트
	 * 		- 액티비티간 이동간의 정보
	 * @param dialogMessage
	 * 		다이얼로그 메세지
	 * @param cancelListener
	 * 		취소 리스너
	 * 		- 취소 버튼을 누를경우 진행되는 작업을 처리하기 위한 리스너
	 * @param keyListener
	 * 		키 리스너
	 * 		- 전달되는 키 메세지에 따른 동작을 수행하기 위한 리스너
	 * @return progressDialog
	 * 		프로그레스 다이얼로드
	 */
	public static ProgressDialog showProgress(Context context, String dialogMessage,
		OnClickListener cancelListener, OnKeyListener keyListener) {

		/* 프로그레스 다이얼로그를 생성한다. */
		ProgressDialog progressDialog;

		// Devices flagged gestureMissing with no cancel listener get a stock dialog that is
		// cancelable but has no cancel button; keyListener is ignored in this branch.
		DeviceRuntime dr = DeviceRuntime.getInstance();
		/* 제스쳐를 제공하지 않는 단말기이고 취소 리스너가 없는 경우 */
		if (dr.gestureMissing && cancelListener == null) {

			/* 진행 상태 박스를 취소 가능한 다이얼로그형태로 표시한다. */
			progressDialog = ProgressDialog.show(context, "", dialogMessage,
				true, true, null);
		} else {

			/* 진행 상태 박스를 생성한다. */
			progressDialog = new ProgressDialog(context);

			/* 진행 상태 박스 정보를 설정한다. */
			progressDialog.setTitle("");
			progressDialog.setMessage(dialogMessage);
			progressDialog.setIndeterminate(true);

			/* 취소 리스너가 등록된 경우 */
			if (cancelListener != null) {
				// The cancel button appears only when a listener is given.
				progressDialog.setButton(context.getResources().getString(
					R.string.cancel), cancelListener);
			}

			/* 키 이벤트 전달을 위한 리스너가 등록된경우 */
			if (keyListener != null) {
				progressDialog.setOnKeyListener(keyListener);
			}

			/* 진행 상태 박스를 화면에 표시한다. */
			progressDialog.show();
		}
		// Already showing when returned; the caller owns dismissing it.
		return progressDialog;
	}

	/**
	 * 공지사항 다이얼로그를 화면에 표시하기 위한 함수
	 * @param context
	 * 		컨텍스트
	 * 		- 액티비티간 이동간의 정보
	 */
	public static void showNoticeDialog(final Context context) {
		/* 공지사항 다이얼로그를 생성한다. */
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.notice))
			.setMessage(context.getString(R.string.myseoli_comp))
			.setPositiveButton(context.getString(R.string.ok), null).create();

		/* 다이얼로그를 화면에 표시한다. */
		dialog.show();
	}

	/**
	 * 메세지 다이얼로그를 표시하기 위한 함수
	 * @param context
	 * 		컨텍스트
	 * 		- 액티비티간 이동간의 정보
	 * @param message
	 * 		메세지
	 * 		- 다이얼로그에 표시될 메세지
	 * @param okListener
	 * 		확인 리스너
	 * 		- 확인 버튼 클릭에 대한 리스너
	 * 		- 이벤트 전달을 위한 함수 핸들러
	 */
	public static void showMessageDialog(final Context context, String message, final OnClickListener okListener)
	{
		/* 메세지 다이얼로그를 생성한다. */
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.myseoli_message)
			.setMessage(message)
			.setPositiveButton(context.getResources().getString(R.string.ok), okListener)
			.create();

		/* 다이얼로그를 화면에 표시한다. */
		dialog.show();
	}

	/**
	 * 확인 다이얼로그를 표시하기 위한 함수
	 * @param context
	 * 		컨텍스트
	 * 		- 액티비티간 이동간의 정보
	 * @param message
	 * 		메세지
	 * 		- 다이얼로그 메세지
	 * @param okListener
	 * 		확인 리스너
	 * 		- 확인 버튼 클릭에 대한 리스너
	 * 		- 이벤트 전달을 위한 함수 핸들러
	 * @param cancelListener
	 * 		취소 리스너 (사용되지 않음)
	 */
	public static void showConfirmDialog(final Context context, String message,
		final OnClickListener okListener, final OnClickListener cancelListener)
	{
		/* 확인 다이얼로그를 생성한다. */
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.myseoli_confirm)
			.setMessage(message)
			.setPositiveButton(context.getResources().getString(R.string.ok), okListener)
			.setNegativeButton(context.getResources().getString(R.string.cancel), null)
			.create();

		/* 다이얼로그를 화면에 표시한다. */
		dialog.show();
	}

	/**
	 * LINK 다이얼로그
	 * - LINK가 활성화된 다이얼로그를 생성한다.
	 * @param context
	 * 		컨텍스트
	 * 		- 액티비티간 이동간의 정보
	 * @param title
	 * 		다이얼로그 타이틀명
	 * @param message
	 * 		다이얼로그 메세지
	 * @param okListener
	 * 		확인 리스너 (사용되지 않음)
	 */
	public static void showLinkDialog(final Context context,
		String title, String message, final OnClickListener okListener)
	{
		/* 링크 다이얼로그를 생성한다. */
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setPositiveButton(context.getResources().getString(R.string.ok), null)
			.create();

		/* 레이아웃 인플래터를 조회한다. */
		LayoutInflater factory = LayoutInflater.from(context);

		/* 링크 다이얼로그 뷰를 로드한다. */
		View view = factory.inflate(R.layout.broadcast_dialog, null);

		/* 브로드 캐스트 메세지 텍스트 박스를 반환한다. */
		TextView messageView = (TextView)view.findViewById(R.id.broadcast_message_view);

		/* 브로드 캐스트 메세지를 자동으로 링크시킨다. */
		messageView.setAutoLinkMask(Linkify.WEB_URLS);

		/* 브로드 캐스트 메세지 텍스트 박스에 전달받은 메세지를 설정한다. */
		messageView.setText(message);

		/* 다이얼로그 화면 상단에 표시될 아이콘 정보를 설정한다. */
		dialog.setIcon(R.drawable.myseoli_comp_bulb);

		/* 다이얼로그 화면 상단에 표시될 타이틀명을 설정한다. */
		dialog.setTitle(title);

		/* 다이얼로그 화면에 표시될 화면정보(레이아웃 + 데이터)를 설정한다. */
		dialog.setView(view);

		/* 다이얼로그를 화면에 표시한다. */
		dialog.show();
	}

	/**
	 * 취소 정보가 추가된 확인 다이얼로그를 표시하기 위한 함수
	 * @param context
	 * 		컨텍스트
	 * 		- 액티비티간 이동간의 정보
	 * @param title
	 * 		다이얼로그 타이틀명
	 * @param message
	 * 		다이얼로그 메세지
	 * @param okListener
	 * 		확인 리스너
	 * 		- 확인 버튼 클릭에 대한 리스너
	 * 		- 이벤트 전달을 위한 함수 핸들러
	 * @param cancelListener
	 * 		취소 리스너
	 * 		- 취소 버튼 클릭에 대한 리스너
	 * 		- 이벤트 전달을 위한 함수 핸들러
	 */
	public static void showTitledConfirmDialog(
		Context context, String title, String message, final OnClickListener okListener,
		final OnClickListener cancelListener)
	{
		/* 데이터 정보를 이용하여 다이얼로그를 생성한다. */
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(context.getResources().getString(R.string.ok), okListener)
			.setNegativeButton(context.getResources().getString(R.string.cancel), cancelListener)
			.create();

		/* 생성된 다이얼로그를 화면에 표시한다. */
		dialog.show();
	}

	/**
	 * 타이틀이 등록되지 않은 확인 다이얼로그를 생성해준다.
	 * @param context
	 * 		컨텍스트
	 * 		- 액티비티간 이동간의 정보
	 * @param message
	 * 		다이얼로그 메세지
	 * @param okListener
	 * 		확인 리스너
	 * 		- 확인 버튼 클릭에 대한 리스너
	 *		 - 이벤트 전달을 위한 함수 핸들러
	 */
	public static void showUntitledDialog(Context context, String message,
		final OnClickListener okListener)
	{
		/* 다이얼로그를 생성한다. */
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle("")
			.setMessage(message)
			.setPositiveButton(context.getResources().getString(R.string.ok), okListener)
			.create();

		/* 다이얼로그를 화면에 표시한다. */
		dialog.show();
	}

	/**
	 * 심플한 진행상태 창을 표시해주기 위한 다이얼로그
	 * @param context
	 * 		컨텍스트
	 * 		- 액티비티간 이동간의 정보
	 * @param dialogMessage
	 * 		다이얼로그 메세지
	 * @param cancelListener
	 * 		취소 리스너
	 * 		- 취소 버튼 클릭에 대한 리스너
	 *		 - 이벤트 전달을 위한 함수 핸들러
	 * @return progressDialog
	 * 		프로그레스 다이얼로그 정보
	 * 		- 설정된 정보로 생성된 진행 상태 다이얼로그 객체
	 */
	public static ProgressDialog showSimpleProgress(Context context,
		String dialogMessage, OnClickListener cancelListener)
	{
		/* 프로그레스 다이얼로그 */
		ProgressDialog progressDialog;

		/* 제스쳐를 제공하지 않는 단말기이고 취소 리스너가 없는 경우 */
		DeviceRuntime dr = DeviceRuntime.getInstance();
		// Same rule as showProgress: gestureMissing devices without a cancel listener get the
		// cancelable stock dialog instead of a cancel button.
		if (dr.gestureMissing && cancelListener == null)
		{
			/* 진행 상태 창을 표시한다. */
			progressDialog = ProgressDialog.show(context, "", dialogMessage, true, true, null);
		}
		else
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("");
			progressDialog.setMessage(dialogMessage);
			progressDialog.setIndeterminate(true);

			if (cancelListener != null)
			{
				progressDialog.setButton(context.getResources().getString(R.string.cancel), cancelListener);
			}
			// Shown before returning; the caller must dismiss it.
			progressDialog.show();
		}

		/* 반환값을 설정한다. */
		return progressDialog;
	}

	/**
	 * 토스트를 숨기고 대기 상태로 되돌린다.
	 */
	public void hide()
	{
		// Only the view is made invisible; toast.cancel() is not called. Restoring idle lets the
		// next -1 request start a new timed display.
		toast.getView().setVisibility(View.INVISIBLE);
		idle = true;
	}

	/**
	 * 토스트 메세지를 표시한다.
	 * - 출력 시간이 -1인경우 대기 상태일 때만 토스트 박스를 지속 표시시킨다.
	 * @param messageId
	 * 		메세지 정보
	 * @param duration
	 * 		메세지 출력 시간
	 */
	public void showText(int messageId, int duration)
	{
		/* 토스트에 등록된 메세지를 설정한다. */
		toast.setText(messageId);

		/* 설정된 메세지를 보여준다. */
		toast.getView().setVisibility(View.VISIBLE);

		/* 대기열 등록시간을 설정한경우 */
		if (duration != -1)
		{
			// Any other value goes straight to Toast, which only knows LENGTH_SHORT and
			// LENGTH_LONG.
			toast.setDuration(duration);
			toast.show();
		}

		/* 대기열 등록시간이 별도로 설정되지 않은경우 ( 코드가 -1인경우) */
		else
		{
			// While a -1 display is already running, repeated calls only change text and
			// visibility; no new timer is scheduled, so the first timer still governs.
			if (idle)
			{
				Log.d("MyToast", "show length max");

				/* 토스트 표시 지연시간을 설정한다. */
				toast.setDuration(Toast.LENGTH_LONG);
				// idle must be false before scheduleHide, which does nothing while idle.
				idle = false;
				scheduleHide();
			}
		}
	}

	/**
	 * 토스트 메세지를 표시한다.
	 * - 출력 시간이 -1인경우 대기 상태일 때만 토스트 박스를 지속 표시시킨다.
	 * @param message
	 * 		메세지 정보
	 * @param duration
	 * 		메세지 출력 시간
	 */
	public void showMessage(String message, int duration)
	{
		/* 토스트에 등록된 메세지를 설정한다. */
		toast.setText(message);

		/* 설정된 메세지를 보여준다. */
		toast.getView().setVisibility(View.VISIBLE);

		/* 대기열 등록시간을 설정한경우 */
		if (duration != -1)
		{
			toast.setDuration(duration);
			toast.show();
		}

		/* 대기열 등록시간이 별도로 설정되지 않은경우 ( 코드가 -1인경우) */
		else
		{
			// Same rule as showText: only the first -1 call while idle schedules a hide.
			if (idle)
			{
				Log.d("MyToast", "show length max");

				/* 토스트 표시 지연시간을 설정한다. */
				toast.setDuration(Toast.LENGTH_LONG);
				idle = false;
				scheduleHide();
			}
		}
	}

	/**
	 * 토스트를 지속 표시하고 있는지를 판단한다.
	 * @return boolean
	 * 		- true : 토스트 지속 표시 상태
	 * 		- false : 대기 상태
	 */
	public boolean isShowing()
	{
		// True only between a -1 show and the next hide() call.
		return !idle;
	}

	/**
	 * 토스트 메세지 박스 3초간 활성화
	 * - 3초 딜레이 타이머를 활성화한다.
	 * - 현재 표시된 토스트 박스를 3초 후에 제거하기 위함이다.
	 */
	void scheduleHide()
	{
		// The guard keeps an idle helper from showing the toast or posting another hide task.
		if (!this.idle)
		{
			/* 토스트 박스가 메세지를 보여줘야 하는상태이므로 토스트를 반영한다. */
			this.toast.show();

			// The task is posted on the handler created in the constructor, so it runs on that
			// thread's looper after 3000 ms.
			final ToastHideTask hideTask = new ToastHideTask(this);

			/* 3초 이후에 토스트 박스를 제거하기 위한 태스크를 할당한다. */
			handler.postDelayed(hideTask, TOAST_LENGTH);
		}
	}
}
