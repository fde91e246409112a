/*
 * Robolectric tests for the teaching-video screens, run against the server that Host.setUp brings
 * up, with every test starting as 张老师. Control goes from the navigation tile to the home screen
 * with its grade menu and subject rows, then to a paged list, a detail with comments, the player
 * and rating dialog, and the full comment list. Each next screen is built from the intent the
 * previous one started, so it gets the same extras the app would pass. The start helper idles the
 * main looper so delayed first loads run. Host.waitUntil then polls for async results. List counts
 * and item positions include the one pull header row.
 */
package cn.teltaren.xxt.teachingVideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.main.VideoPlayActivity;
import cn.teltaren.xxt.app.navigation.QTNavigationActivity;
import cn.teltaren.xxt.app.teachingvideo.EnvaluteDialogActivity;
import cn.teltaren.xxt.app.teachingvideo.QTCommentListActivity;
import cn.teltaren.xxt.app.teachingvideo.QTTeachingVideoActivity;
import cn.teltaren.xxt.app.teachingvideo.QTTeachingVideoDetailActivity;
import cn.teltaren.xxt.app.teachingvideo.QTTeachingVideoListActivity;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import static cn.teltaren.xxt.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeachingVideoTest {

	@Before
	public void setUp() {
		Host.setUp();
		// This runs before every test, so tests that need another user log in again on top of it,
		// as the parent test does.
		Host.logIn(1001, 1, "张老师");
	}

	/** Starts a screen as the app does and lets its delayed first load reach the server and come back. */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// This runs main-looper tasks posted up to 250 ms ahead, which includes the screen's
		// delayed first request. Without it the waits below would never see data.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		return activity;
	}

	private static ListView list(Activity a, int id) {
		// The id is found on the pull-to-refresh wrapper, and getRefreshableView gives the inner
		// ListView that holds the adapter.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Row i of a list under its pull header, bound as the list binds it. */
	private static View row(ListView list, int i) {
		// Position 0 of the list's adapter is the pull header, so row i sits at i + 1. A null
		// convertView makes each call inflate and bind a fresh row.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** The navigation tile 教学视频 opens the home, which loads the default grade. */
	private static QTTeachingVideoActivity home() throws Exception {
		QTNavigationActivity navigation = Robolectric.buildActivity(QTNavigationActivity.class).setup().get();
		GridView grid = (GridView) navigation.findViewById(R.id.navigation_grid_view);
		// Position 4 is checked to be 教学视频 before the click, so a reordered grid fails here with a
		// clear message.
		View tile = grid.getAdapter().getView(4, null, grid);
		assertEquals("教学视频", text(tile, R.id.navigation_grid_text));
		tile.findViewById(R.id.navigation_grid_background).performClick();
		final QTTeachingVideoActivity home = start(QTTeachingVideoActivity.class, Host.nextStarted(navigation));
		// The grade label becoming visible marks the end of the default grade's load.
		Host.waitUntil(() -> home.findViewById(R.id.teaching_video_grade).getVisibility() == View.VISIBLE);
		return home;
	}

	@Test
	public void homeShowsResearchAndSubjectVideosOfTheDefaultGrade() throws Exception {
		QTTeachingVideoActivity home = home();
		assertEquals("一年级", text(home, R.id.teaching_video_grade));
		ListView list = list(home, R.id.teaching_video_home_list);
		// research row, 语文, 数学; 英语 has no video in this grade
		assertEquals(4, list.getAdapter().getCount());
		View research = row(list, 0);
		assertEquals("教研", text(research, R.id.teaching_video_subject_txt));
		assertEquals("课堂提问技巧", text(research, R.id.teaching_video_title_one));
		assertEquals("播放5次", text(research, R.id.teaching_video_num_one));
		assertEquals("2014-05-08", text(research, R.id.teaching_video_time_one));
		// The research row has fewer than three videos here, so its third slot stays invisible
		// rather than showing stale content.
		assertEquals(View.INVISIBLE, research.findViewById(R.id.teaching_video_three).getVisibility());
		View math = row(list, 2);
		assertEquals("数学", text(math, R.id.teaching_video_subject_txt));
		assertEquals("认识钟表", text(math, R.id.teaching_video_title_common_one));
		assertEquals("认识图形", text(math, R.id.teaching_video_title_common_two));

		math.findViewById(R.id.teaching_video_common_one).performClick();
		Intent detail = Host.nextStarted(home);
		assertEquals(QTTeachingVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first video of the 数学 row carries id 6, the same video detail(6) later shows as
		// 认识钟表.
		assertEquals(6, detail.getIntExtra("videoId", -1));
	}

	@Test
	public void parentSeesTheSubjectsWithoutTheResearchRow() throws Exception {
		Host.logIn(2001, 2, "李明家长");
		ListView list = list(home(), R.id.teaching_video_home_list);
		// For a parent, 3 is the header plus 语文 and 数学, with no research row. Row 1 is therefore
		// 数学, and its more button passes subjectId 2.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("语文", text(row(list, 0), R.id.teaching_video_subject_txt));
		row(list, 1).findViewById(R.id.teaching_video_more).performClick();
		// The list's context is the home activity, which started the intent.
		assertEquals(2, Host.nextStarted((Activity) list.getContext()).getIntExtra("subjectId", 0));
	}

	@Test
	public void choosingAGradeFromTheMenuReloadsTheHome() throws Exception {
		final QTTeachingVideoActivity home = home();
		ListView list = list(home, R.id.teaching_video_home_list);
		// A row bound for 一年级 is kept so it can be passed back as convertView after the grade
		// changes.
		View recycled = row(list, 1);
		home.findViewById(R.id.teaching_video_grade).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		assertEquals(3, menu.getAdapter().getCount());
		// The menu has three grades, and item 1 is 二年级. The home reloads, and the test waits for
		// the grade label to change.
		shadowOf(menu).performItemClick(1);
		Host.waitUntil(() -> "二年级".equals(text(home, R.id.teaching_video_grade)));
		// the 语文 row of 二年级 has one video; a row view recycled from 一年级 keeps no second one
		View chinese = list.getAdapter().getView(2, recycled, list);
		assertEquals("古诗两首", text(chinese, R.id.teaching_video_title_common_one));
		assertEquals(View.INVISIBLE, chinese.findViewById(R.id.teaching_video_common_two).getVisibility());
	}

	@Test
	public void moreOpensThePagedListAndEachPullAppendsTheNextPage() throws Exception {
		QTTeachingVideoActivity home = home();
		row(list(home, R.id.teaching_video_home_list), 2).findViewById(R.id.teaching_video_more).performClick();
		QTTeachingVideoListActivity screen = start(QTTeachingVideoListActivity.class, Host.nextStarted(home));
		assertEquals("一年级数学", text(screen, R.id.teaching_video_list_top_bar));
		final ListView list = list(screen, R.id.teaching_video_list);
		// 1 + 3 is the header plus the first page of three videos. Each pull that loads a page
		// appends to it, so the next page raises the count to 1 + 4.
		Host.waitUntil(() -> list.getAdapter().getCount() == 1 + 3);
		assertEquals("播放次数:18", text(row(list, 2), R.id.video_count));
		Host.pull((View) list.getParent(), true);
		Host.waitUntil(() -> list.getAdapter().getCount() == 1 + 4);
		assertEquals("10以内加法", text(row(list, 3), R.id.video_title));
		// past the last page nothing changes
		Host.pull((View) list.getParent(), true);
		// The wait is for the refresh to end, not for a count. Otherwise the unchanged count could
		// be checked before the request even returned.
		Host.waitUntil(() -> !((PullToRefreshBase<?>) list.getParent()).isRefreshing());
		assertEquals(1 + 4, list.getAdapter().getCount());
		// List position 4 is row 3, the 10以内加法 video appended by the second page, which opens with
		// videoId 3.
		shadowOf(list).performItemClick(4);
		assertEquals(3, Host.nextStarted(screen).getIntExtra("videoId", -1));

		// the research row's list goes by source
		row(list(home, R.id.teaching_video_home_list), 0).findViewById(R.id.teaching_video_more).performClick();
		QTTeachingVideoListActivity research = start(QTTeachingVideoListActivity.class, Host.nextStarted(home));
		assertEquals("教研视频", text(research, R.id.teaching_video_list_top_bar));
		final ListView researchList = list(research, R.id.teaching_video_list);
		Host.waitUntil(() -> researchList.getAdapter().getCount() == 1 + 2);
	}

	private static QTTeachingVideoDetailActivity detail(int videoId) throws Exception {
		final QTTeachingVideoDetailActivity detail = start(QTTeachingVideoDetailActivity.class,
				new Intent().putExtra("videoId", videoId));
		// Any child in the comment layout means the detail's data has arrived.
		Host.waitUntil(() -> ((ViewGroup) detail.findViewById(R.id.comment_layout)).getChildCount() > 0);
		return detail;
	}

	@Test
	public void detailShowsTheVideoAndItsCommentsAndPlaysIt() throws Exception {
		QTTeachingVideoDetailActivity detail = detail(6);
		assertEquals("认识钟表", text(detail, R.id.video_detail_title));
		assertEquals("播放次数:13", text(detail, R.id.video_num));
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.comment_layout);
		// Video 6 shows three comment views plus one further child in the layout.
		assertEquals(3 + 1, comments.getChildCount());
		assertEquals("王老师 教师", text(comments.getChildAt(0), R.id.user_name));
		assertEquals("李明家长 家长", text(comments.getChildAt(1), R.id.user_name));
		assertEquals("2014-03-27 20:10", text(comments.getChildAt(1), R.id.comment_time));
		assertEquals(4, ((RatingBar) comments.getChildAt(1).findViewById(R.id.ratingbar)).getCurrentProgress());

		detail.findViewById(R.id.more).performClick();
		Intent all = Host.nextStarted(detail);
		assertEquals(QTCommentListActivity.class.getName(), all.getComponent().getClassName());
		assertEquals(6, all.getIntExtra("videoId", -1));

		// The player is built from the exact intent the detail started. Its VideoView gets the
		// video URL, and a simulated completion closes the player.
		detail.findViewById(R.id.layout).performClick();
		Intent play = Host.nextStarted(detail);
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		assertEquals("http://203.0.113.10:12121/mobile2/pull/files/jxsp/6.mp4",
				shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
		shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void anUnknownVideoShowsTheServersMessage() throws Exception {
		// Video 99 fills no comments, so the test waits only for the toast with the server's
		// message.
		start(QTTeachingVideoDetailActivity.class, new Intent().putExtra("videoId", 99));
		Host.waitUntil(() -> "视频不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRatingAndCommentShowsInTheCommentsAndAnEmptyOneIsRefused() throws Exception {
		QTTeachingVideoDetailActivity detail = detail(5);
		final ViewGroup comments = (ViewGroup) detail.findViewById(R.id.comment_layout);
		// With no comments, the layout's only child is the tips view.
		assertEquals("暂无评论", text(comments.getChildAt(0), R.id.tips));

		detail.findViewById(R.id.appraise).performClick();
		// The rating dialog is started for a result. The same intent builds two dialogs: one
		// submitted empty, one filled in.
		Intent rate = shadowOf(detail).getNextStartedActivityForResult().intent;
		final EnvaluteDialogActivity empty = Robolectric.buildActivity(EnvaluteDialogActivity.class, rate).setup().get();
		empty.findViewById(R.id.submit).performClick();
		// An empty submit is refused with a toast, and the dialog still finishes. The test waits
		// for that before reading the toast.
		Host.waitUntil(empty::isFinishing);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		final EnvaluteDialogActivity dialog = Robolectric.buildActivity(EnvaluteDialogActivity.class, rate).setup().get();
		((RatingBar) dialog.findViewById(R.id.ratingbar)).setCurrentProgress(3);
		((EditText) dialog.findViewById(R.id.envalute_content)).setText("图形讲得好");
		dialog.findViewById(R.id.submit).performClick();
		Host.waitUntil(dialog::isFinishing);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		// Passing RESULT_OK back to the detail makes it reload the comments. The new comment comes
		// first, with rating 3 and its text, and one extra child follows as before.
		shadowOf(detail).receiveResult(rate, Activity.RESULT_OK, null);
		Host.waitUntil(() -> comments.getChildCount() == 1 + 1);
		assertEquals("张老师 教师", text(comments.getChildAt(0), R.id.user_name));
		assertEquals("图形讲得好", text(comments.getChildAt(0), R.id.content));
		assertEquals(3, ((RatingBar) comments.getChildAt(0).findViewById(R.id.ratingbar)).getCurrentProgress());
	}

	@Test
	public void allCommentsComePageByPage() throws Exception {
		final QTCommentListActivity screen = start(QTCommentListActivity.class, new Intent().putExtra("videoId", 6));
		final ViewGroup comments = (ViewGroup) screen.findViewById(R.id.comment_layout);
		// The first page holds three comments, and the divider of the last one is hidden.
		Host.waitUntil(() -> comments.getChildCount() == 3);
		assertEquals(View.GONE, comments.getChildAt(2).findViewById(R.id.line).getVisibility());
		Host.pull(screen.findViewById(R.id.teaching_video_comment_list), true);
		// After one pull the fourth comment, 陈家长, is appended.
		Host.waitUntil(() -> comments.getChildCount() == 4);
		assertEquals("陈家长 家长", text(comments.getChildAt(3), R.id.user_name));
	}
}
