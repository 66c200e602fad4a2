/*
 * Handles the reply to a flow-statistics request. After the task's response check passes,
 * GetFlowStatTask.parseXml parses the body. Even a well-formed reply is treated as an error unless
 * its status text is exactly "0"; a bad or empty body gives error -5.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import oms.mspaces.R;

final class GetFlowStatCallback extends HttpResponseHandler
{
    private GetFlowStatTask task;

    GetFlowStatCallback(GetFlowStatTask task)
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
                	// A missing status also counts as failure. The error text carries the server's
                	// msg and status: a status of "2" with msg "x" appends " x(2)" to the message,
                	// with error code -4.
                	if(task.status==null || !"0".equals(task.status))
                	{
                		task.setError(-4, task.context.getString(R.string.task_msg_response_body)+" "+task.msg+"("+task.status+")");
                	}
                }
            }
            else
            {
                Log.e(GetFlowStatTask.TAG, "Server return empty data");
                task.setError(-5, task.context.getString(R.string.task_msg_xml_parse) + " empty");
            }
        }
    }
}
