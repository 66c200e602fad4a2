/*
 * Dispatches general system actions: the "__action" name selects a branch that builds one task,
 * usually with the context and callback, and queues it. The dispatcher's result becomes the return
 * value. Two branches differ: "sns_icon" may place its task in a caller-chosen group, and "apk"
 * starts a download service directly instead of queuing a task. Unrecognized names are logged and
 * return -1.
 */
package oms.mobeecommon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import oms.mspaces.core.task.update.DownloadService;

/**
 * 系统通用操作处理器
 */
public final class SystemActionHandler extends ActionHandler {

	/**
	 * 构造函数
	 * 
	 * @param dispatcher 任务调度器
	 */
	public SystemActionHandler(TaskDispatcher dispatcher) {
		super(dispatcher);
	}

	/* (non-Javadoc)
	 * @see oms.mobeecommon.ActionHandler#handle(android.content.Context, android.os.Bundle, oms.mobeecommon.TaskListener)
	 */
	@Override
	public final int handle(Context ctx, Bundle action, TaskListener callback) {
		int taskId = -1;
		String actionName = action.getString("__action");
		if ("getflow".equals(actionName)) {
			
			// 查询流量统计信息
			final AbstractTask task = new GetFlowStatTask(ctx, callback);
			taskId = this.dispatcher.dispatch(task, 1);
			
		}else if ("checkversion".equals(actionName)) {
			
			// 检测新版本信息
			final AbstractTask task = new VersionCheckTask(ctx, callback);
			taskId = this.dispatcher.dispatch(task, 5);
			
		}else if ("checkfuncentry".equals(actionName)) {
			
			// 检测本地功能入口信息
			final AbstractTask task = new FunctionEntryTask(ctx, callback);
			taskId = this.dispatcher.dispatch(task, 0);
			
		}else if ("togglepush".equals(actionName)) {
			
			// 打开/关闭推送提醒
			final boolean enable = action.getBoolean("enablepush");
			final AbstractTask task = new TogglePushTask(ctx, callback, enable);
			taskId = this.dispatcher.dispatch(task, 1);
			
		}else if ("checkreccomp".equals(actionName)) {
			
			// 检测推荐组件信息
			final int pageindex = action.getInt("cp_pageindex", -1);
			final int itemsperpage = action.getInt("cp_itemsperpage", -1);
			final AbstractTask task = new GetRecommendCompTask(ctx, callback, pageindex, itemsperpage);
			
			taskId = this.dispatcher.dispatch(task, 5);
			
		}else if ("getnoitfication".equals(actionName)) {
				
			// 读取服务器端发送的通知信息
			final AbstractTask task = new GetServerNotificationTask(ctx, callback);
			
			taskId = this.dispatcher.dispatch(task, 3);
			
		}else if ("getuserpoints".equals(actionName)) {
				
			// 读取用户积分信息
			final AbstractTask task = new GetUserPointInfoTask(ctx, callback);
			
			taskId = this.dispatcher.dispatch(task, 1);
			
		}else if ("addinvitepoints".equals(actionName)) {
				
			// 增加邀请积分
			final AbstractTask task = new AddUserInvitePointsTask(ctx, callback);
			
			taskId = this.dispatcher.dispatch(task, 4);
			
		}else if ("sns_list".equals(actionName)) {
				
			// 获取有效的Sns平台列表
			final AbstractTask task = new SnsListTask(ctx, callback);

			// Uses the dispatcher overload that takes no priority argument.
			taskId = this.dispatcher.dispatch(task);
			
		}else if ("sns_icon".equals(actionName)) {
				
			// 获取Sns平台图标
			final int group = action.getInt("p_sns_icon_grp", -1);
			String snsid = action.getString("p_sns_id");
			String snsiconurl = action.getString("p_sns_icon_url");
			AbstractTask task = new SnsIconTask(ctx, callback, snsid, snsiconurl);

			// A negative group, including a missing extra, dispatches normally and returns the new
			// id. Otherwise dispatchAt places the task in that group, and the group number itself
			// is returned, or -1 if dispatchAt returns false. Example: group 4, accepted, returns
			// 4.
			if (group < 0) {
				taskId = this.dispatcher.dispatch(task, 2);
			}else {
				if (this.dispatcher.dispatchAt(task, group, 2)) {
					taskId = group;
				}
			}
			
		}else if ("adcfg".equals(actionName)) {
				
			// 读取广告配置
			final AbstractTask task = new AdConfigTask(ctx, callback);
			
			taskId = this.dispatcher.dispatch(task, 5);
			
		}else if ("apk".equals(actionName)) {
				
			// 下载新版本
			final String url = action.getString("apkUrl");
			
			Intent intent = new Intent(ctx, DownloadService.class);
			
			intent.putExtra("url", url);
			// The URL is handed to DownloadService through an Intent extra, and no task is built
			// for it.
			ctx.startService(intent);
			
			// The result of skip() is returned in place of a dispatched task id.
			taskId = this.dispatcher.skip();
			
		}else if ("comp_opstat".equals(actionName)) {
			String compId = action.getString("compid");
			
			// The callback argument is not passed to this task.
			AbstractTask task = new CompOpStatTask(ctx, compId);
			taskId = this.dispatcher.dispatch(task, 5);
				
		}else {
			Log.e("ActionSys", "Unrecognized action. action: " + actionName);
		}
		
		return taskId;
	}

}
