/*
 * Handles the reply to a push-settings save. After the task's response check passes,
 * SavePushInfoTask.parseXml parses the body. The task's success flag then chooses between error -1
 * and updating the local sync state; parse failures and empty bodies both give error -5.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import oms.mspaces.R;

final class SavePushInfoCallback extends HttpResponseHandler
{
    private SavePushInfoTask task;

    SavePushInfoCallback(SavePushInfoTask task)
    {
        this.task = task;
    }

    @Override
    protected final void onComplete()
    {
        // Process response error
        if ( !task.checkResponse(this) )
        {
            if (responseBody != null && responseBody.length > 0)
            {
                InputStream is = new ByteArrayInputStream(responseBody);
                if (false == task.parseXml(is, null))
                	
                    task.setError(-5, task.context.getString(R.string.task_msg_xml_parse));
                else
                {
                	if(!task.success)
                	{
                		task.setError(-1, task.context.getString(R.string.task_msg_push_info_save_error));
                	}
                	else
                	{
                		// Local sync state is reset only after the server reported status 1. It
                		// uses the same ids, mode and time that the task sent, with -1 and 0
                		// passed as the last two arguments.
                		ContentResolver resolver = task.context.getContentResolver();
                		//更新同步状态
                		DataHelper.resetSyncState(resolver, task.compIds, task.mode, task.timeparam, -1, 0);
                	}
                }
            }
            else
            {
                Log.e(SavePushInfoTask.TAG, "Server return empty data");
                task.setError(-5, task.context.getString(R.string.task_msg_xml_parse) + " empty");
            }
        }
    }
}
