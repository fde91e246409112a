/*
 * Walks a teacher through assigning homework. Each missing field is refused with its own toast, in
 * a fixed order: content first, then class, then subject. The test then picks a class and a
 * subject from dialogs, attaches a photo, and releases the homework. Finally it logs in the parent
 * and fetches the homework list page to confirm that the content, the subject and the picture path
 * reached the server.
 */
package cn.teltaren.xxt.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.navigation.homework.QTAssignHomeworkActivity;
import cn.teltaren.xxt.app.navigation.homework.QTHomeWorkListActivity;
import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.host.Host;

import static cn.teltaren.xxt.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssignHomeworkTest extends NavBase {

	/** Taps the button until the list has loaded and its picker shows, then picks the item. */
	private static void choose(Activity a, int button, int item) throws Exception {
		// Resetting first means a dialog left over from an earlier choice cannot be mistaken for
		// the new one.
		ShadowAlertDialog.reset();
		// The picker's list loads over the network, and a click before it arrives shows no dialog,
		// so the click is repeated inside the wait until a dialog exists.
		Host.waitUntil(() -> {
			a.findViewById(button).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void teacherAssignsHomeworkWithAPicture() throws Exception {
		QTAssignHomeworkActivity a = Robolectric.buildActivity(QTAssignHomeworkActivity.class).setup().get();
		a.findViewById(R.id.setting_homework_release_btn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.setting_homework_edit_content)).setText("完成练习册第12页。");
		a.findViewById(R.id.setting_homework_release_btn).performClick();
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		choose(a, R.id.setting_homework_class_btn, 0);
		a.findViewById(R.id.setting_homework_release_btn).performClick();
		assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());
		choose(a, R.id.setting_homework_subject_btn, 1);
		// Subject item 1 must set the subject label, which proves the pick was applied to the
		// screen.
		assertEquals("数学", text(a, R.id.setting_homework_subject_text));

		// the picture: the popup's capture button, then the camera's result
		a.findViewById(R.id.setting_homework_pic_btn).performClick();
		// peekNextStartedActivity, unlike getNextStartedActivity, does not take the intent off the
		// queue.
		assertEquals(QTSelectPicPopup.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
		Host.takePhoto(a);
		LinearLayout pictures = a.findViewById(R.id.setting_homework_layout_picture);
		assertEquals(1, pictures.getChildCount());
		// Tapping the thumbnail opens a preview dialog whose image view must hold a drawable.
		pictures.getChildAt(0).performClick();
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_img)).getDrawable());

		a.findViewById(R.id.setting_homework_release_btn).performClick();
		Host.waitUntil(a::isFinishing);
		assertEquals("作业布置成功", ShadowToast.getTextOfLatestToast());
		// 3 is the result code this screen returns on success; LeaveMessageTest expects the same
		// value from its screen.
		assertEquals(3, shadowOf(a).getResultCode());

		Host.logIn(server, PARENT);
		String list = WebPagesTest.pageList(Robolectric.buildActivity(QTHomeWorkListActivity.class).setup().get(), "pull/webapp/homework/list");
		// The list text is also passed as the assertion message, so a failure prints what the page
		// actually returned.
		assertTrue(list, list.contains("完成练习册第12页。") && list.contains("数学") && list.contains("/files/homeworkpic/"));
	}
}
