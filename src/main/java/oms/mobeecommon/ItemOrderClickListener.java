package oms.mobeecommon;

import android.view.View;

import oms.mspaces.R;

/**
 * 단행본 아이템 주문 리스너
 */
final class ItemOrderClickListener implements View.OnClickListener
{
	/** 도서 주문 어댑터 */
	final OrderedItemAdapter owner;
	
	/** 아이템 ID */
	final String id;
	
	/** 주문 여부 */
	private boolean ordered;
	
	/** 도서 제목 */
	private String title;
	
	/** 포지션 정보 */
	final int position;
	
	/**
	 * 생성자
	 * @param owner
	 * 		도서 주문 어댑터
	 * @param id
	 * 		아이템 ID
	 * @param ordered
	 * 		주문 여부
	 * @param title
	 * 		도서 제목
	 * @param position
	 * 		포지션 정보
	 */
	ItemOrderClickListener(OrderedItemAdapter owner,
		String id, boolean ordered, String title, int position)
	{
		this.owner = owner;
		this.id = id;
		// ordered and title are captured when the row is bound, so the dialog reflects the state
		// at bind time.
		this.ordered = ordered;
		this.title = title;
		this.position = position;
	}

	@Override
	public final void onClick(View v)
	{
		// The selection is recorded before any dialog appears, so it stays set even if the user
		// then cancels.
		owner.activity.selectedId = id;
		// pointToPosition(0, 0) stores the row at the list's top-left corner, not the clicked row;
		// it may be INVALID_POSITION.
		owner.activity.selectedPosition = owner.activity.listView.pointToPosition(0, 0);
		
		/* 주문 여부를 검사한다. */
		if (ordered)
		{
			/**
			 * 주문 해제 작업을 수행한다.
			 * - 주문이 완료된 상태에서 클릭한 경우
			 * 	-> 주문 해제 여부를 확인하기위한 작업을 수행한다.
			 */
			DialogToastHelper.showConfirmDialog(
				owner.activity,
				owner.context.getString(R.string.myseoli_comp_del_confirm) + " " + title + "?",
				new UnorderConfirmListener(this),
				null
			);
		}
		else
		{
			/**
			 * 주문 작업을 수행한다.
			 * - 주문이 설정되지 않은 상태에서 클릭한 경우
			 * 	-> 도서 주문을 위한 작업을 수행한다.
			 */
			DialogToastHelper.showConfirmDialog(
				owner.activity,
				owner.context.getString(R.string.myseoli_comp_add_confirm) + " " + title + "?",
				new OrderConfirmListener(this),
				null
			);
		}
	}
}
