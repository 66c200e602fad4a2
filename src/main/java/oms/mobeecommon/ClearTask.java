/*
 * Runnable that calls reset on its owner's handler when run.
 */
package oms.mobeecommon;

final class ClearTask implements Runnable {
	private TaskOwner owner;
	ClearTask(TaskOwner owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.handler.reset();
	}
}
