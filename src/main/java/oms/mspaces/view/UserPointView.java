package oms.mspaces.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mobeecommon.UserPointCloseListener;
import oms.mspaces.R;

/** The user's points from the server (sys/getuserpoints). */
public class UserPointView extends BasicActivity {
	private int taskId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_point);
		((TextView) findViewById(R.id.header_title)).setText(R.string.user_point);
		findViewById(R.id.allread).setVisibility(View.GONE);
		findViewById(R.id.allcheck).setVisibility(View.GONE);
		findViewById(R.id.btn_refresh).setVisibility(View.GONE);
		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setImageResource(R.drawable.header_back);
		back.setOnClickListener(new UserPointCloseListener(this));
	}

	@Override
	public void onReady() {
		Bundle request = new Bundle(2);
		request.putString("__obj", "sys");
		request.putString("__action", "getuserpoints");
		taskId = syncHelper.execute(request);
		setProgress(taskId >= 0, getString(R.string.msg_loading));
	}

	@Override
	public void onTaskResult(Bundle result) {
		if (!"getuserpoints".equals(result.getString("__action")) || result.getInt("taskid") != taskId)
			return;
		setProgress(false, null);
		if (result.getInt("errcode") != 0)
			return;
		((TextView) findViewById(R.id.user_point_text)).setText(getString(R.string.user_point_info,
				result.getString("username"), result.getString("userid"), result.getString("userrank"),
				result.getString("pointstotal"), result.getString("pointsweek"), result.getString("pointsmonth")));
	}
}
