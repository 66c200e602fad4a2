package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.AddCompSearchResultView;

/**
 * 검색 실행 리스너
 */
public final class SearchRefreshListener implements View.OnClickListener
{
	/** 단행본 정보 조회 결과 화면 */
	private AddCompSearchResultView view;
	
	/**
	 * 생성자
	 * @param view
	 * 		단행본 정보 조회 결과 화면
	 */
	public SearchRefreshListener(AddCompSearchResultView view)
	{
		this.view = view;
	}

	@Override
	public final void onClick(View vi)
	{
		// Same action as SearchTriggerListener; the clicked view is not used.
		AddCompSearchResultView.submitSearch(view);
	}
}
