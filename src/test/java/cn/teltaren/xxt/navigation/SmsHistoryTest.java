/*
 * Tests the message history screen: its two tabs, keyword search, paging by pulling the list, and
 * a chat message that the teacher sends showing in both the teacher's and the parent's history.
 * The list sits inside a PullToRefreshListView whose inner ListView carries header views, so rows
 * and row shift every index by the header count. Each search or tab change reloads from the
 * server, so every check waits for the expected row count.
 */
package cn.teltaren.xxt.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.app.navigation.smshistory.QTSMSHistroyActivity;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.host.Host;

import static cn.teltaren.xxt.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmsHistoryTest extends NavBase {

	private static int rows(ListView list) {
		// The adapter count includes header rows, so subtracting them leaves only the data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static String row(ListView list, int i, int field) {
		// i counts data rows; adding the header count gives the adapter position, so with one
		// header, row 0 is position 1.
		View v = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) v.findViewById(field)).getText().toString();
	}

	@Test
	public void tabsSearchAndPaging() throws Exception {
		QTSMSHistroyActivity a = Robolectric.buildActivity(QTSMSHistroyActivity.class).setup().visible().get();
		PullToRefreshListView pull = a.findViewById(R.id.message_history_listview);
		ListView list = pull.getRefreshableView();
		Host.waitUntil(() -> rows(list) > 0);
		assertEquals("李明家长", row(list, rows(list) - 1, R.id.item_message_history_name));

		// the sent tab, searched (other tests may add messages): 11 matches, 10 a page
		a.findViewById(R.id.message_history_send).performClick();
		((EditText) a.findViewById(R.id.message_history_edit_keywords)).setText("作业已布置");
		a.findViewById(R.id.message_history_search_btn).performClick();
		// 11 messages match, and the first page holds 10 with the newest first, so row 0 starts
		// with the prefix of the 11th.
		Host.waitUntil(() -> rows(list) == 10 && row(list, 0, R.id.item_message_history_content).startsWith("第11周"));
		// With one header, position 10 is the last data row; the wait makes sure it is on screen
		// before the pull.
		list.setSelection(10);
		Host.waitUntil(() -> list.getLastVisiblePosition() == 10);
		// The pull loads page two, which holds only the one remaining match, making 11 rows in
		// total.
		Host.pull(pull, false);
		Host.waitUntil(() -> rows(list) == 11);
		assertEquals("第1周作业已布置，请家长督促完成。", row(list, 10, R.id.item_message_history_content));

		((EditText) a.findViewById(R.id.message_history_edit_keywords)).setText("第1周");
		a.findViewById(R.id.message_history_search_btn).performClick();
		// The narrower keyword leaves exactly one match.
		Host.waitUntil(() -> rows(list) == 1);
		((EditText) a.findViewById(R.id.message_history_edit_keywords)).setText("家长会");
		a.findViewById(R.id.message_history_search_btn).performClick();
		// A keyword with no match shows the no-data view and an empty list.
		Host.waitUntil(() -> shown(a, R.id.message_history_no_data));
		assertEquals(0, rows(list));

		// the other tab keeps its own keyword
		a.findViewById(R.id.message_history_response).performClick();
		Host.waitUntil(() -> rows(list) > 0);
		// The other tab shows its own empty keyword and results; the sent tab's search does not
		// carry over.
		assertEquals("", text(a, R.id.message_history_edit_keywords));
		assertTrue(!shown(a, R.id.message_history_no_data));
	}

	@Test
	public void aChatMessageShowsInBothHistories() throws Exception {
		Contact parent = new Contact();
		parent.setLinkManId(PARENT);
		parent.setLinkManName("李明家长");
		parent.setLinkManType(2);
		// The chat screen takes its contact from the BUNDLE_CONTACT extra, here built as the
		// parent 2001.
		QTChatActivity chat = Robolectric.buildActivity(QTChatActivity.class, new Intent().putExtra("BUNDLE_CONTACT", parent)).setup().get();
		EditText edit = chat.findViewById(R.id.interlocution_edit);
		edit.setText("明天记得带美术用品。");
		chat.findViewById(R.id.interlocution_btn_send).performClick();
		// The test treats the emptied input as the sign that the message was sent.
		Host.waitUntil(() -> edit.getText().length() == 0);

		QTSMSHistroyActivity a = Robolectric.buildActivity(QTSMSHistroyActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.message_history_listview)).getRefreshableView();
		a.findViewById(R.id.message_history_send).performClick();
		Host.waitUntil(() -> rows(list) > 0 && row(list, 0, R.id.item_message_history_content).equals("明天记得带美术用品。"));
		Host.logIn(server, PARENT);
		// After logging in as the parent, a new history screen shows the received side, where row
		// 0 is the same message with the teacher's name as sender.
		a = Robolectric.buildActivity(QTSMSHistroyActivity.class).setup().get();
		ListView received = ((PullToRefreshListView) a.findViewById(R.id.message_history_listview)).getRefreshableView();
		Host.waitUntil(() -> rows(received) > 0 && row(received, 0, R.id.item_message_history_content).equals("明天记得带美术用品。"));
		assertEquals("张老师", row(received, 0, R.id.item_message_history_name));
	}
}
