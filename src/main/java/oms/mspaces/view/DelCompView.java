package oms.mspaces.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import oms.mobeecommon.CompTitleItem;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.FavoriteListAdapter;
import oms.mobeecommon.FinishClickListener2;
import oms.mspaces.R;

/** The subscribed channels; a tap, once confirmed, unsubscribes one (comp/del). */
public class DelCompView extends BasicActivity implements AdapterView.OnItemClickListener,
		DialogInterface.OnClickListener {
	private ListView listView;
	private CompTitleItem selected = null;

	private void reload() {
		List comps = DataHelper.getEnabledComps(getContentResolver());
		if (comps == null)
			comps = new ArrayList(1);
		if (listView.getAdapter() instanceof FavoriteListAdapter)
			((FavoriteListAdapter) listView.getAdapter()).setItems(comps);
		else
			listView.setAdapter(new FavoriteListAdapter(this, getApplicationContext(), comps,
					R.layout.comp_list_entry_new, false));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_comp_lview);
		((TextView) findViewById(R.id.header_title)).setText(R.string.del_channel);
		findViewById(R.id.allread).setVisibility(View.GONE);
		findViewById(R.id.allcheck).setVisibility(View.GONE);
		findViewById(R.id.btn_refresh).setVisibility(View.GONE);
		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setImageResource(R.drawable.header_back);
		back.setOnClickListener(new FinishClickListener2(this));
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		selected = ((FavoriteListAdapter) listView.getAdapter()).getEntry(position);
		DialogToastHelper.showConfirmDialog(this, getString(R.string.delCompConfirm) + " "
				+ selected.title + "?", this, null);
	}

	/** Removal confirmed. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (syncHelper.deleteComp(selected.componentId) >= 0)
			setProgress(true, getString(R.string.Deleting));
	}

	@Override
	public void onTaskResult(Bundle result) {
		if ("comp".equals(result.getString("__obj")) && "del".equals(result.getString("__action"))) {
			setProgress(false, null);
			Toast.makeText(getApplicationContext(), result.getInt("errcode") == 0
					? R.string.delCompSuccess : R.string.del_failure, Toast.LENGTH_SHORT).show();
			reload();
		}
	}
}
