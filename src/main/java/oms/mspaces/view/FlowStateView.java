package oms.mspaces.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.FlowStateCloseClickListener;
import oms.mobeecommon.FlowStateListAdapter;
import oms.mspaces.R;

/** Data usage from the server (sys/getflow): this month's and all totals, then per channel. */
public class FlowStateView extends BasicActivity {
	private ListView listView;
	private TextView totalView;
	private int taskId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_comp_lview);
		((TextView) findViewById(R.id.header_title)).setText(R.string.check_flow);
		findViewById(R.id.allread).setVisibility(View.GONE);
		findViewById(R.id.allcheck).setVisibility(View.GONE);
		findViewById(R.id.btn_refresh).setVisibility(View.GONE);
		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setImageResource(R.drawable.header_back);
		back.setOnClickListener(new FlowStateCloseClickListener(this));
		listView = (ListView) findViewById(android.R.id.list);
		totalView = new TextView(this);
		listView.addHeaderView(totalView, null, false);
	}

	@Override
	public void onReady() {
		Bundle request = new Bundle(2);
		request.putString("__obj", "sys");
		request.putString("__action", "getflow");
		taskId = syncHelper.execute(request);
		setProgress(taskId >= 0, getString(R.string.msg_loading));
	}

	@Override
	public void onTaskResult(Bundle result) {
		if (!"getflow".equals(result.getString("__action")) || result.getInt("taskid") != taskId)
			return;
		setProgress(false, null);
		if (result.getInt("errcode") != 0)
			return;
		totalView.setText(getString(R.string.flow_total,
				CommonUtils.formatCountThousands(result.getString("monthonline"), result.getString("monthoffline")),
				CommonUtils.formatCountThousands(result.getString("totalonline"), result.getString("totaloffline"))));
		Bundle[] comps = (Bundle[]) result.getParcelableArray("retdataarr");
		listView.setAdapter(new FlowStateListAdapter(this, this, comps != null ? comps : new Bundle[0], 0));
	}
}
