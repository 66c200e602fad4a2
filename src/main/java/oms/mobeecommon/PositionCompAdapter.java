package oms.mobeecommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import oms.mspaces.R;
import oms.mspaces.view.PositionCompView;

/**
 * Channels in their home screen order; the one picked first for a swap
 * (PositionCompView.selectedPos) is highlighted.
 */
public final class PositionCompAdapter extends BaseAdapter {
	private PositionCompView view;
	private Context context;
	private List items;
	private int layout;
	private boolean splitTitle;
	private LayoutInflater inflater;

	public PositionCompAdapter(PositionCompView view, Context context, List items, int layout, boolean splitTitle) {
		this.view = view;
		this.context = context;
		this.items = items;
		this.layout = layout;
		this.splitTitle = splitTitle;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/** Swaps two channels in the list itself (the view saves the order from it). */
	public final void swapItems(int from, int to) {
		Collections.swap(items, from, to);
		notifyDataSetChanged();
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int pos) {
		return items.get(pos);
	}

	public final long getItemId(int pos) {
		return pos;
	}

	public final View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : inflater.inflate(layout, parent, false);
		CompTitleItem item = (CompTitleItem) items.get(pos);
		String title = item.title;
		int split = title.indexOf("-");
		if (splitTitle && split > 0)
			title = title.substring(0, split);
		((TextView) v.findViewById(android.R.id.text1)).setText(title);
		Bitmap icon = DataHelper.getIconBitmap(context.getContentResolver(), item.componentId);
		if (icon == null)
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.custom_rss);
		((ImageView) v.findViewById(android.R.id.icon)).setImageBitmap(icon);
		v.setBackgroundColor(pos == view.selectedPos
				? context.getResources().getColor(R.color.item_update_color) : Color.TRANSPARENT);
		return v;
	}
}
