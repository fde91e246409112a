package cn.teltaren.xxt.interactive;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.app.interactive.QTHomeSchoolInteractive;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.db.dao.MessageInfoDao;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.utils.TimeUtility;
import stubserver.ReplacementServer;

import static cn.teltaren.xxt.interactive.Interactive.row;
import static cn.teltaren.xxt.interactive.Interactive.text;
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
		Interactive.logIn(server, 1001);
	}

	private QTMainActivity main;

	private ListView list() {
		main = Robolectric.buildActivity(QTMainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(0);
		return ((PullToRefreshListView) main.getCurrentActivity().findViewById(R.id.message_list)).getRefreshableView();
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
		new MessageInfoDao(new DatabaseProvider(RuntimeEnvironment.getApplication())).insert(items);
	}

	@Test
	public void pullDownFetchesNewMessagesWithUnreadCountsAndTapOpensTheChat() throws Exception {
		Interactive.send(2001, 1001, "张老师，明天开家长会吗？");
		final ListView list = list();
		QTHomeSchoolInteractive home = (QTHomeSchoolInteractive) main.getCurrentActivity();
		assertEquals(View.VISIBLE, home.findViewById(R.id.interaction_btn_mass).getVisibility());
		Interactive.pull(home.findViewById(R.id.message_list), true);
		Host.waitUntil(() -> list.getAdapter().getCount() > 1 && server.calls.contains("cmd:20105"));
		View row = row(list, 1);
		assertEquals("李明家长", text(row, R.id.iteraction_name));
		String unread = text(row, R.id.iteraction_count);
		Host.waitUntil(() -> unread.equals(text(main, R.id.tabspec_count)));
		assertEquals(View.GONE, home.findViewById(R.id.no_message_layout).getVisibility());

		list.performItemClick(row, 1, 1);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(QTChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2001, ((Contact) chat.getSerializableExtra("BUNDLE_CONTACT")).getLinkManId().intValue());
	}

	@Test
	public void pullUpLoadsTheNextPageOfStoredConversations() throws Exception {
		store(16);
		final ListView list = list();
		Host.waitUntil(() -> list.getAdapter().getCount() == 1 + 15);
		Interactive.pull(main.getCurrentActivity().findViewById(R.id.message_list), false);
		Host.waitUntil(() -> list.getAdapter().getCount() == 1 + 16);
	}

	@Test
	public void longPressDeletesAConversation() throws Exception {
		store(2);
		final ListView list = list();
		Host.waitUntil(() -> list.getAdapter().getCount() == 3);
		String name = text(row(list, 1), R.id.iteraction_name);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(name, dialog.getTitle().toString());
		dialog.clickOnItem(0);
		Host.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(!name.equals(text(row(list, 1), R.id.iteraction_name)));
	}
}
