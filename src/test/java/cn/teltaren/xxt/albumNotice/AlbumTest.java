/*
 * Robolectric tests drive the class album screens against the replacement server the host sets up,
 * with teacher 1001 logged in before each test. Screens are chained as the app chains them: the
 * intent one screen starts is taken off its shadow and used to build the next activity. That
 * intent is later handed back with receiveResult and result code 3. Helpers open a screen from the
 * navigation grid, replay the album page's list request, pick from a picker dialog that fills in
 * the background, and send the create-album form.
 */
package cn.teltaren.xxt.albumNotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.navigation.QTNavigationActivity;
import cn.teltaren.xxt.app.navigation.classalbum.QTAlbumListActivity;
import cn.teltaren.xxt.app.navigation.classalbum.QTCreateAlbumActivity;
import cn.teltaren.xxt.app.navigation.classalbum.QTUploadPhotosActivity;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.Form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	@Before
	public void setUp() {
		Host.setUp();
		// Must come after Host.setUp, which clears the cached login user; a test may log in
		// someone else later, as the parent test does.
		Host.logIn(1001, 1, "张老师");
	}

	/** Opens a screen from its tile on the teacher's navigation grid, as the user does after log-in. */
	static <T extends Activity> T fromTile(Class<T> screen, int position) {
		// The navigation activity is fully set up so its tiles exist; Host.start asserts the
		// started intent names the expected class before building it. Position 3 gives the album
		// list, 1 the class notice list.
		QTNavigationActivity navigation = Robolectric.buildActivity(QTNavigationActivity.class).setup().get();
		navigation.gotoTheAcitvity(position);
		return Host.start(screen, navigation);
	}

	/** The request the album page sends, built from the parameters the bridge gives it. */
	static String pageList(QTAlbumListActivity screen, String path) throws Exception {
		// Each query value is read from getParma, so a wrong bridge value shows up as a wrong
		// list; only the first page of at most 50 is asked for, with an empty body.
		return Form.doPost(screen.getParma("ctx") + path + "?schoolId=" + screen.getParma("schoolId") + "&userId="
				+ screen.getParma("userId") + "&accountType=" + screen.getParma("accountType") + "&areaAbb="
				+ screen.getParma("areaAbb") + "&page=1&pageSize=50", "", true);
	}

	/** Clicks a picker button until its list holds the item (it loads in the background), then picks it. */
	static void pick(Activity screen, int button, String item) throws Exception {
		// Clicks again on each poll, because a click made before the list has loaded shows no
		// dialog or one without the item; it stops once the newest showing dialog holds the item,
		// or fails after 30 s.
		Host.waitUntil(() -> {
			screen.findViewById(button).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && Arrays.asList(shadowOf(dialog).getItems()).contains(item);
		});
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
	}

	/** Fills in the create-album screen and sends it. */
	static void createAlbum(QTCreateAlbumActivity screen, String name, String className) throws Exception {
		((EditText) screen.findViewById(R.id.photo_album_new_name_edit)).setText(name);
		pick(screen, R.id.photo_album_new_range_btn, className);
		screen.findViewById(R.id.photo_album_new_album_btn).performClick();
		// Creation reaches the server in the background, so the check waits for the screen to
		// close itself; the result code 3 it leaves is what the calling screens are later fed.
		Host.waitUntil(screen::isFinishing);
		assertEquals(3, shadowOf(screen).getResultCode());
		assertEquals("相册创建成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumPageGetsItsParametersAndListsTheClassAlbums() throws Exception {
		QTAlbumListActivity screen = fromTile(QTAlbumListActivity.class, 3);
		assertEquals("file:///android_asset/photoAlbum/albumList.html", Host.lastUrl(screen, R.id.photo_album_webview));
		Host.outsideLinkOpensInTheBrowser(screen, R.id.photo_album_webview);
		assertEquals("1001", screen.getParma("userId"));
		// Reads the page source from the project to prove it really requests this path, so the
		// replayed request below stands for the page's own.
		assertTrue(new String(Files.readAllBytes(Paths.get("src/main/assets/photoAlbum/albumList.html")), "UTF-8").contains("pull/webapp/photoAlbum/list"));
		assertTrue(pageList(screen, "pull/webapp/photoAlbum/list").contains("\"albumName\":\"春游\""));

		// The tag is a bridge path and an argument joined by "|"; opening the album renames the
		// title bar and turns the top button into the upload button.
		screen.invokeNativeMethodByTag("/photoAlbum/gotoSecondView|春游");
		Host.waitUntil(() -> "春游".equals(((TextView) screen.findViewById(R.id.photo_album_title_text)).getText().toString()));
		assertEquals("传照片", ((TextView) screen.findViewById(R.id.photo_album_new_album)).getText().toString());
	}

	@Test
	public void createAnAlbumWithAPhotoThenItIsListed() throws Exception {
		QTAlbumListActivity list = Robolectric.buildActivity(QTAlbumListActivity.class).setup().get();
		list.findViewById(R.id.photo_album_new_album).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		QTCreateAlbumActivity screen = Robolectric.buildActivity(QTCreateAlbumActivity.class, intent).setup().get();
		screen.findViewById(R.id.photo_album_new_add_picture_btn).performClick();
		Host.takePhoto(screen);
		createAlbum(screen, "运动会", "一年级(2)班");
		shadowOf(list).receiveResult(intent, 3, null);

		String albums = pageList(list, "pull/webapp/photoAlbum/list");
		assertTrue(albums.contains("\"albumName\":\"运动会\"") && albums.contains("\"belongs\":\"一年级(2)班\""));
		assertTrue(albums.contains("\"photosNum\":1"));
	}

	@Test
	public void uploadPhotosToAnAlbumMadeOnTheWayThenTheyAreServed() throws Exception {
		QTUploadPhotosActivity screen = Robolectric.buildActivity(QTUploadPhotosActivity.class).setup().get();
		screen.findViewById(R.id.photo_album_send_new_album).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// An album created from inside the upload screen, before any photo is added, must then be
		// offered by that screen's album picker.
		createAlbum(Robolectric.buildActivity(QTCreateAlbumActivity.class, intent).setup().get(), "毕业照", "一年级(1)班");
		shadowOf(screen).receiveResult(intent, 3, null);
		screen.findViewById(R.id.photo_album_send_add_picture_btn).performClick();
		Host.takePhoto(screen);
		pick(screen, R.id.photo_album_send_check_btn, "毕业照");
		screen.findViewById(R.id.photo_album_send_photos_btn).performClick();
		Host.waitUntil(screen::isFinishing);
		assertEquals(3, shadowOf(screen).getResultCode());
		assertEquals("照片上传成功", ShadowToast.getTextOfLatestToast());

		QTAlbumListActivity list = Robolectric.buildActivity(QTAlbumListActivity.class).setup().get();
		JsonObject photo = JsonParser.parseString(pageList(list, "pull/webapp/photoAlbum/recentPhotos")).getAsJsonObject()
				.getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals("毕业照", photo.get("albumName").getAsString());
		// Fetches the served original and checks for the JPEG start-of-image marker FF D8, the
		// format takePhoto wrote.
		byte[] served = new URL(photo.get("original").getAsString()).openStream().readAllBytes();
		assertEquals((byte) 0xFF, served[0]);
		assertEquals((byte) 0xD8, served[1]);
	}

	@Test
	public void anAlbumMadeOnTheWayAsksForThePickAgain() throws Exception {
		QTUploadPhotosActivity screen = Robolectric.buildActivity(QTUploadPhotosActivity.class).setup().get();
		screen.findViewById(R.id.photo_album_send_add_picture_btn).performClick();
		Host.takePhoto(screen);
		// An album is picked first; creating another afterwards must drop that pick, so sending is
		// refused with the pick prompt and the chosen-name text is empty.
		pick(screen, R.id.photo_album_send_check_btn, "春游");
		screen.findViewById(R.id.photo_album_send_new_album).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		createAlbum(Robolectric.buildActivity(QTCreateAlbumActivity.class, intent).setup().get(), "毕业照", "一年级(1)班");
		shadowOf(screen).receiveResult(intent, 3, null);
		screen.findViewById(R.id.photo_album_send_photos_btn).performClick();
		assertEquals("请选择相册", ShadowToast.getTextOfLatestToast());
		assertEquals("", Host.text(screen, R.id.photo_album_send_name_text));
	}

	@Test
	public void albumChecksBeforeAnythingIsSent() throws Exception {
		QTCreateAlbumActivity create = Robolectric.buildActivity(QTCreateAlbumActivity.class).setup().get();
		EditText name = (EditText) create.findViewById(R.id.photo_album_new_name_edit);
		// Each row holds name, description and expected toast, set so that one rule fails per row:
		// empty name, an 11-character name against the 10 limit, a 31-character description
		// against the 30 limit, then no range chosen.
		String[][] cases = {{"", "", "请输入相册名"}, {"一二三四五六七八九十一", "", "相册名不能超过10个字"},
				{"秋游", "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一", "相册描述不能超过30个字"}, {"秋游", "", "请选择公开范围"}};
		for (String[] c : cases) {
			name.setText(c[0]);
			((EditText) create.findViewById(R.id.photo_album_new_describe_edit)).setText(c[1]);
			create.findViewById(R.id.photo_album_new_album_btn).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		QTUploadPhotosActivity upload = Robolectric.buildActivity(QTUploadPhotosActivity.class).setup().get();
		upload.findViewById(R.id.photo_album_send_photos_btn).performClick();
		assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parentsSeeTheAlbumsButCannotCreate() throws Exception {
		// Replaces the teacher logged in by setUp with a parent of account type 2: the create
		// button is hidden, yet the same list request still returns the seeded album.
		Host.logIn(2001, 2, "李明家长");
		QTAlbumListActivity screen = Robolectric.buildActivity(QTAlbumListActivity.class).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.photo_album_new_album).getVisibility());
		assertTrue(pageList(screen, "pull/webapp/photoAlbum/list").contains("\"albumName\":\"春游\""));
	}
}
