package cn.teltaren.xxt.circle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.homeschoolcircle.QTHomeSchoolCircleActivity;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import static org.robolectric.Shadows.shadowOf;

/** What the circle tests share: a seed user logged in, the feed as tab 1 of the main screen, a pull, a row. */
class Circle {

	static final int TEACHER = 1001;
	static final int PARENT = 2001;

	static void logIn(int userId) {
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setUserName(userId == TEACHER ? "张老师" : "李明家长");
		user.setAccountType(userId == TEACHER ? 1 : 2);
		user.setSchoolId(1);
		user.setAreaAbb("fj");
		ApplicationCache.setLoginUser(RuntimeEnvironment.getApplication(), user);
	}

	/** The main screen as after log-in, switched to tab 1 (the home-school circle). */
	static QTHomeSchoolCircleActivity feed() {
		QTMainActivity main = Robolectric.buildActivity(QTMainActivity.class).setup().get();
		QTMainActivity.changeTab(1);
		return (QTHomeSchoolCircleActivity) main.getCurrentActivity();
	}

	static ListView list(QTHomeSchoolCircleActivity feed) {
		return ((PullToRefreshListView) feed.findViewById(R.id.home_school_weibo_list)).getRefreshableView();
	}

	/** Row i of the feed as the list draws it (the list's row 0 is the pull header). */
	static View row(QTHomeSchoolCircleActivity feed, int i) {
		ListView list = list(feed);
		return list.getAdapter().getView(i + 1, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Stand-in for the device's media provider: starting the camera with a file as output makes the
	 * system ask it to scan that file; it answers with the file itself.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The list scrolled to its end and a finger dragged up on it: a pull for the next page. */
	static void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
	}
}
