package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.R;

/**
 * 주문 취소 확인 리스너
 */
final class UnorderConfirmListener implements DialogInterface.OnClickListener
{
	/** 아이템 주문 클릭 리스너 */
	private ItemOrderClickListener parent;

	/**
	 * 생성자
	 * @param itemOrderClickListener
	 * 		아이템 주문 클릭 리스너
	 */
	UnorderConfirmListener(ItemOrderClickListener itemOrderClickListener)
	{
		this.parent = itemOrderClickListener;
	}

	/**
	 * Unlike adding, the delete request sends only the id, then the queued-delete progress message
	 * is shown.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		/* 아이템 주문 취소에 대한 작업을 수행한다. */
		parent.owner.activity.syncHelper.deleteComp(parent.id);

		/* 아이템 주문 취소 메세지를 설정한다. */
		parent.owner.activity.setProgress(true, parent.owner.activity.getString(R.string.myseoli_comp_del_queue));
	}
}
