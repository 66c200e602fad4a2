package oms.mspaces.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import oms.mobeecommon.PushTimeSetCancelListener;
import oms.mobeecommon.PushTimeSetConfirmListener;
import oms.mspaces.R;

/**
 * Picks the push time (p_tmnowH, p_tmnowM) and the interval in minutes (p_itvlnow)
 * for PushManagementView (request 1) and PushSetView (request 110).
 */
public class PushTimeSetView extends Activity {
    private TimePicker timePicker = null;
    private EditText hourEdit = null;
    private EditText minuteEdit = null;

    public static TimePicker getTimePicker(PushTimeSetView context) {
        return context.timePicker;
    }

    public static EditText getHourEdit(PushTimeSetView context) {
        return context.hourEdit;
    }

    public static EditText getMinuteEdit(PushTimeSetView context) {
        return context.minuteEdit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_time_set);
        Bundle timer = getIntent().getExtras();
        int interval = timer.getInt("p_itvlnow");
        timePicker = (TimePicker)findViewById(R.id.push_time_picker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(timer.getInt("p_tmnowH"));
        timePicker.setCurrentMinute(timer.getInt("p_tmnowM"));
        hourEdit = (EditText)findViewById(R.id.push_itvl_hour);
        hourEdit.setText(String.valueOf(interval / 60));
        minuteEdit = (EditText)findViewById(R.id.push_itvl_min);
        minuteEdit.setText(String.valueOf(interval % 60));
        ((Button)findViewById(R.id.push_time_ok)).setOnClickListener(new PushTimeSetConfirmListener(this));
        ((Button)findViewById(R.id.push_time_cancel)).setOnClickListener(new PushTimeSetCancelListener(this));
    }
}
