package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

import oms.mspaces.view.BasicActivity;

/**
 * APK 다운로드 스레드
 */
public final class ApkDownloadTask implements Runnable
{
	/** 입력 뷰 화면 */
	private BasicActivity activity;
	
	/** APK명 */
	private String name;
	
	/** 컨텍스트 */
	private Context context;
	
	/** APK URL */
	private String url;
	
	/**
	 * 생성자
	 * @param basicActivity
	 * 		입력 뷰 화면
	 * @param name
	 * 		APK명
	 * @param context
	 * 		컨텍스트
	 * @param url
	 * 		APK URL
	 */
	public ApkDownloadTask(BasicActivity basicActivity, String name, Context context, String url)
	{
		super();
		this.activity = basicActivity;
		this.name = name;
		this.context = context;
		this.url = url;
	}

	@Override
	public final void run()
	{
		// Runs at background priority so this work does not compete with the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		/* APK가 캐시에 존재하는경우 */
		if (BasicActivity.isApkCached(activity, name))
		{
			ReaderConfig props = ReaderConfig.getInstance(activity.getApplicationContext());

			// The install path is fixed and does not include the name; the name only feeds the
			// cache check.
			String apkPath = props.dataRoot + "/apkfile/mreader.apk";
			CommonUtils.installApk(activity.getApplicationContext(), apkPath);
		}
		else
		{
			// Message 103 is posted to the screen's handler before the download is requested; the
			// handler shows a short toast for it.
			activity.handler.sendEmptyMessage(103);
			BasicActivity.notifyDownloadStart(activity, name);
			ReaderConfig props = ReaderConfig.getInstance(context);

			File downloadDir = new File(props.dataRoot + "/apkfile");
			if (!downloadDir.isDirectory())
			{
				// If the directory cannot be created, message 102 is posted and no download
				// request is sent.
				if (!downloadDir.mkdirs())
				{
					activity.handler.sendEmptyMessage(102);
					return;
				}
			}

			/* APK 다운로드 요청을 전달한다. */
			SyncServiceHelper syncHelper = activity.syncHelper;
			// The request names its target through __obj and __action and is handed to the sync
			// helper with the URL.
			Bundle request = new Bundle(3);
			request.putString("__obj", "sys");
			request.putString("__action", "apk");
			request.putString("apkUrl", url);
			syncHelper.execute(request);
		}
	}
}
