/*
 * Lists the enabled channels with check boxes so the user can pick some and edit their push
 * schedule. Tapping a row toggles the item's read flag, which here marks it as picked; the options
 * menu gathers the picked component ids and, with the schedule of the common enabled item or a
 * default of one hour from now and a one-day interval, opens PushSetView with request code 109.
 * That result becomes a savePush call whose task id is kept in taskId, and onTaskResult reloads
 * the list when the matching task succeeds. bindPushSummary renders an item's schedule from its
 * syncTime, a start time, a '+', then minutes.
 */
package oms.mspaces.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import oms.mobeecommon.CacheFile;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.PushTitleItem;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.FinishClickListener2;
import oms.mobeecommon.PushListAdapter;
import oms.mobeecommon.ViewHolder;
import oms.mspaces.R;
import oms.mspaces.services.TimerReceiver;

public class PushListView extends BasicActivity 
        implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Id of the pending save task, or -1; results and cancellation act only while it is set.
     */
    private int taskId = -1;
    /**
     * Default schedule handed to PushSetView when no common setting can be read; filled in
     * onCreate.
     */
    private int interval = 0;
    private int hour = 0;
    private int minute = 0;
    private List pushList = null;
    
    /**
     * Fills a row's two text views from one item's syncTime and syncMethod; either view may be
     * null and is then skipped.
     */
    public static void bindPushSummary(PushListView context, TextView statusText, TextView summaryText,
            PushTitleItem pushItem) {
        int statusColor = context.getResources().getColor(R.color.tcolor_2);
        int splitIndex = -1;
        if(statusText != null) {
            // 以下通过设置资讯更新时机生成描述信息
            if(pushItem.syncTime == null || pushItem.syncTime.length() <= 0 ||
                    "null".equals(pushItem.syncTime) || "0".equals(pushItem.syncTime)) {
                statusText.setText(R.string.push_mode_emp);
            } else {
                splitIndex = pushItem.syncTime.indexOf("+");
                // A '+' that is missing or first leaves no start time, so the item is shown as
                // unscheduled in the default colour.
                if(splitIndex <= 0) { // 同步时间无效将按默认状况处理
                    statusText.setText(R.string.push_mode_emp); 
                } else {
                    statusColor = context.getResources().getColor(R.color.tcolor_3);
                    // Only methods 0, 2 and 3 have labels; any other method keeps the view's
                    // previous text but still gets the scheduled colour.
                    switch(pushItem.syncMethod) {
                case 0:
                    statusText.setText(R.string.push_mode_single);
                    break;
                case 2:
                    statusText.setText(R.string.push_mode_first);
                    break;
                case 3:
                    statusText.setText(R.string.push_mode_inteval);
                    break;
                    }
                }
            }
            statusText.setTextColor(statusColor);
        }
        // 制订或计划资讯计划推送
        if(summaryText != null) {
            // splitIndex keeps -1 when statusText is null, so the summary shows only alongside a
            // status view and a valid syncTime.
            if(splitIndex <= 0) 
                summaryText.setVisibility(View.GONE);
            else {
                summaryText.setVisibility(View.VISIBLE);
                String agendaMsg = context.getString(R.string.push_date_desc) + " " +
                        pushItem.syncTime.substring(0, splitIndex); // 时间段描述
                String intervalStr = pushItem.syncTime.substring(splitIndex + 1);
                // An interval that does not parse is logged and falls back to 60 minutes.
                int intervalVal = 60;
                try {
                    intervalVal = Integer.parseInt(intervalStr);
                } catch (Exception e) {
                    Log.e("PushSingleSetAdapter", "Error in get push interval", e);
                }
                // Example: "08:30+90" gives splitIndex 5, start 08:30 and 90 minutes, shown as 1
                // hour 30 min; "+120" gives 2 hours with no minute part; "+45" gives only 45
                // minutes; "+0" gives 0 minutes.
                int interHour = intervalVal / 60;
                int interMin = intervalVal % 60;
                String intervalDesc = "";
                if(interHour > 0) {
                    if(interMin > 0) 
                        intervalDesc = context.getString(R.string.push_mode_interval_desc) + " " +
                            interHour + context.getString(R.string.push_interval_hour) +
                            interMin + context.getString(R.string.push_interval_min);
                    else intervalDesc = context.getString(R.string.push_mode_interval_desc) + " " +
                            interHour + context.getString(R.string.push_interval_hour);
                } else 
                    intervalDesc = context.getString(R.string.push_mode_interval_desc) + " " +
                        interMin + context.getString(R.string.push_interval_min);
                summaryText.setText(agendaMsg + "; " + intervalDesc);
            }
        }
    }

    @Override
    public final void onDialogClosed() {
        // Closing the progress dialog abandons the save: the task is cancelled and forgotten, so a
        // late result is ignored.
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
        // Only the save_push result of the task started here is handled; results of other tasks or
        // after cancellation are dropped.
        if("comp".equals(objName) && "save_push".equals(action) &&
                taskId >= 0 && remoteTaskIndex == taskId) {
            int errCode = result.getInt("errcode");
            String errMsg = result.getString("errmsg");
            taskId = -1;
            setProgress(false, null);
            if(errCode != 0) {
                Log.e("PushListView", CacheFile.appendError(errMsg, null));
                Toast.makeText(this, R.string.push_set_save_err, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this, R.string.push_set_save_suc, Toast.LENGTH_SHORT).show();
                // 更新本地缓存
                pushList = DataHelper.getEnabledChannels(getContentResolver());
                if(pushList == null) pushList = new ArrayList();
                PushListAdapter adapt = (PushListAdapter)listView.getAdapter();
                adapt.setItems(pushList);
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
        // 109 is the request code used when the menu opens PushSetView.
        if (resultCode == RESULT_OK && requestCode == 109) {
            // 获取设置结果
            Bundle pushSettings = data.getExtras();
            String[] compIds = pushSettings.getStringArray("compIds");
            int method = pushSettings.getInt("method");
            // Method -1 is saved as method 0 with time "0", the form bindPushSummary shows as
            // unscheduled.
            if(method == -1) {
                taskId = syncHelper.savePush(compIds, 0, "0");
            } else {
            	int tmH = pushSettings.getInt("tmH");
            	int tmM = pushSettings.getInt("tmM");
            	int itvl = pushSettings.getInt("itvl");
                // Other methods are saved as the formatted start time, a '+', and the interval in
                // minutes, the form that bindPushSummary and the menu code parse back.
                String pushTime = CacheFile.formatTime(tmH, tmM) + "+" + itvl;
                taskId = syncHelper.savePush(compIds, method, pushTime);
            }
            // The progress dialog stays until onTaskResult or onDialogClosed clears it.
            this.setProgress(true, getString(R.string.wait_push));
        }
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 界面布局
        setContentView(R.layout.push_list);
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
        // 设置列表选择视图
        listView = (ListView)findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // 取消列表项获取焦点
        listView.setItemsCanFocus(false);
        // 初始化推送设置面板模型
        Calendar now = Calendar.getInstance();
        // Default start is one hour from now: at 23:40 hour becomes 24, wraps to 0, and minute
        // stays 40.
        hour = now.get(Calendar.HOUR_OF_DAY) + 1;
        if(hour >= 24) hour -= 24;
        minute = now.get(Calendar.MINUTE);
        // Default interval is one day, 1440 minutes.
        interval = 24 * 60;
        // 加载数据
        pushList = DataHelper.getEnabledChannels(getContentResolver());
        if(pushList == null) pushList = new ArrayList();
        PushListAdapter adapt = new PushListAdapter(this, getApplicationContext(),
                pushList, R.layout.push_single_set_item);
        listView.setAdapter(adapt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // 设置菜单
        menu.add(0, 1, 0, R.string.push_settings).setIcon(R.drawable.setting);
        return true;
    }

    @Override
    protected void onDestroy() {
        if(taskId >= 0) {
            syncHelper.cancelTask(taskId);
            taskId = -1;
        }
        // TimerReceiver.setTimer runs on every destroy, whether or not a save happened.
        TimerReceiver.setTimer(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView av, View view, int pos, long id) {
        // The item comes from the adapter at the tapped position; its read flag is flipped and
        // only that row's checkbox icon is updated, without redrawing the list.
        PushTitleItem titleItem = null;
        if(listView != null) {
            ListAdapter srcAdapt = listView.getAdapter();
            if(srcAdapt != null && srcAdapt instanceof PushListAdapter) {
                PushListAdapter adapt = (PushListAdapter)srcAdapt;
                titleItem = adapt.itemAt(pos);
            }
        }
        // 记录并显示选择记录
        titleItem.read = !titleItem.read;
        // The row view's tag holds the ViewHolder whose statusIcon is the checkbox.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        ImageView statusIcon = viewHolder.statusIcon;
        if(titleItem.read) statusIcon.setImageResource(R.drawable.checkbox);
        else statusIcon.setImageResource(R.drawable.checkbox_off);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem action) {
        boolean handled = false;
        // With no list there is nothing to pick, so the menu goes straight to the superclass.
        if(listView == null) {
            handled = super.onOptionsItemSelected(action);
        }
        else {
        switch(action.getItemId()) {
        case 1:
            // Collects, in list order, the component ids of every item whose read flag was set by
            // taps.
            List compIdList = new LinkedList();
            for (int i = 0; i < pushList.size(); i++) {
                if (((PushTitleItem) pushList.get(i)).read) {
                    compIdList.add(((PushTitleItem)pushList.get(i)).componentId);
                }
            }
            String[] compIds;
            int method;

            int tmH = hour;
            int tmM = minute;
            int itvl = interval;

            // With nothing picked a message dialog is shown and break leaves the switch, so
            // PushSetView is not opened.
            if(compIdList.size() <= 0) {
                DialogToastHelper.showMessageDialog(this, getString(R.string.push_channel), null);
                break;
            } else {
                compIds = new String[compIdList.size()];
                compIdList.toArray(compIds);
            }

            Intent intent = new Intent(this, PushSetView.class);
            Bundle pushSettings = new Bundle(5);
            // 获取公共推送设置项
            PushTitleItem item = CommonUtils.findCommonEnabledItem(pushList);
            if (item == null) {
                pushSettings.putInt("method", 0);
            } else {
                if (item.syncTime == null || item.syncTime.length() <= 0 ||
                        "null".equals(item.syncTime) || "0".equals(item.syncTime)) {
                    pushSettings.putInt("method", -1);
                } else {
                    int splitIndex = item.syncTime.indexOf("+");
                    if (splitIndex <= 0) {// 同步时间无效将按默认状况处理
                        pushSettings.putInt("method", -1);
                    } else {
                    	method = item.syncMethod;
                        pushSettings.putInt("method", method);
                        // Parsing goes hour, minute, interval; if a later step throws, earlier
                        // values are kept and the rest stay at the defaults. Example: "7:05+30"
                        // gives tmH 7, tmM 5, itvl 30.
                        try {
                            String pushTime = item.syncTime.substring(0, splitIndex);
                            int colonIndex = pushTime.indexOf(":");
                            String hourStr = pushTime.substring(0, colonIndex);
                            String minuStr = pushTime.substring(colonIndex + 1);
                            tmH = Integer.parseInt(hourStr);
                            tmM = Integer.parseInt(minuStr);
                            itvl = Integer.parseInt(item.syncTime.substring(splitIndex + 1)); // 时间间隔(分钟)
                        } catch (Exception e) { Log.e("PushListView", "Error in start push setting view.", e); }
                    }
                }
            }
            pushSettings.putInt("tmH", tmH);
            pushSettings.putInt("tmM", tmM);
            pushSettings.putInt("itvl", itvl);
            pushSettings.putStringArray("compIds", compIds);
            intent.putExtras(pushSettings);
            // After starting PushSetView, case 1 falls through into default, which only breaks;
            // the superclass is then called for every item.
            startActivityForResult(intent, 109);
        default:
            break;
        }
        handled = super.onOptionsItemSelected(action);
        }
        return handled;
    }
}
