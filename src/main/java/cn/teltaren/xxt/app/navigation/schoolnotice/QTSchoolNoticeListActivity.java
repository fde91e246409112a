/*
 * Shows a school notice page from a bundled HTML asset in a WebView and lets that page's script
 * call back into the activity. The page reads the login values through getParma and reports
 * navigation through invokeNativeMethodByTag, which records in pageIndex whether its second view
 * is showing. The back button uses pageIndex to either close the activity or ask the page to
 * return to its first view.
 */
package cn.teltaren.xxt.app.navigation.schoolnotice;

import android.app.Activity;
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

public class QTSchoolNoticeListActivity extends Activity implements
		View.OnClickListener{

	WebView webview;
	WebViewClient mWebClient;
	Map<String, String> info = new HashMap<String, String>();
	ImageView backBtn;
	int pageIndex;
	TextView title_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_school_notice_list);
		initView();
		loadDate();
	}
	
	public void loadDate(){
		// Exposes this activity's public methods to the page's script under the name "android", so
		// getParma and invokeNativeMethodByTag can be called from JavaScript.
		webview.addJavascriptInterface(this, "android");
		webview.loadUrl("file:///android_asset/notice_school/index.html");
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);
		// The map is filled after loadUrl returns; the page sees these values only when its script
		// calls getParma.
		UserInfo user = ApplicationCache.getLoginUser(
				QTSchoolNoticeListActivity.this);
		info.put("ctx", "http://203.0.113.43:12121/mobile2/");
		// Numeric ids are joined with "" so they can be stored as strings.
		info.put("schoolId", user.getSchoolId()+"");
		info.put("areaAbb", user.getAreaAbb());
		info.put("userId", user.getUserId()+"");
		info.put("accountType", user.getAccountType()+"");
		info.put("userName", user.getUserName());
		info.put("device","android");
		
	}
	
	
	public void initView(){
		title_text = (TextView)findViewById(R.id.notice_school_top_bar);
		title_text.setText("学校公告");
		// A pageIndex of 1 means the first view is showing; onClick depends on this value.
		pageIndex = 1;
		backBtn = (ImageView)findViewById(R.id.notice_school_btn_back);
		backBtn.setOnClickListener(this);
		mWebClient = new MyWebClinet();
		webview = (WebView)findViewById(R.id.notice_school_webview);
		webview.getSettings().setJavaScriptEnabled(true);
	}

	private class MyWebClinet extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Asset URLs stay in this WebView, and any other URL is passed to IntentUtil.browse;
			// returning true stops the WebView from loading the URL itself.
			if (url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
			} else {
				IntentUtil.browse(view.getContext(), url);
			}
			return true;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.notice_school_btn_back){
			// For example, after the page reports "/common/gotoSecondView", pageIndex is 2, so
			// back returns to the first view instead of finishing.
			if(pageIndex==1){
				finish();
			}else{
				returnFistPage();
			}
		}
	}
	
	//Native方法
	//按键名获取页面参数
	public String getParma(String key){
		// Returns null for any key that loadDate did not put.
		return info.get(key);
	}

	public void returnFistPage(){
		pageIndex=1;
		// Runs the page's goBackToFirstView function, and the title is reset to match.
		webview.loadUrl( "javascript:goBackToFirstView()" );
		title_text.setText("学校公告");
	}
	
	//NativeAPI
	public void invokeNativeMethodByTag(String todo){
		// Any tag other than these two is ignored.
		if(todo.equals("/Main/return")){
			finish();
		}
		else if (todo.equals("/common/gotoSecondView")){
			pageIndex=2;
		}
	}
	
	@Override
	protected void onDestroy() {
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();
		System.gc();
	}
}
