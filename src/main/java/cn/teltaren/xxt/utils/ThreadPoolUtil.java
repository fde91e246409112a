/*
 * Runs background tasks on one shared pool of five threads, created on the first execute call.
 * Tasks beyond five wait in the pool's queue.
 */
package cn.teltaren.xxt.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/***
 * 
* @Description: 线程池管理工具类
 */
public class ThreadPoolUtil {

	private static ExecutorService pool;

	public static void execute(Runnable task) {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(5);
		}
		pool.submit(task);
	}

	public static <T> Future<T> execute(Runnable task, T result) {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(5);
		}
		return pool.submit(task, result);
	}

	public static <V> Future<V> execute(Callable<V> task) {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(5);
		}
		return pool.submit(task);
	}

	public static void shutdown() {
		// The field stays set after shutdown, so this must come after the last execute; later
		// submits are rejected.
		if (pool != null) {
			pool.shutdown();
		}
	}
}
