package oms.mobeecommon;

import android.os.Bundle;

import oms.mspaces.view.BasicActivity;

/**
 * 번들 콜백
 * 번들 처리 결과를 전달받을 수 있다.
 */
public final class ActivityBundleCallback extends BundleCallback
{
	/** 입력 뷰 화면 */	
	private BasicActivity activity;
	
	/**
	 * 생성자
	 * @param basicActivity
	 * 		입력 뷰 화면
	 */
	public ActivityBundleCallback(BasicActivity basicActivity)
	{
		super();
		this.activity = basicActivity;
	}

	/**
	 * Hands the result bundle unchanged to the screen's onTaskResult; this class adds no handling
	 * of its own.
	 */
	@Override
	public final void onCallback(Bundle data)
	{
		activity.onTaskResult(data);
	}
}
