package cn.teltaren.xxt.interactive;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.utils.FileUtility;
import stubserver.ReplacementServer;

import static cn.teltaren.xxt.interactive.Interactive.row;
import static cn.teltaren.xxt.interactive.Interactive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat with one contact: history, live arrival, sending text, a picture and a voice message, playing it. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		server = Host.setUp();
		Interactive.logIn(server, 1001);
	}

	private static ActivityController<QTChatActivity> chat() {
		Intent intent = new Intent().putExtra("BUNDLE_CONTACT", Interactive.contact(2001, "李明家长", 2));
		return Robolectric.buildActivity(QTChatActivity.class, intent).setup();
	}

	private static ListView list(Activity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.interlocution_list)).getRefreshableView();
	}

	/** The chat's newest row as the list draws it. */
	private static View last(Activity chat) {
		ListView list = list(chat);
		return row(list, list.getAdapter().getCount() - 1);
	}

	@Test
	public void aMessageFromTheOtherAccountArrivesInTheOpenChatAndStaysInTheHistory() throws Exception {
		Interactive.send(2001, 1001, "张老师好，作业写完了。");
		Host.setTopActivity(QTChatActivity.class);
		ActivityController<QTChatActivity> open = chat();
		assertEquals("李明家长", text(open.get(), R.id.interlocution_top_bar));
		Interactive.pull(open.get().findViewById(R.id.interlocution_list), false);
		Host.waitUntil(() -> "张老师好，作业写完了。".equals(text(last(open.get()), R.id.chatting_item_content_txt)));
		open.pause().stop().destroy();

		QTChatActivity again = chat().get();
		Host.waitUntil(() -> list(again).getAdapter().getCount() > 1
				&& "张老师好，作业写完了。".equals(text(last(again), R.id.chatting_item_content_txt)));
	}

	@Test
	public void emptyTextIsRefusedAndSentTextReachesTheParent() throws Exception {
		QTChatActivity chat = chat().get();
		EditText edit = (EditText) chat.findViewById(R.id.interlocution_edit);
		chat.findViewById(R.id.interlocution_btn_send).performClick();
		assertEquals("请输入内容", edit.getError().toString());

		edit.setText("好的，谢谢家长配合！");
		chat.findViewById(R.id.interlocution_btn_send).performClick();
		Host.waitUntil(() -> edit.getText().length() == 0);
		assertEquals("好的，谢谢家长配合！", text(last(chat), R.id.chatting_item_content_txt));
		String parentPoll = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/jxhd",
				"{\"cmd\":20101,\"userId\":2001,\"accountType\":2,\"areaAbb\":\"fj\",\"schoolId\":1}", true);
		assertTrue(parentPoll.contains("好的，谢谢家长配合！"));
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

	@Test
	public void aPhotoFromTheCameraIsSentAndOpensFullScreen() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		QTChatActivity chat = chat().get();
		chat.findViewById(R.id.interlocution_btn_add_pic).performClick();
		Intent popup = shadowOf(chat).getNextStartedActivity();
		Robolectric.buildActivity(QTSelectPicPopup.class, popup).setup().get().findViewById(R.id.alert_dialog_btn_capture).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// the camera app saves the photo where it was asked to
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Host.waitUntil(() -> last(chat).findViewById(R.id.chatting_item_content_img) != null);
		ImageView img = (ImageView) last(chat).findViewById(R.id.chatting_item_content_img);
		assertTrue(img.getContentDescription().toString().startsWith("http://203.0.113.10:12121/mobile2/pull/files/msgpic/"));
		img.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRecordedVoiceMessageIsSentAndPlays() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		QTChatActivity chat = chat().get();
		chat.findViewById(R.id.interlocution_btn_add_audio).performClick();
		assertTrue(((SlidingDrawer) chat.findViewById(R.id.interlocution_recode_slidingDrawer)).isMoving()
				|| ((SlidingDrawer) chat.findViewById(R.id.interlocution_recode_slidingDrawer)).isOpened());
		View record = chat.findViewById(R.id.interlocution_recode_btn);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		Host.waitUntil(() -> last(chat).findViewById(R.id.chatting_item_audio_time) != null);
		assertEquals("3\"", text(last(chat), R.id.chatting_item_audio_time));
		// the voice is fetched back from the server into the audio cache, then plays on a tap
		String name = String.valueOf(last(chat).findViewById(R.id.chatting_item_content_layout).getTag());
		Host.waitUntil(() -> new File(FileUtility.getAudioCachePath(chat) + name).exists());
		last(chat).findViewById(R.id.chatting_item_content_layout).performClick();
		assertTrue(((ImageView) last(chat).findViewById(R.id.chatting_item_content_audio)).getDrawable() instanceof AnimationDrawable);
	}
}
