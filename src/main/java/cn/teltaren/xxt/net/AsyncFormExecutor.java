/*
 * Runs form POSTs through Form.doPost on a five-thread pool. The three executePost variants differ
 * in how the result reaches the caller: called directly on the worker thread, posted through a
 * Handler, or dropped.
 */
package cn.teltaren.xxt.net;

import android.os.Handler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncFormExecutor {
	public static interface FromCallback {
		public void formResult(int what, String result);
	}
	
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Bound at class load to the loading thread's Looper; only the String-parameter callback
	 * variant uses it.
	 */
	final static Handler mHandler = new Handler();
	
	/**
	 * formResult is called on the pool thread itself; on IOException it reports what as 0 with a
	 * null result instead of the caller's what.
	 */
	public static void executePost(final String URL, final Map<String, String> parameters, final int what, final FromCallback callback) {
		pool.submit(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					result = Form.doPost(URL, parameters);
					callback.formResult(what, result);
				} catch (IOException e) {
					e.printStackTrace();
					callback.formResult(0, result);
				} 
			}
		});
	}
	
	/**
	 * The finally block posts the callback whether or not the request failed, so on IOException
	 * the caller gets its own what with the exception message as the result.
	 */
	public static void executePost(final String URL, final String parameters, final int what, final FromCallback callback) {
		pool.submit(new Runnable() {
			String result = null;
			@Override
			public void run() {
				try {
					result = Form.doPost(URL, parameters, true);
					System.out.println("result:"+result);
				} catch (IOException e) {
					e.printStackTrace();
					result = e.getMessage();
				}finally{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.formResult(what, result);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Fire-and-forget: the response is discarded and failures are only printed.
	 */
	public static void executePost(final String URL, final String parameters) {
		pool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					Form.doPost(URL, parameters, true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	

}
