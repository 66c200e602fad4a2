/*
 * Blocks callers of dequeue on the object's monitor until count is positive, then removes and
 * returns the first element of items. count, not items.size(), decides whether an element is
 * available, and an interrupted wait returns null.
 */
package oms.mobeecommon;

import java.util.Vector;

public class SynchronizedQueue {
	protected int count = 0;
	protected Vector items = null;

	public SynchronizedQueue() {
		this.count = 0;
		this.items = new Vector();

	}

	public synchronized Object dequeue() {
		Object o = null;

		while (count <= 0) {
			try {
				wait();
			} catch (Exception e) {
				e.printStackTrace();
				o = null;
				return o;
			}
		}

		o = items.firstElement();
		items.removeElementAt(0);

		if (count > 0)
			count--;

		return o;
	}

}
