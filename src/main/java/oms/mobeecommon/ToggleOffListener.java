package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.AddCompSearchResultView;

/**
 * 검색 조회 비활성화 리스너
 */
public final class ToggleOffListener implements View.OnClickListener
{
	/** 단행본 정보 조회 결과 화면 */
	private AddCompSearchResultView activity;

	/**
	 * 생성자
	 * @param realResultView
	 * 		단행본 정보 조회 결과 화면
	 */
	public ToggleOffListener(AddCompSearchResultView realResultView)
	{
		this.activity = realResultView;
	}

	@Override
	public final void onClick(View v)
	{
		// Always hides the search area, whatever its current state; the clicked view is ignored.
		activity.setSearchVisible(false);
	}
}
