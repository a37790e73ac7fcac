/*
 * Process-wide pool of five worker threads for background jobs; tasks beyond five wait in the
 * pool's queue.
 */
package com.bf.crc360_new.urls;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务的线程池（网络请求等）。
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;
	private ExecutorService mPool = Executors.newFixedThreadPool(5);

	private ThreadPoolManager() {
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		// Does not block; the Runnable runs later on one of the pool threads, so its results have
		// to be sent back to the main thread by the task itself.
		mPool.execute(task);
	}
}
