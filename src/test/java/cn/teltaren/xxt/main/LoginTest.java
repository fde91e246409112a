/*
 * Drives the login flow end to end under Robolectric against the stub server that Host.setUp
 * returns before every test. It covers the splash screen, the login form, account choice, saved
 * credentials, the dynamic password and password reset. Each test builds real activities, fills in
 * their views and clicks, then reads the next started Intent, toasts, shared preferences or the
 * server's recorded calls to see what the app did. Replies from the network arrive asynchronously,
 * so any check that depends on one goes through Host.waitUntil or Host.nextStarted instead of
 * asserting at once.
 */
package cn.teltaren.xxt.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.main.QTChooseAccountActivity;
import cn.teltaren.xxt.app.main.QTLoginActivity;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.app.main.QTResetPasswordActivity;
import cn.teltaren.xxt.app.main.QTWelcomeActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.config.FileConfig;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.Form;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Replaced in setUp before each test; its calls list records requests such as "cmd:10001", so
	 * tests can assert whether a command was sent.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = Host.setUp();
	}

	/**
	 * Builds and fully starts a login screen, then types the account and password into it; nothing
	 * is submitted until the caller clicks the login button. An empty string leaves a field blank,
	 * and the empty-account test relies on that.
	 */
	private QTLoginActivity loginScreen(String account, String psw) {
		QTLoginActivity login = Robolectric.buildActivity(QTLoginActivity.class).setup().get();
		((AutoCompleteTextView) login.findViewById(R.id.login_editText_personName)).setText(account);
		((EditText) login.findViewById(R.id.login_editText_password)).setText(psw);
		return login;
	}

	@Test
	public void welcomeOpensLoginAfterTheSplash() {
		QTWelcomeActivity welcome = Robolectric.buildActivity(QTWelcomeActivity.class).setup().get();
		// Straight after setup nothing has been started yet, because the move to the login screen
		// is posted with a delay on the main looper.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// Advancing the paused main looper by 1000 ms runs the delayed step; the test only pins
		// the delay as no longer than one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(QTLoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// Starting the login screen is not enough: the splash must also be finishing itself.
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeWithAStoredUserGoesToMainAndLogsIntoThePortal() throws Exception {
		UserInfo user = new UserInfo();
		user.setUserId(1001);
		user.setSchoolId(1);
		user.setAccountType(1);
		// A cached login user makes the splash skip the login form; 1001 is the seed teacher id
		// that NavBase also uses.
		ApplicationCache.setLoginUser(RuntimeEnvironment.getApplication(), user);
		QTWelcomeActivity welcome = Robolectric.buildActivity(QTWelcomeActivity.class).setup().get();
		// No looper idling is needed here: with a stored user, the main screen is started during
		// setup itself.
		assertEquals(QTMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(welcome);
		// The portal login runs in the background, so the test waits for a non-empty access_token
		// in the default preferences instead of asserting at once.
		Host.waitUntil(() -> !prefs.getString("access_token", "").isEmpty());
	}

	@Test
	public void loginListsTheAccountsAndPickingOneStoresIt() throws Exception {
		final QTLoginActivity login = loginScreen("13800000001", "123456");
		login.findViewById(R.id.login_btn).performClick();
		// Host.nextStarted waits out the asynchronous login reply; its intent is reused to build
		// the chooser, so the chooser gets the same extras.
		Intent next = Host.nextStarted(login);
		assertEquals(QTChooseAccountActivity.class.getName(), next.getComponent().getClassName());
		// This account holds two identities on the stub server, so the chooser opens instead of
		// the main screen.
		assertEquals(2, ApplicationCache.getUserListCache().size());

		QTChooseAccountActivity choose = Robolectric.buildActivity(QTChooseAccountActivity.class, next).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.identity_list);
		// Robolectric does not lay out list children by itself; populateItems creates them, so
		// getChildAt(1) returns the second row.
		shadowOf(list).populateItems();
		assertEquals("张老师", ((TextView) list.getChildAt(1).findViewById(R.id.identity_name)).getText().toString());
		assertEquals("家长", ((TextView) list.getChildAt(1).findViewById(R.id.identity_type)).getText().toString());
		shadowOf(list).performItemClick(1);
		// The stored user is 1002 and not the teacher's 1001, which shows that the clicked row,
		// not the first entry, became the login user.
		assertEquals(1002, ApplicationCache.getLoginUser(choose).getUserId());
		assertEquals(QTMainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyAccountIsRefusedAndAWrongPasswordShowsTheServersMessage() throws Exception {
		QTLoginActivity login = loginScreen("", "123456");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("账号不能为空", ((EditText) login.findViewById(R.id.login_editText_personName)).getError().toString());
		// With an empty account the form only sets an error on the field, and the login command
		// never appears in the server's calls.
		assertFalse(server.calls.contains("cmd:10001"));

		login = loginScreen("13800000001", "000000");
		login.findViewById(R.id.login_btn).performClick();
		// The server rejects the wrong password and its message comes back as a toast; no screen
		// is started.
		Host.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedPasswordAndAutoLoginComeBackOnTheNextStart() throws Exception {
		final QTLoginActivity login = loginScreen("13900000002", "654321");
		((CheckBox) login.findViewById(R.id.login_checkBox_automatic_login)).setChecked(true);
		// Remember-password is expected to be checked by default, so only the auto-login box needs
		// ticking.
		assertTrue(((CheckBox) login.findViewById(R.id.login_checkBox_remember_password)).isChecked());
		login.findViewById(R.id.login_btn).performClick();
		// Waiting for the next screen makes sure the successful login, and with it the saving of
		// the credentials, has finished before the form is rebuilt.
		Host.nextStarted(login);

		// A second login screen restores the account, the password and the auto-login box from
		// what the first one saved.
		ActivityController<QTLoginActivity> again = Robolectric.buildActivity(QTLoginActivity.class).setup();
		assertEquals("13900000002", ((EditText) again.get().findViewById(R.id.login_editText_personName)).getText().toString());
		assertEquals("654321", ((EditText) again.get().findViewById(R.id.login_editText_password)).getText().toString());
		assertTrue(((CheckBox) again.get().findViewById(R.id.login_checkBox_automatic_login)).isChecked());
		// auto-login: half a second after resuming the screen logs in by itself
		assertEquals(QTChooseAccountActivity.class.getName(), Host.nextStarted(again.get()).getComponent().getClassName());
	}

	@Test
	public void savedAccountsKeepTheLastUsedFirst() throws Exception {
		for (String account : new String[] {"13800000001", "13900000002", "13800000001"}) {
			final QTLoginActivity login = loginScreen(account, "x");
			login.findViewById(R.id.login_btn).performClick();
			// First pass: the password x is wrong for both accounts, so each login ends in an
			// error toast; resetting the toast lets the next round wait for its own.
			Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			ShadowToast.reset();
		}
		// a wrong password saves nothing
		final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(FileConfig.SHAREDPREFERENCES_FILE_NAME, 0);
		assertNull(settings.getString("personName", null));
		// Second pass: each account gets its correct password, chosen by its prefix, and the
		// accounts log in in the order 1, 2, 1.
		for (String account : new String[] {"13800000001", "13900000002", "13800000001"}) {
			final QTLoginActivity login = loginScreen(account, account.startsWith("138") ? "123456" : "654321");
			login.findViewById(R.id.login_btn).performClick();
			Host.nextStarted(login);
		}
		// The repeated account is moved to the front, not added a second time: logging in as
		// 13800000001, 13900000002, 13800000001 leaves "13800000001#;13900000002#".
		assertEquals("13800000001#;13900000002#", settings.getString("personName", null));
		AutoCompleteTextView name = (AutoCompleteTextView) Robolectric.buildActivity(QTLoginActivity.class).setup().get().findViewById(R.id.login_editText_personName);
		// A fresh login screen pre-fills the first saved account.
		assertEquals("13800000001", name.getText().toString());
	}

	@Test
	public void dynamicPasswordReachesTheServer() throws Exception {
		QTLoginActivity login = loginScreen("13800000001", "");
		login.findViewById(R.id.login_random_password).performClick();
		Host.waitUntil(() -> "动态密码已发送到您的手机，请查收".equals(ShadowToast.getTextOfLatestToast()));
		// The dynamic-password button needs only the account, with the password field left empty;
		// the test checks the confirmation toast and that cmd:10005 was sent.
		assertTrue(server.calls.contains("cmd:10005"));
	}

	@Test
	public void resetPasswordGetsACodeAndSubmitsIt() throws Exception {
		QTLoginActivity login = loginScreen("", "");
		login.findViewById(R.id.login_forget_password).performClick();
		// Forget-password works with both fields empty, and the reset screen is built from the
		// intent the login screen started.
		Intent next = shadowOf(login).getNextStartedActivity();
		final QTResetPasswordActivity reset = Robolectric.buildActivity(QTResetPasswordActivity.class, next).setup().get();
		((EditText) reset.findViewById(R.id.phone_number)).setText("13900000002");
		reset.findViewById(R.id.get_code).performClick();
		// Asking for a code before a role is picked is refused at once with a toast, with no
		// network wait.
		assertEquals("请先选择账号角色!", ShadowToast.getTextOfLatestToast());
		reset.findViewById(R.id.role_parent).performClick();
		reset.findViewById(R.id.get_code).performClick();
		Host.waitUntil(() -> "验证码已发送到您的手机".equals(ShadowToast.getTextOfLatestToast()));
		// After the code is sent, the button shows a 60-second countdown.
		assertEquals("60s", ((TextView) reset.findViewById(R.id.get_code)).getText().toString());

		((EditText) reset.findViewById(R.id.verify_code)).setText(server.smsCode("13900000002"));
		reset.findViewById(R.id.submit).performClick();
		Host.waitUntil(reset::isFinishing);
		assertEquals("密码已重置，新密码已通过短信发送", ShadowToast.getTextOfLatestToast());
		// Puts back 654321 as the password for this account on the stub server; the other tests
		// log in with that value.
		server.setPassword("13900000002", "654321");
	}

	@Test
	public void formTurnsAnHttpErrorIntoItsStatusText() throws Exception {
		// A path the stub server does not serve gives no body: doPost returns the status code, a
		// colon, then the status text, so a 404 becomes "404:status code: 404, reason phrase: Not
		// Found".
		assertEquals("404:status code: 404, reason phrase: Not Found", Form.doPost("http://203.0.113.10:12121/mobile2/pull/no/such/path", "{}", true));
	}
}
