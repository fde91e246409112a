/*
 * Robolectric tests cover the student comment screens: choosing pupils or a whole class, writing
 * and sending a comment, and the history list for one pupil. They use the inherited replacement
 * server, log in seeded identities by user id, and wait with Host.waitUntil for lists that load in
 * the background. One test swaps two server handlers for failing ones and puts the old ones back
 * in a finally block, so later tests see the seeded answers.
 */
package cn.teltaren.xxt.navigation;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.navigation.studentcomment.QTChooseCommentStudentActivity;
import cn.teltaren.xxt.app.navigation.studentcomment.QTCommentHistoryActivity;
import cn.teltaren.xxt.app.navigation.studentcomment.QTSubmitCommentActivity;
import cn.teltaren.xxt.db.bean.StuCommentStuListItem;
import cn.teltaren.xxt.host.Host;
import stubserver.ReplacementServer;

import static cn.teltaren.xxt.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentCommentTest extends NavBase {

	/**
	 * The roster loads in the background; for the teacher's default class the grid ends with four
	 * cells, and callers rely on that count being reached before tapping.
	 */
	private static QTChooseCommentStudentActivity chooseScreen() throws Exception {
		QTChooseCommentStudentActivity a = Robolectric.buildActivity(QTChooseCommentStudentActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.stu_comments_grid_view);
		Host.waitUntil(() -> grid.getAdapter().getCount() == 4);
		return a;
	}

	private static void tap(QTChooseCommentStudentActivity a, int position) {
		GridView grid = a.findViewById(R.id.stu_comments_grid_view);
		// Builds a fresh cell for the position through the adapter and clicks its picture, which
		// changes the screen's selection, as the totals in the tests show.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_stu_comments_dianping_gridview_pic).performClick();
	}

	@Test
	public void choosingStudentsAndTheWholeClass() throws Exception {
		QTChooseCommentStudentActivity a = chooseScreen();
		assertEquals("一年级(1)班", text(a, R.id.stu_comments_range_text));
		a.findViewById(R.id.stu_comments_btn_submit).performClick();
		assertEquals("请选择要点评的学生", ShadowToast.getTextOfLatestToast());
		// Tapping cell 0 counts three pupils and tapping cell 2 then takes one away, so of the
		// four cells three are pupils.
		tap(a, 0);
		assertEquals("合计3人", text(a, R.id.stu_comments_total));
		tap(a, 2);
		assertEquals("合计2人", text(a, R.id.stu_comments_total));
		a.findViewById(R.id.stu_comments_btn_submit).performClick();
		Intent submit = shadowOf(a).getNextStartedActivity();
		// With a partial pick the submit intent carries flag 0 and the two chosen pupils; the -1
		// default makes a missing extra fail.
		assertEquals(0, submit.getIntExtra("PARAMS_FLAG", -1));
		assertEquals(2, submit.<StuCommentStuListItem>getParcelableArrayListExtra("PARAMS_SELECTED").size());
		// Tapping cell 2 again brings back the whole class, which is sent as flag 1 with class id
		// 11 instead of a list.
		tap(a, 2);
		a.findViewById(R.id.stu_comments_btn_submit).performClick();
		submit = shadowOf(a).getNextStartedActivity();
		assertEquals(1, submit.getIntExtra("PARAMS_FLAG", -1));
		assertEquals(11, submit.getIntExtra("PARAMS_CLASSID", -1));
	}

	@Test
	public void teacherChangesClassAfterAParentIdentityWasHere() throws Exception {
		// the teacher's account holds a parent identity too: it comes first, then 切换帐号 to the teacher
		Host.logIn(server, 1002);
		QTChooseCommentStudentActivity parent = Robolectric.buildActivity(QTChooseCommentStudentActivity.class).setup().get();
		// Each poll clicks the range button again until the parent identity's empty class list
		// makes it toast, since that list arrives in the background.
		Host.waitUntil(() -> {
			parent.findViewById(R.id.stu_comments_range_btn).performClick();
			return "您未有所带班级或科目...".equals(ShadowToast.getTextOfLatestToast());
		});
		Host.logIn(server, TEACHER);
		QTChooseCommentStudentActivity a = chooseScreen();
		a.findViewById(R.id.stu_comments_range_btn).performClick();
		// Item 1 must be the teacher's second class, showing the list was reloaded for the new
		// identity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("一年级(2)班", text(a, R.id.stu_comments_range_text));
	}

	@Test
	public void submittedCommentShowsInTheHistory() throws Exception {
		QTChooseCommentStudentActivity choose = chooseScreen();
		tap(choose, 3);
		choose.findViewById(R.id.stu_comments_btn_submit).performClick();
		QTSubmitCommentActivity a = Robolectric.buildActivity(QTSubmitCommentActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
		assertEquals("点评学生", text(a, R.id.stu_comments_dianping_submit_top_bar));
		RadioGroup templates = a.findViewById(R.id.stu_comments_dianping_submit_bottom_group);
		Host.waitUntil(() -> templates.getChildCount() == 3);
		// Send checks the comment text first and the rating second; choosing a template fills in
		// the text.
		a.findViewById(R.id.stu_comments_dianping_submit_btn_send).performClick();
		assertEquals("请填写评语..", ShadowToast.getTextOfLatestToast());
		((RadioButton) templates.getChildAt(1)).setChecked(true);
		assertEquals("作业书写工整，继续保持。", text(a, R.id.stu_comments_dianping_submit_edit_content));
		a.findViewById(R.id.stu_comments_dianping_submit_btn_send).performClick();
		assertEquals("请选择评级..", ShadowToast.getTextOfLatestToast());
		((RadioButton) ((RadioGroup) a.findViewById(R.id.stu_comments_dianping_submit_center_group)).getChildAt(3)).setChecked(true);
		a.findViewById(R.id.stu_comments_dianping_submit_btn_send).performClick();
		Host.waitUntil(a::isFinishing);
		assertEquals("点评成功", ShadowToast.getTextOfLatestToast());

		// the student's button on the submit screen opens the history
		((RadioGroup) a.findViewById(R.id.stu_comments_dianping_submit_top_group)).getChildAt(0).performClick();
		Intent history = shadowOf(a).getNextStartedActivity();
		assertEquals("王芳", history.getStringExtra("PARAMS_STUDENTNAME"));
		QTCommentHistoryActivity h = Robolectric.buildActivity(QTCommentHistoryActivity.class, history).setup().get();
		ListView list = h.findViewById(R.id.stu_comments_dianping_history_list);
		// Waits until the adapter holds at least one row past its headers; the first such row is
		// the comment just sent.
		Host.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("作业书写工整，继续保持。", ((TextView) row.findViewById(R.id.stu_comments_history_content)).getText().toString());
		assertEquals("王芳", text(h, R.id.stu_comments_history_name));
	}

	private static QTCommentHistoryActivity historyScreen(long studentId, String name) {
		// Sets the extras the history screen reads, with the class name given explicitly so
		// Robolectric can build the activity from the intent.
		Intent intent = new Intent().putExtra("PARAMS_STUDENTID", studentId).putExtra("PARAMS_STUDENTNAME", name)
				.putExtra("PARAMS_STUDENTPIC", "http://203.0.113.10:12121/mobile2/pull/files/stupic/" + studentId + ".png").putExtra("PARAMS_TYPE", "1");
		intent.setClassName("cn.ixmera.xxt.fujian", QTCommentHistoryActivity.class.getName());
		return Robolectric.buildActivity(QTCommentHistoryActivity.class, intent).setup().get();
	}

	@Test
	public void listsThatFailToLoadAreShownEmpty() throws Exception {
		QTChooseCommentStudentActivity a = chooseScreen();
		// Each call returns the handler it replaced, kept here so the finally block can restore
		// it.
		ReplacementServer.Api students = server.cmd(40302, req -> ReplacementServer.result(0, "查询失败"));
		ReplacementServer.Api history = server.path("/mobile2/pull/webapp/stucomment/single_list", req -> ReplacementServer.result(0, "查询失败"));
		try {
			// the other class's pupils don't stay under this class's name
			a.findViewById(R.id.stu_comments_range_btn).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			GridView grid = a.findViewById(R.id.stu_comments_grid_view);
			// After switching class with a failing roster, the grid keeps one cell rather than the
			// four of the class shown before.
			Host.waitUntil(() -> grid.getAdapter().getCount() == 1);

			ListView list = historyScreen(1L, "李明").findViewById(R.id.stu_comments_dianping_history_list);
			// A failed history load shows as one footer under the empty list.
			Host.waitUntil(() -> list.getFooterViewsCount() == 1);
		} finally {
			server.cmd(40302, students);
			server.path("/mobile2/pull/webapp/stucomment/single_list", history);
		}
	}

	@Test
	public void emptyHistoryShowsTheHint() throws Exception {
		QTCommentHistoryActivity h = historyScreen(4L, "赵强");
		ListView list = h.findViewById(R.id.stu_comments_dianping_history_list);
		Host.waitUntil(() -> list.getFooterViewsCount() == 1);
		// The footer is the adapter's last item, so it is read at count - 1.
		TextView hint = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("暂无点评历史记录，点击刷新", hint.getText().toString());

		// pulling the list down reloads it
		long before = server.calls.stream().filter(c -> c.endsWith("stucomment/single_list")).count();
		long t = SystemClock.uptimeMillis();
		// A synthetic drag from y 10 to 400 at x 100 is fed straight to the list's touch handler,
		// as a finger pulling down.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// Exactly one more history request shows the pull reloaded once; afterwards the empty
		// footer comes back.
		Host.waitUntil(() -> server.calls.stream().filter(c -> c.endsWith("stucomment/single_list")).count() == before + 1);
		Host.waitUntil(() -> list.getFooterViewsCount() == 1);
	}
}
