/*
 * Robolectric tests for the address book: downloading it on first use, the tabbed and searchable
 * contact list, refresh with its toasts, the expandable variant, and how QTAddressService stores
 * groups and contacts. Each test starts from Host.setUp, which returns the replacement server. Its
 * calls list records requests as "cmd:" strings, and its seed JSON holds the served book. The
 * static helpers drive the asynchronous flow in order: log in, build the screen, run the started
 * download service and wait for the completion toast. Then they wait for lists to reach an
 * expected row count before reading their rows.
 */
package cn.teltaren.xxt.address;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SectionIndexer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.address.NewContactsActivity;
import cn.teltaren.xxt.app.address.QTAddressActivity;
import cn.teltaren.xxt.app.address.RefressAddressService;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.dao.ContactDao;
import cn.teltaren.xxt.db.dao.ContactGroupDao;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.service.address.QTAddressService;
import cn.teltaren.xxt.utils.PingYinUtil;
import stubserver.ReplacementServer;

import static cn.teltaren.xxt.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	/**
	 * Fresh for each test; tests read its recorded calls and may edit its seed, restoring it
	 * afterwards.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = Host.setUp();
		// The loading flag is static, so it is cleared here to keep one test's download from
		// looking unfinished to the next.
		QTAddressService.isLoadingAddress = false;
	}

	/** Runs the download service the app started, as the device would, until it has stored the groups. */
	static void runDownload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] service = new Intent[1];
		// Each getNextStartedService call takes the next started intent, so other services are
		// passed over until the address download appears; the one-element array lets the lambda
		// hand the intent out.
		Host.waitUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null
				&& service[0].getComponent().getClassName().equals(RefressAddressService.class.getName()));
		// Runs onStartCommand with flags 0 and start id 1, then polls a separate database
		// connection until at least one group is stored.
		Robolectric.buildService(RefressAddressService.class, service[0]).create().startCommand(0, 1);
		DatabaseProvider db = new DatabaseProvider(app);
		Host.waitUntil(() -> new ContactGroupDao(db).findAll().size() > 0);
		db.closeDatabase();
	}

	/** Opens the address book tab with an empty book: it downloads the book by itself. */
	static QTAddressActivity openTab(int userId, int accountType) throws Exception {
		Host.logIn(userId, accountType, null);
		QTAddressActivity tab = Robolectric.buildActivity(QTAddressActivity.class).setup().get();
		runDownload();
		Host.waitUntil(() -> "通讯录刷新完毕".equals(ShadowToast.getTextOfLatestToast()));
		// the screen's own pool reloads the list: wait for it, then let the main looper run
		Field pool = QTAddressActivity.class.getDeclaredField("pool");
		// The screen's private pool is reached by reflection, and get() blocks until an empty task
		// submitted to it has run.
		pool.setAccessible(true);
		((ExecutorService) pool.get(tab)).submit(() -> { }).get();
		Host.waitUntil(() -> true);
		return tab;
	}

	static ListView shownList(QTAddressActivity tab, int rows) throws Exception {
		ListView list = (ListView) tab.findViewById(R.id.phonebook_list);
		Host.waitUntil(() -> list.getAdapter().getCount() == rows);
		// populateItems creates the row views so getChildAt returns them.
		shadowOf(list).populateItems();
		return list;
	}

	/** The expandable variant, started as the system would (no screen leads there), once it has opened its first group. */
	static ExpandableListView expandable() throws Exception {
		NewContactsActivity screen = Robolectric.buildActivity(NewContactsActivity.class).setup().get();
		ExpandableListView groups = (ExpandableListView) screen.findViewById(R.id.contacts_istView);
		// The screen is built directly and is ready once group 0 is expanded.
		Host.waitUntil(() -> groups.isGroupExpanded(0));
		return groups;
	}

	/** A tap on a group's header; the screen loads the group and opens it. */
	static void openGroup(ExpandableListView groups, int group) throws Exception {
		// The group's header is tapped at its flat position, with the group index passed as the
		// item id.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		Host.waitUntil(() -> groups.isGroupExpanded(group));
	}

	@Test
	public void firstLogInDownloadsTheAddressBookAndTheTabShowsIt() throws Exception {
		Host.logIn(1001, 1, null);
		// Counted before the screen opens, so the assertion below sees exactly the one download
		// this test causes.
		int downloads = Collections.frequency(server.calls, "cmd:30106");
		QTMainActivity main = Robolectric.buildActivity(QTMainActivity.class).setup().get();
		// the user opens the address book tab while the download runs
		QTMainActivity.changeTab(3);
		QTAddressActivity tab = (QTAddressActivity) main.getCurrentActivity();
		// The prompt is checked before runDownload, while the download is still pending.
		assertEquals("正在更新联系人信息……", text(tab.getWindow().getDecorView(), R.id.address_prompt));
		runDownload();
		assertEquals(downloads + 1, Collections.frequency(server.calls, "cmd:30106"));
		RadioGroup tabs = (RadioGroup) tab.findViewById(R.id.phonebook_tab_group);
		Host.waitUntil(() -> tabs.getChildCount() == 3);
		// teachers' groups: COM first, then CFM, then the others
		assertEquals("一年级(2)班", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals("一年级(1)班", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		assertEquals("全校教师", ((RadioButton) tabs.getChildAt(2)).getText().toString());
		// The first tab's list holds a single contact.
		assertEquals("赵丽家长", text(shownList(tab, 1).getChildAt(0), R.id.contact_list_item_user_name));
		assertEquals(View.GONE, tab.findViewById(R.id.address_prompt).getVisibility());
	}

	@Test
	public void groupListIsSortedByLetterWithHeadersAndSideBarPositions() throws Exception {
		QTAddressActivity tab = openTab(1001, 1);
		RadioGroup tabs = (RadioGroup) tab.findViewById(R.id.phonebook_tab_group);
		((RadioButton) tabs.getChildAt(2)).setChecked(true);
		ListView list = shownList(tab, 3);
		assertEquals("陈老师", text(list.getChildAt(0), R.id.contact_list_item_user_name));
		// Each row shows its initial letter as a section tag, and a contact without a number gets
		// the tip instead of a call button.
		assertEquals("C", text(list.getChildAt(0), R.id.contact_list_item_group_tag));
		assertEquals("暂无号码", text(list.getChildAt(0), R.id.tips));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.contact_list_item_btn_phone).getVisibility());
		assertEquals("W", text(list.getChildAt(1), R.id.contact_list_item_group_tag));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.contact_list_item_btn_phone).getVisibility());
		SectionIndexer index = (SectionIndexer) list.getAdapter();
		// Z starts at row 2, after C and W, while A, with no contacts, gives -1.
		assertEquals(2, index.getPositionForSection('Z'));
		assertEquals(-1, index.getPositionForSection('A'));

		// a parent who has not opened the business gets no call or message button, and no tip
		((RadioButton) tabs.getChildAt(1)).setChecked(true);
		list = shownList(tab, 2);
		assertEquals("孙强家长", text(list.getChildAt(1), R.id.contact_list_item_user_name));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.contact_list_item_btn_message).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tips).getVisibility());
	}

	@Test
	public void searchFindsByNameOrPhoneAcrossGroupsAndShowsTheClass() throws Exception {
		QTAddressActivity tab = openTab(1001, 1);
		EditText search = (EditText) tab.findViewById(R.id.phonebook_edit_person);
		search.setText("1390000000");
		// A partial number matches three contacts across groups, so each row shows its class and
		// the tab strip is hidden.
		ListView list = shownList(tab, 3);
		assertEquals(View.GONE, tab.findViewById(R.id.phonebook_tab_scrollView).getVisibility());
		assertEquals("一年级(1)班", text(list.getChildAt(0), R.id.contact_list_item_user_class));
		search.setText("王");
		assertEquals("王老师", text(shownList(tab, 1).getChildAt(0), R.id.contact_list_item_user_name));
		search.setText("没有这个人");
		// No match leaves an empty list, and clearing the text brings the tab strip back.
		shownList(tab, 0);
		search.setText("");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.phonebook_tab_scrollView).getVisibility());
	}

	@Test
	public void refreshFromTheTabDownloadsAgainAndAFailureSaysSo() throws Exception {
		QTAddressActivity tab = openTab(1001, 1);
		tab.findViewById(R.id.phonebook_btn_refresh).performClick();
		// The first tap starts a download; a second tap while isLoadingAddress is set only toasts
		// that one is running.
		assertEquals("开始刷新通讯录，请耐心等待", ShadowToast.getTextOfLatestToast());
		Host.waitUntil(() -> QTAddressService.isLoadingAddress);
		tab.findViewById(R.id.phonebook_btn_refresh).performClick();
		assertEquals("正在刷新通讯录，请稍等", ShadowToast.getTextOfLatestToast());
		runDownload();
		Host.waitUntil(() -> "通讯录刷新完毕".equals(ShadowToast.getTextOfLatestToast()));

		// a user the server keeps no address book for
		Host.logIn(3001, 1, null);
		QTAddressActivity empty = Robolectric.buildActivity(QTAddressActivity.class).setup().get();
		// This screen downloads by itself because its book is empty, and the failure shows both as
		// a toast and in the prompt.
		Host.waitUntil(() -> "刷新通讯录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("通讯录刷新失败，请重试", text(empty.getWindow().getDecorView(), R.id.address_prompt));
	}

	@Test
	public void expandableVariantOpensAGroupWithItsContacts() throws Exception {
		// openTab is used here only to log in and fill the database before the variant opens.
		openTab(1001, 1);
		ExpandableListView groups = expandable();
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		// The contact is read straight from the adapter, so the check does not depend on rows
		// being laid out.
		assertEquals("陈老师", ((Contact) groups.getExpandableListAdapter().getChild(0, 0)).getLinkManName());
		// tapping the next group's header loads it and opens it; the first keeps its own contacts
		openGroup(groups, 1);
		assertEquals("李明家长", ((Contact) groups.getExpandableListAdapter().getChild(1, 0)).getLinkManName());
		assertEquals("陈老师", ((Contact) groups.getExpandableListAdapter().getChild(0, 0)).getLinkManName());
	}

	@Test
	public void expandableVariantAfterItsRefreshOpensAnotherGroupWithTheNewBook() throws Exception {
		openTab(1001, 1);
		ExpandableListView groups = expandable();
		openGroup(groups, 1);
		// the school puts 孙强家长 into 一年级(2)班 too
		JsonArray members = server.seed.getAsJsonObject("address").getAsJsonArray("groups").get(2).getAsJsonObject().getAsJsonArray("members");
		members.add(2003);
		try {
			((NewContactsActivity) groups.getContext()).findViewById(R.id.phonebook_btn_refresh).performClick();
			runDownload();
			Host.waitUntil(() -> "通讯录刷新完毕".equals(ShadowToast.getTextOfLatestToast()));
			// the refreshed screen opens its first group again, and only that one
			Host.waitUntil(() -> groups.isGroupExpanded(0));
			assertEquals(false, groups.isGroupExpanded(1));
			openGroup(groups, 2);
			// Group 2 now has two children with the added member first, showing that the refreshed
			// book was loaded.
			assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(2));
			assertEquals("孙强家长", ((Contact) groups.getExpandableListAdapter().getChild(2, 0)).getLinkManName());
		} finally {
			members.remove(members.size() - 1);
		}
	}

	@Test
	public void downloadedBookIsStoredPerGroupWithClassAndCustomerFlag() {
		Host.logIn(1001, 1, null);
		DatabaseProvider db = new DatabaseProvider(RuntimeEnvironment.getApplication());
		// Gson's fromJson accepts this relaxed JSON with unquoted names and single-quoted strings.
		List<ContactGroup> book = new Gson().fromJson("[{groupId:'CFM_11',groupName:'一年级(1)班',groupType:2,contactList:["
				+ "{linkManId:1,linkManName:'孙强家长',linkManType:2,phone:'139',isCustomer:0},"
				+ "{linkManId:2,linkManName:'Amy',linkManType:2,phone:'138',isCustomer:1}]}]",
				new TypeToken<List<ContactGroup>>() {}.getType());
		QTAddressService.insertDao(db, book);
		// Storing the same book twice still leaves one group and two contacts, not duplicates.
		QTAddressService.insertDao(db, book);
		assertEquals(1, new ContactGroupDao(db).findAll().size());
		List<Contact> contacts = new ContactDao(db).findByGroupId("CFM_11");
		assertEquals(2, contacts.size());
		Collections.sort(contacts, new PingYinUtil.PinyinComparator());
		// The pinyin comparator puts the Latin name Amy before the Chinese one.
		assertEquals("Amy", contacts.get(0).getLinkManName());
		assertEquals("一年级(1)班", contacts.get(1).getClassName());
		assertEquals(0, contacts.get(1).getIsCustomer());
		// findAll with a number finds the contact by phone.
		assertEquals("孙强家长", new ContactDao(db).findAll("139").get(0).getLinkManName());
		assertEquals("S", PingYinUtil.converterToFirstSpell("孙强家长"));
		// A name starting with a digit gets # as its first spell.
		assertEquals("#", PingYinUtil.converterToFirstSpell("1号"));
	}

	@Test
	public void groupAndContactCommandsFillTheBookGroupByGroup() throws Exception {
		Host.logIn(2001, 2, null);
		DatabaseProvider db = new DatabaseProvider(RuntimeEnvironment.getApplication());
		boolean[] done = new boolean[1];
		// updateGroup reports through its callback, so the test polls a flag set from the lambda.
		QTAddressService.updateGroup(db, true, result -> done[0] = true);
		Host.waitUntil(() -> done[0]);
		// Both the group and the contact commands must reach the server.
		assertTrue(server.calls.contains("cmd:30101") && server.calls.contains("cmd:30102"));
		assertEquals("一年级(1)班老师", new ContactGroupDao(db).findAll().get(0).getGroupName());
		assertEquals(2, new ContactDao(db).findByGroupId("PRI_11").size());
	}
}
