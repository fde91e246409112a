/*
 * Checks the rules under the message screens directly against MessageInfoDao, ContactSelecter and
 * the conversation list, as account 1001. message builds a one-to-one message whose content is its
 * own id, dated daysAgo days before now, so tests can place messages on chosen days. setUp gives
 * each test a fresh log-in and a DAO on the test application's database.
 */
package cn.teltaren.xxt.interactive;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.db.dao.MessageInfoDao;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.utils.TimeUtility;

import static cn.teltaren.xxt.host.Host.text;
import static cn.teltaren.xxt.interactive.Interactive.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the message jobs rest on: storing and grouping messages, choosing contacts, time labels. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private MessageInfoDao dao;

	@Before
	public void setUp() {
		Host.logIn(Host.setUp(), 1001);
		dao = new MessageInfoDao(new DatabaseProvider(RuntimeEnvironment.getApplication()));
	}

	/**
	 * from is an Integer so that group sends can be stored with no contact.
	 */
	private static MessageInfo message(String msgId, Integer from, int daysAgo) {
		MessageInfo m = new MessageInfo();
		m.setMsgId(msgId);
		m.setLinkManId(from);
		m.setLinkManName("联系人" + from);
		m.setIsGroupSend(0);
		m.setContent(msgId);
		Calendar time = Calendar.getInstance();
		// The days are subtracted through Calendar, so month and year borders are crossed. Two
		// days back from the 1st lands on the second-to-last day of the previous month.
		time.add(Calendar.DAY_OF_MONTH, -daysAgo);
		m.setDateTime(TimeUtility.format(time.getTime(), "yyyy-MM-dd HH:mm:ss"));
		return m;
	}

	@Test
	public void messagesGroupPerContactWithTheirUnreadCountsAndGroupSendsStandAlone() throws Exception {
		dao.insert(Arrays.asList(message("A1", 2001, 0), message("A2", 2001, 0), message("B1", 2002, 0)));
		// the teacher's own group sends, stored without a contact
		dao.insert(message("G1", null, 0), 1);
		Thread.sleep(5);
		dao.insert(message("G2", null, 0), 1);
		List<MessageInfo> rows = dao.findMessageGroup(0);
		// Four rows: one for 2001, one for 2002, and each group send on its own.
		assertEquals(4, rows.size());
		int unread = 0;
		for (MessageInfo row : rows) {
			unread += Integer.valueOf(2001).equals(row.getLinkManId()) ? row.getUnreadCount() : 0;
		}
		// Both of 2001's messages are unread, and with 2002's one that makes 3 in all, so the
		// group sends add nothing. Marking 2001's as read leaves 1.
		assertEquals(2, unread);
		assertEquals(3, dao.findUnreadCount());
		dao.setReadedByLinkManId(2001);
		assertEquals(1, dao.findUnreadCount());
	}

	@Test
	public void aBatchSkipsStoredMessagesAndIsAllOrNothing() {
		assertTrue(dao.insert(Arrays.asList(message("A1", 2001, 0))));
		// Inserting A1 again alongside A2 still succeeds but stores only A2, giving contact 2001
		// two messages.
		assertTrue(dao.insert(Arrays.asList(message("A1", 2001, 0), message("A2", 2001, 0))));
		assertEquals(2, dao.findMessageByLinkManId(2001, 0).size());
		MessageInfo undated = message("A4", 2001, 0);
		undated.setDateTime(null);
		// A4 has no date, so the whole batch fails and A3 is not kept either. The count stays at
		// 2.
		assertFalse(dao.insert(Arrays.asList(message("A3", 2001, 0), undated)));
		assertEquals(2, dao.findMessageByLinkManId(2001, 0).size());
	}

	@Test
	public void selectAllTakesSubscribersOnlyAndAnyDeselectEndsIt() {
		Contact subscribed = Interactive.contact(2001, "李明家长", 2);
		subscribed.setIsCustomer(1);
		Contact notSubscribed = Interactive.contact(2003, "孙强家长", 2);
		ContactSelecter selecter = new ContactSelecter(new ContactGroup(), Arrays.asList(subscribed, notSubscribed));
		selecter.selectedAll();
		assertTrue(selecter.isSelectedAll());
		// Select-all takes only the subscriber, so the count is 1.
		assertEquals(1, selecter.getSelectedCount());
		selecter.selectedItem(subscribed);
		assertFalse(selecter.isSelectedAll());
		// Taking that one off ends select-all and leaves 0.
		assertEquals(0, selecter.getSelectedCount());
		selecter.selectedItem(0);
		assertFalse(selecter.isSelectedAll());
		// Selecting by position 0 adds the subscriber back without turning select-all back on.
		assertEquals(1, selecter.getSelectedCount());
	}

	@Test
	public void conversationTimesReadTodayYesterdayAndTheDayBeforeWithinTheMonth() throws Exception {
		// Four contacts dated 0, 1, 2 and 9 days back, one row each below the header, for 5 items.
		dao.insert(Arrays.asList(message("T0", 2001, 0), message("T1", 2002, 1), message("T2", 2003, 2), message("T9", 2004, 9)));
		ListView list = Interactive.conversations(Interactive.main());
		Host.waitUntil(() -> list.getAdapter().getCount() == 5);
		String[] names = {"今天", "昨天", "前天"};
		Calendar now = Calendar.getInstance();
		for (int i = 0; i < 4; i++) {
			Calendar time = Calendar.getInstance();
			time.add(Calendar.DAY_OF_MONTH, -new int[] {0, 1, 2, 9}[i]);
			boolean sameMonth = time.get(Calendar.MONTH) == now.get(Calendar.MONTH);
			// Within the current month, 0, 1 and 2 days back read as a day word plus the time.
			// Nine days back, or any day in an earlier month, shows the full date. On the 2nd, two
			// days back falls in last month and so shows the full date.
			String label = i < 3 && sameMonth ? names[i] + TimeUtility.format(time.getTime(), "HH:mm")
					: TimeUtility.format(time.getTime(), "yyyy-MM-dd HH:mm");
			// i + 1 skips the header. Rows are expected newest first, in the same order as the day
			// offsets.
			assertEquals(label, text(row(list, i + 1), R.id.iteraction_time));
		}
	}
}
