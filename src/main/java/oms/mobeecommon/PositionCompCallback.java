/*
 * Handles the reply to a component reposition request. After the task's response check passes,
 * PositionCompTask.parseXml parses the body. Even a well-formed reply gives error -1 unless the
 * parse set the task's success flag; bad or empty XML gives -5.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import oms.mspaces.R;

final class PositionCompCallback extends HttpResponseHandler
{
    private PositionCompTask task;

    PositionCompCallback(PositionCompTask task)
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
                	// success stays false when the reply had no component elements or any
                	// component's status was not 1.
                	if(!task.success)
                	{
                		task.setError(-1, task.context.getString(R.string.task_msg_comp_position_error));
                	}
                }
            }
            else
            {
                Log.e(PositionCompTask.TAG, "Server return empty data");
                task.setError(-5, task.context.getString(R.string.task_msg_xml_parse) + " empty");
            }
        }
    }
}
