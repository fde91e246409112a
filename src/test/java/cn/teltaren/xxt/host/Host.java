package cn.teltaren.xxt.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Robolectric host as the phone would be: the replacement server, mounted storage, the app on top. */
public class Host {

	public static ReplacementServer setUp() {
		ReplacementServer server = ReplacementServer.start();
		finishAddressWork();
		server.calls.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setTopActivity(QTMainActivity.class);
		Context context = RuntimeEnvironment.getApplication();
		ApplicationCache.setLoginUser(context, null);
		ApplicationCache.setUserListCache(null);
		ApplicationCache.setAccount(null);
		return server;
	}

	/** Lets the address pool finish what earlier tests queued: a late task would set its loading flag in this one. */
	private static void finishAddressWork() {
		try {
			Field pool = AsyncDatabaseUpdater.class.getDeclaredField("pool");
			pool.setAccessible(true);
			((ExecutorService) pool.get(null)).submit(() -> { }).get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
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

	/** Lets background work and the main looper run until the condition holds (30 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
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

	/** Logs a seed user in as the identity screen does: the account, its users, the chosen one; returns it. */
	public static UserInfo logIn(ReplacementServer server, int userId) {
		for (JsonElement a : server.seed.getAsJsonArray("accounts")) {
			List<UserInfo> users = new ArrayList<UserInfo>();
			UserInfo found = null;
			for (JsonElement u : a.getAsJsonObject().getAsJsonArray("users")) {
				JsonObject item = u.getAsJsonObject().deepCopy();
				for (String k : server.seed.getAsJsonObject("school").keySet()) {
					item.add(k, server.seed.getAsJsonObject("school").get(k));
				}
				item.add("account", a.getAsJsonObject().get("account"));
				UserInfo user = new Gson().fromJson(item, UserInfo.class);
				users.add(user);
				found = user.getUserId() == userId ? user : found;
			}
			if (found != null) {
				ApplicationCache.setAccount(found.getAccount());
				ApplicationCache.setUserListCache(users);
				ApplicationCache.setLoginUser(RuntimeEnvironment.getApplication(), found);
				return found;
			}
		}
		return null;
	}

	/** Logs in a user of school 1 (fj) with just the fields the screens read, also one the seed does not hold. */
	public static void logIn(int userId, int accountType, String name) {
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setSchoolId(1);
		user.setAccountType(accountType);
		user.setAreaAbb("fj");
		user.setUserName(name);
		ApplicationCache.setLoginUser(RuntimeEnvironment.getApplication(), user);
	}

	/** Starts the screen the activity has just started, after checking it is that screen. */
	public static <T extends Activity> T start(Class<T> type, Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** After a tap on the screen's picture button: "拍照" in the picture popup, and the camera app returns a photo. */
	public static void takePhoto(Activity screen) throws Exception {
		takePhoto(screen, () -> screen);
	}

	/** As takePhoto, the photo coming back to the screen that back gives, such as one the system made anew meanwhile. */
	public static void takePhoto(Activity screen, Callable<Activity> back) throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Intent popup = shadowOf(screen).getNextStartedActivity();
		Robolectric.buildActivity(QTSelectPicPopup.class, popup).setup().get().findViewById(R.id.alert_dialog_btn_capture).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(back.call()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
	}

	/** A finger pull on a pull-to-refresh view: down from the top or up from the bottom. */
	public static void pull(View ptr, boolean down) {
		if (!down) {
			ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, down ? 900 : 100, 0));
	}

	/** The address the screen's web view loaded last. */
	public static String lastUrl(Activity screen, int webview) {
		return shadowOf((WebView) screen.findViewById(webview)).getLastLoadedUrl();
	}

	/** A link in the page to an outside site goes to the browser; the screen's web view, with its bridge, keeps its page. */
	public static void outsideLinkOpensInTheBrowser(Activity screen, int webview) {
		WebView view = screen.findViewById(webview);
		String page = lastUrl(screen, webview);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/news.html");
		assertEquals(page, lastUrl(screen, webview));
		Intent browse = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.example.com/news.html", browse.getDataString());
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of a view inside parent, or null where there is no such view. */
	public static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		return view == null ? null : view.getText().toString();
	}
}
