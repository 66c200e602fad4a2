package oms.mobeecommon;

import android.widget.ImageView;
import android.widget.TextView;

import oms.mspaces.view.PushListView;

/**
	 * 
	 *	Holds the views of one list item so that getView() can reuse them. 
	 *
	 */
public final class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView timeView;
		ImageView photoView;
		public ImageView statusIcon;
		
		/**
		 * The listView argument is not stored; PushListAdapter fills the fields.
		 */
		ViewHolder(PushListView listView) {
		}
	}
