/*
 * Tests of the screens that show web pages: the hot-activities list and its detail page, the
 * growth helper and the micro class. Each builds an activity as the parent and reads the URL its
 * WebView was last told to load. page() then fetches that URL itself so the served text can be
 * checked.
 */
package cn.teltaren.xxt.circle;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.ixmera.xxt.fujian.R;
import cn.teltaren.xxt.app.growthhelper.QTGrowthHelperActivity;
import cn.teltaren.xxt.app.hotactivities.QTHotActivitiesActivity;
import cn.teltaren.xxt.app.hotactivities.QTHotActivitiesDetailActivity;
import cn.teltaren.xxt.app.microclass.QTMicroClassActivity;
import cn.teltaren.xxt.host.Host;
import cn.teltaren.xxt.net.Form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CirclePagesTest {

	@Before
	public void setUp() {
		Host.setUp();
		Circle.logIn(Circle.PARENT);
	}

	/** The page the WebView would load, fetched through the proxy as the WebView would (a bare host asks for "/"). */
	private static String page(WebView web) throws Exception {
		// Robolectric's WebView only records the URL it is given, so the page is fetched here from
		// that URL.
		URL url = new URL(shadowOf(web).getLastLoadedUrl());
		try (InputStream in = (url.getPath().isEmpty() ? new URL(url, "/") : url).openStream()) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one string. An empty body would throw NoSuchElementException instead.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void hotActivitiesListOpensAnActivitysPage() throws Exception {
		QTHotActivitiesActivity hot = Robolectric.buildActivity(QTHotActivitiesActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) hot.findViewById(R.id.hot_activities_list_view)).getRefreshableView();
		// The first activity sits at position 1, after the pull header at 0, hence the wait for
		// more than one item.
		Host.waitUntil(() -> list.getAdapter().getCount() > 1);
		// populateItems has the ListView lay out child views; without it getChildAt finds no row
		// to read.
		shadowOf(list).populateItems();
		assertEquals("亲子阅读月", Host.text(list.getChildAt(1), R.id.txt_title));
		shadowOf(list).performItemClick(1);

		Intent open = shadowOf(hot).getNextStartedActivity();
		// The detail screen is built from the intent the list started, and its WebView must load
		// the url extra unchanged.
		QTHotActivitiesDetailActivity detail = Robolectric.buildActivity(QTHotActivitiesDetailActivity.class, open).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.micro_class_webview);
		assertEquals(open.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		assertTrue(page(web).contains("和孩子一起读一本好书"));
	}

	@Test
	public void growthHelperLoadsThePageTheServerPoints() throws Exception {
		QTGrowthHelperActivity helper = Robolectric.buildActivity(QTGrowthHelperActivity.class).setup().get();
		WebView web = (WebView) helper.findViewById(R.id.grow_helper_webview);
		Host.waitUntil(() -> web.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, helper.findViewById(R.id.grow_helper_shade).getVisibility());
		assertTrue(page(web).contains("李明家长，您好"));
		// 40401 is also the student-comment submit, posted to combine/html5/40401: that still reaches its own call
		assertTrue(Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/html5/40401", "{\"cmd\":40401,\"userId\":1001}", true).contains("请选择学生并填写评语"));
	}

	@Test
	public void microClassLoadsItsSite() throws Exception {
		QTMicroClassActivity micro = Robolectric.buildActivity(QTMicroClassActivity.class).setup().get();
		WebView web = (WebView) micro.findViewById(R.id.micro_class_webview);
		// The expected URL is the activity's static jumpUrl, not one fetched from the server.
		assertEquals(QTMicroClassActivity.jumpUrl, shadowOf(web).getLastLoadedUrl());
		assertTrue(page(web).contains("名师微课堂"));
	}
}
