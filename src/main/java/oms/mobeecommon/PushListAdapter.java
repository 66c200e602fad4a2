/*
 * Supplies list rows for the push list screen from a list of PushTitleItem objects. Each row shows
 * the title and an icon looked up by component id. When no icon is found it falls back to a
 * bundled drawable, and the icon is framed with a colored border. A read or unread check icon is
 * set, and PushListView.bindPushSummary fills the summary and time text. Rows are reused through a
 * ViewHolder kept as the view's tag. setItems replaces the backing list and notifies observers so
 * the list redraws.
 */
package oms.mobeecommon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mspaces.R;
import oms.mspaces.view.PushListView;

public final class PushListAdapter extends BaseAdapter {
	private PushListView listView;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Raw list; itemAt and getView cast each element to PushTitleItem, so any other type throws
	 * ClassCastException.
	 */
	private List items;
	private int layoutId;

	
	public PushListAdapter(PushListView listView, Context context, List items, int resource) {
		this.listView = listView;
		this.context = context;
		this.items = items;
		this.layoutId = R.layout.push_single_set_item;
		// Fetched once here and reused for every new row.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public final PushTitleItem itemAt(int idx) {
		return (PushTitleItem)items.get(idx);
	}
	
	public final void setItems(List pushItems) {
		items = pushItems;
		notifyDataSetChanged();
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.itemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are the row positions, so the same item gets a new id when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewparent) {
		final PushTitleItem item = (PushTitleItem)items.get(position);
		ViewHolder holder;
		
        // A new row is inflated without attaching it to the parent, and its child views are looked
        // up once and cached in the holder; recycled rows reuse the cached views.
        if (view == null) {
            view = inflater.inflate(layoutId, viewparent, false);
            holder = new ViewHolder(listView);
            holder.titleView = (TextView)view.findViewById(R.id.title);
            holder.contentView = (TextView)view.findViewById(R.id.content);
            holder.timeView = (TextView)view.findViewById(R.id.timestamp);
            holder.photoView = (ImageView)view.findViewById(R.id.photo);
            holder.statusIcon = (ImageView)view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
        	holder = (ViewHolder)view.getTag();
        }
        
        holder.titleView.setText(item.title);
        Bitmap bitmap = DataHelper.getIconBitmap(context.getContentResolver(), item.componentId);
        // A failure while decoding or bordering the icon, including an Error, is logged; the row
        // is still returned without a new icon.
        try {
	        if (bitmap == null) {
	        	Resources r = context.getResources();
	        	bitmap = BitmapFactory.decodeResource(r, R.drawable.custom_rss);
	        }
	        // decodeResource can also return null, in which case no icon is set.
	        if (null != bitmap) {
	        	final int fillColor = listView.getResources().getColor(R.color.bar_list_divider);
	        	bitmap = CommonUtils.addColoredBorder(bitmap, fillColor);
	         	holder.photoView.setImageBitmap(bitmap);
	        }
        } catch (Throwable e) {
        	Log.e("PushListView", e.toString());
        }

        // Read items show the checked box, unread items the unchecked one.
        if (item.read == true) {
        	holder.statusIcon.setImageResource(R.drawable.checkbox);
        } else {
        	holder.statusIcon.setImageResource(R.drawable.checkbox_off);
        }
        
        PushListView.bindPushSummary(listView, holder.contentView, holder.timeView, item);
		return view;
	}
}
