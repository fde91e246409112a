/*
 * Tests of writing to the circle: new posts with text and a camera picture, a teacher's choice of
 * range, which posts a parent sees, comments written from a post's detail screen, and deletion.
 * Robolectric does not run screens that are started, so each test builds the next activity from
 * the intent the previous one started. Results go back to the screen that asked with
 * receiveResult. post() and openNewest() are the shared steps, and post() returns only after the
 * new-post screen has finished.
 */
package cn.teltaren.xxt.circle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.homeschoolcircle.QTHomeSchoolCircleActivity;
import cn.teltaren.xxt.app.homeschoolcircle.QTMessageComment;
import cn.teltaren.xxt.app.homeschoolcircle.QTSendNewMessageActivity;
import cn.teltaren.xxt.app.homeschoolcircle.QTWeiboDetailActivity;
import cn.teltaren.xxt.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CirclePostTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	/** Writes a post through the new-post screen; with a picture, taken as the camera would deliver it. */
	private static QTSendNewMessageActivity post(String text, boolean picture) throws Exception {
		// Whoever is logged in when this runs is the sender, so callers log in first.
		final QTSendNewMessageActivity send = Robolectric.buildActivity(QTSendNewMessageActivity.class).setup().get();
		((EditText) send.findViewById(R.id.homeschool_new_msg_inputbox)).setText(text);
		if (picture) {
			send.findViewById(R.id.homeschool_newmsg_photo_btn).performClick();
			// Host.takePhoto answers the camera with a photo; one child in the picture row shows
			// it arrived.
			Host.takePhoto(send);
			assertEquals(1, ((LinearLayout) send.findViewById(R.id.home_school_layout_picture)).getChildCount());
		}
		send.findViewById(R.id.homeschool_new_msg_send_btn).performClick();
		// The wait ends when the screen finishes, which the tests below pair with result code 3.
		Host.waitUntil(send::isFinishing);
		return send;
	}

	@Test
	public void aPhotoComesBackToTheScreenMadeAnewWhileTheCameraWasOpen() throws Exception {
		Circle.logIn(Circle.PARENT);
		ActivityController<QTSendNewMessageActivity> send = Robolectric.buildActivity(QTSendNewMessageActivity.class).setup();
		send.get().findViewById(R.id.homeschool_newmsg_photo_btn).performClick();
		// The second argument recreates the activity before the photo is delivered, so the picture
		// must reach the new instance rather than the one that opened the camera.
		Host.takePhoto(send.get(), () -> send.recreate().get());
		assertEquals(1, ((LinearLayout) send.get().findViewById(R.id.home_school_layout_picture)).getChildCount());
	}

	/** The feed's newest post opened in the detail screen, as a tap on its row does. */
	private static QTWeiboDetailActivity openNewest(QTHomeSchoolCircleActivity feed) throws Exception {
		// The adapter counts the pull header too, so more than one item means at least one post.
		Host.waitUntil(() -> Circle.list(feed).getAdapter().getCount() > 1);
		Circle.row(feed, 0).findViewById(R.id.home_school_weibo_item).performClick();
		// The row tap starts the detail screen for a result. Peeking leaves that intent queued, so
		// a later getNextStartedActivityForResult can still hand the detail's result back to the
		// feed.
		QTWeiboDetailActivity detail = Robolectric.buildActivity(QTWeiboDetailActivity.class, shadowOf(feed).peekNextStartedActivityForResult().intent).setup().get();
		// The detail screen is returned only after its loading bar is hidden.
		Host.waitUntil(() -> detail.findViewById(R.id.loadDataBar).getVisibility() == View.GONE);
		return detail;
	}

	@Test
	public void newPostWithTextAndPictureAppearsFirstInTheFeed() throws Exception {
		Circle.logIn(Circle.PARENT);
		QTSendNewMessageActivity empty = Robolectric.buildActivity(QTSendNewMessageActivity.class).setup().get();
		empty.findViewById(R.id.homeschool_new_msg_send_btn).performClick();
		// Empty input is refused with a toast at once, so no wait is needed.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		QTSendNewMessageActivity send = post("周末带孩子去了科技馆", true);
		// 3 is the result code the new-post screen finishes with after a successful send.
		assertEquals(3, shadowOf(send).getResultCode());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		QTHomeSchoolCircleActivity feed = Circle.feed();
		Host.waitUntil(() -> Circle.list(feed).getAdapter().getCount() > 1);
		View row = Circle.row(feed, 0);
		assertEquals("周末带孩子去了科技馆", Host.text(row, R.id.home_school_weibo_content));
		assertEquals("李明家长", Host.text(row, R.id.home_school_weibo_user_name));
		// The picture sent above makes the row's picture view visible.
		assertEquals(View.VISIBLE, row.findViewById(R.id.home_school_weibo_pic).getVisibility());
	}

	@Test
	public void teacherMustPickARangeFromTheClassList() throws Exception {
		Circle.logIn(Circle.TEACHER);
		QTSendNewMessageActivity send = Robolectric.buildActivity(QTSendNewMessageActivity.class).setup().get();
		((EditText) send.findViewById(R.id.homeschool_new_msg_inputbox)).setText("班级公告：明天春游");
		send.findViewById(R.id.homeschool_new_msg_send_btn).performClick();
		// A teacher who has picked no range is refused with a toast at once.
		assertEquals("请选择公开范围", ShadowToast.getTextOfLatestToast());

		// The range button is clicked again on each poll until a dialog appears, as the class list
		// may not be loaded at the first click.
		Host.waitUntil(() -> {
			send.findViewById(R.id.home_school_check_btn).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		ShadowAlertDialog range = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 0 is the whole school, and the label of whichever item is picked must be copied
		// into the range text.
		assertEquals("全校", range.getItems()[0].toString());
		range.clickOnItem(1);
		assertEquals(range.getItems()[1].toString(), Host.text(send, R.id.home_school_range_text));
		send.findViewById(R.id.homeschool_new_msg_send_btn).performClick();
		Host.waitUntil(send::isFinishing);
		assertEquals(3, shadowOf(send).getResultCode());
	}

	@Test
	public void parentsFeedHoldsTheWholeSchoolAndTheOwnClassNotAnotherClass() throws Exception {
		Circle.logIn(Circle.TEACHER);
		String[] texts = { "全校：周五放假", "二班：明天春游", "一班：明天考试" };
		// Range index per text: 0 for the whole school, 2 for the second-class post and 1 for the
		// first-class post.
		int[] ranges = { 0, 2, 1 };
		for (int i = 0; i < texts.length; i++) {
			QTSendNewMessageActivity send = Robolectric.buildActivity(QTSendNewMessageActivity.class).setup().get();
			((EditText) send.findViewById(R.id.homeschool_new_msg_inputbox)).setText(texts[i]);
			// The dialog from the previous round is remembered, so the wait ends only when this
			// screen has shown a new one.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			Host.waitUntil(() -> {
				send.findViewById(R.id.home_school_check_btn).performClick();
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			});
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ranges[i]);
			send.findViewById(R.id.homeschool_new_msg_send_btn).performClick();
			Host.waitUntil(send::isFinishing);
		}
		// 李明 is in 一年级(1)班
		Circle.logIn(Circle.PARENT);
		QTHomeSchoolCircleActivity feed = Circle.feed();
		// More than two counts the header and at least two posts.
		Host.waitUntil(() -> Circle.list(feed).getAdapter().getCount() > 2);
		// Newest first. The second-class post was sent between these two, so row 1 being the
		// whole-school post shows the parent's feed left it out.
		assertEquals("一班：明天考试", Host.text(Circle.row(feed, 0), R.id.home_school_weibo_content));
		assertEquals("全校：周五放假", Host.text(Circle.row(feed, 1), R.id.home_school_weibo_content));
	}

	@Test
	public void detailShowsCommentsAndAWrittenCommentJoinsThem() throws Exception {
		Circle.logIn(Circle.PARENT);
		post("明天上午九点集合", false);
		Circle.logIn(Circle.TEACHER);
		final QTWeiboDetailActivity detail = openNewest(Circle.feed());
		// With no comments yet, the end text asks for one.
		assertEquals("亲,评论一个呗!", Host.text(detail, R.id.end_textview));

		detail.findViewById(R.id.home_school_weibo_comment_area).performClick();
		// The comment screen is started for a result, so it is built by hand from that intent.
		Intent write = shadowOf(detail).getNextStartedActivityForResult().intent;
		QTMessageComment comment = Robolectric.buildActivity(QTMessageComment.class, write).setup().get();
		((EditText) comment.findViewById(R.id.homeschool_comment_inputbox)).setText("  ");
		comment.findViewById(R.id.homeschool_comment_send_btn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.homeschool_comment_inputbox)).setText("收到 & 谢谢");
		comment.findViewById(R.id.homeschool_comment_send_btn).performClick();
		Host.waitUntil(comment::isFinishing);
		// 4 is the comment screen's result code after a successful send.
		assertEquals(4, shadowOf(comment).getResultCode());

		// Handing result 4 to the detail screen makes it show the new comment. The wait ends when
		// one comment is listed, and the count then reads 1.
		shadowOf(detail).receiveResult(write, 4, shadowOf(comment).getResultIntent());
		final ListView comments = (ListView) detail.findViewById(R.id.comment_listview);
		Host.waitUntil(() -> comments.getAdapter().getCount() == 1);
		assertEquals("1", Host.text(detail, R.id.home_school_weibo_comment_textview));
		shadowOf(comments).populateItems();
		assertEquals("收到 & 谢谢", Host.text(comments.getChildAt(0), R.id.comment));
		// The comment carries the display name of the teacher who was logged in when it was
		// written.
		assertEquals("张老师", Host.text(comments.getChildAt(0), R.id.comment_weibo_user_name));
	}

	@Test
	public void senderDeletesTheirPostAndOthersCannot() throws Exception {
		Circle.logIn(Circle.PARENT);
		post("这条动态要删除", false);
		Circle.logIn(Circle.TEACHER);
		QTWeiboDetailActivity other = openNewest(Circle.feed());
		// The dialog shown before the tap is kept, so the check proves that another user's delete
		// tap opens no new dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		other.findViewById(R.id.homeschool_delete_msg_btn).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());

		Circle.logIn(Circle.PARENT);
		final QTHomeSchoolCircleActivity feed = Circle.feed();
		final QTWeiboDetailActivity detail = openNewest(feed);
		detail.findViewById(R.id.homeschool_delete_msg_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming deletes the post; the detail screen then finishes with a success toast.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(detail::isFinishing);
		assertEquals("话题删除成功", ShadowToast.getTextOfLatestToast());

		// the feed gets the detail screen's result and reloads without the post
		shadowOf(feed).receiveResult(shadowOf(feed).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), null);
		Host.waitUntil(() -> Circle.list(feed).getAdapter().getCount() > 1
				&& !"这条动态要删除".equals(Host.text(Circle.row(feed, 0), R.id.home_school_weibo_content)));
	}
}
