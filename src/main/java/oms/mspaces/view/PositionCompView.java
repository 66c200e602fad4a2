/*
 * Lets the user reorder the enabled components by tapping one item and then another to swap them,
 * and writes the new order back when the screen is destroyed. onResume loads the list once,
 * records its starting order as a signature string and binds it to the grid or list adapter chosen
 * in onCreate. onItemClick keeps a single selected index in selectedPos and asks the adapter to
 * swap entries. onDestroy rebuilds the signature from compList and, only when it differs,
 * savePositions updates each cached component and sends the full order to the sync helper.
 */
package oms.mspaces.view;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mobeecommon.AssetConfig;
import oms.mobeecommon.Component;
import oms.mobeecommon.CompTitleItem;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.FinishClickListener2;
import oms.mobeecommon.PositionCompAdapter;
import oms.mobeecommon.ReaderConfig;
import oms.mspaces.R;

public class PositionCompView extends BasicActivity implements AdapterView.OnItemClickListener {

    /**
     * Components in display order, loaded in onResume; it stays null until then, which is how
     * onResume tells a first start from a return after a pause.
     */
    private List compList = null;
    private boolean gridMode = false; // 列表视图中使用网格布局
    private int itemLayout = R.layout.position_comp_item;
    /**
     * Index of the item picked as the first half of a swap, or -1 when none is picked; it can be
     * seeded from the launching intent's "pos" extra.
     */
    public int selectedPos = -1;
    /**
     * Signature of the order as loaded, in the form id_1_id_2_..., compared with the same string
     * rebuilt in onDestroy.
     */
    private String savedOrder = "";

    private AbsListView listView = null;

    // 以下字段为单次持久化保存使用
    private int[] positions = null;
    /**
     * Parallel arrays for one sync message: compIds[i] is a component and positions[i] its 1-based
     * slot.
     */
    private String[] compIds = null;
    
    /**
     * 如果位置发生变化,保存位置索引
     */
    private void savePositions() {
        compIds = new String[compList.size()];
        positions = new int[compList.size()];
        int counter = 0;
        ContentResolver cr = getContentResolver();
        for(Object itemObj : compList) {
            CompTitleItem item = (CompTitleItem)itemObj;
            compIds[counter] = item.componentId;
            // The index is taken before the increment and the value after it, so the first item
            // gets positions[0] = 1 and the second positions[1] = 2.
            positions[counter++] = counter;
            // 更新本地缓存
            Component comp = DataHelper.getComp(cr, item.componentId);
            // The cached position comes from the item's index in compList, so local storage and
            // the sync message agree on 1-based slots.
            comp.position = compList.indexOf(item) + 1; // 位置从1开始
            // A failed update of one component is only printed, so the loop goes on and the sync
            // message still carries every position.
            try {
                DataHelper.updateComp(cr, comp);
            } catch (Exception e) { e.printStackTrace(); }
        }
        // The whole order is sent, not just the moved items, tagged with the object and action
        // names the sync helper expects.
        Bundle message = new Bundle(4);
        message.putString("__obj", "comp");
        message.putString("__action", "position");
        message.putStringArray("compid", compIds);
        message.putIntArray("cp_position", positions);
        syncHelper.execute(message);
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图
        if(ReaderConfig.getInstance(this).viewType == 2) {
            setContentView(R.layout.position_comp_gview);
            GridView gridView = (GridView)findViewById(R.id.position_comp_grid);
            boolean isFFC = AssetConfig.getInstance(getApplicationContext()).dense;
            if(isFFC) gridView.setNumColumns(4);
            listView = gridView;
            itemLayout = R.layout.position_comp_item_grid;
            gridMode = true;
        }
        else {
            setContentView(R.layout.position_comp_lview);
            listView = (ListView)findViewById(android.R.id.list);
            gridMode = false;
        }
        // Both branches store the view as AbsListView, so the click and adapter code works for
        // either layout.
        listView.setOnItemClickListener(this);

        // 设置顶部工具导航
        ((ImageView)findViewById(R.id.btn_refresh)).setImageResource(R.drawable.menu2);
        ((TextView)findViewById(R.id.header_title)).setText(R.string.position_comp);
        ((ImageView)findViewById(R.id.allread)).setVisibility(View.GONE);
        ImageView allcheck = (ImageView)findViewById(R.id.allcheck);
        allcheck.setVisibility(View.GONE);
        allcheck.setFocusable(false);
        ImageView backBtn = (ImageView)findViewById(R.id.btn_back);
        backBtn.setImageResource(R.drawable.header_back);
        backBtn.setOnClickListener(new FinishClickListener2(this));
    }

    /**
     * 如果有位置发生变化,保存位置索引
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Built in exactly the format onResume uses, so the strings match only when compList holds
        // the same ids in the same order; swapping A and B turns A_1_B_2_ into B_1_A_2_ and
        // triggers a save.
        String newOrder = "";
        int index = 1;
        for(Object itemObj : compList) {
            CompTitleItem item = (CompTitleItem)itemObj;
            newOrder += item.componentId + "_" + (index++) + "_";
        }
        Log.d("PositionCompView", "old index:" + savedOrder + " new index:" + newOrder);
        if(!newOrder.equals(savedOrder)) savePositions();
        super.onDestroy();
    }

    /**
     * 列表项点击事件处理
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Two-tap swap: the first tap selects, a tap on another item swaps the two and moves the
        // selection to the tapped position so the item can be carried further, and a tap on the
        // selected item clears it. Example: select 0, tap 3, items 0 and 3 swap and selectedPos
        // becomes 3.
        if(selectedPos != -1) {
            if(position != selectedPos) {
                PositionCompAdapter adapt = (PositionCompAdapter)listView.getAdapter();
                adapt.swapItems(selectedPos, position);
                selectedPos = position;
            }
            else selectedPos = -1;
        } else selectedPos = position;
        ((PositionCompAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (compList != null) return; // back from a pause: keep the order the user has not saved yet
        Intent intent = this.getIntent();
        if (intent != null) {
            // Without a "pos" extra the default -1 leaves nothing selected.
            this.selectedPos =  intent.getIntExtra("pos", -1);
        }      
        compList = DataHelper.getEnabledComps(getContentResolver());
        // A null result becomes an empty list so the signature loop and the adapter always get a
        // list.
        if(compList == null) compList = new ArrayList(1);
        savedOrder = "";
        int index = 1;
        for(Object itemObj : compList) {
            CompTitleItem item = (CompTitleItem)itemObj;
            savedOrder += item.componentId + "_" + (index++) + "_";
        }
        // An existing adapter is reused with the fresh list; otherwise one is created with the
        // item layout and grid flag chosen in onCreate.
        ListAdapter listAdapt = listView.getAdapter();
        if(listAdapt != null && listAdapt instanceof PositionCompAdapter) {
            PositionCompAdapter adapt = (PositionCompAdapter)listAdapt;
            adapt.setItems(compList);
        }
        else {
            ((AdapterView)listView).setAdapter(new PositionCompAdapter(this, 
                    getApplicationContext(), compList, itemLayout, gridMode));
        }
    }
}
