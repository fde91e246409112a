/*
 * Checks what each navigation tile opens for the teacher and for the parent, and that three
 * other-app screens show nothing. tapAll creates every cell straight from the adapter, clicks its
 * background view and records the intent that click started. Each tile test therefore compares one
 * space-separated string, which also pins the order of the tiles. The parent's string equals the
 * teacher's without the dial tile.
 */
package cn.teltaren.xxt.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixmera.xxt.fujian.R;
import java.util.Arrays;

import cn.teltaren.xxt.app.navigation.QTNavigationActivity;
import cn.teltaren.xxt.app.navigation.otherapp.QT139EmailActivity;
import cn.teltaren.xxt.app.navigation.otherapp.QTFeiLiaoActivity;
import cn.teltaren.xxt.app.navigation.otherapp.QTFeiXinActivity;
import cn.teltaren.xxt.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GridTest extends NavBase {

	/** Taps every tile and returns what each one started: the screen's short class name or the browser URL. */
	private static String tapAll(QTNavigationActivity a) {
		GridView grid = a.findViewById(R.id.navigation_grid_view);
		StringBuilder opened = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Cells are created from the adapter with no convertView instead of being read from
			// the laid-out grid, so tiles off screen are covered too.
			View cell = grid.getAdapter().getView(i, null, grid);
			cell.findViewById(R.id.navigation_grid_background).performClick();
			// getNextStartedActivity consumes the intent, so each click is matched with its own
			// tile.
			Intent started = shadowOf(a).getNextStartedActivity();
			// An intent without a component is a URL to view and is recorded by its data string;
			// otherwise the regex drops everything up to the last dot, so
			// ".navigation.schedule.QTScheduleActivity" becomes "QTScheduleActivity".
			opened.append(started.getComponent() == null ? started.getDataString()
					: started.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
		}
		// trim removes the trailing space left by the last append.
		return opened.toString().trim();
	}

	@Test
	public void teacherTilesOpenTheirScreens() {
		QTNavigationActivity a = Robolectric.buildActivity(QTNavigationActivity.class).setup().visible().get();
		assertEquals("QTAttendanceActivity QTClassNoticeListActivity QTScheduleActivity QTAlbumListActivity QTTeachingVideoActivity"
				+ " QTDialNumberActivity QTGrowthClassActivity QTMicroClassActivity QTGrowthHelperActivity http://mail.10086.cn"
				+ " QTHotActivitiesActivity", tapAll(a));
	}

	@Test
	public void parentHasNoDialTile() {
		Host.logIn(server, PARENT);
		QTNavigationActivity a = Robolectric.buildActivity(QTNavigationActivity.class).setup().get();
		assertEquals("QTAttendanceActivity QTClassNoticeListActivity QTScheduleActivity QTAlbumListActivity QTTeachingVideoActivity"
				+ " QTGrowthClassActivity QTMicroClassActivity QTGrowthHelperActivity http://mail.10086.cn QTHotActivitiesActivity", tapAll(a));
	}

	@Test
	public void otherAppScreensOpenEmpty() {
		for (Class<? extends Activity> c : Arrays.asList(QT139EmailActivity.class, QTFeiLiaoActivity.class, QTFeiXinActivity.class)) {
			Activity a = Robolectric.buildActivity(c).setup().visible().get();
			assertFalse(a.isFinishing());
			// Each screen stays open but adds no views under the content root.
			assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
		}
	}
}
