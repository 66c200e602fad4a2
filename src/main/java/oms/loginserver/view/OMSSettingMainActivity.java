/*
 * Shows a settings list whose only entry opens AccountConfActivity. Each item is a map: its
 * "_name" value is a SettingMainIntent built from the window title string, and its "_intent" value
 * is the intent started when the item is tapped.
 */
package oms.loginserver.view;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oms.loginserver.R;
import oms.loginserver.view.account.AccountConfActivity;
import oms.mobeecommon.SettingMainIntent;

public class OMSSettingMainActivity extends ListActivity {
	/**
	 * SimpleAdapter fills text1 from each map's "_name" value by calling toString() on it, so the
	 * SettingMainIntent object supplies the visible label.
	 */
	private String[] displayKeys = new String[] { "_name" };
    private int[] displayViewIds = new int[] { android.R.id.text1 };
    private BaseAdapter adapter = null;
    /**
     * Filled once in onCreate and used as the adapter's backing list.
     */
    private ArrayList items;
    
    public OMSSettingMainActivity() {
        items = new ArrayList();
    }

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        String title = getResources().getString(R.string.window_title_accountconf);
        Intent intent = new Intent(getApplicationContext(), AccountConfActivity.class);
        HashMap hashmap = new HashMap();
        hashmap.put("_name", new SettingMainIntent(this, title));
        hashmap.put("_intent", intent);
        items.add(hashmap);
               
        setContentView(R.layout.oms_setting_main);
        adapter = new SimpleAdapter(this, items, R.layout.oms_setting_main_item, displayKeys, displayViewIds);
        setListAdapter(adapter);
    }

	protected void onDestroy() {
		setResult(RESULT_OK);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns the map at that position. An item with no "_intent" entry ignores the
		// tap.
		Object obj = adapter.getItem(position);
		if(obj != null && obj instanceof Map) {
			Intent intent = (Intent)((Map)obj).get("_intent");
			if(intent != null) {
				startActivity(intent);
			}
		}
	}

}
