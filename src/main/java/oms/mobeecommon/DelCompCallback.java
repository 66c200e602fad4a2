/*
 * Handles the server reply to a component-removal request. After the task's response check passes,
 * DelCompTask.parseXml parses the body and sets the task's removed flag. The local copy is deleted
 * through DataHelper only when the parse succeeds and removed is true. Otherwise the task gets
 * error -5 for bad or empty XML, or -1 when the server did not remove the component.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import oms.mspaces.R;

final class DelCompCallback extends HttpResponseHandler
{
    private DelCompTask task;

    DelCompCallback(DelCompTask task)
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
                // Parse response
                InputStream is = new ByteArrayInputStream(responseBody);
                if (false == task.parseXml(is, null))
                    task.setError(-5, task.context.getString(R.string.task_msg_xml_parse));
                else
                {
                	// A parse can succeed while removed stays false: either no component matched
                	// this compId, or its status was not 0. That case reports failure and leaves
                	// local data untouched.
                	if(!task.removed)
                		task.setError(-1, task.context.getString(R.string.task_msg_comp_delcomp_failed));
                	else
                	{
                		//删除成功
                		ContentResolver resolver = task.context.getContentResolver();
                		// The local row is removed only after the reply confirmed status 0 for
                		// exactly this compId.
                		DataHelper.removeComp(resolver, task.compId);
                	}
                } 
                    
            }
            else
            {
                Log.e(DelCompTask.TAG, "Server return empty data");
                task.setError(-5, task.context.getString(R.string.task_msg_xml_parse) + " empty");
            }
        }
    }
}
