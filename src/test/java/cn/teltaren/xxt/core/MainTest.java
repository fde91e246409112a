/*
 * Tests of the main tab screen and its settings entries against the ReplacementServer from
 * Host.setUp. Each test logs a seed user into the server, builds the main screen, and follows
 * whatever it starts by building that activity or service by hand from the recorded intent. The
 * static address-loading flag and the global server version are reset around each test, so a value
 * set in one run cannot leak into the next. count tallies the server's call log to show whether a
 * request went out.
 */
package cn.teltaren.xxt.core;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.address.QTAddressActivity;
import cn.teltaren.xxt.app.homeschoolcircle.QTHomeSchoolCircleActivity;
import cn.teltaren.xxt.app.interactive.QTHomeSchoolInteractive;
import cn.teltaren.xxt.app.main.QTAboutActivity;
import cn.teltaren.xxt.app.main.QTHistoryActivity;
import cn.teltaren.xxt.app.main.QTIntroductionActivity;
import cn.teltaren.xxt.app.main.QTLoginActivity;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.app.navigation.QTNavigationActivity;
import cn.teltaren.xxt.app.popup.QTClearCachePopup;
import cn.teltaren.xxt.app.setting.QTSettingActivity;
import cn.teltaren.xxt.config.FileConfig;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.service.address.QTAddressService;
import cn.teltaren.xxt.system.UpdateService;
import cn.teltaren.xxt.system.XXTApplication;
import cn.teltaren.xxt.utils.FileUtility;
import stubserver.ReplacementServer;

import static cn.teltaren.xxt.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tab screen and what the settings tab opens: about, guide, version check, clear cache, history. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private ReplacementServer server;
	private Application app;

	@Before
	public void setUp() {
		server = Host.setUp();
		app = RuntimeEnvironment.getApplication();
		// The flag is static and outlives a test; clearing it lets the weekly-reload test see
		// whether startMain set it.
		QTAddressService.isLoadingAddress = false;
	}

	@After
	public void tearDown() {
		// Global.serverVersion is static, so it is emptied after each test to keep a version set
		// in one test out of the next.
		XXTApplication.Global.serverVersion = "";
	}

	static QTMainActivity startMain() {
		return Robolectric.buildActivity(QTMainActivity.class).setup().get();
	}

	static QTSettingActivity settingTab(QTMainActivity main) {
		// Tab 4 holds the settings screen, as the tab order checked in the first test shows.
		main.getTabHost().setCurrentTab(4);
		return (QTSettingActivity) main.getCurrentActivity();
	}

	/** Opens the settings tab and taps the menu entry with this position. */
	static void tapSetting(QTMainActivity main, int position) {
		settingTab(main).findViewById(position).performClick();
	}

	static Intent nextStarted() {
		// Reads the application-wide queue, so it catches starts from any activity; each call
		// removes the intent it returns.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void mainOpensOnNavigationSwitchesTabsAndShowsTheUnreadBadge() throws Exception {
		logIn(server, 1001);
		QTMainActivity main = startMain();
		assertSame(QTNavigationActivity.class, main.getCurrentActivity().getClass());
		// The expected class of each tab, in tab order; the screen opens on tab 2.
		Class<?>[] tabs = {QTHomeSchoolInteractive.class, QTHomeSchoolCircleActivity.class, QTNavigationActivity.class,
				QTAddressActivity.class, QTSettingActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			main.getTabHost().setCurrentTab(i);
			Host.waitUntil(() -> true);
			assertSame(tabs[i], main.getCurrentActivity().getClass());
			assertTrue(((ViewGroup) main.getCurrentActivity().findViewById(android.R.id.content)).getChildCount() > 0);
		}
		TextView badge = (TextView) main.getTabHost().getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabspec_count);
		// 25 unread messages are shown as 20+, and a count of 0 hides the badge.
		QTMainActivity.handler.obtainMessage(QTMainActivity.REFRESH_MESSAGE_COUNT, 25).sendToTarget();
		Host.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("20+", badge.getText().toString());
		QTMainActivity.handler.obtainMessage(QTMainActivity.REFRESH_MESSAGE_COUNT, 0).sendToTarget();
		Host.waitUntil(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void firstLoginLoadsTheContactsAndOpensTheGuideWhoseLastPageCloses() throws Exception {
		logIn(server, 2001);
		// Taken before startMain so the wait below sees exactly one new request of this kind.
		int before = count(server, "cmd:30106");
		startMain();
		Host.waitUntil(() -> count(server, "cmd:30106") == before + 1);
		Intent guide = nextStarted();
		assertEquals(QTIntroductionActivity.class.getName(), guide.getComponent().getClassName());
		QTIntroductionActivity intro = Robolectric.buildActivity(QTIntroductionActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.introduction_view_pager);
		// The guide has two pages, and the OK button on the second one closes it.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, intro.findViewById(R.id.introduction_ok).getVisibility());
		intro.findViewById(R.id.introduction_ok).performClick();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() {
		logIn(server, 1001);
		tapSetting(startMain(), 0);
		QTAboutActivity about = Robolectric.buildActivity(QTAboutActivity.class, nextStarted()).setup().get();
		assertEquals("当前版本：v2.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	/** Logs in on the login screen, which hands the reply's version fields to the application. */
	private void logInOnTheLoginScreen() throws Exception {
		QTLoginActivity login = Robolectric.buildActivity(QTLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_editText_personName)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_editText_password)).setText("123456");
		// Empties the application's queue of started intents, so the wait below sees only what
		// this login starts.
		while (nextStarted() != null) {
		}
		login.findViewById(R.id.login_btn).performClick();
		// The login screen starts its next screen once the reply has arrived, and only then is the
		// seed user logged into the server for the main screen.
		Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		logIn(server, 1001);
	}

	@Test
	public void versionCheckSaysLatestOrDownloadsTheNewerApk() throws Exception {
		logInOnTheLoginScreen();
		tapSetting(startMain(), 2);
		// With the seed's version unchanged, the settings check finds nothing newer and only shows
		// a toast.
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		JsonObject version = server.seed.getAsJsonObject("version");
		// The seed's version is raised for one login, whose reply passes it on. finally puts it
		// back even if the login throws, so later steps of this test see the seed unchanged.
		version.addProperty("versionCode", "2.1.0");
		try {
			logInOnTheLoginScreen();
		} finally {
			version.addProperty("versionCode", "2.0.0");
		}
		tapSetting(startMain(), 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到有新版本", shadowOf(dialog).getTitle().toString());
		// Drains services started earlier, so the next one taken is the one the positive button
		// starts.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		while (nextStarted() != null) {
		}
		// Starts the service by hand as the system would, with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		Host.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points to must hold the seed's apk text exactly, read as
		// UTF-8.
		assertEquals(server.seed.getAsJsonObject("main").get("apk").getAsString(),
				new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void clearCacheEmptiesTheImageAndAudioCaches() throws Exception {
		logIn(server, 1001);
		tapSetting(startMain(), 3);
		File audio = new File(FileUtility.getAudioCacheFile(app), "a.amr");
		// The image cache file is looked up by its URL, and the audio file sits in the app's audio
		// cache directory.
		File image = ImageLoader.getInstance().getDiscCache().get("http://203.0.113.10:12121/p.png");
		// Both files are created empty before the popup is built, so clear-all has something to
		// delete.
		new FileOutputStream(audio).close();
		new FileOutputStream(image).close();
		QTClearCachePopup popup = Robolectric.buildActivity(QTClearCachePopup.class, nextStarted()).setup().get();
		popup.findViewById(R.id.alert_dialog_btn_clear_all).performClick();
		assertFalse(audio.exists());
		assertFalse(image.exists());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void historyLoadsTheServersVersionPage() throws Exception {
		QTHistoryActivity history = Robolectric.buildActivity(QTHistoryActivity.class).setup().get();
		String url = shadowOf((WebView) history.findViewById(R.id.history_web)).getLastLoadedUrl();
		assertEquals("http://203.0.113.43:12121/mobile2/pull/f/version/2_0_0", url);
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("v2.0.0"));
	}

	@Test
	public void contactsReloadWhenTheLastLoadIsOverAWeekOld() throws Exception {
		UserInfo user = logIn(server, 1002);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("2_0_0" + user.getUserId() + user.getAccountType(), false).commit();
		app.getSharedPreferences(FileConfig.SHAREDPREFERENCES_FILE_NAME, 0).edit()
				.putLong(QTMainActivity.LOGIN_TIME, System.currentTimeMillis() - 6L * 24 * 3600 * 1000).commit();
		startMain();
		assertFalse(QTAddressService.isLoadingAddress);
		app.getSharedPreferences(FileConfig.SHAREDPREFERENCES_FILE_NAME, 0).edit()
				.putLong(QTMainActivity.LOGIN_TIME, System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		int before = count(server, "cmd:30106");
		startMain();
		assertTrue(QTAddressService.isLoadingAddress);
		Host.waitUntil(() -> count(server, "cmd:30106") > before);
	}

	@Test
	public void checkVersionOffersAnUpdateOnlyForAnotherServerVersion() {
		XXTApplication application = (XXTApplication) app;
		// An empty server version and one equal to the app's 2.0.0 both offer no update. 1.9.0
		// differs, so it is offered even though it is older, and the last argument of 1 makes it
		// forced.
		application.initGlobal("", "", "", 0);
		assertFalse(application.checkVersion(app));
		application.initGlobal("2.0.0", "", "", 0);
		assertFalse(application.checkVersion(app));
		application.initGlobal("1.9.0", "", "", 1);
		assertTrue(application.checkVersion(app));
		// a forced update offers no way to put it off
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	static int count(ReplacementServer server, String call) {
		int n = 0;
		// Counts exact matches only; a call that merely contains the text is not counted.
		for (String c : server.calls) {
			n += c.equals(call) ? 1 : 0;
		}
		return n;
	}
}
