package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import oms.mspaces.R;

/**
 * 이름 카운트 어댑터
 */
public final class NamedCountAdapter extends BundleListAdapter
{
	/**
	 * 생성자
	 * @param context
	 * 		컨텍스트
	 * @param bundles
	 * 		번들 정보
	 * @param layoutRes
	 * 		리스트 목록 레이아웃
	 */
	public NamedCountAdapter(Context context, Bundle[] bundles, int layoutRes)
	{
		// Rows and drop-downs both use named_count_item_dropdown.
		super(context, bundles, R.layout.named_count_item_dropdown);
	}

	@Override
	protected final void bindView(int position, View listView)
	{
		/* 번들 정보를 조회한다. */
		Bundle bundle = bundles[position];
		String name = bundle.getString("name");
		String count = bundle.getString("cnt");

		/* 이름과 개수 정보를 표시한다. */
		TextView itemText = (TextView)listView.findViewById(R.id.add_comp_list_item_title);
		// Example: name "Poems" with cnt "3" gives "Poems(3)"; a null or empty cnt gives "Poems".
		// A null name appends the text "null".
		StringBuffer sb = new StringBuffer(50);
		sb.append(name);
		if (count != null && count.length() > 0)
		{
			sb.append("(").append(count).append(")");
		}
		itemText.setText(sb);
	}

	/**
	 * 번들 정보를 설정한다.
	 * @param bundles
	 * 		번들 정보
	 */
	public final void setBundles(Bundle[] bundles)
	{
		// Replaces the array reference and asks the list to redraw; null would fail in getCount.
		this.bundles = bundles;
		notifyDataSetChanged();
	}
}
