/*
 * Runs background work on one shared cached thread pool, which reuses idle threads, and sleeps the
 * caller.
 */
package com.belbetra.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务：在线程池中执行任务，以及线程休眠
 */
public class CldTask {

	private static final ExecutorService mPool = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		mPool.execute(task);
	}

	/**
	 * 当前线程休眠，被中断时提前返回
	 * @param ms 毫秒
	 */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
