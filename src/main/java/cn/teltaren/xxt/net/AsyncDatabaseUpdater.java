/*
 * Posts result strings to a callback on a Handler's thread; one of the init overloads must run
 * before runCallBack, because mHandler stays null until then.
 */
package cn.teltaren.xxt.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncDatabaseUpdater {
	public static interface DatabaseUpadterCallback {
		public void onResult(String responseStr);
	}

	public static Handler mHandler;

	protected static final ExecutorService pool = Executors.newSingleThreadScheduledExecutor();

	/**
	 * The no-argument Handler binds to the Looper of the thread that calls init.
	 */
	public static void init() {
		mHandler = new Handler();
	}

	public static void init(Looper looper) {
		mHandler = new Handler(looper);
	}

	/**
	 * A null callback is skipped; otherwise onResult runs later on the Handler's thread, not on
	 * the caller's.
	 */
	public static void runCallBack(final DatabaseUpadterCallback callback, final String string) {
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(string);
				}
			});

		}
	}
}
