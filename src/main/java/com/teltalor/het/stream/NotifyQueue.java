/*
 * A blocking FIFO whose every method locks the queue's own monitor. Producers wait while it is
 * full and consumers wait while it is empty, and each side calls notify() after changing it.
 * Capacity is Integer.MAX_VALUE, so put() in practice never waits, and take() waits with a
 * Long.MAX_VALUE timeout until data arrives or the thread is interrupted.
 */
package com.teltalor.het.stream;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @param <T> 队列元素类型
 */
public class NotifyQueue<T> {
	private Queue<T> queue = new LinkedList<T>();
	private final int MAX_SIZE = Integer.MAX_VALUE;
	private int capacity = MAX_SIZE;
	public NotifyQueue() {
		this.capacity = MAX_SIZE;
	}

	/**
	 * 指定timeoutMs时间结束自动放弃入队
	 * @param data
	 * @param timeoutMs 最大等待时间
	 * @return false表示放弃入队
	 */
	public synchronized boolean offerWithTimeout(T data, long timeoutMs) {
		while (this.queue.size() >= this.capacity) {
			try {
				long initial = System.currentTimeMillis();
				this.wait(timeoutMs);
				
				// A timeout of 0 means wait() without limit, so only an interrupt on a still-full
				// queue ends the wait with false.
				if (timeoutMs != 0) {
					long stayed = System.currentTimeMillis() - initial;
					if (stayed >= timeoutMs) {
						return false;
					}
				}
				
			} catch (InterruptedException e) {
				if (queue.size() >= capacity) {
					return false;
				}
			}
		}
		
		if (!this.queue.offer(data)) { 
			return false;
		}
		
		this.notify();
		return true;
	}

	/**
	 * 入队数据，默认无等待时间限制
	 * @param data
	 * @return
	 */
	public boolean put(T data) {
		return this.offerWithTimeout(data, Long.MAX_VALUE);
	}

	/**
	 * 同一时刻poll同一对象只允许一个线程进入
	 * @param timeoutMs
	 * @return
	 */
	public synchronized T pollWithTimeout(long timeoutMs) {
		while (this.queue.size() <= 0) {
			try {
				long initialTime = System.currentTimeMillis();
				this.wait(timeoutMs);
				
				if (timeoutMs != 0) {
					long waitTime = System.currentTimeMillis() - initialTime;
					if (waitTime >= timeoutMs) {
						return null;
					}
				}
				
			} catch (InterruptedException e) {
				// An interrupt returns null only if the queue is still empty; otherwise the loop
				// exits and polls.
				if (queue.size() <= 0) {
					return null;
				}
			}
		}
		
		T result = queue.poll();
		this.notify();//唤醒等待入队的线程
		return result;
	}

	public T take() {
		return this.pollWithTimeout(Long.MAX_VALUE);
	}

	public synchronized int size() {
		return queue.size();
	}

	public synchronized void clear() {
		queue.clear();
		this.notify();
	}
}
