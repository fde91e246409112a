/*
 * Shows the homework list in a WebView that loads a bundled HTML page and exposes this activity to
 * the page's script under the name "android". The page reads login details through getParma and
 * reports navigation through invokeNativeMethodByTag, which updates pageIndex and the title bar.
 * initView must run before loadDate, because loadDate uses the webview, client and user that
 * initView sets. The back button either closes the screen or asks the page to go back to its first
 * view. Returning from the assign screen with result code 3 rebuilds and reloads the page.
 */
package cn.teltaren.xxt.app.navigation.homework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.ixmera.xxt.fujian.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class QTHomeWorkListActivity extends Activity implements
		OnClickListener {

	WebView webview;
	ImageView newBtn;
	ImageView backBtn;
	TextView home_work_top_bar;
	View rightLine;
	WebViewClient mWebClient;
	/**
	 * Filled by loadDate and read by the page through getParma; a key that was never put returns
	 * null.
	 */
	Map<String, String> info = new HashMap<String, String>();
	UserInfo user;
	/**
	 * 1 while the page shows its first view, 2 after the page reports gotoSecondView; decides what
	 * the back button does.
	 */
	int pageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qt_home_work_list);
		initView();
		loadDate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 (the assign screen started in onClick) with result code 3 triggers a
		// reload; other results leave the page as it is.
		if (requestCode == 1 && resultCode == 3) {
			webview.freeMemory();
			initView();
			loadDate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void loadDate() {

		// Registered before the page loads so its script can call getParma and
		// invokeNativeMethodByTag on this activity.
		webview.addJavascriptInterface(QTHomeWorkListActivity.this, "android");
		webview.loadUrl("file:///android_asset/homework/index.html");
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);
		info.put("ctx", "http://203.0.113.10:12121/mobile2/");

		info.put("schoolId", user.getSchoolId() + "");
		info.put("areaAbb", user.getAreaAbb());
		info.put("userId", user.getUserId() + "");
		info.put("accountType", user.getAccountType() + "");
		info.put("userName", user.getUserName());
		info.put("device", "android");

	}

	public void initView() {
		home_work_top_bar = (TextView) findViewById(R.id.home_work_top_bar);
		user = ApplicationCache.getLoginUser(this);
		backBtn = (ImageView) findViewById(R.id.home_work_btn_back);
		backBtn.setOnClickListener(this);
		newBtn = (ImageView) findViewById(R.id.home_work_btn_new);
		newBtn.setOnClickListener(this);
		rightLine = findViewById(R.id.home_work_btn_new_line);
		// Account type 2 gets the query title and loses the new button and its divider; other
		// types keep the layout's defaults.
		if (user.getAccountType() == 2) {
			home_work_top_bar.setText("作业查询");
			newBtn.setVisibility(View.GONE);
			rightLine.setVisibility(View.GONE);

		}
		mWebClient = new MyWebClinet();
		webview = (WebView) findViewById(R.id.home_work_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		pageIndex = 1;

	}

	private class MyWebClinet extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links into the bundled assets stay in the WebView; any other URL is passed to
			// IntentUtil.browse, and returning true keeps the WebView from loading it itself.
			if (url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
			} else {
				IntentUtil.browse(view.getContext(), url);
			}
			return true;
		}
	};

	public void onClick(View v) {
		if (v.getId() == R.id.home_work_btn_back) {
			if (pageIndex == 1) {
				finish();
			} else {
				returnFistPage();
			}

		} else if (v.getId() == R.id.home_work_btn_new) {
			Intent intent = new Intent();
			intent.setClass(this, QTAssignHomeworkActivity.class);
			startActivityForResult(intent, 1);
		}

	}

	public void returnFistPage() {
		webview.loadUrl("javascript:goBackToFirstView()");
		// Restores the first-view title bar: type 1 shows the new button again, type 2 keeps it
		// hidden, and other types leave the title unchanged.
		if (user.getAccountType() == 1) {
			home_work_top_bar.setText("布置作业");
			newBtn.setVisibility(View.VISIBLE);
			rightLine.setVisibility(View.VISIBLE);
		} else if (user.getAccountType() == 2) {
			home_work_top_bar.setText("作业查询");
		}
		pageIndex = 1;
	}

	public String getParma(String key) {
		return info.get(key);
	}

	public void invokeNativeMethodByTag(String todo) {

		if (todo.equals("/Main/return")) {
			finish();
		} else if (todo.equals("/homework/gotoSecondView")) {
			// Calls from page script arrive on a WebView background thread, so view changes are
			// posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					newBtn.setVisibility(View.GONE);
					rightLine.setVisibility(View.GONE);
					home_work_top_bar.setText("作业详细");

				}
			});
			pageIndex = 2;
		}
		if (todo.startsWith("/browseBigPhoto/url:")) {
			String url = todo.substring(20);
			ImageUtility.showPicByUrl(this, url);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Children are removed and the view destroyed before the field is cleared and
		// super.onDestroy runs.
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();
		System.gc();
	}
}
