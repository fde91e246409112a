/*
 * Covers the click-to-dial home, the making-calls screen and the CTD list against the replacement
 * server from Host.setUp. openDialHome takes the route a user takes: log in, wait for the dialling
 * status, tap the grid tile, dismiss the notice, then wait for the history's first page. The tests
 * then use its keypad, paging and redial, or build the making-calls and CTD screens on their own
 * intents. Its checks read the status message, toasts and the request lines the server recorded.
 */
package cn.teltaren.xxt.address;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.dial.QTDialNumberActivity;
import cn.teltaren.xxt.app.dial.QTMakingCallsActivity;
import cn.teltaren.xxt.app.navigation.QTNavigationActivity;
import cn.teltaren.xxt.app.navigation.ctd.QTCTDPhoneActivity;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.HistroyContactItem;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.service.address.QTAddressService;
import cn.teltaren.xxt.net.service.dial.QTDialNumberService;
import cn.teltaren.xxt.widget.Keyboard;
import stubserver.ReplacementServer;

import static cn.teltaren.xxt.address.AddressBookTest.openTab;
import static cn.teltaren.xxt.address.ContactCardTest.checkBusiness;
import static cn.teltaren.xxt.address.ContactCardTest.shownDialog;
import static cn.teltaren.xxt.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialTest {

	/**
	 * Kept so the CTD test can read server.calls, the request lines the replacement server logged.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = Host.setUp();
		// Only user 1001 gets the business; the refusal test logs in as 2001 for that reason.
		server.openBusiness(1001);
		QTAddressService.isLoadingAddress = false;
		QTDialNumberService.statusResponse = null;
	}

	/** Opens the click-to-dial home as the navigation tile does, past its notice, with the history's first page. */
	private QTDialNumberActivity openDialHome() throws Exception {
		QTNavigationActivity navigation = checkBusiness(1001, 1);
		GridView tiles = (GridView) navigation.findViewById(R.id.navigation_grid_view);
		shadowOf(tiles).populateItems();
		// Guards the tile position: a change in the grid's order would otherwise click another
		// screen.
		assertEquals("点击拨号", text(tiles.getChildAt(5), R.id.navigation_grid_text));
		tiles.getChildAt(5).findViewById(R.id.navigation_grid_background).performClick();
		QTDialNumberActivity home = Host.start(QTDialNumberActivity.class, navigation);
		// The home first shows the status message as a notice; ok dismisses it.
		assertEquals(QTDialNumberService.statusResponse.getResultMsg(), text(shownDialog().getWindow().getDecorView(), R.id.content));
		shownDialog().findViewById(R.id.ok).performClick();
		// Moves the main looper 300 ms ahead so delayed work the screen posted after the notice
		// runs before the wait below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The first page is in at 1 + 5 entries: index 0 is not a history record (the paging loop
		// casts only from 1), leaving five calls.
		Host.waitUntil(() -> history(home).getAdapter().getCount() == 1 + 5);
		return home;
	}

	private static ListView history(QTDialNumberActivity home) {
		// The pull-to-refresh wrapper hides the real ListView, whose adapter and rows the tests
		// read.
		return ((PullToRefreshListView) home.findViewById(R.id.listView)).getRefreshableView();
	}

	@Test
	@Config(qualifiers = "h780dp")
	public void historyPagesOnPullUpWithoutRepeats() throws Exception {
		QTDialNumberActivity home = openDialHome();
		ListView list = history(home);
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.listView);
		// fold the keypad to see the whole page, then pull up past its end
		home.findViewById(R.id.fold).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// Down at y 600, up at y 100 within 100 ms: a 500-pixel drag upward that asks for page 2.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		Host.waitUntil(() -> list.getAdapter().getCount() > 1 + 5);
		// page 2 follows page 1: the calls stay newest first, no page comes twice
		for (int i = 2; i < list.getAdapter().getCount(); i++) {
			assertTrue(((HistroyContactItem) list.getAdapter().getItem(i - 1)).getStarttime()
					.compareTo(((HistroyContactItem) list.getAdapter().getItem(i)).getStarttime()) >= 0);
		}
	}

	@Test
	public void keypadDialsANumberAndAHistoryRowRedials() throws Exception {
		QTDialNumberActivity home = openDialHome();
		Keyboard keyboard = (Keyboard) home.findViewById(R.id.keyboard);
		keyboard.findViewById(R.id.dail).performClick();
		assertEquals("拨打的号码不能为空!", ShadowToast.getTextOfLatestToast());
		GridView keys = (GridView) keyboard.getChildAt(1);
		// Grid positions map to keys: position 0 gives 1, position 10 gives 0 and position 4 gives
		// 5, which is how the number becomes "105".
		for (int key : new int[] {0, 10, 4}) {
			keys.performItemClick(null, key, key);
		}
		keyboard.findViewById(R.id.dail).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals("105", call.getStringExtra("phoneNumber"));
		assertEquals("random", call.getStringExtra("location"));

		// populateItems lays out the rows so row 1, the first call, can be clicked; its redial
		// goes through the making-calls screen with that row's number.
		shadowOf(history(home)).populateItems();
		shadowOf(history(home)).performItemClick(1);
		Intent redial = shadowOf(home).getNextStartedActivity();
		assertEquals(QTMakingCallsActivity.class.getName(), redial.getComponent().getClassName());
		assertEquals(text(history(home).getChildAt(1), R.id.call_number), ((Contact) redial.getSerializableExtra("BUNDLE_CONTACT")).getPhone());
	}

	@Test
	public void aKeypadCallIsPlacedHungUpAndListedFirst() throws Exception {
		checkBusiness(1001, 1);
		Intent intent = new Intent().putExtra("phoneNumber", "13712340000").putExtra("location", "random")
				.putExtra("type", QTMakingCallsActivity.TEACHER_CALL_RANDOM);
		// The intent carries the number, "random" location and random-call type, as the keypad
		// sends them.
		QTMakingCallsActivity calling = Robolectric.buildActivity(QTMakingCallsActivity.class, intent.setClass(
				RuntimeEnvironment.getApplication(), QTMakingCallsActivity.class)).setup().get();
		assertEquals("温馨提示:" + QTDialNumberService.statusResponse.getResultMsg(), text(calling.getWindow().getDecorView(), R.id.tips));
		Host.waitUntil(() -> "挂断".equals(text(calling.getWindow().getDecorView(), R.id.dial)));
		// A live call can't be left: back only shows a toast until the dial area hangs up.
		calling.findViewById(R.id.dial_btn_back).performClick();
		assertEquals("请先挂断电话...", ShadowToast.getTextOfLatestToast());
		calling.findViewById(R.id.dial_layout).performClick();
		Host.waitUntil(() -> "拨号".equals(text(calling.getWindow().getDecorView(), R.id.dial)));

		// Reopening the home lists the call just ended as row 1 with its duration.
		QTDialNumberActivity home = openDialHome();
		shadowOf(history(home)).populateItems();
		assertEquals("13712340000", text(history(home).getChildAt(1), R.id.call_number));
		assertEquals("1分钟", text(history(home).getChildAt(1), R.id.total_time));
	}

	@Test
	public void withoutTheBusinessTheDialHomeExplainsAndCallsAreRefused() throws Exception {
		// User 2001 has no business, so the home's notice says so, shows no cancel, and ok
		// finishes the screen.
		checkBusiness(2001, 2);
		QTDialNumberActivity home = Robolectric.buildActivity(QTDialNumberActivity.class).setup().get();
		assertEquals("您尚未开通点击拨号业务，请联系学校开通", text(shownDialog().getWindow().getDecorView(), R.id.content));
		assertEquals(View.GONE, shownDialog().findViewById(R.id.cancel_layout).getVisibility());
		shownDialog().findViewById(R.id.ok).performClick();
		assertTrue(home.isFinishing());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QTMakingCallsActivity.class)
				.putExtra("phoneNumber", "13712340000").putExtra("location", "random").putExtra("type", 3);
		Robolectric.buildActivity(QTMakingCallsActivity.class, intent).setup();
		Host.waitUntil(() -> "您尚未开通点击拨号业务".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ctdListShowsThePackageAndDialsAContactThroughItsRequest() throws Exception {
		// Opening the tab first logs in and loads the address book that the CTD rows show.
		openTab(1001, 1);
		QTCTDPhoneActivity ctd = Robolectric.buildActivity(QTCTDPhoneActivity.class).setup().get();
		Host.waitUntil(() -> "300分钟".equals(text(ctd.getWindow().getDecorView(), R.id.ctd_phone_total_time)));
		assertTrue(text(ctd.getWindow().getDecorView(), R.id.ctd_phone_left_time).endsWith("分钟"));
		ListView list = (ListView) ctd.findViewById(R.id.ctd_phone_listview);
		assertEquals(5, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		assertEquals("孙强家长", text(list.getChildAt(0), R.id.ctdphone_user_linkman_name));
		assertEquals("一年级(1)班", text(list.getChildAt(0), R.id.ctdphone_user_class));
		assertEquals("全校教师", text(list.getChildAt(1), R.id.ctdphone_user_class));
		list.getChildAt(0).findViewById(R.id.ctdphone_list_item_btn_phone).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("呼叫13900000005吗？", shadowOf(ask).getMessage().toString());
		// In this dialog the negative button is the one that places the call; the test waits until
		// the server has recorded the dial request.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitUntil(() -> server.calls.contains("POST /mobile2/pull/combine/ctd/dial"));
	}
}
