package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;

/**
 * 操作处理器基类
 */
public abstract class ActionHandler {
	
	/**
	 * 调度器
	 */
	protected TaskDispatcher dispatcher = null;

	/**
	 * 构造函数
	 * 
	 * @param dispatcher 任务调度器
	 */
	public ActionHandler(TaskDispatcher dispatcher) {
		// Subclasses send every task through this dispatcher, and the value is stored as passed
		// in.
		super();
		
		this.dispatcher = dispatcher;
	}
	
	/**
	 * 执行一项操作，以支持调用异步的任务。
	 * 
	 * @param context 执行上下文
	 * @param action 操作参数
	 * @param callback 用于传递执行结果的回调接口
	 * @return 调度结果，无法识别或失败时为-1
	 */
	public abstract int handle(Context context, Bundle action, TaskListener callback);
}
