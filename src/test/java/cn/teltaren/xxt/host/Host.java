package cn.teltaren.xxt.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/** The Robolectric host as the phone would be: the replacement server, mounted storage, the app on top. */
public class Host {

	public static ReplacementServer setUp() {
		ReplacementServer server = ReplacementServer.start();
		server.calls.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setTopActivity(QTMainActivity.class);
		Context context = RuntimeEnvironment.getApplication();
		ApplicationCache.setLoginUser(context, null);
		ApplicationCache.setUserListCache(null);
		ApplicationCache.setAccount(null);
		return server;
	}

	/** The running-tasks list the code reads to see which screen is on top. */
	public static void setTopActivity(Class<? extends Activity> top) {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context.getPackageName(), top.getName());
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Waits for the next activity the app starts (the intent is taken off the list). */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Lets background work and the main looper run until the condition holds (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
