/*
 * Robolectric tests of the home-school circle feed against the ReplacementServer that Host.setUp
 * returns. They cover paging by pull-up, switching between the whole list and the teachers' list
 * from a popup, praising, opening the comment screen or picture, and the posting menu. Each test
 * logs a seed user in, builds the feed through Circle, and waits with Host.waitUntil for the
 * adapter to reach a count. The server's recorded calls are counted to prove when the feed did or
 * did not ask for a page.
 */
package cn.teltaren.xxt.circle;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.homeschoolcircle.QTHomeSchoolCircleActivity;
import cn.teltaren.xxt.app.homeschoolcircle.QTHomeSchoolCircleWeiboAdapter;
import cn.teltaren.xxt.app.homeschoolcircle.QTMessageComment;
import cn.teltaren.xxt.app.homeschoolcircle.QTSendNewMessageActivity;
import cn.teltaren.xxt.app.navigation.classalbum.QTUploadPhotosActivity;
import cn.teltaren.xxt.db.bean.WeiboItem;
import cn.teltaren.xxt.host.Host;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest {

	/**
	 * Set before each test from Host.setUp, so feedCalls can read the log of requests the feed
	 * made.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = Host.setUp();
	}

	private static QTHomeSchoolCircleWeiboAdapter adapter(QTHomeSchoolCircleActivity feed) {
		// The ListView's adapter wraps the feed adapter with the pull header. Unwrapping gives
		// counts and items with no header offset, so item i here is row i in Circle.row.
		return (QTHomeSchoolCircleWeiboAdapter) ((HeaderViewListAdapter) Circle.list(feed).getAdapter()).getWrappedAdapter();
	}

	private static ListView popupList() {
		// The filter button and the new-post button both show a PopupWindow, so the latest one's
		// action list is the menu just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(R.id.actionGroupList);
	}

	/**
	 * Returns the first index whose post has exactly one image, or -1 when none has; a post with
	 * two or more images is passed over.
	 */
	private static int postsWithPicture(QTHomeSchoolCircleActivity feed) {
		for (int i = 0; i < adapter(feed).getCount(); i++) {
			WeiboItem item = (WeiboItem) adapter(feed).getItem(i);
			if (item.getImages() != null && item.getImages().size() == 1) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the list shows posts, all of them the teacher's. */
	private static boolean onlyTeachers(QTHomeSchoolCircleActivity feed) {
		for (int i = 0; i < adapter(feed).getCount(); i++) {
			if (!"张老师".equals(((WeiboItem) adapter(feed).getItem(i)).getSenderName())) {
				return false;
			}
		}
		// An empty list gives false, so a wait on onlyTeachers also waits for the teachers' posts
		// to arrive.
		return adapter(feed).getCount() > 0;
	}

	private int feedCalls() {
		// Only exact matches of the feed endpoint count; any other request the screen makes is
		// left out.
		return java.util.Collections.frequency(server.calls, "POST /mobile2/pull/webapp/jxq/weibo");
	}

	@Test
	public void feedShowsPagesAndSwitchesToTheTeachersList() throws Exception {
		Circle.logIn(Circle.TEACHER);
		final QTHomeSchoolCircleActivity feed = Circle.feed();
		// A first page holds 10 posts, so the wait ends once the first load is shown.
		Host.waitUntil(() -> adapter(feed).getCount() == 10);
		assertEquals("全部动态", Host.text(feed, R.id.home_school_top_bar));
		assertEquals(View.GONE, feed.findViewById(R.id.loadDataBar).getVisibility());
		assertNotEquals("", Host.text(Circle.row(feed, 0), R.id.home_school_weibo_user_name));

		// The wait below expects more than 10 posts, so this pull adds a further page rather than
		// reloading the first.
		Host.pull(feed.findViewById(R.id.home_school_weibo_list), false);
		Host.waitUntil(() -> adapter(feed).getCount() > 10);
		// Remembered so that returning to the whole list can be checked to restore every page
		// loaded so far.
		final int all = adapter(feed).getCount();

		feed.findViewById(R.id.homeschool_weibo_index_btn).performClick();
		// Popup item 1 is the teachers' list and item 0 the whole list, as the top-bar titles
		// checked after the switches show.
		shadowOf(popupList()).performItemClick(1);
		Host.waitUntil(() -> onlyTeachers(feed));
		assertEquals("教师动态", Host.text(feed, R.id.home_school_top_bar));

		// back to the whole list: its pages were kept, nothing is asked again
		int calls = feedCalls();
		feed.findViewById(R.id.homeschool_weibo_index_btn).performClick();
		shadowOf(popupList()).performItemClick(0);
		// Checked at once with no wait, so the pages must come from what the feed kept; the
		// unchanged feedCalls proves no request went out.
		assertEquals(all, adapter(feed).getCount());
		assertEquals(calls, feedCalls());

		// the whole list's reload, answered after a switch to the teachers' list, stays out of sight
		PullToRefreshListView ptr = (PullToRefreshListView) feed.findViewById(R.id.home_school_weibo_list);
		// The reload of the whole list is started and the list switched before the reply comes.
		// The wait ends when exactly that one request was made and the refresh stopped, and the
		// teachers' list must still be the one shown.
		ptr.setRefreshing();
		feed.findViewById(R.id.homeschool_weibo_index_btn).performClick();
		shadowOf(popupList()).performItemClick(1);
		Host.waitUntil(() -> feedCalls() == calls + 1 && !ptr.isRefreshing());
		assertTrue(onlyTeachers(feed));
	}

	@Test
	public void rowPraisesOpensCommentAndShowsThePicture() throws Exception {
		Circle.logIn(Circle.TEACHER);
		final QTHomeSchoolCircleActivity feed = Circle.feed();
		// Waits for a post with one picture, since the picture tap at the end needs one.
		Host.waitUntil(() -> postsWithPicture(feed) >= 0);
		final View row = Circle.row(feed, postsWithPicture(feed));
		// The praise count on the row is a plain integer, so after one praise the row must show
		// this plus one.
		final int praise = Integer.parseInt(Host.text(row, R.id.home_school_weibo_givegood_textview));

		row.findViewById(R.id.home_school_weibo_givegood_area).performClick();
		// Circle.row builds the row anew on each check, so the wait reads the adapter's current
		// data, not the view fetched before the click.
		Host.waitUntil(() -> Host.text(Circle.row(feed, postsWithPicture(feed)), R.id.home_school_weibo_givegood_textview).equals(String.valueOf(praise + 1)));

		Circle.row(feed, postsWithPicture(feed)).findViewById(R.id.home_school_weibo_comment_area).performClick();
		Intent comment = shadowOf(feed).getNextStartedActivity();
		assertEquals(QTMessageComment.class.getName(), comment.getComponent().getClassName());
		// The comment screen learns which post it is for from the weiboId extra, the post's id as
		// a string.
		assertEquals(String.valueOf(((WeiboItem) adapter(feed).getItem(postsWithPicture(feed))).getWeiboId()), comment.getStringExtra("weiboId"));

		Circle.row(feed, postsWithPicture(feed)).findViewById(R.id.home_school_weibo_pic).performClick();
		// Tapping the picture shows a dialog holding the enlarged image view.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_img));
	}

	@Test
	public void newMenuOpensThePostingScreensTheAccountMayUse() throws Exception {
		Circle.logIn(Circle.TEACHER);
		QTHomeSchoolCircleActivity feed = Circle.feed();
		feed.findViewById(R.id.homeschool_new_msg_btn).performClick();
		// A teacher's menu has three entries: entry 2 opens the photo upload screen and entry 0
		// the new-post screen.
		assertEquals(3, popupList().getAdapter().getCount());
		shadowOf(popupList()).performItemClick(2);
		assertEquals(QTUploadPhotosActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
		feed.findViewById(R.id.homeschool_new_msg_btn).performClick();
		shadowOf(popupList()).performItemClick(0);
		assertEquals(QTSendNewMessageActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

		// Logging in as the parent and building the feed again gives a one-entry menu, so the
		// entries depend on the account.
		Circle.logIn(Circle.PARENT);
		Circle.feed().findViewById(R.id.homeschool_new_msg_btn).performClick();
		assertEquals(1, popupList().getAdapter().getCount());
	}

	@Test
	public void pagingStopsAfterTheLastPageAndAPullDownStartsAgain() throws Exception {
		Circle.logIn(Circle.PARENT);
		final QTHomeSchoolCircleActivity feed = Circle.feed();
		final PullToRefreshListView ptr = (PullToRefreshListView) feed.findViewById(R.id.home_school_weibo_list);
		Host.waitUntil(() -> adapter(feed).getCount() == 10);
		int before;
		int calls;
		// Pulls up until a pull adds nothing; before and calls then hold the count and the request
		// total from just before that last, empty pull.
		do {
			before = adapter(feed).getCount();
			calls = feedCalls();
			Host.pull(ptr, false);
			Host.waitUntil(() -> !ptr.isRefreshing());
		} while (adapter(feed).getCount() > before);
		// past the last page a pull asks the server nothing, and the list can still be refreshed from the top
		assertEquals(calls, feedCalls());
		// More than 10 proves at least one further page came in before paging stopped.
		assertTrue(before > 10);
		ptr.setRefreshing();
		// A refresh from the top resets the list to the first page of 10, so paging is not blocked
		// for good.
		Host.waitUntil(() -> adapter(feed).getCount() == 10);
	}

	@Test
	public void praisingTwiceIsRefusedAndTheCountStays() throws Exception {
		Circle.logIn(Circle.PARENT);
		final QTHomeSchoolCircleActivity feed = Circle.feed();
		Host.waitUntil(() -> adapter(feed).getCount() > 0);
		final TextView count = (TextView) Circle.row(feed, 0).findViewById(R.id.home_school_weibo_givegood_textview);
		final String before = count.getText().toString();
		Circle.row(feed, 0).findViewById(R.id.home_school_weibo_givegood_area).performClick();
		// The count text changes once the first praise is answered, and whatever it then shows is
		// kept as after.
		Host.waitUntil(() -> !before.equals(Host.text(Circle.row(feed, 0), R.id.home_school_weibo_givegood_textview)));
		String after = Host.text(Circle.row(feed, 0), R.id.home_school_weibo_givegood_textview);
		Circle.row(feed, 0).findViewById(R.id.home_school_weibo_givegood_area).performClick();
		// The second praise is refused with this toast, and the count must not move.
		Host.waitUntil(() -> "点赞不成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(after, Host.text(Circle.row(feed, 0), R.id.home_school_weibo_givegood_textview));
		assertTrue(Integer.parseInt(after) == Integer.parseInt(before) + 1);
	}
}
