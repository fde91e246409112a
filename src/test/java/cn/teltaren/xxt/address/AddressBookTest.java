package cn.teltaren.xxt.address;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.address.QTAddressActivity;
import cn.teltaren.xxt.app.address.RefressAddressService;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.ContactGroupDao;
import cn.teltaren.xxt.host.Host;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	private ReplacementServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = Host.setUp();
	}

	/** Logs a seed user in as the choose-account screen does. */
	static void logIn(int userId, int accountType) {
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setSchoolId(1);
		user.setAreaAbb("fj");
		user.setAccountType(accountType);
		ApplicationCache.setLoginUser(RuntimeEnvironment.getApplication(), user);
	}

	/** Runs the download service the app started, as the device would, until it has stored the groups. */
	static void runDownload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] service = new Intent[1];
		Host.waitUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null
				&& service[0].getComponent().getClassName().equals(RefressAddressService.class.getName()));
		Robolectric.buildService(RefressAddressService.class, service[0]).create().startCommand(0, 1);
		ContactGroupDao groups = new ContactGroupDao(new DatabaseProvider(app));
		Host.waitUntil(() -> groups.findAll().size() > 0);
	}

	@Test
	public void firstLogInDownloadsTheAddressBookAndTheTabShowsIt() throws Exception {
		logIn(1001, 1);
		QTMainActivity main = Robolectric.buildActivity(QTMainActivity.class).setup().get();
		runDownload();
		assertTrue(server.calls.contains("cmd:30106"));
		QTMainActivity.changeTab(3);
		QTAddressActivity tab = (QTAddressActivity) main.getCurrentActivity();
		RadioGroup tabs = (RadioGroup) tab.findViewById(R.id.phonebook_tab_group);
		Host.waitUntil(() -> tabs.getChildCount() == 3);
		assertEquals("一年级(2)班", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals("一年级(1)班", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		assertEquals("全校教师", ((RadioButton) tabs.getChildAt(2)).getText().toString());
		ListView list = (ListView) tab.findViewById(R.id.phonebook_list);
		Host.waitUntil(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		assertEquals("赵丽家长", ((TextView) list.getChildAt(0).findViewById(R.id.contact_list_item_user_name)).getText().toString());
	}
}
