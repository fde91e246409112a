/*
 * Robolectric tests cover the web-page screens for attendance, homework, online service and
 * student comments. For each screen they check the asset URL the web view loads and that the asset
 * exists, that outside links open the browser, and which bridge tags or buttons switch views or
 * start screens. They also check that the list request the page makes returns the seeded rows.
 * Several repeat this after logging in the parent, to get the parent's page and data.
 */
package cn.teltaren.xxt.navigation;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.navigation.attendance.QTAttendanceActivity;
import cn.teltaren.xxt.app.navigation.homework.QTAssignHomeworkActivity;
import cn.teltaren.xxt.app.navigation.homework.QTHomeWorkListActivity;
import cn.teltaren.xxt.app.navigation.onlineservice.QTLeaveMessageActivity;
import cn.teltaren.xxt.app.navigation.onlineservice.QTOnlineServiceListActivity;
import cn.teltaren.xxt.app.navigation.studentcomment.QTChooseCommentStudentActivity;
import cn.teltaren.xxt.app.navigation.studentcomment.QTCommentHistoryActivity;
import cn.teltaren.xxt.app.navigation.studentcomment.QTStudentCommentListActivity;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.Form;

import static cn.teltaren.xxt.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that show a web page: what they load, the bridge the page uses, and the list the page requests. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends NavBase {

	/** What the page gets when it asks the server for its list, with the parameters the bridge gives it. */
	static String pageList(Object screen, String path) throws Exception {
		// Reflection lets one helper take any screen class that declares a public
		// getParma(String); unlike the album helper, no paging parameters are sent.
		Method p = screen.getClass().getMethod("getParma", String.class);
		return Form.doPost(p.invoke(screen, "ctx") + path + "?schoolId=" + p.invoke(screen, "schoolId") + "&userId="
				+ p.invoke(screen, "userId") + "&accountType=" + p.invoke(screen, "accountType") + "&areaAbb=" + p.invoke(screen, "areaAbb"), "", true);
	}

	private static boolean assetExists(String url) throws Exception {
		// Opening a missing asset throws, so this either returns true or fails the test.
		RuntimeEnvironment.getApplication().getAssets().open(url.replace("file:///android_asset/", "")).close();
		return true;
	}

	@Test
	public void attendancePagesForTeacherAndParent() throws Exception {
		QTAttendanceActivity a = Robolectric.buildActivity(QTAttendanceActivity.class).setup().get();
		assertEquals("file:///android_asset/attendance/index.html", Host.lastUrl(a, R.id.attendance_webview));
		assertTrue(assetExists(Host.lastUrl(a, R.id.attendance_webview)));
		Host.outsideLinkOpensInTheBrowser(a, R.id.attendance_webview);
		String list = pageList(a, "pull/webapp/attendance/list");
		// Passing the list as the assertion message shows the whole response when a name is
		// missing.
		assertTrue(list, list.contains("王芳") && list.contains("张小雨") && list.contains("迟到"));
		// The second view renames the top bar; the first back returns the page to its first view,
		// and only a second back finishes the screen.
		a.invokeNativeMethodByTag("/common/gotoSecondView");
		assertEquals("考勤明细", text(a, R.id.attendance_top_bar));
		a.findViewById(R.id.attendance_btn_back).performClick();
		assertEquals("javascript:goBackToFirstView()", Host.lastUrl(a, R.id.attendance_webview));
		assertEquals("考勤查询", text(a, R.id.attendance_top_bar));
		a.findViewById(R.id.attendance_btn_back).performClick();
		assertTrue(a.isFinishing());

		Host.logIn(server, PARENT);
		a = Robolectric.buildActivity(QTAttendanceActivity.class).setup().get();
		assertEquals("file:///android_asset/stuAttend/index.html", Host.lastUrl(a, R.id.attendance_webview));
		assertTrue(assetExists(Host.lastUrl(a, R.id.attendance_webview)));
		list = pageList(a, "pull/webapp/attendance/list");
		// The parent's list must hold 李明 and not 王芳, a pupil in the teacher's list.
		assertTrue(list, list.contains("李明") && !list.contains("王芳"));
	}

	@Test
	public void homeworkPage() throws Exception {
		QTHomeWorkListActivity a = Robolectric.buildActivity(QTHomeWorkListActivity.class).setup().get();
		// The homework URL is first only checked to exist; it is matched exactly after the reload
		// below.
		assertTrue(assetExists(Host.lastUrl(a, R.id.home_work_webview)));
		Host.outsideLinkOpensInTheBrowser(a, R.id.home_work_webview);
		a.invokeNativeMethodByTag("/homework/gotoSecondView");
		assertEquals("作业详细", text(a, R.id.home_work_top_bar));
		// The new-homework button stays hidden while a homework's detail is shown, and for
		// parents.
		assertFalse(shown(a, R.id.home_work_btn_new));
		a.findViewById(R.id.home_work_btn_back).performClick();
		assertEquals("布置作业", text(a, R.id.home_work_top_bar));
		a.findViewById(R.id.home_work_btn_new).performClick();
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(QTAssignHomeworkActivity.class.getName(), next.getComponent().getClassName());
		// Handing back result code 3 from the assign screen makes the list reload its page.
		shadowOf(a).receiveResult(next, 3, null);
		assertEquals("file:///android_asset/homework/index.html", Host.lastUrl(a, R.id.home_work_webview));

		Host.logIn(server, PARENT);
		a = Robolectric.buildActivity(QTHomeWorkListActivity.class).setup().get();
		assertEquals("作业查询", text(a, R.id.home_work_top_bar));
		assertFalse(shown(a, R.id.home_work_btn_new));
		assertTrue(pageList(a, "pull/webapp/homework/list").contains("背诵课文第三段。"));
	}

	@Test
	public void onlineServicePage() throws Exception {
		QTOnlineServiceListActivity a = Robolectric.buildActivity(QTOnlineServiceListActivity.class).setup().get();
		assertTrue(assetExists(Host.lastUrl(a, R.id.olworks_webview)));
		Host.outsideLinkOpensInTheBrowser(a, R.id.olworks_webview);
		assertTrue(pageList(a, "pull/webapp/servicemsg/list").contains("请在设置-帐号设置中修改。"));
		a.findViewById(R.id.olwork_new_msg_btn).performClick();
		// The leave-message screen is started for a result.
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(QTLeaveMessageActivity.class.getName(), next.getComponent().getClassName());
		a.invokeNativeMethodByTag("/Main/return");
		assertTrue(a.isFinishing());
	}

	@Test
	public void studentCommentPage() throws Exception {
		QTStudentCommentListActivity a = Robolectric.buildActivity(QTStudentCommentListActivity.class).setup().get();
		assertTrue(assetExists(Host.lastUrl(a, R.id.stu_comments_webview)));
		String list = pageList(a, "pull/webapp/stucomment/list");
		assertTrue(list, list.contains("赵强") && list.contains("一年级(1)班"));
		// The tag carries name, photo URL, student id and a type, separated by "|"; the history
		// intent must carry the id as a long, and the name.
		a.invokeNativeMethodByTag("/studentComment/李明|http://203.0.113.10:12121/mobile2/pull/files/stupic/1.png|1|1");
		Intent history = shadowOf(a).getNextStartedActivity();
		assertEquals(QTCommentHistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(1L, history.getLongExtra("PARAMS_STUDENTID", -1));
		assertEquals("李明", history.getStringExtra("PARAMS_STUDENTNAME"));
		// The comment button opens the pupil chooser.
		a.findViewById(R.id.stu_comments_btn_dianping).performClick();
		assertEquals(QTChooseCommentStudentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
