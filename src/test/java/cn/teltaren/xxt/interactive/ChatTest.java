/*
 * Drives the chat screen for one contact under Robolectric. Before each test, account 1001 logs in
 * against a fresh server. The chat is opened with contact 2001 in the BUNDLE_CONTACT extra and run
 * to the resumed state. The list and last helpers read rows through the pull-to-refresh list's
 * inner ListView, so assertions see what the adapter would draw. Sends, arrivals and downloads
 * finish in the background, so the tests wait on Host.waitUntil for their results rather than
 * asserting at once.
 */
package cn.teltaren.xxt.interactive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.utils.FileUtility;
import cn.teltaren.xxt.utils.TimeUtility;
import stubserver.ReplacementServer;

import static cn.teltaren.xxt.host.Host.text;
import static cn.teltaren.xxt.interactive.Interactive.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat with one contact: history, live arrival, sending text, a picture and a voice message, playing it. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * The server from Host.setUp, needed for the log-in of account 1001.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		// Host.setUp has to come first, because the log-in is given the server it returns.
		server = Host.setUp();
		Host.logIn(server, 1001);
	}

	private static ActivityController<QTChatActivity> chat() {
		Intent intent = new Intent().putExtra("BUNDLE_CONTACT", Interactive.contact(2001, "李明家长", 2));
		// setup() takes the activity through create, start and resume, so its list and buttons can
		// be used as soon as it returns. Each call builds a new instance with the same contact.
		return Robolectric.buildActivity(QTChatActivity.class, intent).setup();
	}

	private static ListView list(Activity chat) {
		// The rows live in the inner refreshable ListView, and row and last count adapter
		// positions on that list.
		return ((PullToRefreshListView) chat.findViewById(R.id.interlocution_list)).getRefreshableView();
	}

	/** The chat's newest row as the list draws it. */
	private static View last(Activity chat) {
		ListView list = list(chat);
		// Count minus one is the newest position. With only the header present the count is 1, so
		// this would read position 0, the header itself.
		return row(list, list.getAdapter().getCount() - 1);
	}

	@Test
	public void aMessageFromTheOtherAccountArrivesInTheOpenChatAndStaysInTheHistory() throws Exception {
		// Sent as account 2001 before the chat exists, so the message is only on the server and
		// has to come in through the pull below.
		Interactive.send(2001, 1001, "张老师好，作业写完了。");
		Host.setTopActivity(QTChatActivity.class);
		ActivityController<QTChatActivity> open = chat();
		assertEquals("李明家长", text(open.get(), R.id.interlocution_top_bar));
		// The wait ends only once the newest row shows the sent text.
		Host.pull(open.get().findViewById(R.id.interlocution_list), false);
		Host.waitUntil(() -> "张老师好，作业写完了。".equals(text(last(open.get()), R.id.chatting_item_content_txt)));
		// The first chat is taken down fully before a second one is built, so the second can show
		// the message only if it was stored, not if the first screen's adapter merely held it.
		open.pause().stop().destroy();

		QTChatActivity again = chat().get();
		// A count above 1 means at least one message row past the header.
		Host.waitUntil(() -> list(again).getAdapter().getCount() > 1
				&& "张老师好，作业写完了。".equals(text(last(again), R.id.chatting_item_content_txt)));
	}

	@Test
	public void emptyTextIsRefusedAndSentTextReachesTheParent() throws Exception {
		QTChatActivity chat = chat().get();
		EditText edit = (EditText) chat.findViewById(R.id.interlocution_edit);
		// Sending an empty box is refused with an error set on the edit field.
		chat.findViewById(R.id.interlocution_btn_send).performClick();
		assertEquals("请输入内容", edit.getError().toString());

		edit.setText("好的，谢谢家长配合！");
		chat.findViewById(R.id.interlocution_btn_send).performClick();
		// The box being cleared is the sign that the send finished, and only then is the newest
		// row read.
		Host.waitUntil(() -> edit.getText().length() == 0);
		assertEquals("好的，谢谢家长配合！", text(last(chat), R.id.chatting_item_content_txt));
		// Polls the server as account 2001 to prove the text reached the other side and was not
		// only drawn locally.
		String parentPoll = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/jxhd",
				"{\"cmd\":20101,\"userId\":2001,\"accountType\":2,\"areaAbb\":\"fj\",\"schoolId\":1}", true);
		assertTrue(parentPoll.contains("好的，谢谢家长配合！"));

		// a draft typed while a text is sending stays, and the row holds what was sent
		edit.setText("明天见。");
		chat.findViewById(R.id.interlocution_btn_send).performClick();
		// Typed after the click, while the send is still in flight. The wait ends when the send
		// button is enabled again, and the draft must have survived.
		edit.setText("还有");
		Host.waitUntil(() -> chat.findViewById(R.id.interlocution_btn_send).isEnabled());
		assertEquals("明天见。", text(last(chat), R.id.chatting_item_content_txt));
		assertEquals("还有", edit.getText().toString());
	}

	@Test
	public void aMessageArrivingWhileTextIsSendingKeepsBothRows() throws Exception {
		QTChatActivity chat = chat().get();
		((EditText) chat.findViewById(R.id.interlocution_edit)).setText("明天见。");
		chat.findViewById(R.id.interlocution_btn_send).performClick();
		// the poll hands a new message to the open chat before the send is answered
		MessageInfo arrived = new MessageInfo();
		arrived.setMsgId("X1");
		arrived.setLinkManId(2001);
		arrived.setIsGroupSend(0);
		arrived.setContent("好的，明天见。");
		arrived.setDateTime(TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"));
		// Posts HANDLER_INSERT_MSG with a message for contact 2001 to the chat's static Handler,
		// putting a row in while the send is still unanswered.
		QTChatActivity.Handler.obtainMessage(QTChatActivity.HANDLER_INSERT_MSG, arrived).sendToTarget();
		Host.waitUntil(() -> ((EditText) chat.findViewById(R.id.interlocution_edit)).getText().length() == 0);
		ListView list = list(chat);
		// One header plus two messages. The arrived one sits at position 1 and the sent text at
		// position 2, and neither replaced the other.
		assertEquals(1 + 2, list.getAdapter().getCount());
		assertEquals("好的，明天见。", text(row(list, 1), R.id.chatting_item_content_txt));
		assertEquals("明天见。", text(row(list, 2), R.id.chatting_item_content_txt));
	}

	@Test
	public void aPhotoFromTheCameraIsSentAndOpensFullScreen() throws Exception {
		QTChatActivity chat = chat().get();
		chat.findViewById(R.id.interlocution_btn_add_pic).performClick();
		// Host.takePhoto completes the camera step that the picture button began.
		Host.takePhoto(chat);
		Host.waitUntil(() -> last(chat).findViewById(R.id.chatting_item_content_img) != null);
		ImageView img = (ImageView) last(chat).findViewById(R.id.chatting_item_content_img);
		// The image's content description carries a server URL under the msgpic files path, which
		// shows the upload came back with a server address.
		assertTrue(img.getContentDescription().toString().startsWith("http://203.0.113.10:12121/mobile2/pull/files/msgpic/"));
		img.performClick();
		// The tap must open a dialog for the full-screen view. getLatestDialog is the last dialog
		// Robolectric saw.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRecordedVoiceMessageIsSentAndPlays() throws Exception {
		QTChatActivity chat = chat().get();
		chat.findViewById(R.id.interlocution_btn_add_audio).performClick();
		// The drawer may still be animating when it is checked, so moving is accepted as well as
		// opened.
		assertTrue(((SlidingDrawer) chat.findViewById(R.id.interlocution_recode_slidingDrawer)).isMoving()
				|| ((SlidingDrawer) chat.findViewById(R.id.interlocution_recode_slidingDrawer)).isOpened());
		// recordVoice makes every media file report 3000 ms, which is why the row reads 3".
		Interactive.recordVoice(chat.findViewById(R.id.interlocution_recode_btn));
		Host.waitUntil(() -> last(chat).findViewById(R.id.chatting_item_audio_time) != null);
		assertEquals("3\"", text(last(chat), R.id.chatting_item_audio_time));
		// the voice is fetched back from the server into the audio cache, then plays on a tap
		String name = String.valueOf(last(chat).findViewById(R.id.chatting_item_content_layout).getTag());
		Host.waitUntil(() -> new File(FileUtility.getAudioCachePath(chat) + name).exists());
		last(chat).findViewById(R.id.chatting_item_content_layout).performClick();
		// Playback swaps the icon for an AnimationDrawable, so a still drawable here would mean
		// playing never started.
		assertTrue(((ImageView) last(chat).findViewById(R.id.chatting_item_content_audio)).getDrawable() instanceof AnimationDrawable);
	}
}
