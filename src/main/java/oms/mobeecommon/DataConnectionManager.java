/*
 * Single shared manager that counts users of one data connection and runs dispatched tasks on its
 * own background looper. Calls to openConnection and closeConnection must be paired; both run
 * under one lock. The first open resets NetworkManager2 and, when SDK version is below 8 and
 * gestureMissing is false, creates the connection with a ConnectionListener. The close that brings
 * the count to zero or below kills and closes it. dispatch hands tasks to the ConnectionHandler on
 * the Login.TaskMgr thread, and checkFetchTime uses it to queue a FunctionEntryTask.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

/**
 * 连接管理类
 *
 */
public final class DataConnectionManager {
  /**
   * Created on the first getInstance call.
   */
  private static DataConnectionManager instance = null;
  private ConnectionHandler handler = null;
  /**
   * Opens not yet matched by a close; only changed while holding lock.
   */
  private int openCount = 0;
  private HandlerThread handlerThread = null;
  private Object lock = new Object();
  /**
   * Package-visible for the static helpers; built by the first open and set back to null by the
   * closing teardown.
   */
  OpenDataConnectionIfc connection = null;
  boolean firstRun = true;

  private DataConnectionManager() {
    // The thread is started before getLooper() is called, so the handler gets a running looper.
    handlerThread = new HandlerThread("Login.TaskMgr");
    handlerThread.start();
    this.handler = new ConnectionHandler(this, handlerThread.getLooper());
  }

  // Clears the first-run flag; the second argument is ignored.
  static boolean resetFirstRun(DataConnectionManager manager, boolean value) {
    manager.firstRun = false;
    return false;
  }

  static void openDataConnection(DataConnectionManager manager) {
    // A missing connection or a failed open is logged and never thrown to the caller.
    if (manager.connection != null) {
      try {
        manager.connection.openDataConnection();
      } catch (Exception e) {
        Log.e("TaskMgr[Login]", "Error in open data connection", e);
      }
    } else {
      Log.e("TaskMgr[Login]", "Error: connecter == null");
    }
  }

  public static DataConnectionManager getInstance() {
    if (null == instance) {
      instance = new DataConnectionManager();
    }

    return instance;
  }

  public final OpenDataConnectionIfc getConnection() {
    return this.connection;
  }

  public final void openConnection(Context context) {
    synchronized (lock) {
      ++openCount;
      Log.i("TaskMgr[Login]", "Open count: " + openCount);
      // Only the open that moves the count from 0 to 1 builds a connection; a second open (1 to 2)
      // only logs.
      if (1 == openCount) {
        NetworkManager2.closeInstance();
        Log.d("TaskMgr[Login]", "** create a new connecter **");

        if (!DeviceRuntime.getInstance().gestureMissing) {
        	// Example: SDK 7 reads netType from ReaderConfig, SDK 2 passes null, and SDK 8 or
        	// higher creates nothing, so connection stays null.
        	if (DeviceRuntime.getInstance().sdkVersion < 8) {
            String netType = null;
            if (DeviceRuntime.getInstance().sdkVersion > 2) {
              netType = ReaderConfig.getInstance(context).netType;
            }
            ConnectionListener listener = new ConnectionListener(this, context);
            this.connection = OpenDataConnectionIfc.create(context, DeviceRuntime.getInstance().sdkVersion,
                !DeviceRuntime.getInstance().gestureMissing, listener, netType);
          }
        }
      }
    } // lock
  }

  /**
   * 管理类消息分派
   * @param task
   */
  public final void dispatch(AbstractTask task) {
    // Each task travels as the message object and is handled in send order on the single handler
    // thread.
    Message msg = Message.obtain();
    msg.obj = task;
    this.handler.sendMessage(msg);
  }

  public final void closeConnection() {
    synchronized (lock) {
      --openCount;
      Log.i("TaskMgr[Login]", "Close DataConnection: " + openCount);
      // The check is 0 >= rather than ==, so teardown also runs if closes outnumber opens, for
      // example when the count drops to -1.
      if (0 >= openCount) {
        NetworkManager2.closeInstance();

        if (null != this.connection) {
          try {
            this.connection.kill();
            this.connection.closeDataConnection();
          } catch (Exception e) {
            Log.e("TaskMgr[Login]", "Error in kill&close data connection", e);
          } finally {
            // Cleared in finally, so the reference is dropped even if kill or close throws, and
            // the next first open builds a new connection.
            connection = null;
          }
        }
      }
    } // lock
  }

  public final void checkFetchTime(Context context) {
    String value = ConfigStore.queryValue(
        context.getContentResolver(), "functionentry", "_NextFetchTime");
    long now = System.currentTimeMillis();
    long fetch = 0;
    // A null or empty stored value leaves fetch at 0, which is earlier than now, so a fetch is
    // dispatched. Text that is not a number makes parseLong throw.
    if( null != value && value.length() > 0) {
      fetch = Long.parseLong(value);
    }
    
    // Both values are epoch milliseconds, so the task is queued once the stored time has passed.
    if (fetch < now) {
      FunctionEntryTask task = new FunctionEntryTask(context, null);
      this.dispatch(task);
    }
  }
}
