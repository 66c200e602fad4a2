package oms.mobeecommon;

import android.content.DialogInterface;
import android.widget.Spinner;

/**
 * Applies the spinner choice to the result screen on OK; selectedPage is a 0-based spinner
 * position.
 */
final class PageSelectConfirmListener implements DialogInterface.OnClickListener
{
	/** 단행본 정보 페이지 이동 리스너 */
	private PageJumpDialogListener owner;

	/**
	 * 스피너
	 * - 페이지 번호를 선택할 수 있는 스핀 박스
	 */
	private Spinner spinner;

	/**
	 * 선택한 페이지 정보
	 * - 단행본 조회 화면에서 표시되는 페이지 번호
	 */
	private int selectedPage;

	/**
	 * 생성자
	 * @param owner
	 * 		단행본 정보 페이지 이동 리스너
	 * @param spinner
	 * 		스피너
	 * 		- 페이지 번호를 선택할 수 있는 스핀 박스
	 * @param selectedPage
	 * 		선택한 페이지 정보
	 * 		- 단행본 조회 화면에서 표시되는 페이지 번호
	 */
	PageSelectConfirmListener(PageJumpDialogListener owner, Spinner spinner,
		int selectedPage)
	{
		this.owner = owner;
		this.spinner = spinner;
		this.selectedPage = selectedPage;
	}

	/**
	 * Picking the page that was selected when the dialog opened changes nothing and skips
	 * onPageChanged.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		/* 스피너에서 선택한 아이템 정보를 조회한다. */
		int selectedItemPosition = spinner.getSelectedItemPosition();

		/* 선택한 페이지 정보와 기존에 선택한 페이지 정보가 틀린경우 */
		if (selectedItemPosition != selectedPage)
		{
			/* 선택한 페이지 정보를 변경한다. */
			owner.activity.selectedPage = selectedItemPosition;

			/* 페이지 변경시 호출 */
			owner.activity.onPageChanged();
		}
	}
}
