/*
 * Screen for one push schedule shared by all enabled components: one radio group turns pushing on
 * or off, a second picks the method, and a button shows and edits the start time and interval.
 * onCreate seeds the controls from the common item of the enabled channels, or from a default of
 * one hour from now with a one-day interval, and wires listener objects given this activity; the
 * static accessors expose the private controls and time fields. savePush turns the checked method
 * and the time fields into a method code and a time string and starts a save task whose id is held
 * in taskId. onTaskResult finishes that task and, on success, calls TimerReceiver.setTimer.
 */
package oms.mspaces.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import oms.mobeecommon.CacheFile;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.PushTitleItem;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.ManageSaveListener;
import oms.mobeecommon.OpenPushListListener;
import oms.mobeecommon.RadioModeListener;
import oms.mobeecommon.RadioEnableListener;
import oms.mobeecommon.FinishClickListener2;
import oms.mobeecommon.TimeSetClickListener;
import oms.mspaces.R;
import oms.mspaces.services.TimerReceiver;

public class PushManagementView extends BasicActivity { 
    private RadioGroup enableGroup = null;
    private RadioGroup methodGroup = null;
    private Button timeButton = null;
    private Button addButton = null;
    /**
     * Common schedule item found in onCreate, or null when there is none.
     */
    private PushTitleItem pushSetting = null;
    /**
     * Start time and interval in minutes shown on timeButton; replaced by the time picker result
     * and read by savePush.
     */
    private int interval = 0;
    private int hour = 0;
    private int minute = 0;
    private Button saveButton = null;
    /**
     * Id of the pending save task, or -1.
     */
    private int taskId = -1;
    
    /**
     * Reads the checked method and time fields from the given activity and starts the save on it.
     */
    public static void savePush(PushManagementView context) {
        String pushTime = ""; // 推送模式设置
        int method = 0;
        // Mapping: man_single gives method 0 and time "0", man_interval also method 0 but with a
        // time, man_first 2, man_inteval 3. With no button checked, method stays 0 and pushTime
        // stays empty.
        switch(context.methodGroup.getCheckedRadioButtonId()) {
        case R.id.man_single:
            method = 0;
            pushTime = "0";
            break;
        case R.id.man_interval:
            method = 0;
            // Example: interval 90 yields the formatted start time followed by "+90".
            pushTime = CacheFile.formatTime(context.hour, context.minute)
                    + "+" + context.interval;
            break;
        case R.id.man_first:
            method = 2;
            pushTime = CacheFile.formatTime(context.hour, context.minute)
                    + "+" + context.interval;
            break;
        case R.id.man_inteval:
            method = 3;
            pushTime = CacheFile.formatTime(context.hour, context.minute)
                    + "+" + context.interval;
            break;
        }
        // 公共设置
        List compIdList = DataHelper.getEnabledCompIds(context.getContentResolver());
        // Only a null id list is refused with a toast; an empty list is still sent as an empty
        // array.
        if(compIdList == null) {
            Toast.makeText(context, R.string.push_channel, Toast.LENGTH_SHORT).show();
        } else {
            String[] compIds = new String[compIdList.size()];
            compIdList.toArray(compIds);
            context.taskId = context.syncHelper.savePush(compIds, method, pushTime);
            // Progress stays until onTaskResult or onDialogClosed clears it.
            context.setProgress(true, context.getString(R.string.wait_push));
        }
    }

    /**
     * Static accessors expose this activity's private controls and time fields to code outside the
     * class.
     */
    public static RadioGroup getEnableGroup(PushManagementView context) {
        return context.enableGroup;
    }

    public static RadioGroup getMethodGroup(PushManagementView context) {
        return context.methodGroup;
    }
    
    public static Button getAddButton(PushManagementView context) {
        return context.addButton;
    }

    public static Button getSaveButton(PushManagementView context) {
        return context.saveButton;
    }

    public static Button getTimeButton(PushManagementView context) {
        return context.timeButton;
    }

    public static int getHour(PushManagementView context) {
        return context.hour;
    }

    public static int getMinute(PushManagementView context) {
        return context.minute;
    }

    public static int getInterval(PushManagementView context) {
        return context.interval;
    }

    @Override
    public final void onDialogClosed() {
        // Closing the progress dialog cancels the pending save and forgets its id, so a late
        // result is ignored.
        if(taskId >= 0) {
            syncHelper.cancelTask(taskId);
            taskId = -1;
            setProgress(false, null);
        }
    }

    @Override
    public final void onTaskResult(Bundle result) {
        String objName = result.getString("__obj");
        String action = result.getString("__action");
        int remoteTaskIndex = result.getInt("taskid");
        // Handles only the save_push result of the task this screen started.
        if("comp".equals(objName) && "save_push".equals(action) &&
                taskId >= 0 && remoteTaskIndex == taskId) {
            int errCode = result.getInt("errcode");
            String errMsg = result.getString("errmsg");
            taskId = -1;
            setProgress(false, null);
            // Failures are logged through CacheFile.appendError and shown in a dialog rather than
            // a toast.
            if(errCode != 0) {
                Log.e("PushManagementView", CacheFile.appendError(errMsg, null));
                DialogToastHelper.showMessageDialog(this, getApplicationContext().getString(R.string.push_set_save_err), null);
            }
            else {
                // 更新推送设置
                TimerReceiver.setTimer(this);
                // The timer is reset only after the save succeeds.
                Toast.makeText(this, R.string.push_set_save_suc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onReady() {
        super.onReady();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// Request code 1 returns the picked start hour, minute and interval under the p_ keys; the
    	// button text is rebuilt from them.
    	if (resultCode == RESULT_OK && requestCode == 1) {
            // 获取设置结果
            Bundle pushSettings = data.getExtras();
            hour = pushSettings.getInt("p_tmnowH");
            minute = pushSettings.getInt("p_tmnowM");
            interval = pushSettings.getInt("p_itvlnow");
            this.timeButton.setText(CommonUtils.buildDurationText(hour, minute,
                    interval, getApplicationContext()));
        }
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 界面布局
        setContentView(R.layout.push_man);
        // 设置面板主工具条
        ((ImageView)findViewById(R.id.btn_refresh)).setImageResource(R.drawable.menu2);
        ((TextView)findViewById(R.id.header_title)).setText(R.string.push_highlight);
        ((ImageView)findViewById(R.id.allread)).setVisibility(View.GONE);
        ImageView allcheck = (ImageView)findViewById(R.id.allcheck);
        allcheck.setVisibility(View.GONE);
        allcheck.setFocusable(false);
        ImageView backBtn = (ImageView)findViewById(R.id.btn_back);
        backBtn.setImageResource(R.drawable.header_back);
        backBtn.setOnClickListener(new FinishClickListener2(this));
        // 初始化部件事件
        saveButton = (Button)findViewById(R.id.man_save_btn);
        saveButton.setOnClickListener(new ManageSaveListener(this));
        addButton = (Button)findViewById(R.id.recommand);
        addButton.setOnClickListener(new OpenPushListListener(this));
        enableGroup = (RadioGroup)findViewById(R.id.man_enable_group);
        enableGroup.setOnCheckedChangeListener(new RadioModeListener(this));
        methodGroup = (RadioGroup)findViewById(R.id.man_method_group);
        methodGroup.setOnCheckedChangeListener(new RadioEnableListener(this));
        timeButton = (Button)findViewById(R.id.man_time_btn);
        timeButton.setOnClickListener(new TimeSetClickListener(this));
        // 初始化界面数据,判断是否有推送的订阅资源设置
        Calendar now = Calendar.getInstance();
        // Defaults are one hour from now, wrapping 24 to 0, and a one-day interval of 1440
        // minutes; they stay when there is no common setting or its time does not parse.
        hour = now.get(Calendar.HOUR_OF_DAY) + 1;
        if(hour >= 24) hour -= 24;
        minute = now.get(Calendar.MINUTE);
        interval = 24 * 60;
        // A null common item means no shared schedule, so the screen opens in the disabled state
        // with the method group hidden.
        pushSetting = CommonUtils.findCommonItem(DataHelper.getEnabledChannels(getContentResolver()));
        int methodId = -1;
        if(pushSetting == null) {
            enableGroup.check(R.id.man_to_disable);
            addButton.setVisibility(View.VISIBLE);
            methodGroup.setVisibility(View.GONE);
            methodGroup.check(R.id.man_single);
        } else {
            enableGroup.check(R.id.man_to_enable);
            addButton.setVisibility(View.GONE);
            methodGroup.setVisibility(View.VISIBLE);
            // An empty, "null" or "0" syncTime means no scheduled time and is shown as man_single.
            if (pushSetting.syncTime == null || pushSetting.syncTime.length() <= 0 ||
                    "null".equals(pushSetting.syncTime) || "0".equals(pushSetting.syncTime)) {
                methodGroup.check(R.id.man_single);
            } else {
            	// syncMethod 0 with a time maps to man_interval, matching savePush, which saves
            	// man_interval as method 0 with a time; an unknown method leaves methodId at -1,
            	// and check(-1) clears the group.
            	switch (pushSetting.syncMethod) {
                case 0:
                    methodId = R.id.man_interval;
                    break;
                case 2:
                    methodId = R.id.man_first;
                    break;
                case 3:
                    methodId = R.id.man_inteval;
                    break;
                }
            	methodGroup.check(methodId);
            	// Parses an H:M start and the interval after '+'; a '+' missing or first skips
            	// parsing, and a failure part way keeps what was parsed before it.
            	int splitIndex = pushSetting.syncTime.indexOf("+");
                if (splitIndex > 0) {
                    String pushTime = pushSetting.syncTime;
                    try {
                        String timeStr = pushTime.substring(0, splitIndex);
                        int colonIndex = timeStr.indexOf(":");
                        String hourStr = timeStr.substring(0, colonIndex);
                        String minuStr = timeStr.substring(colonIndex + 1);
                        hour = Integer.parseInt(hourStr);
                        minute = Integer.parseInt(minuStr);
                        interval = Integer.parseInt(pushTime.substring(splitIndex + 1));
                    } catch (Exception e) {
                        Log.e("PushManagementView", "Error in init push time", e);
                    }
                }
            }
        }
        // The checked id is read back from the group because it may come from either branch; only
        // man_single disables the time button, so a cleared group leaves it enabled.
        methodId = methodGroup.getCheckedRadioButtonId();
        timeButton.setEnabled(methodId != R.id.man_single);
        timeButton.setText(CommonUtils.buildDurationText(hour, minute, interval, getApplicationContext()));
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending save when the screen goes away.
        if(taskId >= 0) {
            syncHelper.cancelTask(taskId);
        }
        super.onDestroy();
    }
}
