/*
 * Shared helpers for the circle tests: they log one of two seed users in through Host, build the
 * main screen and switch it to its second tab, and reach the feed's inner ListView and its rows.
 * Row indexes skip the pull header.
 */
package cn.teltaren.xxt.circle;

import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.homeschoolcircle.QTHomeSchoolCircleActivity;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.host.Host;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** What the circle tests share: a seed user logged in, the feed as tab 1 of the main screen, a row. */
class Circle {

	static final int TEACHER = 1001;
	static final int PARENT = 2001;

	static void logIn(int userId) {
		// The account type passed along is 1 for TEACHER and 2 for any other id, so PARENT logs in
		// as type 2.
		Host.logIn(userId, userId == TEACHER ? 1 : 2, userId == TEACHER ? "张老师" : "李明家长");
	}

	/** The main screen as after log-in, switched to tab 1 (the home-school circle). */
	static QTHomeSchoolCircleActivity feed() {
		QTMainActivity main = Robolectric.buildActivity(QTMainActivity.class).setup().get();
		QTMainActivity.changeTab(1);
		return (QTHomeSchoolCircleActivity) main.getCurrentActivity();
	}

	static ListView list(QTHomeSchoolCircleActivity feed) {
		return ((PullToRefreshListView) feed.findViewById(R.id.home_school_weibo_list)).getRefreshableView();
	}

	/** Row i of the feed as the list draws it (the list's row 0 is the pull header). */
	static View row(QTHomeSchoolCircleActivity feed, int i) {
		ListView list = list(feed);
		// A null convertView makes the adapter build the row fresh, so each call shows the
		// adapter's current data.
		return list.getAdapter().getView(i + 1, null, list);
	}
}
