/*
 * Runs one unit of background work and reports an error code and message back to whoever started
 * it. A runner calls execute, which runs the subclass's doWork and turns anything it throws into
 * an error. doWork can use checkResponse to map a finished HTTP handler onto setError. The outcome
 * reaches the caller once, through a TaskListener via release or a Handler message via postResult,
 * and neither fires after cancel. Tasks can form trees: attachSubTask counts children on the
 * parent, and completeChain releases each ancestor only after its last child has finished.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import oms.mspaces.R;

public abstract class AbstractTask
{

    /**
     * Subclasses do their work here and record failures with setError; anything thrown is caught
     * by execute.
     */
    public abstract void doWork() throws UnsupportedEncodingException;

    /**
     * toBundle stores the returned array under "retdataarr"; null means no result data is added.
     */
    protected Bundle[] getResultData()
    {
        return null;
    }

    public final void setError(int eCode, String eMsg)
    {
        errorCode = eCode;
        errorMessage = eMsg;
    }
    
    /**
     * The child copies defaultErrorCode and priority as they are at attach time, so later changes
     * on the parent are not passed on. Each attach adds one to childCount, which completeChain
     * counts back down.
     */
    public final void attachSubTask(AbstractTask subTask)
    {
        if(subTask != null){
            subTask.parent = this;
            subTask.defaultErrorCode = defaultErrorCode;
            subTask.priority = priority;
            childCount++;
        }
    }
    
    protected final boolean checkResponse(HttpResponseHandler handler)
    { 
    	return checkResponseAndReport(handler,true);    	
    }
	
    /**
     * Returns true when the response counts as a failure; a null response returns false. Checks
     * run in order: handler error code, HTTP status, then the X-Updating header, and only the
     * first match is reported, and only when rptOnError is set. Example: status 503 gives -4 with
     * the server-error text followed by " 503"; 401 gives -6 with an empty message.
     */
    protected final boolean checkResponseAndReport(HttpResponseHandler response, boolean rptOnError)
    {
        if ( response == null )
        {
            return false;
        }

        if ( response.errorCode != 0 )
        {
            if(rptOnError)            
                setError(response.errorCode, response.errorMessage);
            Log.e("AbstractTask", "Error: " + response.errorCode);
            return true;
        }

        if ( response.statusCode >= 400 )
        {
            Log.e("AbstractTask", "status: " + response.statusCode);
            if ( 401 == response.statusCode )
            {
            	if(rptOnError)                
                    setError(-6, "");
            } else
            	if(rptOnError)            
            		setError(-4, context.getString(R.string.server_error_code) + " " + response.statusCode);
            return true;
        }

        String updating = response.getHeader("X-Updating");
        if ( updating != null && updating.length() > 0 )
        {
            if ( "true".equalsIgnoreCase(updating) )
            {
                Log.e("AbstractTask", "[NetworkTask.request] server maintain");
            	if(rptOnError)                
                    setError(-3, context.getString(R.string.server_maintenance));
                return true;
            }
        }
        return false;
    }

    /**
     * The listener is cleared after notifying, so onResult runs at most once; a cancelled task
     * keeps its listener but is never notified.
     */
    public synchronized void release()
    {
        if ( taskListener != null && !isCancelled() )
        {
            taskListener.onResult(this);
            taskListener = null;
        }
    }

    public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("errcode", errorCode);
        bundle.putString("errmsg", errorMessage);
        Bundle resultData[] = getResultData();
        if ( resultData != null )
        {
            bundle.putParcelableArray("retdataarr", resultData);
        }
        return bundle;
    }

    public void onFinished()
    {}    
    
    /**
     * Cancellation travels up to every ancestor, never down to children.
     */
    public final synchronized void cancel()
    {    	  
		cancelled = true;
		if(parent != null){
			parent.cancel();
		}
    }

    public final synchronized boolean isCancelled()
    {
        return cancelled;
    }

    public final int getErrorCode()
    {
        return errorCode;
    }

    /**
     * String concatenation turns a null message into the text "null".
     */
    public final String getErrorMessage()
    {
        return "" + errorMessage;
    }

    /**
     * -100 is applied only when doWork left errorCode at 0, so a specific code set before throwing
     * is kept.
     */
    public final void execute()
    {
        try
        {
            doWork();
        } catch (Throwable e)
        {
        	Log.e("AbstractTask","[AbstractTask.execute] ", e);
        	if(errorCode == 0 )
        		setError(-100, context.getString(R.string.task_failed));
        }
    }
    
    /**
     * Example: a parent has two children. When the first finishes, it is released, the parent's
     * count drops to 1 and the walk stops. When the second finishes, the count reaches 0, so the
     * parent is released too, and the walk continues upward while parents exist.
     */
    public final void completeChain()
    {
    	AbstractTask t = this;
    	while(t.childCount <= 0){    		
    		t.release();
    		// Stops if children were attached during release, for example from the listener's
    		// onResult.
    		if(t.childCount > 0) break;
    		if(t.parent == null) break;
    		t.parent.childCount--;
    		t = t.parent;
    	}    	
    }    
    
    /**
     * Sends message 980 carrying this task once, then drops the handler so a second call does
     * nothing.
     */
    public final synchronized void postResult()
    {
        if ( handler != null && !isCancelled() )
        {
            handler.sendMessage(handler.obtainMessage(980, this));
            handler = null;
        }
    }

    public AbstractTask(Context aContext, Handler aHandler)
    {
        taskListener = null;
        handler = null;
        cancelled = false;
        childCount = 0;
        defaultErrorCode = -99;
        priority = 1;
        errorCode = 0;
        errorMessage = "";
        context = aContext;
        handler = aHandler;
    }

    public AbstractTask(Context aContext, TaskListener listener)
    {
        taskListener = null;
        handler = null;
        cancelled = false;
        childCount = 0;
        defaultErrorCode = -99;
        priority = 1;
        errorCode = 0;
        errorMessage = "";
        context = aContext;
        taskListener = listener;
    }

    /**
     * Leaves context, listener and handler unset.
     */
    public AbstractTask()
    {
        taskListener = null;
        handler = null;
        cancelled = false;
        childCount = 0;
        defaultErrorCode = -99;
        priority = 1;
        errorCode = 0;
        errorMessage = "";
    }
    
    private AbstractTask parent = null;
    private int childCount = 0;
    protected Context context;
    private TaskListener taskListener;
    private Handler handler;
    private boolean cancelled;
    /**
     * Defaults to -99 and is copied to subtasks by attachSubTask, as is priority.
     */
    public int defaultErrorCode;
    public int priority;
    public int errorCode;
    public String errorMessage;
}
