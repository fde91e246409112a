/*
 * Shows the online message list in a WebView that loads a bundled HTML page and exposes this
 * activity to the page's script as "android". loadDate fills the info map with login details,
 * which the page reads through getParma. The new-message button opens QTLeaveMessageActivity for a
 * result, and a result code of 3 for request 1 rebuilds the views and reloads the page. The back
 * button always closes the screen.
 */
package cn.teltaren.xxt.app.navigation.onlineservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.ixmera.xxt.fujian.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class QTOnlineServiceListActivity extends Activity implements
		OnClickListener {

	WebView webview;
	ImageView newBtn;
	ImageView backBtn;
	WebViewClient mWebClient;
	/**
	 * Filled by loadDate and read by the page through getParma; a key that was never put returns
	 * null.
	 */
	Map<String, String> info = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qt_online_service);
		initView();
		loadDate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 (the leave-message screen) with result code 3 causes a reload.
		if (requestCode == 1 && resultCode == 3) {
			webview.freeMemory();
			initView();
			loadDate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void loadDate() {

		// Registered before loadUrl so the page's script can reach getParma and
		// invokeNativeMethodByTag.
		webview.addJavascriptInterface(QTOnlineServiceListActivity.this, "android");
		webview.loadUrl("file:///android_asset/olwords/index.html");
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);
		// The login user is read again on every load and is not kept in a field.
		UserInfo user = ApplicationCache
				.getLoginUser(QTOnlineServiceListActivity.this);
		info.put("ctx", "http://203.0.113.10:12121/mobile2/");

		info.put("schoolId", user.getSchoolId() + "");
		info.put("areaAbb", user.getAreaAbb());
		info.put("userId", user.getUserId() + "");
		info.put("accountType", user.getAccountType() + "");
		info.put("userName", user.getUserName());
		info.put("device", "android");

	}

	public void initView() {
		backBtn = (ImageView) findViewById(R.id.olwork_back_btn);
		backBtn.setOnClickListener(this);
		newBtn = (ImageView) findViewById(R.id.olwork_new_msg_btn);
		newBtn.setOnClickListener(this);
		mWebClient = new MyWebClinet();
		webview = (WebView) findViewById(R.id.olworks_webview);
		webview.getSettings().setJavaScriptEnabled(true);

	}

	private class MyWebClinet extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Asset links load in place; any other URL goes to IntentUtil.browse. Returning true
			// stops the WebView from loading it itself.
			if (url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
			} else {
				IntentUtil.browse(view.getContext(), url);
			}
			return true;
		}
	};

	public void onClick(View v) {
		if (v.getId() == R.id.olwork_back_btn) {
			finish();

		} else if (v.getId() == R.id.olwork_new_msg_btn) {
			Intent intent = new Intent();
			intent.setClass(QTOnlineServiceListActivity.this,
					QTLeaveMessageActivity.class);
			startActivityForResult(intent, 1);

		}

	}

	public String getParma(String key) {
		return info.get(key);
	}

	public void invokeNativeMethodByTag(String todo) {

		// "/Main/return" is the only tag handled here; any other tag is ignored.
		if (todo.equals("/Main/return")) {
			QTOnlineServiceListActivity.this.finish();
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Releases the WebView before super.onDestroy runs; the field is null afterwards.
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();
		System.gc();
	}
}
