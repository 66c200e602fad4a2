package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import oms.mspaces.view.AddCompSearchResultView;
import oms.mspaces.R;

/**
 * 도서 주문 어댑터
 */
public final class OrderedItemAdapter extends BundleListAdapter
{
	/** 단행본 정보 조회 결과 화면 */
	final AddCompSearchResultView activity;

	/**
	 * 생성자
	 * @param realResultView
	 * 		단행본 정보 조회 결과 화면
	 * @param context
	 * 		컨텍스트
	 * @param bundles
	 * 		번들 정보
	 * @param layoutRes
	 * 		레이아웃 자원
	 */
	public OrderedItemAdapter(AddCompSearchResultView realResultView,
		Context context, Bundle[] bundles, int layoutRes)
	{
		// Rows always use add_comp_result_list_item for both list and drop-down.
		super(context, bundles, R.layout.add_comp_result_list_item);
		this.activity = realResultView;
	}

	@Override
	protected final void bindView(int position, View listView)
	{
		Bundle bundle = bundles[position];

		/* 단행본 정보를 조회한다. */
		String id = bundle.getString("id");
		String title = bundle.getString("title");
		// A bundle without "ordered" counts as not ordered.
		boolean ordered = bundle.getBoolean("ordered", false);

		TextView titleText = (TextView)listView.findViewById(R.id.add_comp_list_item_title);
		View buttonArea = listView.findViewById(R.id.add_comp_list_item_button_area);
		CheckBox checkBox = (CheckBox)listView.findViewById(R.id.add_comp_list_item_check);
		titleText.setText(title);
		checkBox.setChecked(ordered);
		// A new listener is attached on every bind, so a recycled row never keeps the previous
		// item's id, title or ordered state.
		buttonArea.setOnClickListener(new ItemOrderClickListener(this, id, ordered, title, position));
	}

	/**
	 * 번들을 설정한다.
	 * @param bundles
	 * 		번들
	 */
	public final void setBundles(Bundle[] bundles)
	{
		// Rows rebind after notifyDataSetChanged, which also refreshes each row's click listener.
		this.bundles = bundles;
		notifyDataSetChanged();
	}
}
