/*
 * Turns a component-related action Bundle into a queued task: the "__action" string picks one
 * branch, that branch copies its extras into a new task object along with the context and
 * callback, and hands it to the dispatcher given at construction. The value returned is the
 * dispatcher's result for that task, or -1 when the action name matches no branch. No state is
 * kept between calls.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * 组件操作处理器
 */
public final class ComponentActionHandler extends ActionHandler {
	
	/**
	 * 构造函数
	 * 
	 * @param dispatcher 任务调度器
	 */
	public ComponentActionHandler(TaskDispatcher dispatcher) {
		super(dispatcher);
	}

	/* (non-Javadoc)
	 * @see oms.mobeecommon.ActionHandler#handle(android.content.Context, android.os.Bundle, oms.mobeecommon.TaskListener)
	 */
	@Override
	public final int handle(Context ctx, Bundle action, TaskListener callback) {
		// Stays -1 only when no branch dispatches, which is how callers learn that the action name
		// was not recognized.
		int taskId = -1;
		// The action Bundle must be non-null. A missing "__action" gives null, which matches no
		// branch and falls through to the error log.
		String actionName = action.getString("__action");
		
		if ("add".equals(actionName)) {
			
			final String compId = action.getString("compid");
			final String pushtime = action.getString("cp_pushtime");
			// Defaults to -1 when the caller leaves out the position extra.
			final int position = action.getInt("cp_position", -1);
			final AbstractTask task = new AddCompTask(ctx, callback, compId, pushtime, position);
			taskId = this.dispatcher.dispatch(task, 1);
			
		}else if ("del".equals(actionName)) {
			
			final String compId = action.getString("compid");
			final AbstractTask task = new DelCompTask(ctx, callback, compId);
			taskId = this.dispatcher.dispatch(task, 1);
				
		}else if ("position".equals(actionName)) {
			
			// 执行修改位置
			final String[] compId = action.getStringArray("compid");
			final int[] position = action.getIntArray("cp_position");
			final AbstractTask task = new PositionCompTask(ctx, callback, compId, position);
			taskId = this.dispatcher.dispatch(task, 1);
				
		}else if ("search".equals(actionName)) {
				
			// 组件搜索
			final String catname = action.getString("catname");
			final String keyWord = action.getString("keyword");
			// Paging defaults to page 1 with 30 items per page when the caller leaves out these
			// extras.
			final int pageIndex = action.getInt("cp_pageindex", 1);
			final int itemsPerPage = action.getInt("cp_itemsperpage", 30);
			final AbstractTask task = new AddCompSearchTask(ctx, callback, catname, keyWord, pageIndex, itemsPerPage);
			taskId = this.dispatcher.dispatch(task, 1);
			
		}else if ("catlist".equals(actionName)) {
				
			// 加载分类列表
			final AbstractTask task = new AddCompCatLoader(ctx, callback);
			taskId = this.dispatcher.dispatch(task, 1);
			
		}else if ("qsynclist".equals(actionName)) {
				
			// 加载快速更新列表
			final AbstractTask task = new QuickSyncCompListTask(ctx, callback);
			taskId = this.dispatcher.dispatch(task, 1);
			
		}else if ("save_push".equals(actionName)) {
			// 保存推送信息
			final String[] pushIds = action.getStringArray("push_ids");
			// Bundle.getInt without a default yields 0 if "push_method" is missing.
			final int method = action.getInt("push_method");
			final String time = action.getString("push_time");
			final AbstractTask task = new SavePushInfoTask(ctx, callback, pushIds, method, time);
			taskId = this.dispatcher.dispatch(task, 1);
			
		}else {
				
			Log.e("CompAction", "Unrecognized action. action: " + actionName);
		}

		return taskId;
	}
	
}
