/*
 * Shows the student comment list as a local HTML page in a WebView and lets that page call back
 * into this activity. onCreate sets up the views and then loadDate registers the activity itself
 * as the JavaScript object "android", starts loading the asset page and fills the info map. The
 * page reads that map through getParma and asks for native actions through
 * invokeNativeMethodByTag. The header buttons either close the screen or open
 * QTChooseCommentStudentActivity.
 */
package cn.teltaren.xxt.app.navigation.studentcomment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.utils.NumberUtil;
import cn.ixmera.xxt.fujian.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 学生点评列表
 * 
 */

public class QTStudentCommentListActivity extends Activity implements OnClickListener  {
	private View stu_comments_btn_back, stu_comments_btn_dianping;
	private WebView webview;
	private WebViewClient mWebClient;
	/**
	 * Key/value pairs handed to the page on request through getParma; filled once in loadDate.
	 */
	Map<String,String> info=new HashMap<String, String>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_student_comment_list);
		initView();
		loadDate();
	}
	/**
	 * Must run after initView, because webview and mWebClient are created there.
	 */
	public void loadDate(){
		// Exposes this activity's public methods, such as getParma and invokeNativeMethodByTag, to
		// the page's scripts under the name "android".
		webview.addJavascriptInterface(this, "android");
		webview.loadUrl("file:///android_asset/stuComments/index.html");
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);
		// The map is filled after loadUrl has started the load; the page gets these values only
		// when it calls getParma.
		UserInfo user = ApplicationCache.getLoginUser(this);
		info.put("ctx", "http://203.0.113.10:12121/mobile/");
		info.put("schoolId", user.getSchoolId()+"");
		info.put("areaAbb", user.getAreaAbb());
		info.put("userId", user.getUserId()+"");
		info.put("accountType", user.getAccountType()+"");
		info.put("userName", user.getUserName());
		info.put("device", "android");
	}
	public void initView(){
		stu_comments_btn_back = (View) findViewById(R.id.stu_comments_btn_back);
		stu_comments_btn_back.setOnClickListener(this);
		stu_comments_btn_dianping = (View) findViewById(R.id.stu_comments_btn_dianping);
		stu_comments_btn_dianping.setOnClickListener(this);
		mWebClient=new MyWebClinet();
		webview=(WebView)findViewById(R.id.stu_comments_webview);
		WebSettings webSettings = webview.getSettings();  
		webSettings.setJavaScriptEnabled(true); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stu_comments_btn_back:
			this.finish();
			break;
		case R.id.stu_comments_btn_dianping:
			Intent intent = new Intent();
			intent.setClass(this, QTChooseCommentStudentActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Called from the page's scripts; returns null for any key that loadDate did not put in the
	 * map.
	 */
	public String getParma(String tag){
		return info.get(tag);
	}
	
	/**
	 * Tags of the form "/studentComment/name|pic|id|type" are split on "|"; for example
	 * "/studentComment/Li|a.png|42|1" opens the history for student 42, named "Li", with picture
	 * "a.png" and type "1". The tag must hold at least four fields.
	 */
	public void invokeNativeMethodByTag(String tag){
		if(tag.equals("/Main/return")){
			this.finish();
		}else if(tag.startsWith("/studentComment/")){
			String[] arr = tag.replaceFirst("/studentComment/","").split("\\|");
			Intent intent = new Intent();
			intent.setClass(this, QTCommentHistoryActivity.class);
			intent.putExtra("PARAMS_STUDENTID", NumberUtil.getLong(arr[2]));
			intent.putExtra("PARAMS_STUDENTNAME", arr[0]);
			intent.putExtra("PARAMS_STUDENTPIC",arr[1]);
			intent.putExtra("PARAMS_TYPE", arr[3]);
			startActivity(intent);
		}
	}
	/**
	 * Keeps asset pages inside this WebView and hands every other URL to whichever app handles
	 * ACTION_VIEW. Returning true means the WebView never loads a URL by itself.
	 */
	private class MyWebClinet extends WebViewClient{
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			if(url != null && url.startsWith("file:///android_asset/")){
				view.loadUrl(url);
			}else if(url != null){
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}
	@Override
	protected void onDestroy() {
		// The WebView is torn down before super.onDestroy(), and the field is cleared so the
		// released view can't be reached again.
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview=null;
		super.onDestroy();
		System.gc();
	}
}
