/*
 * Drives the settings tab end to end under Robolectric against the replacement server. Each test
 * logs a seed user in through Host, starts the main screen and taps a settings row by its
 * position. It then builds whichever screen that row started and checks toasts, the cached login
 * user and the calls the server recorded. Host.setUp runs before every test, so each test begins
 * with no cached user and an empty call list. The account test edits the server's seed user in
 * place and writes its fields back in a finally block, so any later reader of the seed sees it as
 * before.
 */
package cn.teltaren.xxt.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.feedback.QTFeedBackActivity;
import cn.teltaren.xxt.app.main.QTChooseAccountActivity;
import cn.teltaren.xxt.app.main.QTLoginActivity;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.app.setting.QTSettingAccountActivity;
import cn.teltaren.xxt.app.setting.QTSettingAccountChangePasswordActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.service.address.QTAddressService;
import stubserver.ReplacementServer;

import static cn.teltaren.xxt.core.MainTest.count;
import static cn.teltaren.xxt.core.MainTest.nextStarted;
import static cn.teltaren.xxt.core.MainTest.settingTab;
import static cn.teltaren.xxt.core.MainTest.startMain;
import static cn.teltaren.xxt.core.MainTest.tapSetting;
import static cn.teltaren.xxt.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab's own screens: feedback, account, password, switching account and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Set afresh by Host.setUp before each test; logIn, seedUser and count read its seed and its
	 * recorded calls.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = Host.setUp();
		// The flag is static, so a value left by an earlier test would carry over. It is reset
		// only after Host.setUp has drained the address pool, because a late task from that pool
		// could set it again.
		QTAddressService.isLoadingAddress = false;
	}

	/**
	 * Taps row position on a freshly started main screen and takes the intent that tap started. It
	 * checks that the intent targets screen, then builds that screen through its full lifecycle
	 * with the same intent, so the row's extras reach it. Positions used below: 4 feedback, 5
	 * account, 6 switch account.
	 */
	private <T extends Activity> T open(int position, Class<T> screen) {
		tapSetting(startMain(), position);
		Intent next = nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void feedbackReachesTheServerAndEmptyTextIsRefused() throws Exception {
		logIn(server, 1001);
		QTFeedBackActivity feedback = open(4, QTFeedBackActivity.class);
		// The first submit runs with the content box still empty and must be refused with a toast.
		feedback.findViewById(R.id.submit_btn).performClick();
		assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加作业提醒");
		feedback.findViewById(R.id.submit_btn).performClick();
		// waitUntil keeps idling the main looper, so the background submit and its reply get the
		// chance to finish the screen. Only then are the success toast and the recorded cmd:10022
		// call checked.
		Host.waitUntil(feedback::isFinishing);
		assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		assertTrue(server.calls.contains("cmd:10022"));
	}

	@Test
	public void accountShowsTheUserAndSavesANewNameAndAvatar() throws Exception {
		// seedUser returns the live seed entry, not a copy, so the server-side edit is visible on
		// it; saved is a deep copy kept to undo the edit.
		JsonObject seedUser = seedUser(2001);
		JsonObject saved = seedUser.deepCopy();
		try {
			logIn(server, 2001);
			QTSettingAccountActivity account = open(5, QTSettingAccountActivity.class);
			EditText name = (EditText) account.findViewById(R.id.setting_account_nick_name);
			assertEquals("李明家长", name.getText().toString());
			name.setText("李明爸爸");

			// The first item opens the picture popup, and choosing capture starts the camera for a
			// result. Delivering the camera's bitmap then starts a crop, whose reply carries the
			// same 40x40 bitmap in its data extra.
			account.findViewById(R.id.setting_item_layout_01).performClick();
			QTSelectPicPopup popup = Robolectric.buildActivity(QTSelectPicPopup.class, shadowOf(account).getNextStartedActivity()).setup().get();
			popup.findViewById(R.id.alert_dialog_btn_capture).performClick();
			Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			Intent capture = shadowOf(account).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			shadowOf(account).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
			// The crop request is taken only after the capture result has been delivered, since
			// delivering it is what starts the crop.
			Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
			shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

			// After the screen finishes, both the cached login user and the seed entry must hold
			// the new name and a picture path under /files/userpic/.
			account.findViewById(R.id.setting_account_btn_submit).performClick();
			Host.waitUntil(account::isFinishing);
			assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
			String avatar = ApplicationCache.getLoginUser(account).getOrgUserPic();
			assertTrue(avatar.contains("/files/userpic/"));
			assertEquals("李明爸爸", ApplicationCache.getLoginUser(account).getUserName());
			// The cache and the seed holding the same picture address shows the value the app
			// cached is the one the server stored.
			assertEquals(avatar, seedUser.get("orgUserPic").getAsString());
			assertEquals("李明爸爸", seedUser.get("userName").getAsString());
		} finally {
			// Writes every original field back onto the same seed object; keys the test did not
			// change are simply written again.
			for (String k : saved.keySet()) {
				seedUser.add(k, saved.get(k));
			}
		}
	}

	@Test
	public void changePasswordIsCheckedByTheServer() throws Exception {
		// The first old password typed does not match, so the server refuses it and the screen
		// stays open. The second attempt puts 654321 in the old field, the server accepts it, and
		// the screen finishes.
		logIn(server, 2001);
		QTSettingAccountActivity account = open(5, QTSettingAccountActivity.class);
		account.findViewById(R.id.setting_account_change_password).performClick();
		QTSettingAccountChangePasswordActivity change = Robolectric.buildActivity(QTSettingAccountChangePasswordActivity.class,
				shadowOf(account).getNextStartedActivity()).setup().get();
		((EditText) change.findViewById(R.id.setting_account_change_password_old)).setText("111111");
		((EditText) change.findViewById(R.id.setting_account_change_password_new)).setText("654321");
		((EditText) change.findViewById(R.id.setting_account_change_password_new_re)).setText("654321");
		change.findViewById(R.id.setting_account_btn_submit).performClick();
		// Waits on the toast text itself, because a refusal does not finish the screen and gives
		// nothing else to wait for.
		Host.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());

		((EditText) change.findViewById(R.id.setting_account_change_password_old)).setText("654321");
		change.findViewById(R.id.setting_account_btn_submit).performClick();
		Host.waitUntil(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchAccountListsTheIdentitiesWithoutLoggingInAgain() {
		logIn(server, 1002);
		QTChooseAccountActivity choose = open(6, QTChooseAccountActivity.class);
		// Reading with a default of true means a missing extra fails the check; the switch screen
		// must be told not to log in automatically.
		assertFalse(choose.getIntent().getBooleanExtra("NeedAutomaticLogin", true));
		ListView list = (ListView) choose.findViewById(R.id.identity_list);
		// populateItems lays the adapter's rows out as child views so child 1 can be inspected;
		// the cached login user must still be 1002 afterwards.
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.identity_index).getVisibility());
		assertEquals(1002, ApplicationCache.getLoginUser(choose).getUserId());
	}

	@Test
	public void logoutTellsTheServerAndReturnsToLoginWithoutAutoLogin() throws Exception {
		logIn(server, 1001);
		// Counted after logIn, so only calls made by the tap on row 7 raise the count, and the
		// wait needs exactly one more.
		int before = count(server, "cmd:10002");
		tapSetting(startMain(), 7);
		Host.waitUntil(() -> count(server, "cmd:10002") == before + 1);
		// After the logout the cached login user is null, and the next started intent is the login
		// screen with NeedAutomaticLogin false.
		assertNull(ApplicationCache.getLoginUser(RuntimeEnvironment.getApplication()));
		Intent login = nextStarted();
		assertEquals(QTLoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra("NeedAutomaticLogin", true));
	}

	@Test
	public void exitDialogLogsOutUnlessMessagesAreKept() throws Exception {
		// Part one ticks item 0 in the exit dialog and confirms: the main screen finishes but user
		// 1001 stays logged in. Part two ticks and cancels, then reopens and confirms without
		// ticking: a logout call is sent and the cached user is cleared.
		logIn(server, 1001);
		int before = count(server, "cmd:10002");
		QTMainActivity main = startMain();
		settingTab(main).findViewById(R.id.setting_item_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(main::isFinishing);
		assertEquals(1001, ApplicationCache.getLoginUser(main).getUserId());

		// A new main screen is started for the second part because the first one has finished.
		View exit = settingTab(startMain()).findViewById(R.id.setting_item_exit);
		exit.performClick();
		// a box checked in a dialog that was then cancelled counts no more
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		exit.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// before was taken at the very start, so a rise of exactly one also shows that the first
		// exit sent no logout call.
		Host.waitUntil(() -> count(server, "cmd:10002") == before + 1);
		assertNull(ApplicationCache.getLoginUser(main));
	}

	/**
	 * Walks every account's users in the server seed and returns the live JsonObject whose userId
	 * matches, so changes made to it change the seed. Returns null when no user has that id.
	 */
	private JsonObject seedUser(int userId) {
		for (JsonElement a : server.seed.getAsJsonArray("accounts")) {
			for (JsonElement u : a.getAsJsonObject().getAsJsonArray("users")) {
				if (u.getAsJsonObject().get("userId").getAsInt() == userId) {
					return u.getAsJsonObject();
				}
			}
		}
		return null;
	}
}
