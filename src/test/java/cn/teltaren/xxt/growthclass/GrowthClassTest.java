/*
 * Tests the growth-class course screens against the replacement server. It covers the course
 * portal log-in, which stores sid and access_token in the default shared preferences, plus the
 * subject and lesson lists, lesson detail with locked and open videos, the live list and detail,
 * and the request signing the portal checks. setUp caches a bare login user 1001 of school 1. Most
 * tests then run portalLogin so that the screens' requests carry the portal credentials. load
 * waits for a screen's delayed first fetch and lays out its rows, and text and search read those
 * rows.
 */
package cn.teltaren.xxt.growthclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.growthclass.QTGrowthClassActivity;
import cn.teltaren.xxt.app.growthclass.QTLiveVideoDetailActivity;
import cn.teltaren.xxt.app.growthclass.QTMicroVideoCourseActivity;
import cn.teltaren.xxt.app.growthclass.QTMicroVideoCourseDetailActivity;
import cn.teltaren.xxt.app.growthclass.QTMicroVideoCourseScanTips;
import cn.teltaren.xxt.app.main.QTLoginActivity;
import cn.teltaren.xxt.app.main.VideoPlayActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.host.Host;
import stubserver.ReplacementServer;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.service.growthclass.QTGrowthClassService;
import cn.teltaren.xxt.utils.MD5Util;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrowthClassTest {

	/**
	 * The application context; the login user and the shared preferences are read and written
	 * through it.
	 */
	private Context context;
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = Host.setUp();
		context = RuntimeEnvironment.getApplication();
		// Only id, school and account type are set, and Host.logIn is not used, so no account or
		// user list is cached.
		UserInfo user = new UserInfo();
		user.setUserId(1001);
		user.setSchoolId(1);
		user.setAccountType(1);
		ApplicationCache.setLoginUser(context, user);
	}

	/** The course portal's log-in as the app runs it at start; later requests queue behind it. */
	private void portalLogin() throws Exception {
		// The log-in runs in the background; the wait ends once access_token is non-empty, the
		// empty default meaning nothing has been stored yet.
		QTGrowthClassService.userLogin(context);
		Host.waitUntil(() -> !PreferenceManager.getDefaultSharedPreferences(context).getString("access_token", "").isEmpty());
	}

	/** Lets the screen's delayed first load run, then waits until the list shows `rows` data rows. */
	private ListView load(Activity screen, int listId, int rows) throws Exception {
		// Moves the paused main looper's clock on 300 ms so that the screen's delayed first load
		// runs; a plain idle runs only messages already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		// The adapter counts one row beyond the data, at position 0, so data rows sit at children
		// 1 to rows. This is why text and performItemClick use positions starting at 1.
		Host.waitUntil(() -> list.getAdapter().getCount() - 1 == rows);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Reads a TextView inside the laid-out child at position; populateItems must have run after
	 * the last data change.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/**
	 * Typing filters the list, and populateItems lays out the result. The returned string is the
	 * data row count, followed by ':' and the first row's lesson name when any data row is shown.
	 * For example, one match gives "1:" plus its name, and no match gives "0".
	 */
	private static String search(EditText box, ListView list, String text) {
		box.setText(text);
		shadowOf(list).populateItems();
		return (list.getAdapter().getCount() - 1) + (list.getChildCount() > 1 ? ":" + text(list, 1, R.id.lesson_name) : "");
	}

	@Test
	public void theLoginButtonLogsIntoTheCoursePortal() throws Exception {
		QTLoginActivity login = Robolectric.buildActivity(QTLoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		// The app's own login button also signs into the portal; the test only waits for the sid
		// it stores.
		Host.waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(context).getString("sid", "").equals("sid-10000000000"));
	}

	@Test
	public void subjectsTabListsTheVideoSubjectsAndOpensOne() throws Exception {
		portalLogin();
		QTGrowthClassActivity home = Robolectric.buildActivity(QTGrowthClassActivity.class).setup().get();
		// Two subjects are expected; clicking row 1 hands its sid and name to the lesson list.
		ListView list = load(home, R.id.micro_video_subject_list, 2);
		assertEquals("小学奥数", text(list, 1, R.id.subject_name));
		assertEquals("初中数学", text(list, 2, R.id.subject_name));
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(QTMicroVideoCourseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("s1", next.getStringExtra("subject_sid"));
		assertEquals("小学奥数", next.getStringExtra("subject_name"));
	}

	@Test
	public void lessonsAreSortedSearchedAndOpened() throws Exception {
		portalLogin();
		// Starts the lesson list directly with the extras the subjects tab would send.
		Intent intent = new Intent(context, QTMicroVideoCourseActivity.class).putExtra("subject_sid", "s1").putExtra("subject_name", "小学奥数");
		QTMicroVideoCourseActivity lessons = Robolectric.buildActivity(QTMicroVideoCourseActivity.class, intent).setup().get();
		ListView list = load(lessons, R.id.micro_video_course_list, 2);
		assertEquals("小学奥数课程", ((TextView) lessons.findViewById(R.id.micro_video_course_top_bar)).getText().toString());
		assertEquals("第1讲 速算加法", text(list, 1, R.id.lesson_name));
		assertEquals("2个课件", text(list, 2, R.id.video_count));
		EditText box = (EditText) lessons.findViewById(R.id.search_edt);
		// Searching narrows the list by lesson name to one match, then to none. Clearing the box
		// brings both rows back in sorted order.
		assertEquals("1:第2讲 巧算乘法", search(box, list, "乘法"));
		assertEquals("0", search(box, list, "除法"));
		assertEquals("2:第1讲 速算加法", search(box, list, ""));
		shadowOf(list).performItemClick(2);
		// The second lesson carries uid 1, the uid the first detail test opens.
		assertEquals(1, shadowOf(lessons).getNextStartedActivity().getIntExtra("uid", -1));
	}

	@Test
	public void lessonDetailPlaysAnOpenVideoAndSendsTheRestToThePurchaseTips() throws Exception {
		// Marks lesson 1 as bought by user 1001 on the server before the log-in; the next test
		// opens lesson 2, which is never bought.
		server.buyLesson(1001, 1);
		portalLogin();
		Intent intent = new Intent(context, QTMicroVideoCourseDetailActivity.class).putExtra("uid", 1);
		QTMicroVideoCourseDetailActivity detail = Robolectric.buildActivity(QTMicroVideoCourseDetailActivity.class, intent).setup().get();
		// Three data rows: a row with the lesson name and number, then two videos, the first
		// showing unlock and the second showing lock.
		ListView list = load(detail, R.id.micro_video_course__detail_list, 3);
		assertEquals("第2讲 巧算乘法", text(list, 1, R.id.lesson_name));
		assertEquals("2", text(list, 1, R.id.num));
		assertEquals("讲师 王老师", text(list, 2, R.id.teacher_name));
		assertEquals("时长 12分钟", text(list, 2, R.id.video_time));
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.unlock).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.lock).getVisibility());

		// Clicking the unlocked row starts the player with the video address in src, and the built
		// player passes that address to its VideoView.
		shadowOf(list).performItemClick(2);
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals("http://m.course-portal.example/video/11.mp4", play.getStringExtra("src"));
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		assertEquals("http://m.course-portal.example/video/11.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());

		// The locked row leads to the purchase tips screen instead, whose open button shows a
		// confirmation dialog.
		shadowOf(list).performItemClick(3);
		Intent tips = shadowOf(detail).getNextStartedActivity();
		assertEquals(QTMicroVideoCourseScanTips.class.getName(), tips.getComponent().getClassName());
		QTMicroVideoCourseScanTips scanTips = Robolectric.buildActivity(QTMicroVideoCourseScanTips.class, tips).setup().get();
		scanTips.findViewById(R.id.open).performClick();
		assertEquals("已为您提交了包月申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aLessonTheFamilyHasNotBoughtKeepsEvenItsFreeVideoLocked() throws Exception {
		portalLogin();
		Intent intent = new Intent(context, QTMicroVideoCourseDetailActivity.class).putExtra("uid", 2);
		QTMicroVideoCourseDetailActivity detail = Robolectric.buildActivity(QTMicroVideoCourseDetailActivity.class, intent).setup().get();
		ListView list = load(detail, R.id.micro_video_course__detail_list, 2);
		// Lesson 2 was not bought, so its video row shows the lock and a click opens the purchase
		// tips.
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.lock).getVisibility());
		shadowOf(list).performItemClick(2);
		assertEquals(QTMicroVideoCourseScanTips.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void liveTabListsTheCoursesAndOpensADetail() throws Exception {
		portalLogin();
		QTGrowthClassActivity home = Robolectric.buildActivity(QTGrowthClassActivity.class).setup().get();
		// Switching to the live tab starts that list's own delayed load, which load waits for just
		// as it does on the subjects tab.
		home.findViewById(R.id.live_video).performClick();
		ListView list = load(home, R.id.live_video_list, 2);
		assertEquals("小升初数学公开课", text(list, 1, R.id.title));
		// Row 1 is upcoming and shows its start time; row 2 has ended.
		assertEquals("即将热播", text(list, 1, R.id.state));
		assertEquals("即将在 2030-09-08 19:00 热播", text(list, 1, R.id.time));
		assertEquals("直播结束", text(list, 2, R.id.state));
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Row 1's uid 7 is passed to the live detail; the tips row's link ends with the same id.
		assertEquals(7, intent.getIntExtra("uid", -1));

		QTLiveVideoDetailActivity detail = Robolectric.buildActivity(QTLiveVideoDetailActivity.class, intent).setup().get();
		// Five rows: the course header, then lessons with number 2 listed before 1 at rows 2 and
		// 3, and a tips row at row 5.
		ListView rows = load(detail, R.id.live_video_detail_list, 5);
		assertEquals("小升初数学公开课", text(rows, 1, R.id.video_name));
		assertEquals("李老师", text(rows, 1, R.id.teacher_name));
		assertEquals("2.行程问题", text(rows, 2, R.id.livelesson_name));
		assertEquals("1.分数应用题", text(rows, 3, R.id.livelesson_name));
		assertEquals("直播结束", text(rows, 3, R.id.livelesson_state));
		assertTrue(text(rows, 5, R.id.tips).matches("请使用PC前往.*live/7,用APP.*进行学习"));
		// Tapping the course image shows a dialog whose message includes the live link.
		rows.getChildAt(1).findViewById(R.id.video_image).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("http://m.course-portal.example/live/7"));
	}

	@Test
	public void withoutThePortalLogInTheSubjectsAreRefused() throws Exception {
		// No portalLogin here, so no token is stored; the subjects request fails, a toast reports
		// it, and the list's empty view is shown.
		QTGrowthClassActivity home = Robolectric.buildActivity(QTGrowthClassActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Host.waitUntil(() -> "请求失败....".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.micro_video_subject_list)).getRefreshableView();
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}

	@Test
	public void aRequestSignedWithAStaleTimestampIsRefused() throws Exception {
		portalLogin();
		String token = PreferenceManager.getDefaultSharedPreferences(context).getString("access_token", "");
		String sid = PreferenceManager.getDefaultSharedPreferences(context).getString("sid", "");
		long ts = System.currentTimeMillis();
		// app_secret and access_token are each the MD5 of the secret or the token joined to the
		// same timestamp, so the server can recompute them; code 0 means the request was accepted.
		String signed = "{\"timestamp\":" + ts + ",\"app_secret\":\"" + MD5Util.MD5("YOUR_APP_SECRET" + ts)
				+ "\",\"sid\":\"" + sid + "\",\"access_token\":\"" + MD5Util.MD5(token + ts) + "\"}";
		assertTrue(Form.doPost("http://m.course-portal.example/m/subject/items.json", signed, false).startsWith("{\"code\":0"));
		// This body differs from the accepted one only in its timestamp, one millisecond earlier,
		// while both hashes still use ts; the server must answer it with code -2.
		String stale = signed.replace("\"timestamp\":" + ts, "\"timestamp\":" + (ts - 1));
		assertTrue(Form.doPost("http://m.course-portal.example/m/subject/items.json", stale, false).contains("\"code\":-2"));
	}
}
