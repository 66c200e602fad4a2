package oms.mspaces.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import oms.mobeecommon.CompTitleItem;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.HistoryCancelDialogListener;
import oms.mobeecommon.HistoryClearDialogListener;
import oms.mobeecommon.HistoryCloseClickListener;
import oms.mobeecommon.HistoryDeleteRunnable;
import oms.mobeecommon.HistoryHandler;
import oms.mobeecommon.HistoryListAdapter;
import oms.mspaces.R;

/**
 * Channels the user has read (history=1), newest first: tap opens one; menu
 * "remove" then a tap takes one off the list; "clear" empties it behind a
 * progress dialog that can be cancelled.
 */
public class History extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView titleView;
	private boolean editMode = false;
	private boolean quit = false;
	private boolean clearCancelled = false;
	private Handler handler = new HistoryHandler(this);
	private AlertDialog dialog = null;
	private ProgressBar progressBar = null;
	private TextView nameView = null;

	public static void setClearing(History h, boolean cancelled) {
		h.clearCancelled = cancelled;
	}

	public static boolean isClearCancelled(History h) {
		return h.clearCancelled;
	}

	/** Shows the clearing progress for the given number of channels. */
	public static void setClearTotal(History h, int total) {
		h.dialog = DialogToastHelper.buildTitleDialog(h, R.string.browsing_history,
				new HistoryCancelDialogListener(h));
		View view = LayoutInflater.from(h).inflate(R.layout.progress_dialog_large, null);
		h.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		h.nameView = (TextView) view.findViewById(R.id.progressText);
		h.progressBar.setMax(total);
		h.dialog.setView(view);
		h.dialog.setCancelable(false);
		h.dialog.show();
	}

	public static void showNothingToClear(History h) {
		Toast.makeText(h, R.string.history_empty, Toast.LENGTH_SHORT).show();
	}

	/** From the clearing thread. */
	public static void showClearProgress(History h, int progress, String name) {
		Message msg = h.handler.obtainMessage(10);
		Bundle data = new Bundle(2);
		data.putInt("progress", progress);
		data.putString("name", name);
		msg.setData(data);
		h.handler.sendMessage(msg);
	}

	/** From the clearing thread. */
	public static void onClearDone(History h) {
		h.handler.sendEmptyMessage(11);
	}

	public static boolean isQuit(History h) {
		return h.quit;
	}

	public static ProgressBar getProgressBar(History h) {
		return h.progressBar;
	}

	public static void setProgressBar(History h, ProgressBar bar) {
		h.progressBar = bar;
	}

	public static TextView getNameView(History h) {
		return h.nameView;
	}

	public static void setNameView(History h, TextView view) {
		h.nameView = view;
	}

	public static AlertDialog getDialog(History h) {
		return h.dialog;
	}

	public static void setDialog(History h, AlertDialog dialog) {
		h.dialog = dialog;
	}

	public final void reload() {
		List comps = DataHelper.getHistoryComps(getContentResolver());
		if (comps == null)
			comps = new ArrayList(1);
		if (listView.getAdapter() instanceof HistoryListAdapter)
			((HistoryListAdapter) listView.getAdapter()).setItems(comps);
		else
			listView.setAdapter(new HistoryListAdapter(this, getApplicationContext(), comps,
					R.layout.comp_list_entry_new, false));
	}

	/** In edit mode a tap removes the channel from the history. */
	public final void setEditMode(boolean edit) {
		editMode = edit;
		titleView.setText(edit ? R.string.history_remove_hint : R.string.browsing_history);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_comp_lview);
		titleView = (TextView) findViewById(R.id.header_title);
		findViewById(R.id.allread).setVisibility(View.GONE);
		findViewById(R.id.allcheck).setVisibility(View.GONE);
		findViewById(R.id.btn_refresh).setVisibility(View.GONE);
		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setImageResource(R.drawable.header_back);
		back.setOnClickListener(new HistoryCloseClickListener(this));
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		setEditMode(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	@Override
	protected void onDestroy() {
		quit = true;
		clearCancelled = true;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		CompTitleItem entry = ((HistoryListAdapter) listView.getAdapter()).getEntry(position);
		if (editMode) {
			new Thread(new HistoryDeleteRunnable(this, entry)).start();
			return;
		}
		Intent i = new Intent(this, ItemListView.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("compid", entry.componentId);
		i.putExtra("comptitle", entry.title);
		i.putExtra("url", entry.url);
		i.putExtra("ordered", entry.status == 1);
		startActivity(i);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, 1, 1, R.string.remove);
		menu.add(0, 2, 2, R.string.clear);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			setEditMode(!editMode);
		} else if (item.getItemId() == 2) {
			DialogToastHelper.showConfirmDialog(this, getString(R.string.history_clear_confirm),
					new HistoryClearDialogListener(this), null);
		}
		return super.onOptionsItemSelected(item);
	}
}
