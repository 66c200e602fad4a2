/*
 * Dialog-style screen for editing one push schedule for a set of component ids. onCreate reads
 * method, tmH, tmM, itvl and compIds from the launching intent, checks the matching radio button
 * and shows the time on timeButton. Listener objects for the time, cancel and save buttons and for
 * the radio group are given this activity; the static accessors and setMethod read and change its
 * fields. A time picker result with request code 110 replaces hour, minute and interval.
 */
package oms.mspaces.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioGroup;

import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.PushSetConfirmListener;
import oms.mobeecommon.PushSetRadioListener;
import oms.mobeecommon.PushSetTimeClickListener;
import oms.mobeecommon.CancelClickListener;
import oms.mspaces.R;

public class PushSetView extends BasicActivity {
    private Button timeButton = null;
    private Button cancelButton = null;
    private Button saveButton = null;
    private RadioGroup methodGroup = null;
    /**
     * Method code as received: 0, 2, 3, or -1 for immediate.
     */
    private int method = 0;
    private int hour = 0;
    private int minute = 0;
    private int interval = 0;
    private String[] compIds = null;

    public static int getHour(PushSetView context) {
        return context.hour;
    }

    /**
     * Assigns the method and returns the new value.
     */
    public static int setMethod(PushSetView context, int method) {
        return context.method = method;
    }

    public static int getMinute(PushSetView context) {
        return context.minute;
    }

    public static int getInterval(PushSetView context) {
        return context.interval;
    }
    
    public static int getMethod(PushSetView context) {
        return context.method;
    }

    public static String[] getCompIds(PushSetView context) {
        return context.compIds;
    }
    
    public static Button getTimeButton(PushSetView context) {
        return context.timeButton;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 110 returns the picked start hour, minute and interval under the p_ keys, and
        // the button text is rebuilt from them.
        if (resultCode == RESULT_OK && requestCode == 110) {
            // 获取设置结果
            Bundle pushSettings = data.getExtras();
            hour = pushSettings.getInt("p_tmnowH");
            minute = pushSettings.getInt("p_tmnowM");
            interval = pushSettings.getInt("p_itvlnow");
            this.timeButton.setText(CommonUtils.buildDurationText(hour, minute,
                    interval, getApplicationContext()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 界面布局
        setContentView(R.layout.push_set_dialog);
        // 获取初始传入数据
        Bundle pushSettings = getIntent().getExtras();
        method = pushSettings.getInt("method");
        hour = pushSettings.getInt("tmH");
        minute = pushSettings.getInt("tmM");
        interval = pushSettings.getInt("itvl");
        compIds = pushSettings.getStringArray("compIds");
        // 初始化界面
        timeButton = (Button)findViewById(R.id.push_set_time);
        timeButton.setOnClickListener(new PushSetTimeClickListener(this));
        cancelButton = (Button)findViewById(R.id.push_set_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        saveButton = (Button)findViewById(R.id.push_set_save);
        saveButton.setOnClickListener(new PushSetConfirmListener(this));
        // 初始化面板默认数据
        int methodId = 0;
        // -1, the immediate mode, has its own button; any method other than 0, 2, 3 and -1 leaves
        // methodId at 0.
        switch (method) {
        case 0:
            methodId = R.id.push_set_single;
            break;
        case 2:
            methodId = R.id.push_set_first;
            break;
        case 3:
            methodId = R.id.push_set_inteval;
            break;
        case -1:
            methodId = R.id.push_Immediately;
            break;
        default:
            break;
        }
        methodGroup = (RadioGroup)findViewById(R.id.push_set_group);
        // The listener is attached before check, so the initial selection also reaches it.
        methodGroup.setOnCheckedChangeListener(new PushSetRadioListener(this));
        methodGroup.check(methodId);
        timeButton.setText(CommonUtils.buildDurationText(hour, minute,
                interval, getApplicationContext()));
    }
}
