/*
 * Handles two actions, statistics reporting and downloads, by building a task from the Bundle's
 * extras and dispatching it. Any other action name returns -1 without logging.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;

/**
 * 统计下载操作处理器
 */
public final class StatisticsDownloadHandler extends ActionHandler {

	/**
	 * 构造函数
	 * 
	 * @param dispatcher 任务调度器
	 */
	public StatisticsDownloadHandler(TaskDispatcher dispatcher) {
		super(dispatcher);
	}

	/* (non-Javadoc)
	 * @see oms.mobeecommon.ActionHandler#handle(android.content.Context, android.os.Bundle, oms.mobeecommon.TaskListener)
	 */
	@Override
	public final int handle(Context ctx, Bundle action, TaskListener callback) {
		int taskId = -1;
		String actionName = action.getString("__action");
		
		if ("statistics".equals(actionName)) {
			/** 上报统计信息 */
			final int nParent = action.getInt("nParent", 1);
			final String sName = action.getString("sName");
			final int value = action.getInt("nCnt", 1);
			
			final AbstractTask task = new StatisticsTask(ctx, callback, nParent, sName, value);
			
			taskId = this.dispatcher.dispatch(task, 5);
			
		}else if ("mt_download".equals(actionName)) {
			/* start the download */
			try {
				final String mtUrl = action.getString("url");
				final String remoteRelUri = action.getString("uri");
				
				/* get priority first */
				int priority = action.getInt("priority", 3);
				
				// The recheck flag defaults to false and is set on the task before it is
				// dispatched.
				boolean check = action.getBoolean("always_recheck", false);
				
				/* get flow tag (currently unused) */
				action.getString("flowtag");
				
				// 调用者设置的优先级越界时修正到1..5
				if (priority <= 0 || priority > 5) {
					
					// Worked example: -2 gives max(min(-2,5),1) = 1, and 9 gives max(5,1) = 5.
					priority = Math.max(Math.min(priority, 5), 1);
				}
				
				/* create download task and dispatch to download queue */
				final DownloadTask task = new DownloadTask(ctx, callback, mtUrl, remoteRelUri);
				task.alwaysRecheck = check;
				
				// Returns directly instead of through taskId. An exception while building or
				// dispatching is printed, and the method then returns -1.
				return this.dispatcher.dispatch(task, priority);
				
			} catch (Exception e) {
					
				e.printStackTrace();
			}
		}
		
		return taskId;
	}
}
