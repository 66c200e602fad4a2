/*
 * A list adapter that shows FileTitleItem entries as a title, an optional time and an icon that
 * reflects read and image state. Both getView and getDropDownView go through bindView, which
 * reuses a recycled row when one is given and inflates a new one otherwise. setItems swaps the
 * backing list and notifies observers so that attached lists redraw.
 */
package oms.mobeecommon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mspaces.R;

public final class ItemListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * A raw list; every element must be a FileTitleItem, because bindView and getItemAt cast
	 * without checking.
	 */
	private List items;
	private int dropDownLayoutRes;
	private int layoutRes;
	/**
	 * Obtained once from the context's system service in the constructor.
	 */
	private LayoutInflater inflater;

	public ItemListAdapter(Context context, List items, int layoutRes)
	{
		this.context = context;
		this.items = items;
		this.layoutRes = R.layout.itemlayout2;
		this.dropDownLayoutRes = R.layout.itemlayout2;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Fills one row. text1 and icon must exist in the layout, while text2 is optional and is
	 * skipped when absent.
	 */
	private View bindView(int position, View convertView, ViewGroup parent, int resource)
	{
		View view;

		if (convertView == null)
		{
			view = inflater.inflate(resource, parent, false);
		}
		else
		{
			view = convertView;
		}

		FileTitleItem item = (FileTitleItem) this.items.get(position);

		TextView label = (TextView) view.findViewById(android.R.id.text1);
		TextView time = (TextView) view.findViewById(android.R.id.text2);
		ImageView icon = (ImageView) view.findViewById(android.R.id.icon);

		label.setText(item.title);
		if (time != null)
		{
			time.setText(item.time);
			// Unread items get the update color, and read items get the read color.
			if (!item.readFlag)
			{
				time.setTextColor(context.getResources().getColor(R.color.item_update_color));
			}
			else
			{
				time.setTextColor(context.getResources().getColor(R.color.item_read_color));
			}
		}
		// Unread items use white icons and read ones gray, each with an image variant when
		// imageFlag is set. For example, an unread image item gets item_image_white and a read
		// plain item gets item_gray.
		icon.setImageResource(!item.readFlag ? item.imageFlag ? (R.drawable.item_image_white) : (R.drawable.item_white) : item.imageFlag ? (R.drawable.item_image_gray) : (R.drawable.item_gray));

		return view;
	}

	public final FileTitleItem getItemAt(int position)
	{
		return (FileTitleItem) this.items.get(position);
	}

	@Override
	public final int getCount()
	{
		return this.items.size();
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return bindView(position, convertView, parent, this.dropDownLayoutRes);
	}

	@Override
	public final Object getItem(int position)
	{
		return getItemAt(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// Ids are positions, so they shift when setItems replaces the list.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		return bindView(position, convertView, parent, this.layoutRes);
	}

	public final void setItems(List items)
	{
		this.items = items;
		// The notification makes attached lists call getView again with the new data.
		notifyDataSetChanged();
	}
}
