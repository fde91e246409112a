/*
 * Shows attendance pages bundled as HTML in a WebView and serves as their native side. onCreate
 * binds views and the client in initView, then loadDate picks the page and fills the parameter
 * map. Page scripts reach this object as "android", reading values with getParma and sending tags
 * to invokeNativeMethodByTag. pageIndex tracks which view the page shows, so back either closes
 * the screen or steps the page back.
 */
package cn.teltaren.xxt.app.navigation.attendance;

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

public class QTAttendanceActivity extends Activity implements View.OnClickListener{

	TextView title_text;
	WebViewClient mWebClient;
	WebView webview;
	ImageView backBtn;
	
	int pageIndex;
	
	/**
	 * Values handed to page scripts by getParma; a key that was never put returns null.
	 */
	Map<String,String>info = new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_attendance);
		
		initView();
		loadDate();
	}
	
	/**
	 * Needs initView to have run first, since it uses webview and mWebClient. Account type 1 gets
	 * the attendance page, type 2 the student page, and any other type loads nothing.
	 */
	public void loadDate(){
		UserInfo user = ApplicationCache.getLoginUser(this);
		webview.addJavascriptInterface(this, "android");
		if(user.getAccountType()==1){
			webview.loadUrl("file:///android_asset/attendance/index.html");
		}else if(user.getAccountType()==2){
			webview.loadUrl("file:///android_asset/stuAttend/index.html");
		}
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);
		
		info.put("ctx", "http://203.0.113.10:12121/mobile2/");
		info.put("schoolId", ""+user.getSchoolId());
		info.put("areaAbb", user.getAreaAbb());
		info.put("userId", ""+user.getUserId());
		info.put("accountType", ""+user.getAccountType());
		info.put("userName", user.getUserName());
		info.put("device", "android");
	}
	
	public void initView(){
		title_text = (TextView)findViewById(R.id.attendance_top_bar);
		title_text.setText("考勤查询");
		pageIndex = 1;
		
		backBtn =  (ImageView) findViewById(R.id.attendance_btn_back);
		backBtn.setOnClickListener(this);
		mWebClient = new MyWebClinet();
		webview = (WebView) findViewById(R.id.attendance_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.attendance_btn_back){
			
			// Page 1 closes the screen; page 2, set when the page reports its second view, returns
			// to the first.
			if(pageIndex==1){
				finish();
			}else{
				returnFistPage();
			}
			
		}
	}
	
	private class MyWebClinet extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	 // Bundled pages stay in the WebView; every other URL goes to IntentUtil.browse, and
        	 // returning true stops the WebView from loading it itself.
        	 if (url.startsWith("file:///android_asset/")) {
        	 	view.loadUrl(url);
        	 } else {
        	 	IntentUtil.browse(view.getContext(), url);
        	 }
             return true;
        }
    }
	
	public String getParma(String key){
		return info.get(key);
	}
	
	public void invokeNativeMethodByTag(String todo){
		if(todo.equals("/Main/return")){
			finish();
		}else if(todo.equals("/common/gotoSecondView")){
			pageIndex = 2;
			
			// Bridge calls from page scripts arrive off the UI thread, so the title change is
			// posted to it.
			runOnUiThread(new Runnable() {
				public void run() {
					title_text.setText("考勤明细");
				}
			});
		}
	}
	
	
	public void returnFistPage(){
		pageIndex = 1;
		webview.loadUrl("javascript:goBackToFirstView()");
		title_text.setText("考勤查询");
	}
	
	protected void onDestroy() {
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();
		System.gc();
	}
}
