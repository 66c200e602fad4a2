package oms.mobeecommon;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 任务调度器: one worker thread runs the queued tasks, the most urgent priority
 * first (0 .. 5), in order within a priority. Each dispatch gets an id; sub-tasks
 * scheduled while a task runs share that task's id, so cancel(id) stops them all.
 */
public final class TaskDispatcher implements Runnable {

	private static TaskDispatcher instance = null;

	/** 各优先级的等待队列 */
	private final LinkedList[] queues = new LinkedList[6];
	private int lastId = 0;
	private int runningId = 0;
	private AbstractTask running = null;
	private Thread worker = null;

	private static final class Entry {
		final AbstractTask task;
		final int id;

		Entry(AbstractTask task, int id) {
			this.task = task;
			this.id = id;
		}
	}

	private TaskDispatcher() {
		for (int i = 0; i < queues.length; i++) {
			queues[i] = new LinkedList();
		}
	}

	public static synchronized TaskDispatcher getInstance() {
		if (null == instance) {
			instance = new TaskDispatcher();
		}
		return instance;
	}

	/** Dispatches a task at its own priority; returns its id. */
	public final int dispatch(AbstractTask task) {
		return dispatch(task, task.priority);
	}

	/** Dispatches a task at priority 0 (most urgent) to 5; returns its id. */
	public final synchronized int dispatch(AbstractTask task, int prio) {
		int id = skip();
		enqueue(task, id, prio);
		return id;
	}

	/** Adds a task to an id given out before; false if that id was never given. */
	public final synchronized boolean dispatchAt(AbstractTask task, int id, int prio) {
		if (null == task || id <= 0 || id > lastId) {
			return false;
		}
		enqueue(task, id, prio);
		return true;
	}

	/** Gives out an id without a task. */
	public final synchronized int skip() {
		return ++lastId;
	}

	/** Queues a sub-task under the id of the task now running. */
	public final synchronized void schedule(AbstractTask task, int defaultErrorCode, int prio) {
		task.defaultErrorCode = defaultErrorCode;
		enqueue(task, runningId, prio);
	}

	/** Cancels the queued and running tasks of one id. */
	public final synchronized void cancel(int id) {
		for (int i = 0; i < queues.length; i++) {
			for (Iterator it = queues[i].iterator(); it.hasNext();) {
				Entry e = (Entry) it.next();
				if (e.id == id) {
					e.task.cancel();
					it.remove();
				}
			}
		}
		if (null != running && runningId == id) {
			running.cancel();
		}
	}

	public final synchronized void cancelAll() {
		for (int i = 0; i < queues.length; i++) {
			for (Iterator it = queues[i].iterator(); it.hasNext();) {
				((Entry) it.next()).task.cancel();
			}
			queues[i].clear();
		}
		if (null != running) {
			running.cancel();
		}
	}

	private void enqueue(AbstractTask task, int id, int prio) {
		prio = Math.max(0, Math.min(prio, queues.length - 1));
		task.priority = prio;
		queues[prio].addLast(new Entry(task, id));
		if (null == worker) {
			worker = new Thread(this, "TaskDispatcher");
			worker.setDaemon(true);
			worker.start();
		}
		notifyAll();
	}

	private synchronized AbstractTask next() throws InterruptedException {
		running = null;
		runningId = 0;
		while (true) {
			for (int i = 0; i < queues.length; i++) {
				if (queues[i].size() > 0) {
					Entry e = (Entry) queues[i].removeFirst();
					running = e.task;
					runningId = e.id;
					return running;
				}
			}
			wait();
		}
	}

	@Override
	public final void run() {
		while (true) {
			AbstractTask task;
			try {
				task = next();
			} catch (InterruptedException e) {
				return;
			}
			if (task.isCancelled()) {
				continue;
			}
			task.execute();
			try {
				task.onFinished();
			} catch (Throwable t) {
				Log.e("TaskDispatcher", "onFinished", t);
				if (0 == task.errorCode) {
					task.setError(-100, t.toString());
				}
			}
			try {
				task.completeChain();
			} catch (Throwable t) {
				Log.e("TaskDispatcher", "completeChain", t);
			}
		}
	}
}
