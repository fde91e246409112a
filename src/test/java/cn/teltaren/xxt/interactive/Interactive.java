/*
 * Lets the interactive tests reach tab 0's conversation list and read rows by rendering adapter
 * positions. Tests seed data in two ways: through the server, posting as another account, or
 * straight into the database. conversations expects a main screen from main, because the list
 * belongs to the tab activity that main selects.
 */
package cn.teltaren.xxt.interactive;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.dao.ContactDao;
import cn.teltaren.xxt.db.dao.ContactGroupDao;
import cn.teltaren.xxt.net.Form;

/** What the interactive tests share: the main screen, the other account's sending, the address book, rows. */
class Interactive {

	/** The main screen after log-in, on tab 0 (家校互动). */
	static ActivityController<QTMainActivity> main() {
		ActivityController<QTMainActivity> main = Robolectric.buildActivity(QTMainActivity.class).setup();
		// Tab 0 is chosen explicitly, so tests don't depend on the tab the screen opens on.
		main.get().getTabHost().setCurrentTab(0);
		return main;
	}

	/** The conversation list of tab 0. */
	static ListView conversations(ActivityController<QTMainActivity> main) {
		return ((PullToRefreshListView) main.get().getCurrentActivity().findViewById(R.id.message_list)).getRefreshableView();
	}

	/** The other account sends a chat message from its own phone. */
	static void send(int from, int to, String text) throws Exception {
		// text is put into the JSON as is, so it must hold no double quote or backslash. For
		// example, send(2001, 1001, ...) posts userId 2001 and linkManId 1001.
		Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/address", "{\"cmd\":30104,\"userId\":" + from
				+ ",\"accountType\":2,\"areaAbb\":\"fj\",\"schoolId\":1,\"linkManId\":" + to + ",\"linkManType\":1,\"content\":\"" + text + "\"}", true);
	}

	/** The teacher's address book as the contacts download stores it; 孙强家长 has not subscribed. */
	static void storeAddressBook() {
		DatabaseProvider db = new DatabaseProvider(RuntimeEnvironment.getApplication());
		ContactGroup one = new ContactGroup();
		one.setGroupId("CFM_11");
		one.setGroupName("一年级(1)班");
		one.setGroupType(2);
		ContactGroup two = new ContactGroup();
		two.setGroupId("COM_12");
		two.setGroupName("一年级(2)班");
		two.setGroupType(2);
		new ContactGroupDao(db).insert(Arrays.asList(one, two));
		// Each list is inserted with its group id and name, which files each parent under one
		// class. Parent 2003 is stored with isCustomer 0.
		new ContactDao(db).insert(Arrays.asList(parent(2001, "李明家长", "13900000002", 1), parent(2003, "孙强家长", "13900000005", 0)), "CFM_11", "一年级(1)班");
		new ContactDao(db).insert(Arrays.asList(parent(2002, "赵丽家长", "13900000004", 1)), "COM_12", "一年级(2)班");
	}

	private static Contact parent(int id, String name, String phone, int customer) {
		// Every parent is built with type 2, the same type chat() uses for its contact.
		Contact c = contact(id, name, 2);
		c.setPhone(phone);
		c.setIsCustomer(customer);
		return c;
	}

	static Contact contact(int linkManId, String name, int type) {
		Contact c = new Contact();
		c.setLinkManId(linkManId);
		c.setLinkManName(name);
		c.setLinkManType(type);
		return c;
	}

	/** Holding the record button for a voice message of three seconds. */
	static void recordVoice(View button) {
		// Every media source reports 3000 ms, so the recording reads as three seconds whatever
		// file is made.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Down at time 0 and up at 3000, both at point (10,10) inside the button, so the press
		// lasts three seconds in event time.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The row view of a list's item (the adapter position, header included). */
	static View row(ListView list, int position) {
		// getView is given no view to recycle, so it builds a fresh row showing the data at the
		// moment of the call. It is not the view on screen.
		return list.getAdapter().getView(position, null, list);
	}
}
