package com.zalvilio.mobilemanager.threadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs ThreadPoolTasks on a pool of a fixed number of worker threads, started by start().
 */
public class ThreadPoolManager {
	private final int poolSize;
	private ExecutorService pool;

	/** type names the kind of pool as the callers know it; all of them run on a fixed pool. */
	public ThreadPoolManager(int type, int poolSize) {
		this.poolSize = poolSize;
	}

	/** Starts the workers; a pool that runs already stays as it is. */
	public synchronized void start() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(poolSize);
		}
	}

	public synchronized void addAsyncTask(ThreadPoolTask task) {
		pool.execute(task);
	}
}
