/*
 * Shows the class-notice list as a bundled HTML page in a WebView and registers this activity with
 * the page's JavaScript as "android". The page reads login-user fields through getParma and sends
 * tagged requests to invokeNativeMethodByTag. pageIndex tracks whether the page is on its first or
 * second view, which decides what the back button does. initView must run before loadDate, because
 * loadDate uses the WebView and client that initView creates.
 */
package cn.teltaren.xxt.app.navigation.classnotice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.ixmera.xxt.fujian.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 班级公告列表页
 */

public class QTClassNoticeListActivity extends Activity implements
		View.OnClickListener {

	ImageView backBtn;
	WebView webview;
	WebViewClient mWebClient;
	ImageView newBtn;
	View newBtn_line;
	UserInfo user;
	/**
	 * Filled by loadDate and read by the page through getParma; a key that was never put returns
	 * null.
	 */
	Map<String, String> info = new HashMap<String, String>();

	TextView title_text;
	/**
	 * 1 means the page's first view; only the "/common/gotoSecondView" tag sets it to 2.
	 */
	int pageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_class_notice_list);
		initView();
		loadDate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1){
			// Result code 3 from the send screen re-runs initView and loadDate so the list page
			// reloads.
			if(resultCode==3){
				webview.freeMemory();
				initView();
				loadDate();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void loadDate() {
		webview.addJavascriptInterface(this, "android");
		webview.loadUrl("file:///android_asset/notice/index.html");
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);
		// Stored in the field because onClick reads it later, after the user leaves the second
		// view.
		user = ApplicationCache.getLoginUser(this);
		info.put("ctx", "http://203.0.113.43:12121/mobile2/");
		info.put("schoolId", "" + user.getSchoolId());
		info.put("areaAbb", user.getAreaAbb());
		info.put("userId", "" + user.getUserId());
		info.put("accountType", "" + user.getAccountType());
		info.put("userName", user.getUserName());
		info.put("device", "android");

	}

	public void initView() {
		title_text = (TextView) findViewById(R.id.notice_top_bar);
		title_text.setText("班级公告");

		pageIndex = 1;
		backBtn = (ImageView) findViewById(R.id.notice_btn_back);
		backBtn.setOnClickListener(this);

		newBtn = (ImageView) findViewById(R.id.notice_new_msg_btn);
		newBtn.setOnClickListener(this);

		newBtn_line = findViewById(R.id.notice_new_msg_btn_line);
		UserInfo user = ApplicationCache.getLoginUser(this);
		// Account type 2 hides the new-notice button and its divider; onClick shows them again
		// only for type 1.
		if (user.getAccountType() == 2) {
			newBtn.setVisibility(View.GONE);
			newBtn_line.setVisibility(View.GONE);
		}

		mWebClient = new MyWebClinet();
		webview = (WebView) findViewById(R.id.notice_webview);
		webview.getSettings().setJavaScriptEnabled(true);
	}

	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notice_btn_back) {
			// On the first view, back closes the activity; otherwise the page's own script returns
			// to its first view.
			if (pageIndex == 1) {
				finish();
			} else {
				returnFistPage();
				if (user.getAccountType() == 1) {
					newBtn.setVisibility(View.VISIBLE);
					newBtn_line.setVisibility(View.VISIBLE);
				}
			}
		}
		if (v.getId() == R.id.notice_new_msg_btn) {
			Intent intent = new Intent();
			intent.setClass(QTClassNoticeListActivity.this,
					QTSendNoticeActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	/*
	 * H5数据接口
	 */
	public String getParma(String key) {
		return info.get(key);
	}

	/*
	 * 返回H5第一页
	 */
	public void returnFistPage() {
		pageIndex = 1;
		webview.loadUrl("javascript:goBackToFirstView()");
		title_text.setText("班级公告");
	};

	public void invokeNativeMethodByTag(String todo) {
		if (todo.equals("/Main/return")) {
			finish();
		} else if (todo.equals("/notice/add")) {
			Intent intent = new Intent();
			intent.setClass(QTClassNoticeListActivity.this,
					QTSendNoticeActivity.class);
			startActivityForResult(intent, 1);
		} else if (todo.equals("/common/gotoSecondView")) {
			pageIndex = 2;
			// JavaScript interface calls arrive off the UI thread, so the view changes are posted
			// to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					newBtn.setVisibility(View.GONE);
					newBtn_line.setVisibility(View.GONE);
				}
			});
		}
	}

	private class MyWebClinet extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Asset URLs stay in the WebView and any other URL goes to IntentUtil.browse;
			// returning true stops the WebView from loading it itself.
			if (url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
			} else {
				IntentUtil.browse(view.getContext(), url);
			}
			return true;
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		// The WebView is cleared and destroyed before super.onDestroy, then the field is set to
		// null.
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();
		System.gc();
	}

}
