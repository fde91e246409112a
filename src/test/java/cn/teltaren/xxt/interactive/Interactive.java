package cn.teltaren.xxt.interactive;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.ContactDao;
import cn.teltaren.xxt.db.dao.ContactGroupDao;
import cn.teltaren.xxt.net.Form;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the interactive tests share: logging a seed user in, the other account's sending, pulls and rows. */
class Interactive {

	/** Logs a seed user in as the identity screen does. */
	static UserInfo logIn(ReplacementServer server, int userId) {
		for (JsonElement a : server.seed.getAsJsonArray("accounts")) {
			for (JsonElement u : a.getAsJsonObject().getAsJsonArray("users")) {
				JsonObject item = u.getAsJsonObject().deepCopy();
				if (item.get("userId").getAsInt() == userId) {
					for (String k : server.seed.getAsJsonObject("school").keySet()) {
						item.add(k, server.seed.getAsJsonObject("school").get(k));
					}
					item.add("account", a.getAsJsonObject().get("account"));
					UserInfo user = new Gson().fromJson(item, UserInfo.class);
					ApplicationCache.setLoginUser(RuntimeEnvironment.getApplication(), user);
					return user;
				}
			}
		}
		return null;
	}

	/** The main screen after log-in, on tab 0 (家校互动). */
	static ActivityController<QTMainActivity> main() {
		ActivityController<QTMainActivity> main = Robolectric.buildActivity(QTMainActivity.class).setup();
		main.get().getTabHost().setCurrentTab(0);
		return main;
	}

	/** The conversation list of tab 0. */
	static ListView conversations(ActivityController<QTMainActivity> main) {
		return ((PullToRefreshListView) main.get().getCurrentActivity().findViewById(R.id.message_list)).getRefreshableView();
	}

	/** The other account sends a chat message from its own phone. */
	static void send(int from, int to, String text) throws Exception {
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
		new ContactDao(db).insert(Arrays.asList(parent(2001, "李明家长", "13900000002", 1), parent(2003, "孙强家长", "13900000005", 0)), "CFM_11", "一年级(1)班");
		new ContactDao(db).insert(Arrays.asList(parent(2002, "赵丽家长", "13900000004", 1)), "COM_12", "一年级(2)班");
	}

	private static Contact parent(int id, String name, String phone, int customer) {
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

	/** Stand-in for the device's media scanner, which the platform asks before it hands a photo file to the camera app. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** After a tap on the screen's picture button: "拍照" in the picture popup, and the camera app returns a photo. */
	static void takePhoto(Activity screen) throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Intent popup = shadowOf(screen).getNextStartedActivity();
		Robolectric.buildActivity(QTSelectPicPopup.class, popup).setup().get().findViewById(R.id.alert_dialog_btn_capture).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
	}

	/** Holding the record button for a voice message of three seconds. */
	static void recordVoice(View button) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** A finger pull on a pull-to-refresh view: down from the top or up from the bottom. */
	static void pull(View ptr, boolean down) {
		if (!down) {
			ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, down ? 900 : 100, 0));
	}

	/** The row view of a list's item (the adapter position, header included). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of a view inside parent, or null where there is no such view. */
	static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		return view == null ? null : view.getText().toString();
	}
}
