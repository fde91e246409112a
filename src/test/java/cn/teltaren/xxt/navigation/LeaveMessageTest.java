/*
 * Tests the online-service message form. A blank message is refused. A valid message with the
 * call-back box ticked is sent and then shows up in the service message list. Input stops at 140
 * characters.
 */
package cn.teltaren.xxt.navigation;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.navigation.onlineservice.QTLeaveMessageActivity;
import cn.teltaren.xxt.app.navigation.onlineservice.QTOnlineServiceListActivity;
import cn.teltaren.xxt.host.Host;

import static cn.teltaren.xxt.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaveMessageTest extends NavBase {

	@Test
	public void messageReachesTheServiceList() throws Exception {
		QTLeaveMessageActivity a = Robolectric.buildActivity(QTLeaveMessageActivity.class).setup().get();
		EditText input = a.findViewById(R.id.olwork_new_message_inputbox);
		input.setText("   ");
		a.findViewById(R.id.olwork_new_message_send_btn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Three spaces are refused just like empty text, and the screen stays open.
		assertFalse(a.isFinishing());

		input.setText("请问作业在哪里查看？100% 需要");
		// The counter counts every character once, whatever the script: 10 characters including
		// the full-width question mark, 4 for "100%", one space and 2 more make 17.
		assertEquals("17", text(a, R.id.olwork_new_message_word_count));
		((CheckBox) a.findViewById(R.id.olwork_new_message_call_back)).setChecked(true);
		a.findViewById(R.id.olwork_new_message_send_btn).performClick();
		Host.waitUntil(a::isFinishing);
		assertEquals("在线客服发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, shadowOf(a).getResultCode());
		String list = WebPagesTest.pageList(Robolectric.buildActivity(QTOnlineServiceListActivity.class).setup().get(), "pull/webapp/servicemsg/list");
		// The check relies on the JSON order, with the content followed directly by dateTime; the
		// ticked call-back box is stored as isNeedReply 1.
		assertTrue(list, list.contains("请问作业在哪里查看？100% 需要\",\"dateTime\"") && list.contains("\"isNeedReply\":1"));
	}

	@Test
	public void textOver140IsRefused() {
		QTLeaveMessageActivity a = Robolectric.buildActivity(QTLeaveMessageActivity.class).setup().get();
		EditText input = a.findViewById(R.id.olwork_new_message_inputbox);
		// Fills exactly 140 copies of one character; the appended 141st is dropped, the length
		// stays 140, and a limit toast appears.
		input.setText(new String(new char[140]).replace('\0', '字'));
		input.append("多");
		assertEquals(140, input.length());
		assertEquals("最多输入140个字符", ShadowToast.getTextOfLatestToast());
	}
}
