package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.R;

/**
 * 아이템 주문 확인 리스너
 */
final class OrderConfirmListener implements DialogInterface.OnClickListener
{
	/** 아이템 주문 클릭 리스너*/
	private ItemOrderClickListener parent;
	
	/**
	 * 생성자
	 * @param parent
	 * 		아이템 주문 클릭 리스너 
	 */
	OrderConfirmListener(ItemOrderClickListener parent)
	{
		this.parent = parent;
	}

	/**
	 * The add request is sent first with the row's id and position, then the queued-add progress
	 * message is shown.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		/* 도서 추가 작업을 수행한다. */
		parent.owner.activity.syncHelper.addComp(parent.id, parent.position);
		
		/* 도서 추가 요청 메세지를 설정한다. */
		parent.owner.activity.setProgress(
			true, 
			parent.owner.context.getString(R.string.myseoli_comp_add_queue)
		);
	}
}
