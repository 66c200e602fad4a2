/*
 * Maps sync-related action names to download and sync tasks. Each branch reads its own extras from
 * the Bundle, builds one task, dispatches it with a fixed or derived priority value and returns
 * the dispatcher's result. Unrecognized names are logged and return -1.
 */
package oms.mobeecommon;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/*
 * 同步操作的处理器
 */
public final class SyncActionHandler extends ActionHandler {

	/**
	 * 构造函数
	 * 
	 * @param dispatcher 任务调度器
	 */
	public SyncActionHandler(TaskDispatcher dispatcher) {
		super(dispatcher);
	}
	
	/* (non-Javadoc)
	 * @see oms.mobeecommon.ActionHandler#handle(android.content.Context, android.os.Bundle, oms.mobeecommon.TaskListener)
	 */
	@Override
	public final int handle(Context ctx, Bundle action, TaskListener callback) {
		int taskId = -1;
		String actionName = action.getString("__action");
		
		if ("sync".equals(actionName)) {
			final boolean loadcontent = action.getBoolean("loadcontent", false);
			final boolean loadimage = action.getBoolean("loadimage", false);
			// Unlike the other flags, ignorets defaults to true when absent.
			final boolean ignorets = action.getBoolean("ignorets", true);
			final AbstractTask sync = new ComponentListSyncTask(ctx, callback, null, loadcontent, loadimage, ignorets);
			taskId = this.dispatcher.dispatch(sync, 4);
			
		}else if ("push".equals(actionName)) {
			
			// The push id is read from the "url" extra, not from a dedicated key.
			final String pushid = action.getString("url");
			final AbstractTask task = new HandlePushTask(ctx, callback, pushid);
			taskId = this.dispatcher.dispatch(task, 5);
			
		}else if ("comp".equals(actionName)) {
			
			final String compid = action.getString("url");
			// These getBoolean calls default to false when a key is missing.
			final boolean ordered = action.getBoolean("ordered");
			final boolean loadcontent = action.getBoolean("loadcontent");
			final boolean loadimage = action.getBoolean("loadimage");
			action.getBoolean("ignorets");
			
			final AbstractTask task = new ComponentSyncTask(ctx, callback, compid, ordered, loadcontent, loadimage);
			// The dispatch value depends on loadcontent: 3 when content is loaded, 2 otherwise.
			taskId = this.dispatcher.dispatch(task, loadcontent ? 3 : 2);
			
		}else if ("item".equals(actionName)) {
			
			final String urlid = action.getString("url");
			final String compid = action.getString("compid");
			final String fileid = action.getString("fileid");
			final boolean loadsubtxt = action.getBoolean("loadSubTxt");
			final boolean loadimg = action.getBoolean("loadimage");
			final boolean lastpicfirst = action.getBoolean("loadlastimagefirst");
			
			final AbstractTask task = new ItemDownloadTask(ctx, callback, compid, fileid, urlid, loadsubtxt, loadimg, lastpicfirst, true);
			taskId = this.dispatcher.dispatch(task, 1);
			
		}else if ("file".equals(actionName)) {
			
			// 下载一个文本/图片文件
			final String urlid = action.getString("url");
			final String compid = action.getString("compid");
			final String fileid = action.getString("fileid");
			final String picid = action.getString("picfileid");
			// pageid defaults to 0 when absent.
			final int pageid = action.getInt("pageid");
			// The remote URL is the given one with an "online" parameter set to 1 by
			// CacheFile.setUrlParam.
			final String remote = CacheFile.setUrlParam(urlid, "online", "1");
			
			final AbstractTask task;
			
			// A non-empty picture id selects an image download into the picture Uri. A null or
			// empty one downloads page pageid of the text file instead. Example: picfileid "" with
			// pageid 2 builds a PageFileTask for the text Uri of page 2.
			if (picid != null && picid.length() > 0){
				final Uri picuri = DataHelper.getPicUri(compid, fileid, picid);
				task = new ImageDownloadTask(ctx, callback, remote, picuri);
			}else {
				final Uri txturi = DataHelper.getTxtUri(compid, fileid, pageid);
				task = new PageFileTask(ctx, callback, remote, txturi);
			}
			
			taskId = this.dispatcher.dispatch(task, 0);
			
		}else if ("item_pic".equals(actionName)) {
			
			// 下载条目图片
			final String compid = action.getString("compid");
			final String fileid = action.getString("fileid");
			
			final AbstractTask task = new PictureSyncTask(ctx, callback, compid, fileid);
			taskId = this.dispatcher.dispatch(task, 1);
			
		}else {
			Log.e("SyncAction", "Unrecognized action. action: " + actionName);
		}
		
		return taskId;
	}

}
