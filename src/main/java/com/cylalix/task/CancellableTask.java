package com.cylalix.task;

/**
 * 所有设备任务的父接口
 * @param <T> 任务执行的结果
 * @param <V> 设备任务的执行上下文
 * @param <D> 操作的目标设备对象
 */
public interface CancellableTask<T, V, D> {
	/**
	 * 判断指定设备是否可用（排除掉不可用的候选者）
	 * @param device 操作的目标设备
	 */
	public boolean isAvailable(D device);
	/**
	 * 判断设备是否已经连接
	 * @return 未连接（false），已连接（true）
	 */
	public boolean isOpen();
	/**
	 * 往设备发送命令
	 * @param sendBuff 命令数据
	 * @param sendLen 命令数据的长度
	 * @param recvBuff 设备回终传递数据
	 * @param timeOutMs 超时时间
	 */
	public int transfer(byte[] sendBuff, int sendLen, byte[] recvBuff, long timeOutMs);
	
	/**
	 * Runs the task for the given context and candidate devices; the meaning of the varargs is
	 * left to each implementation.
	 */
	public T execute(V context, D... device);
	
	/**
	 * Asks the task to stop; the return value reports whether cancellation was accepted.
	 */
	public boolean cancel();
	
}
