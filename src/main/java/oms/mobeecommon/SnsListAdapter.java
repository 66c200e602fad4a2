/*
 * Feeds SnsListView with rows for a list of SnsShareInfo items. getView inflates sns_list_item, or
 * reuses convertView and its SnsItemViewHolder from the tag. It then fills the name and icon by
 * the item's target: 0 is a regular network, 1 a friends entry and 2 a contacts entry, the last
 * two with fixed strings and drawables. setItems swaps the list and asks the view to redraw.
 */
package oms.mobeecommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mspaces.R;
import oms.mspaces.view.sns.SnsListView;

/**
 * Sns分享页面的listview的适配器。 <BR>
 */
public final class SnsListAdapter extends BaseAdapter
{
    /**
     * Holds SnsShareInfo elements; getCount reads its size directly, so it must be non-null.
     */
    private List items = null;

    private int itemLayoutId = 0;
    
    private SnsListView listView = null;
    
    private LayoutInflater inflater = null;
    
    private String firstItemText = null;
    private String secondItemText = null;
    
    /**
     * Sns分享页面listView的适配器。 <BR>
     * @param ctx 所属的Sns列表页面
     * @param snsItemList 列表项
     * @param target 未使用
     */
    public SnsListAdapter(SnsListView ctx, List snsItemList, int target)
    {
        this.listView = ctx;
        
        items = snsItemList;
        // Every row uses this one layout.
        itemLayoutId = R.layout.sns_list_item;
        
        // The inflater comes from the application context of the owning view.
        inflater = (LayoutInflater) listView.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        
        // The friends and contacts labels are loaded once here and reused for every row.
        firstItemText = listView.getResources().getString(R.string.sns_item_first);
        secondItemText = listView.getResources().getString(R.string.sns_item_second);
        
       
    }
    
    public void setItems(List items)
    {
        this.items = items;
        // notifyDataSetChanged makes the list call getCount and getView again for the new items.
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow row order rather than the items
        // themselves.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        SnsItemViewHolder viewHolder = null;
        
        // Only a newly inflated row looks up its child views; recycled rows take the holder from
        // the tag.
        if (null == convertView)
        {
            view = inflater.inflate(itemLayoutId, parent, false);
            viewHolder = new SnsItemViewHolder(this);
            
            viewHolder.nameView = (TextView) view.findViewById(R.id.sns_list_text);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.sns_list_icon);
            
            view.setTag(viewHolder);
        }
        else
        {
            view = convertView;
            viewHolder = (SnsItemViewHolder) view.getTag();
        }
        
        SnsShareInfo item = (SnsShareInfo)items.get(position);
        // A null item leaves a recycled row showing whatever it showed before.
        if (item != null)
        {
            Bitmap iconBmp = null;
            
            switch (item.target)
            {
                // 普通的Sns项
                case 0 :
                {
                    //如果是从中国官网，则显示item本身的名字。如果从国外版，则显示英文名字
                    if (SnsListView.isEnglishLocaleOf(listView))
                    {
                        
                        // In an English locale the English name is used only when non-empty;
                        // otherwise an error is logged and the local name is shown.
                        if ((item.enName != null) && (item.enName.length() > 0))
                        {
                            viewHolder.nameView.setText(item.enName);
                        }
                        else
                        {
                            Log.e(SnsListView.logTag, "sns English name is null !");
                            viewHolder.nameView.setText(item.name);
                        }
                    }
                    else
                    {
                        viewHolder.nameView.setText(item.name);
                    }
                    
                    // The icon bitmap is fetched from DataHelper for the snsId on every getView
                    // call, with no caching in this adapter.
                    iconBmp = DataHelper.loadSnsIcon(listView.getApplicationContext(), item.snsId);
                    viewHolder.iconView.setImageBitmap(iconBmp);
                    
                    break;
                }
                // 好友
                case 1:
                {
                    viewHolder.nameView.setText(firstItemText);
                    viewHolder.iconView.setImageResource(R.drawable.mspaces_sns_list_friends);
                    break;
                }
                // 联系人
                case 2:
                {
                    viewHolder.nameView.setText(secondItemText);
                    viewHolder.iconView.setImageResource(R.drawable.mspaces_sns_list_contacts);
                    break;
                }
                // Any other target leaves the row's text and icon untouched, so a recycled row
                // keeps its old content.
                default:
                    break;
            }
        }
        
        return view;
    }
}
