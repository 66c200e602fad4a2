package oms.mspaces.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oms.mobeecommon.ActivityFinishListener;
import oms.mobeecommon.AddCompSearchResultClickListener;
import oms.mobeecommon.OrderedItemAdapter;
import oms.mobeecommon.PageJumpDialogListener;
import oms.mobeecommon.SearchRefreshListener;
import oms.mobeecommon.SearchTriggerListener;
import oms.mobeecommon.ToggleOffListener;
import oms.mobeecommon.ToggleOnListener;
import oms.mspaces.R;

/**
 * Channels found by keyword ("keyword") or in a category ("catname",
 * "compCnt"), page by page; a channel's check box subscribes or unsubscribes
 * it. Channels in "compid_arr" are shown as subscribed. Result 2 when the
 * subscriptions changed.
 */
public class AddCompSearchResultView extends BasicActivity {
	private static final int PAGE_SIZE = 10;

	public int pageCount = 1;
	public int selectedPage = 0;
	public String selectedId = null;
	public int selectedPosition = 0;
	public ListView listView;

	private String keyword;
	private String category;
	private Set subscribed = new HashSet();
	private int searchTaskId = -1;
	private EditText searchBox;
	private View searchBar;
	private ImageView toggleButton;
	private TextView pageView;

	public static void submitSearch(AddCompSearchResultView v) {
		String text = v.searchBox.getText().toString().trim();
		if (v.searchBar.getVisibility() == View.VISIBLE && text.length() > 0 && !text.equals(v.keyword)) {
			v.keyword = text;
			v.category = null;
			v.selectedPage = 0;
			((TextView) v.findViewById(R.id.search_title)).setText(text);
		}
		v.onPageChanged();
	}

	public static void onButtonClicked(AddCompSearchResultView v) {
		v.openFavorites();
	}

	/** Loads the selected page. */
	public final void onPageChanged() {
		if (searchTaskId >= 0)
			syncHelper.cancelTask(searchTaskId);
		searchTaskId = syncHelper.searchComp(category, keyword, selectedPage + 1, PAGE_SIZE);
		setProgressVisible(searchTaskId >= 0);
	}

	public final void setSearchVisible(boolean visible) {
		searchBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		toggleButton.setOnClickListener(visible ? new ToggleOffListener(this)
				: new ToggleOnListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyword = getIntent().getStringExtra("keyword");
		category = getIntent().getStringExtra("catname");
		String[] ids = getIntent().getStringArrayExtra("compid_arr");
		if (ids != null)
			subscribed.addAll(Arrays.asList(ids));
		try {
			int count = Integer.parseInt(getIntent().getStringExtra("compCnt"));
			pageCount = Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
		} catch (Exception e) {
		}

		setContentView(R.layout.add_comp_search_result);
		((TextView) findViewById(R.id.search_title)).setText(category != null ? category : keyword);
		progressBar = (ProgressBar) findViewById(R.id.search_progress);
		pageView = (TextView) findViewById(R.id.search_page);
		pageView.setOnClickListener(new PageJumpDialogListener(this));
		findViewById(R.id.search_refresh).setOnClickListener(new SearchRefreshListener(this));
		findViewById(R.id.search_home).setOnClickListener(new AddCompSearchResultClickListener(this));
		findViewById(R.id.search_close).setOnClickListener(new ActivityFinishListener(this));
		toggleButton = (ImageView) findViewById(R.id.search_toggle);
		searchBar = findViewById(R.id.search_bar);
		searchBox = (EditText) findViewById(R.id.edit_search);
		searchBox.setText(keyword);
		findViewById(R.id.button_search).setOnClickListener(new SearchTriggerListener(this));
		listView = (ListView) findViewById(android.R.id.list);
		setSearchVisible(category == null);
		showPage();
	}

	@Override
	public void onReady() {
		onPageChanged();
	}

	@Override
	public void onTaskResult(Bundle result) {
		String action = result.getString("__action");
		if (!"comp".equals(result.getString("__obj")))
			return;
		int errcode = result.getInt("errcode");
		if ("search".equals(action) && result.getInt("taskid") == searchTaskId) {
			searchTaskId = -1;
			setProgressVisible(false);
			if (errcode != 0)
				return;
			int total = result.getInt("cp_total_cnt");
			pageCount = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
			Bundle[] items = (Bundle[]) result.getParcelableArray("retdataarr");
			if (items == null)
				items = new Bundle[0];
			for (int i = 0; i < items.length; i++) {
				if (subscribed.contains(items[i].getString("id")))
					items[i].putBoolean("ordered", true);
			}
			if (listView.getAdapter() instanceof OrderedItemAdapter)
				((OrderedItemAdapter) listView.getAdapter()).setBundles(items);
			else
				listView.setAdapter(new OrderedItemAdapter(this, this, items, R.layout.add_comp_result_list_item));
			listView.setSelection(selectedPosition);
			selectedPosition = 0;
			showPage();
		} else if ("add".equals(action) || "del".equals(action)) {
			setProgress(false, null);
			if (errcode != 0 || selectedId == null)
				return;
			if ("add".equals(action))
				subscribed.add(selectedId);
			else
				subscribed.remove(selectedId);
			setResult(2);
			onPageChanged();
		}
	}

	private void showPage() {
		pageView.setText((selectedPage + 1) + "/" + pageCount);
	}
}
