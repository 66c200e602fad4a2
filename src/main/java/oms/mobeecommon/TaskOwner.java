package oms.mobeecommon;

/** Owns the HTTP handler that a ClearTask resets. */
class TaskOwner {
	AbstractHttpHandler handler;
}
