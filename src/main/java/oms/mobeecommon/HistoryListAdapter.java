/*
 * List adapter for a History screen's CompTitleItem rows. getView reuses a recycled row or
 * inflates the given layout. bindView sets the title, hides the secondary text line and draws the
 * component icon with a coloured border. setItems swaps the backing list and notifies observers.
 */
package oms.mobeecommon;

import android.content.Context;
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
import oms.mspaces.view.History;

public final class HistoryListAdapter extends BaseAdapter {

    /**
     * Resources for the border colour come from the History, while the inflater and icon lookup
     * use context.
     */
    public HistoryListAdapter(History history, Context context, List entries, int layout, boolean splitTitle) {
        historyView = history;
        myContext = context;
        myHistoryEntries = entries;
        myLayout = layout;
        this.splitTitle = splitTitle;
        myInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void bindView(int pos, View view) {
        CompTitleItem item = (CompTitleItem) myHistoryEntries.get(pos);
        TextView titleView = (TextView) view.findViewById(android.R.id.text1);
        TextView serviceView = (TextView) view.findViewById(android.R.id.text2);
        ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);

        String title = item.title;

        // With splitTitle, only the text before the first '-' is shown, so "News-Sports" becomes
        // "News"; a title starting with '-' stays whole.
        if (splitTitle) {
            int start = title.indexOf("-");
            if (start > 0)
                title = title.substring(0, start);
        }

        titleView.setText(title);

        // The second line is hidden for every history row whenever the layout has one.
        if (serviceView != null) {
            serviceView.setVisibility(View.GONE);
        }

        // Icon failures of any kind are logged under "History" instead of breaking row binding.
        try {
            Bitmap originalIconBitmap = null;
            // One fixed componentId maps to the bundled more drawable. Any other id loads its
            // stored icon and falls back to custom_rss when none exists.
            if ("CC9EA274-E3F9-492a-8023-BA270D19FC36".equals(item.componentId)) {
                originalIconBitmap = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.more);
            } else {
                originalIconBitmap = DataHelper.getIconBitmap(myContext.getContentResolver(), item.componentId);
                if (originalIconBitmap == null) {
                    originalIconBitmap = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.custom_rss);
                }
            }
            
            if (originalIconBitmap != null) {
                iconView.setImageBitmap(CommonUtils.addColoredBorder(originalIconBitmap, historyView.getResources()
                        .getColor(R.color.bar_list_divider)));
            }
        } catch (Throwable e) {
            Log.e("History", e.toString());
        }
    }

    public final CompTitleItem getEntry(int pos) {
        return (CompTitleItem) myHistoryEntries.get(pos);
    }

    public final void setItems(List entries) {
        myHistoryEntries = entries;
        notifyDataSetChanged();
    }

    public final int getCount() {
        return myHistoryEntries.size();
    }

    public final Object getItem(int pos) {
        return getEntry(pos);
    }

    /**
     * Ids are list positions, so they shift when setItems replaces the list.
     */
    public final long getItemId(int pos) {
        return pos;
    }

    public final View getView(int pos, View view, ViewGroup viewGroup) {
        if (view == null)
            view = myInflater.inflate(myLayout, viewGroup, false);
        bindView(pos, view);
        return view;
    }

    private History historyView;
    private boolean splitTitle;
    private Context myContext;
    private LayoutInflater myInflater;
    private List myHistoryEntries;
    private int myLayout;

}
