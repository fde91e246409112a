/*
 * Checks the timetable screen for a teacher, who can switch the weekday and the class, and for a
 * parent, who sees only the child's class and no class selector. Rows are read as ScheduleItem
 * objects from the adapter. Every step waits, because each change of day or class reloads the list
 * from the server.
 */
package cn.teltaren.xxt.navigation;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.navigation.schedule.QTScheduleActivity;
import cn.teltaren.xxt.db.bean.ScheduleItem;
import cn.teltaren.xxt.host.Host;

import static cn.teltaren.xxt.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends NavBase {

	private static ScheduleItem row(ListView list, int i) {
		// Reads the bound data object rather than the row view, so course and period are compared
		// as stored.
		return (ScheduleItem) list.getAdapter().getItem(i);
	}

	@Test
	public void teacherSeesTheFirstClassAndSwitchesDays() throws Exception {
		QTScheduleActivity a = Robolectric.buildActivity(QTScheduleActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.schedule_listview);
		// The class name showing and the loading bar hidden mark the first load as done before a
		// day is picked.
		Host.waitUntil(() -> "一年级(1)班".equals(text(a, R.id.schedule_range_text)) && !shown(a, R.id.loadDataBar));
		a.findViewById(R.id.schedule_day_btn_monday).performClick();
		Host.waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("语文", row(list, 0).getCourse());
		assertEquals("08:50-09:30", row(list, 1).getPeriod());
		// Row 3 is checked through its rendered view, which is the text shown for that lesson on
		// screen.
		assertEquals("待定", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.schedule_list_course)).getText().toString());
		// -1 is 0xFFFFFFFF, opaque white, the text colour the selected day button must have.
		assertEquals(-1, ((TextView) a.findViewById(R.id.schedule_day_btn_monday)).getCurrentTextColor());

		a.findViewById(R.id.schedule_day_btn_sunday).performClick();
		// Sunday has no lessons: the hint layout appears and the adapter is empty.
		Host.waitUntil(() -> shown(a, R.id.lay_hint_info));
		assertEquals(0, list.getAdapter().getCount());

		// another class keeps the chosen day: class 12 has lessons on Monday only
		a.findViewById(R.id.schedule_day_btn_monday).performClick();
		// Waiting for Monday's 4 rows before switching class means the later count of 2 can only
		// come from the new class.
		Host.waitUntil(() -> list.getAdapter().getCount() == 4);
		a.findViewById(R.id.schedule_range_btn).performClick();
		// Item 1 in the class dialog is the second class, whose Monday list has 2 rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("一年级(2)班", text(a, R.id.schedule_range_text));
		assertEquals("数学", row(list, 0).getCourse());
	}

	@Test
	public void parentSeesTheChildsClassWithoutClassPanel() throws Exception {
		Host.logIn(server, PARENT);
		QTScheduleActivity a = Robolectric.buildActivity(QTScheduleActivity.class).setup().get();
		// The class panel is already hidden for a parent straight after setup.
		assertFalse(shown(a, R.id.schedule_class_select_panel));
		a.findViewById(R.id.schedule_day_btn_tuesday).performClick();
		final ListView list = a.findViewById(R.id.schedule_listview);
		Host.waitUntil(() -> list.getAdapter().getCount() == 3 && "体育".equals(row(list, 2).getCourse()));
		// The parent's timetable comes from this POST path, which the server records as method
		// plus path.
		assertTrue(server.calls.contains("POST /mobile2/pull/webapp/classcourse/list"));
	}
}
