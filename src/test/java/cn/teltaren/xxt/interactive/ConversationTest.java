/*
 * Exercises the conversation list on tab 0 of the main screen, and the background polling service,
 * as account 1001. Conversations reach the list in two ways. Either Interactive.send posts as
 * another account and the list is pulled down, or store writes MessageInfo rows straight into the
 * database. list() builds the main screen, keeps it in main for tests that need the tab's
 * activity, and returns the inner ListView. Position 0 of that list is a header, so conversation
 * rows start at 1.
 */
package cn.teltaren.xxt.interactive;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.app.interactive.QTHomeSchoolInteractive;
import cn.teltaren.xxt.app.interactive.QTNewMessageUpdaterService;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.db.dao.MessageInfoDao;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.utils.TimeUtility;
import stubserver.ReplacementServer;

import static cn.teltaren.xxt.host.Host.text;
import static cn.teltaren.xxt.interactive.Interactive.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list (tab 0): unread counts, pull down and up, opening and deleting a conversation. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		server = Host.setUp();
		Host.logIn(server, 1001);
	}

	/**
	 * Set only by list(), so tests read it after calling list().
	 */
	private QTMainActivity main;

	private ListView list() {
		ActivityController<QTMainActivity> controller = Interactive.main();
		main = controller.get();
		return Interactive.conversations(controller);
	}

	/** Stores n conversations as the poll would have, one message each. */
	private void store(int n) {
		List<MessageInfo> items = new ArrayList<MessageInfo>();
		for (int i = 0; i < n; i++) {
			MessageInfo m = new MessageInfo();
			m.setMsgId("L" + i);
			m.setLinkManId(3000 + i);
			m.setLinkManName("家长" + i);
			m.setIsGroupSend(0);
			m.setContent("消息" + i);
			m.setDateTime(TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"));
			items.add(m);
		}
		// One batch insert on the test application's database, so the rows are there before the
		// main screen loads.
		new MessageInfoDao(new DatabaseProvider(RuntimeEnvironment.getApplication())).insert(items);
	}

	@Test
	public void pullDownFetchesNewMessagesWithUnreadCountsAndTapOpensTheChat() throws Exception {
		Interactive.send(2001, 1001, "张老师，明天开家长会吗？");
		final ListView list = list();
		// The main screen's current activity is the tab 0 screen, and its mass-send button is
		// shown for this account.
		QTHomeSchoolInteractive home = (QTHomeSchoolInteractive) main.getCurrentActivity();
		assertEquals(View.VISIBLE, home.findViewById(R.id.interaction_btn_mass).getVisibility());
		Host.pull(home.findViewById(R.id.message_list), true);
		// Waits for both the conversation row and the server having seen cmd:20105, because the
		// row alone can appear before that call is made.
		Host.waitUntil(() -> list.getAdapter().getCount() > 1 && server.calls.contains("cmd:20105"));
		View row = row(list, 1);
		assertEquals("李明家长", text(row, R.id.iteraction_name));
		String unread = text(row, R.id.iteraction_count);
		// The tab badge on the main screen must come to show the same unread number as the row.
		Host.waitUntil(() -> unread.equals(text(main, R.id.tabspec_count)));
		assertEquals(View.GONE, home.findViewById(R.id.no_message_layout).getVisibility());

		list.performItemClick(row, 1, 1);
		// The click does not really start the chat. Robolectric records the intent, and the test
		// reads it back to check the class and contact 2001.
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(QTChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2001, ((Contact) chat.getSerializableExtra("BUNDLE_CONTACT")).getLinkManId().intValue());
	}

	@Test
	public void pullUpLoadsTheNextPageOfStoredConversations() throws Exception {
		store(16);
		final ListView list = list();
		// Sixteen are stored but the first page shows 15 below the header. The pull-up then has to
		// bring in the sixteenth, for a count of 17.
		Host.waitUntil(() -> list.getAdapter().getCount() == 1 + 15);
		Host.pull(main.getCurrentActivity().findViewById(R.id.message_list), false);
		Host.waitUntil(() -> list.getAdapter().getCount() == 1 + 16);
	}

	@Test
	public void longPressDeletesAConversation() throws Exception {
		store(2);
		final ListView list = list();
		Host.waitUntil(() -> list.getAdapter().getCount() == 3);
		String name = text(row(list, 1), R.id.iteraction_name);
		// The long-click listener is called directly, with position 1 (the first conversation) and
		// no view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog is titled with that conversation's name. Item 0 is the delete, so 3 items
		// drop to 2.
		assertEquals(name, dialog.getTitle().toString());
		dialog.clickOnItem(0);
		Host.waitUntil(() -> list.getAdapter().getCount() == 2);
		// The row left at position 1 must be the other conversation.
		assertTrue(!name.equals(text(row(list, 1), R.id.iteraction_name)));
	}

	@Test
	public void inTheBackgroundThePollingServiceRaisesANotificationForANewMessage() throws Exception {
		Interactive.send(2001, 1001, "张老师，家长会几点开始？");
		// Only calls made after this point count, so a poll made earlier is not taken for the
		// service's.
		int calls = server.calls.size();
		ServiceController<QTNewMessageUpdaterService> service = Robolectric.buildService(QTNewMessageUpdaterService.class).create();
		// the timer's first poll goes out while the app is in front; then the user switches to another app
		while (!server.calls.subList(calls, server.calls.size()).contains("cmd:20101")) {
			Thread.sleep(20);
		}
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		Application app = RuntimeEnvironment.getApplication();
		// A single running task whose top activity is the launcher makes the app look to be in the
		// background for the service's next poll.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.waitUntil(() -> shadowOf(notifications).getNotification(QTNewMessageUpdaterService.NOTIFICATION_NEW_MESSAGE) != null);
		Notification n = shadowOf(notifications).getNotification(QTNewMessageUpdaterService.NOTIFICATION_NEW_MESSAGE);
		assertEquals("您有新的未读消息", n.tickerText.toString());
		// The title carries the unread count as digits, so any number passes.
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().matches("您有\\d+条未读消息"));
		service.destroy();
	}
}
