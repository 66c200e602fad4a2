/*
 * List adapter that renders CompTitleItem rows for a favorites screen from a raw List supplied by
 * the caller. getView inflates the layout only when no recycled row is passed, and bindView then
 * fills in the title, an optional right-hand label, a status line driven by DeviceRuntime's
 * pending and result lists, an icon, and the unread and ongoing markers. Because rows are
 * recycled, bindView sets every visibility explicitly. sort reorders entries by position and
 * setItems swaps the list; both notify observers so the list redraws.
 */
package oms.mobeecommon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mspaces.R;

public final class FavoriteListAdapter extends BaseAdapter {

    /**
     * The Activity supplies resources for the icon border colour, and context supplies everything
     * else, including the inflater. entries must hold CompTitleItem objects, or the casts in
     * bindView and getEntry fail.
     */
    public FavoriteListAdapter(Activity favorite, Context context, List entries, int layout, boolean splitTitle) {
        myfavorite = favorite;
        myContext = context;
        myFavoriteEntries = entries;
        myLayout = layout;
        this.splitTitle = splitTitle;
        myInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void bindView(int pos, View view) {
        String title = null;
        String leftTitle = " ";
        CompTitleItem item = (CompTitleItem) myFavoriteEntries.get(pos);

        // An item with an empty or null title collapses to GONE and skips the rest of binding.
        if (TextUtils.isEmpty(item.title)) {
            view.setVisibility(View.GONE);
            return;
        }
        
        // This is reset to VISIBLE because a recycled row may have been hidden earlier for an
        // empty-title item.
        view.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) view.findViewById(android.R.id.text1);
        TextView elapsedView = (TextView) view.findViewById(android.R.id.text2);
        TextView rightLabelView = (TextView) view.findViewById(R.id.right_label);
        ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
        ImageView coloredBorderView = (ImageView) view.findViewById(android.R.id.icon1);
        ImageView onGoingView = (ImageView) view.findViewById(R.id.ongoing);

        title = item.title;
        // With splitTitle, the text before the first '-' becomes the title and the text after it
        // becomes the right label: "News-Sports" gives "News" and "Sports". "News-" keeps the
        // single-space default label, and a leading '-' at index 0 leaves the title whole.
        if (splitTitle) {
            int start = title.indexOf("-");
            if (start > 0) {
                if (start + 1 < title.length()) {
                    leftTitle = title.substring(start + 1);
                }
                title = title.substring(0, start);
            }
        }

        titleView.setText(title);

        if (rightLabelView != null) {
            rightLabelView.setText(leftTitle);
        }

        if (elapsedView != null) {
            // Unread items get the update colour and read items the read colour.
            if (!item.readFlag) {
                elapsedView.setTextColor(myContext.getResources().getColor(R.color.item_update_color));
            } else {
                elapsedView.setTextColor(myContext.getResources().getColor(R.color.item_read_color));
            }

            // Membership in the pending list wins over the result list, and only items in neither
            // list show their time text.
            if (DeviceRuntime.pendingList.contains(item.url)) {
                elapsedView.setText(R.string.status_waiting);
            } else if (DeviceRuntime.resultList.contains(item.url)) {
                elapsedView.setText(R.string.status_downloading);
            } else {
                elapsedView.setText(item.time);
            }

            // A row with no status text hides the line instead of leaving blank space.
            if (TextUtils.isEmpty(elapsedView.getText()))
                elapsedView.setVisibility(View.GONE);
            else
                elapsedView.setVisibility(View.VISIBLE);
        }

        // An item is ongoing when its url is in either download list. The marker is applied after
        // the icon block, so an icon failure does not skip it.
        boolean ongoing=false;
        if(DeviceRuntime.pendingList.contains(item.url) || DeviceRuntime.resultList.contains(item.url)){
            ongoing=true;
        }
            
        // Icon work is wrapped so that any Throwable, such as a decode failure, is only logged
        // under "Favorite" and does not abort binding.
        try {
            Bitmap originalIconBitmap = null;
            // The componentIds "history" and "more" use bundled drawables, with "more" switching
            // to more_off when home is disabled. Any other id loads its stored icon and falls back
            // to custom_rss.
            if ("history".equals(item.componentId)) {
                originalIconBitmap = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.history);
            } else if ("more".equals(item.componentId)) {
                if (ReaderConfig.getInstance(myContext).homeEnabled) {
                    originalIconBitmap = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.more);
                } else {
                    originalIconBitmap = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.more_off);
                }
            } else {
                originalIconBitmap = DataHelper.getIconBitmap(myContext.getContentResolver(), item.componentId);
                if (originalIconBitmap == null) {
                    originalIconBitmap = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.custom_rss);
                }
            }
            if (originalIconBitmap != null) {
                iconView.setImageBitmap(CommonUtils.addColoredBorder(originalIconBitmap, myfavorite.getResources()
                        .getColor(R.color.bar_list_divider)));

                // The unread badge is hidden first and shown again only for unread items, so a
                // recycled row does not keep a stale badge.
                coloredBorderView.setVisibility(View.INVISIBLE);
                if (!item.readFlag) {
                    coloredBorderView.setVisibility(View.VISIBLE);
                    coloredBorderView.setImageResource(R.drawable.unread);
                }
            }
        } catch (Throwable e) {
            Log.e("Favorite", e.toString());
        }
        
        if (onGoingView != null) {
            if (ongoing)
                onGoingView.setVisibility(View.VISIBLE);
            else
                onGoingView.setVisibility(View.INVISIBLE);
        }
    }

    public final CompTitleItem getEntry(int pos) {
        return (CompTitleItem) myFavoriteEntries.get(pos);
    }

    /**
     * Stable insertion sort by ascending position into a new list: each item is placed after the
     * last entry whose position is not greater. Positions 3, 1, 2 build [3], then [1,3], then
     * [1,2,3], and equal positions keep their original order.
     */
    public final void sort() {
        List list = new ArrayList(myFavoriteEntries.size());
        int size = myFavoriteEntries.size();
        
        for (int i = 0; i < size; i++) {
            CompTitleItem item = (CompTitleItem) myFavoriteEntries.get(i);
            if (list.size() != 0) {
                for (int j = list.size() - 1; j >= 0; j--) {
                    if (((CompTitleItem) list.get(j)).position > item.position) {
                        // When index 0 is reached and every entry is larger, the item goes to the
                        // front; continue then ends the loop because j becomes -1.
                        if (j == 0)
                            list.add(0, item);
                        continue;
                    }

                    list.add(j + 1, item);
                    break;
                }
            } else {
                list.add(0, item);
            }
        }
        // The sorted copy replaces the field, and the list passed in earlier is not reordered.
        myFavoriteEntries = list;
        notifyDataSetChanged();
    }

    /**
     * The backing list is replaced by reference, so later changes to the passed list appear
     * whenever rows are next bound.
     */
    public final void setItems(List myFavoriteEntries) {
        this.myFavoriteEntries = myFavoriteEntries;
        notifyDataSetChanged();
    }

    public final int getCount() {
        return myFavoriteEntries.size();
    }

    public final Object getItem(int pos) {
        return getEntry(pos);
    }

    /**
     * Row ids are just positions, so they change when the list is sorted or replaced.
     */
    public final long getItemId(int pos) {
        return pos;
    }

    /**
     * A passed-in view is reused as it is; only a null view triggers inflation with the adapter's
     * layout.
     */
    public final View getView(int pos, View view, ViewGroup viewGroup) {
        if (view == null)
            view = myInflater.inflate(myLayout, viewGroup, false);
        bindView(pos, view);
        return view;
    }

    private Activity myfavorite;
    private boolean splitTitle;
    private Context myContext;
    private LayoutInflater myInflater;
    private List myFavoriteEntries;
    private int myLayout;

}
