/*
 * Robolectric tests cover the class and school notice screens, with teacher 1001 logged in before
 * each test. For each screen they check the page it loads, that outside links go to the browser,
 * and which bridge tags start or close screens. The pageList helper replays the list request a
 * page makes and returns its items array, so a notice sent through the form can be found as the
 * server now lists it.
 */
package cn.teltaren.xxt.albumNotice;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.navigation.classnotice.QTClassNoticeListActivity;
import cn.teltaren.xxt.app.navigation.classnotice.QTSendNoticeActivity;
import cn.teltaren.xxt.app.navigation.schoolnotice.QTSchoolNoticeListActivity;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.Form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Before
	public void setUp() {
		Host.setUp();
		Host.logIn(1001, 1, "张老师");
	}

	/** The list request a notice page sends: a path under the ctx the bridge gives it. */
	static JsonArray pageList(String asset, String ctx, String path) throws Exception {
		// Fails unless the page's own source mentions the path, so the replayed request below is
		// one the page really sends.
		assertTrue(new String(Files.readAllBytes(Paths.get("src/main/assets/" + asset)), "UTF-8").contains(path));
		// The query values are fixed to those of the user setUp logs in (school 1, user 1001,
		// account type 1, area fj) rather than read from the bridge.
		return JsonParser.parseString(Form.doPost(ctx + path + "?schoolId=1&userId=1001&accountType=1&areaAbb=fj", "", true))
				.getAsJsonObject().getAsJsonArray("items");
	}

	@Test
	public void classNoticePageListsTheNoticesAndCallsTheScreen() throws Exception {
		QTClassNoticeListActivity screen = AlbumTest.fromTile(QTClassNoticeListActivity.class, 1);
		assertEquals("file:///android_asset/notice/index.html", Host.lastUrl(screen, R.id.notice_webview));
		Host.outsideLinkOpensInTheBrowser(screen, R.id.notice_webview);
		JsonArray notices = pageList("notice/index.html", screen.getParma("ctx"), "pull/webapp/notice/list");
		assertTrue(notices.toString().contains("\"title\":\"家长会通知\""));

		// /notice/add must start the send screen; after /common/gotoSecondView the back button
		// returns the web view to its first view through a javascript call instead of closing.
		screen.invokeNativeMethodByTag("/notice/add");
		assertEquals(QTSendNoticeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.invokeNativeMethodByTag("/common/gotoSecondView");
		screen.findViewById(R.id.notice_btn_back).performClick();
		assertEquals("javascript:goBackToFirstView()", Host.lastUrl(screen, R.id.notice_webview));
	}

	@Test
	public void sendANoticeToAClassThenItIsListed() throws Exception {
		QTSendNoticeActivity screen = Robolectric.buildActivity(QTSendNoticeActivity.class).setup().get();
		// The class range is filled in the background, so release is only tried once it shows the
		// default class.
		Host.waitUntil(() -> "一年级(1)班".equals(((TextView) screen.findViewById(R.id.notice_send_range_text)).getText().toString()));
		((EditText) screen.findViewById(R.id.notice_send_title)).setText("运动会 通知");
		((EditText) screen.findViewById(R.id.notice_send_edit_content)).setText("带好水&午饭+帽子，100%到场");
		screen.findViewById(R.id.notice_send_release_btn).performClick();
		Host.waitUntil(screen::isFinishing);
		// Sending runs in the background and ends with the screen finishing itself, leaving result
		// code 3 and a success toast.
		assertEquals(3, shadowOf(screen).getResultCode());
		assertEquals("通知公告发送成功", ShadowToast.getTextOfLatestToast());

		// the page's list holds the notice as typed: the server undid both URL encodings
		JsonArray notices = pageList("notice/index.html", "http://203.0.113.43:12121/mobile2/", "pull/webapp/notice/list");
		assertEquals("运动会 通知", notices.get(0).getAsJsonObject().get("title").getAsString());
		assertEquals("带好水&午饭+帽子，100%到场", notices.get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void noticeNeedsTitleAndContent() {
		// Only a title is filled in; the empty content alone is enough for the refusal toast.
		QTSendNoticeActivity screen = Robolectric.buildActivity(QTSendNoticeActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.notice_send_title)).setText("只有标题");
		screen.findViewById(R.id.notice_send_release_btn).performClick();
		assertEquals("标题或者内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void schoolNoticePageListsTheSchoolsNotices() throws Exception {
		QTSchoolNoticeListActivity screen = Robolectric.buildActivity(QTSchoolNoticeListActivity.class).setup().get();
		assertEquals("file:///android_asset/notice_school/index.html", Host.lastUrl(screen, R.id.notice_school_webview));
		Host.outsideLinkOpensInTheBrowser(screen, R.id.notice_school_webview);
		// The school id comes from the user that setUp logged in.
		assertEquals("1", screen.getParma("schoolId"));
		JsonArray notices = pageList("notice_school/index.html", screen.getParma("ctx"), "pull/webapp/schoolNotice/list");
		assertEquals("元旦放假通知", notices.get(0).getAsJsonObject().get("title").getAsString());

		screen.invokeNativeMethodByTag("/common/gotoSecondView");
		screen.findViewById(R.id.notice_school_btn_back).performClick();
		assertEquals("javascript:goBackToFirstView()", Host.lastUrl(screen, R.id.notice_school_webview));
		// /Main/return closes the screen from the page.
		screen.invokeNativeMethodByTag("/Main/return");
		assertTrue(screen.isFinishing());
	}
}
