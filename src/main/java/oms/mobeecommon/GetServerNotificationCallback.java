/*
 * Handles the reply to a server-notice request. After the task's response check passes, the body
 * bytes go to GetServerNotificationTask.parseXml as a stream. Parse failure sets error -5 on the
 * task.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import oms.mspaces.R;

final class GetServerNotificationCallback extends HttpResponseHandler
{
    private GetServerNotificationTask task;

    GetServerNotificationCallback(GetServerNotificationTask task)
    {
        this.task = task;
    }

    @Override
    protected final void onComplete()
    {
        // Process response error
        if ( !task.checkResponse(this) )
        {
            // An empty or null body never reaches the parser. It is reported as error -5 with "
            // empty" appended.
            if (responseBody != null && responseBody.length > 0)
            {
                // Parse response
                InputStream is = new ByteArrayInputStream(responseBody);
                if ( !task.parseXml(is, null) )
                {
                    task.setError(-5, task.context.getString(R.string.task_msg_xml_parse));
                }
            }
            else
            {
                Log.e(GetServerNotificationTask.TAG, "Server return empty data");
                task.setError(-5, task.context.getString(R.string.task_msg_xml_parse) + " empty");
            }
        }
    }
}
