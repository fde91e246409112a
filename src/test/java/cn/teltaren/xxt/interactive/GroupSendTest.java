/*
 * Covers the teacher's group send from tab 0: choosing recipients, picking a template, attaching a
 * photo and a voice, and sending. It then checks the detail and delivery-status screens, with a
 * second log-in as the parent who reads the message. Every test starts as account 1001, with the
 * address book stored and the static recipient choice cleared. The helpers chain screens by hand.
 * A click records the next intent on the current activity, and the test builds the next activity
 * from that intent. The sender is paused while the recipients screen is up and resumed once it
 * closes.
 */
package cn.teltaren.xxt.interactive;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.app.interactive.QTGroupChoiceActivity;
import cn.teltaren.xxt.app.interactive.QTGroupSendInfoActivity;
import cn.teltaren.xxt.app.interactive.QTMessStatusActivity;
import cn.teltaren.xxt.app.interactive.QTSelectSmsTemplateActivity;
import cn.teltaren.xxt.app.interactive.QTSendGroupMessageActivity;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.utils.FileUtility;
import stubserver.ReplacementServer;

import static cn.teltaren.xxt.host.Host.text;
import static cn.teltaren.xxt.interactive.Interactive.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's group send: recipients, templates, attachments, the send, its detail and delivery status. */
@RunWith(RobolectricTestRunner.class)
public class GroupSendTest {

	/**
	 * The server from Host.setUp. count reads its recorded calls.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = Host.setUp();
		Host.logIn(server, 1001);
		// the choice is kept in memory for the app's lifetime; each test starts the app afresh
		QTSendGroupMessageActivity.GROUP_SELECET_LIST = null;
		// Two classes. The first holds parent 2001, who has subscribed, and parent 2003, who has
		// not. The second holds only parent 2002. The recipient counts in the tests follow from
		// this.
		Interactive.storeAddressBook();
	}

	/** Opens the group-send screen from the 群发 button of tab 0. */
	private static ActivityController<QTSendGroupMessageActivity> compose(ActivityController<QTMainActivity> main) {
		// The mass-send button belongs to the tab 0 activity, not to the main screen itself.
		View home = main.get().getCurrentActivity().findViewById(R.id.interaction_btn_mass);
		home.performClick();
		// Reading the started intent takes it off Robolectric's list, so each click's intent is
		// read exactly once.
		Intent next = shadowOf(main.get().getCurrentActivity()).getNextStartedActivity();
		return Robolectric.buildActivity(QTSendGroupMessageActivity.class, next).setup();
	}

	/** Opens the recipients screen from the group-send screen, with the groups loaded. */
	private static QTGroupChoiceActivity choice(ActivityController<QTSendGroupMessageActivity> send) {
		send.get().findViewById(R.id.message_add_edit_btn).performClick();
		// The sender is paused as it would be when the recipients screen covers it. Callers resume
		// it after OK.
		send.pause();
		QTGroupChoiceActivity choice = Robolectric.buildActivity(QTGroupChoiceActivity.class, shadowOf(send.get()).getNextStartedActivity()).setup().get();
		// Running the main looper until idle lets queued work finish, so the groups are loaded
		// when the screen is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return choice;
	}

	/** Ticks 李明家长 in 一年级(1)班 and comes back. */
	private static void chooseLiMing(ActivityController<QTSendGroupMessageActivity> send) {
		QTGroupChoiceActivity choice = choice(send);
		ListView groups = (ListView) choice.findViewById(R.id.group_choice_group_list);
		groups.performItemClick(row(groups, 0), 0, 0);
		ListView contacts = (ListView) choice.findViewById(R.id.group_choice_contact_list);
		contacts.performItemClick(row(contacts, 0), 0, 0);
		choice.findViewById(R.id.group_choice_btn_ok).performClick();
		// The first OK only leaves the class's contact list. The second, back at group level,
		// confirms, as a single OK does in the test that selects a whole class.
		choice.findViewById(R.id.group_choice_btn_ok).performClick();
		send.resume();
	}

	@Test
	public void recipientsAreChosenByGroupAndBySearch() throws Exception {
		ActivityController<QTSendGroupMessageActivity> send = compose(Interactive.main());
		QTGroupChoiceActivity choice = choice(send);
		ListView groups = (ListView) choice.findViewById(R.id.group_choice_group_list);
		// Two classes stored, so two group rows.
		assertEquals(2, groups.getAdapter().getCount());
		// the whole class: the parent who has not subscribed is left out
		row(groups, 0).findViewById(R.id.item_group_choice_select_all).performClick();
		assertEquals("1", text(choice, R.id.group_choice_count));
		// Select-all on the first class counts 1, not 2, because the unsubscribed parent 2003 is
		// left out.
		assertEquals("已全选（1人）", text(row(groups, 0), R.id.item_group_choice_remark));
		// then 李明家长 taken off again inside the class
		groups.performItemClick(row(groups, 0), 0, 0);
		ListView contacts = (ListView) choice.findViewById(R.id.group_choice_contact_list);
		contacts.performItemClick(row(contacts, 0), 0, 0);
		contacts.performItemClick(row(contacts, 1), 1, 1);
		// Taps on rows 0 and 1 leave nobody chosen. The class's one chosen parent is taken off,
		// and the unsubscribed parent is not added.
		assertEquals("0", text(choice, R.id.group_choice_count));
		choice.findViewById(R.id.group_choice_btn_ok).performClick();
		// search across the classes by name
		((EditText) choice.findViewById(R.id.group_choice_edit_person)).setText("赵");
		ListView found = (ListView) choice.findViewById(R.id.group_choice_search_list);
		assertEquals(View.VISIBLE, found.getVisibility());
		// The typed name searches across both classes and matches exactly one contact.
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("赵丽家长", text(row(found, 0), R.id.item_group_contact_name));
		found.performItemClick(row(found, 0), 0, 0);
		// Tapping the match chooses parent 2002, so the count goes back to 1.
		assertEquals("1", text(choice, R.id.group_choice_count));
		choice.findViewById(R.id.group_choice_btn_ok).performClick();
		choice.findViewById(R.id.group_choice_btn_ok).performClick();
		send.resume();
		// 赵丽家长 is the whole of 一年级(2)班, so the class is named
		assertEquals("接收人：一年级(2)班；", text(send.get(), R.id.message_add_edit_person));
	}

	@Test
	public void aTemplateIsPickedByCategoryAndKeyword() throws Exception {
		ActivityController<QTSendGroupMessageActivity> send = compose(Interactive.main());
		send.get().findViewById(R.id.message_add_btn_module).performClick();
		// The template screen is started for a result, so the request is taken here and answered
		// by hand later.
		ShadowActivity.IntentForResult pick = shadowOf(send.get()).getNextStartedActivityForResult();
		QTSelectSmsTemplateActivity templates = Robolectric.buildActivity(QTSelectSmsTemplateActivity.class, pick.intent).setup().get();
		ListView list = (ListView) templates.findViewById(R.id.sms_template_listview);
		// Three templates in all before any filter.
		Host.waitUntil(() -> list.getAdapter().getCount() == 3);

		templates.findViewById(R.id.sms_template_top_bar).performClick();
		PopupWindow kinds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) kinds.getContentView().findViewById(R.id.actionGroupList)).performItemClick(null, 1, 1);
		assertEquals("日常通知", text(templates, R.id.sms_template_top_bar));
		assertEquals(2, list.getAdapter().getCount());
		((EditText) templates.findViewById(R.id.sms_template_edit_keywords)).setText("家长会");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		templates.findViewById(R.id.sms_template_btn_check).performClick();

		// The two screens were built apart, so the template screen's result code and intent are
		// handed to the sender with receiveResult. The sender then fills its content box from
		// them.
		shadowOf(send.get()).receiveResult(pick.intent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
		assertEquals("明天上午8点召开家长会，请准时参加。", text(send.get(), R.id.message_add_edit_content));
	}

	@Test
	public void aGroupMessageWithAPhotoAndAVoiceIsSentAndShownInDetail() throws Exception {
		ActivityController<QTMainActivity> main = Interactive.main();
		ActivityController<QTSendGroupMessageActivity> send = compose(main);
		// Only parent 2001 is chosen, so the detail screen's counts are for one recipient.
		chooseLiMing(send);
		((EditText) send.get().findViewById(R.id.message_add_edit_content)).setText("请看孩子今天的手工作品。");
		send.get().findViewById(R.id.message_add_btn_picture).performClick();
		Host.takePhoto(send.get());
		Interactive.recordVoice(send.get().findViewById(R.id.message_add_btn_voice));
		assertEquals(1, ((LinearLayout) send.get().findViewById(R.id.message_add_layout_picture)).getChildCount());
		// One attachment view each in the picture strip and the voice strip.
		assertEquals(1, ((LinearLayout) send.get().findViewById(R.id.message_add_layout_voice)).getChildCount());
		send.get().findViewById(R.id.message_add_btn_send).performClick();
		// The sender finishing is the sign that the send went through.
		Host.waitUntil(send.get()::isFinishing);

		// The main screen goes through pause and resume, as it would once the sender closes,
		// before its list is read.
		main.pause().resume();
		ListView list = Interactive.conversations(main);
		Host.waitUntil(() -> list.getAdapter().getCount() > 1);
		View row = row(list, 1);
		assertEquals("请看孩子今天的手工作品。", text(row, R.id.iteraction_content));
		// The picture marker shows on the row because the send carried a photo.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iteraction_picture).getVisibility());
		list.performItemClick(row, 1, 1);
		Intent detail = shadowOf(main.get().getCurrentActivity()).getNextStartedActivity();
		QTGroupSendInfoActivity info = Robolectric.buildActivity(QTGroupSendInfoActivity.class, detail).setup().get();
		assertEquals("请看孩子今天的手工作品。", text(info, R.id.group_send_info_mess_content_txt));
		assertEquals("1/0", text(info, R.id.group_send_info_msg_count));
		assertEquals("0/1", text(info, R.id.group_send_info_sms_count));
		// 3" comes from the 3000 ms that recordVoice makes every media file report.
		assertEquals("3\"", text(info, R.id.group_send_info_mess_audio_time));
		assertEquals(1, ((LinearLayout) info.findViewById(R.id.group_send_info_mess_pic_layout)).getChildCount());
		// the voice is fetched into the audio cache, then plays on a tap
		Host.waitUntil(() -> info.findViewById(R.id.group_send_info_mess_audio_layout).isClickable());
		info.findViewById(R.id.group_send_info_mess_audio_layout).performClick();
		// An AnimationDrawable on the icon shows that playback started.
		assertTrue(((ImageView) info.findViewById(R.id.group_send_info_mess_audio)).getDrawable() instanceof AnimationDrawable);

		// a part that an earlier, broken-off download left behind is fetched on
		String voice = (String) info.findViewById(R.id.group_send_info_mess_audio_layout).getTag();
		new File(FileUtility.getAudioCachePath(info) + voice).delete();
		// The finished file is deleted, and an empty file of the same name is left under the
		// general cache path, as a broken-off download would leave it.
		new File(FileUtility.getCachePath(info) + voice).createNewFile();
		// Built from the same detail intent, so it looks for the same voice and must still make it
		// playable.
		QTGroupSendInfoActivity again = Robolectric.buildActivity(QTGroupSendInfoActivity.class, detail).setup().get();
		Host.waitUntil(() -> again.findViewById(R.id.group_send_info_mess_audio_layout).isClickable());
	}

	@Test
	public void theTeacherSendsTheParentReadsItAndTheStatusScreenShowsIt() throws Exception {
		ActivityController<QTSendGroupMessageActivity> send = compose(Interactive.main());
		send.get().findViewById(R.id.message_add_btn_send).performClick();
		// With no recipients, the send is refused before the content is even checked.
		assertEquals("接收人不能为空", ShadowToast.getTextOfLatestToast());
		// the whole class; the server sends to its subscribed parents
		QTGroupChoiceActivity choice = choice(send);
		row((ListView) choice.findViewById(R.id.group_choice_group_list), 0).findViewById(R.id.item_group_choice_select_all).performClick();
		choice.findViewById(R.id.group_choice_btn_ok).performClick();
		send.resume();
		assertEquals("接收人：一年级(1)班；", text(send.get(), R.id.message_add_edit_person));
		send.get().findViewById(R.id.message_add_btn_send).performClick();
		// With recipients set, empty content is the next refusal.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) send.get().findViewById(R.id.message_add_edit_content)).setText("周五下午开家长会，请准时参加。");
		send.get().findViewById(R.id.message_add_btn_send).performClick();
		Host.waitUntil(send.get()::isFinishing);

		// the parent logs in, gets the message and opens it
		Host.logIn(server, 2001);
		ActivityController<QTMainActivity> parent = Interactive.main();
		ListView list = Interactive.conversations(parent);
		Host.pull(parent.get().getCurrentActivity().findViewById(R.id.message_list), true);
		Host.waitUntil(() -> list.getAdapter().getCount() > 1 && "张老师".equals(text(row(list, 1), R.id.iteraction_name)));
		list.performItemClick(row(list, 1), 1, 1);
		// The tap records the chat intent on the tab activity, and the chat is built from that
		// intent.
		QTChatActivity chat = Robolectric.buildActivity(QTChatActivity.class, shadowOf(parent.get().getCurrentActivity()).getNextStartedActivity()).setup().get();
		ListView messages = ((com.handmark.pulltorefresh.library.PullToRefreshListView) chat.findViewById(R.id.interlocution_list)).getRefreshableView();
		// messages stored within the same second may come in either order: look at every row
		Host.waitUntil(() -> {
			for (int i = 0; i < messages.getAdapter().getCount(); i++) {
				if ("周五下午开家长会，请准时参加。".equals(text(row(messages, i), R.id.chatting_item_mess_content_txt))) {
					return true;
				}
			}
			return false;
		});
		int receipts = count("cmd:20105");
		// Either sign is accepted, because the cmd:20105 call may already have happened before
		// receipts was taken, in which case only the cleared unread badge can show it.
		Host.waitUntil(() -> count("cmd:20105") > receipts || text(row(list, 1), R.id.iteraction_count).isEmpty());

		// the teacher's status screen shows it read
		Host.logIn(server, 1001);
		ActivityController<QTMainActivity> teacher = Interactive.main();
		ListView mine = Interactive.conversations(teacher);
		Host.pull(teacher.get().getCurrentActivity().findViewById(R.id.message_list), true);
		// After the parent read the message, the teacher's row counter has to read 0/1.
		Host.waitUntil(() -> mine.getAdapter().getCount() > 1 && "0/1".equals(text(row(mine, 1), R.id.iteracton_msg_count)));
		mine.performItemClick(row(mine, 1), 1, 1);
		QTGroupSendInfoActivity info = Robolectric.buildActivity(QTGroupSendInfoActivity.class, shadowOf(teacher.get().getCurrentActivity()).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.group_send_info_count_row).performClick();
		QTMessStatusActivity status = Robolectric.buildActivity(QTMessStatusActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		Host.waitUntil(() -> "已阅读（1人）".equals(text(status, R.id.mess_status_txt_read_count)));
		// The one reader is parent 2001, and nobody is left unread.
		assertEquals("李明家长", text(status, R.id.mess_status_txt_read_person));
		assertEquals("未阅读（0人）", text(status, R.id.mess_status_txt_unread_count));
		status.findViewById(R.id.mess_status_tab_item_sms).performClick();
		// The SMS tab reuses the same count field for the SMS side.
		assertEquals("发送成功（1人）", text(status, R.id.mess_status_txt_read_count));
		int asked = count("cmd:20103");
		status.findViewById(R.id.mess_status_btn_refresh).performClick();
		// asked is taken first so earlier calls don't count. One tap of refresh must then bring
		// exactly two more cmd:20103 calls.
		Host.waitUntil(() -> count("cmd:20103") == asked + 2);
	}

	/**
	 * Counts exact matches in the server's recorded calls, each repeat counted once. Two cmd:20105
	 * calls give 2, and none gives 0.
	 */
	private int count(String call) {
		int n = 0;
		for (String c : server.calls) {
			n += c.equals(call) ? 1 : 0;
		}
		return n;
	}
}
