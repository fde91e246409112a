/*
 * Shows class albums through bundled HTML pages in a WebView, under a native header that switches
 * between an album list tab and a recent photos tab. onCreate runs initView, which reads the user,
 * resets both indices to 1 and sets up the header; loadDate then loads the tab's page and fills
 * the values that scripts read through getParma. Pages call invokeNativeMethodByTag over the
 * "android" bridge to close the screen, open their second view or show a full photo. The new
 * button starts album creation or photo upload for a result, and onActivityResult reloads when
 * result code 3 comes back.
 */
package cn.teltaren.xxt.app.navigation.classalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.ixmera.xxt.fujian.R;

import java.util.HashMap;
import java.util.Map;

public class QTAlbumListActivity extends Activity implements View.OnClickListener{
	
	UserInfo user;
	ImageView backBtn;
	TextView  title_text;
	View rightLine;
	
	TextView list_btn,lately_btn, newBtn;
	LinearLayout title_text_bar,title_button_bar;
	
	/**
	 * pageIndex 1 is the page's first view and 2 the second view it opens; bar_index 1 is the
	 * album list tab and 2 the recent photos tab.
	 */
	int pageIndex;
	int bar_index;
	
	WebView webview;
	WebViewClient mWebClient;
	
	
	Map<String,String>info = new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_album_list);
		initView();
		loadDate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 3 on request 1 reloads the current tab in place. On request 2, initView runs
		// again first, so both indices reset to 1 and the header returns to the album list tab
		// before the reload.
		if(requestCode==1 && resultCode==3){
			webview.freeMemory();
			loadDate();
		}else if(requestCode==2 && resultCode==3){
			webview.freeMemory();
			initView();
			loadDate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void loadDate(){
		webview.addJavascriptInterface(this, "android");
		// Tab 1 loads the album list page and tab 2 the recent photos page; the parameter map is
		// refilled with the same keys each time.
		if(bar_index==1){
			webview.loadUrl("file:///android_asset/photoAlbum/albumList.html");
		}else if(bar_index==2){
			webview.loadUrl("file:///android_asset/photoAlbum/recentPhotos.html");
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
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(){
		user = ApplicationCache.getLoginUser(this);
		
		pageIndex = 1;
		bar_index = 1;
		title_text_bar = (LinearLayout)findViewById(R.id.photo_album_title_text_bar);
		
		title_text = (TextView)findViewById(R.id.photo_album_title_text);
		backBtn =  (ImageView) findViewById(R.id.photo_album_btn_back);
		backBtn.setOnClickListener(this);
		newBtn = (TextView) findViewById(R.id.photo_album_new_album);
		newBtn.setText("新建");
		newBtn.setOnClickListener(this);
		rightLine = findViewById(R.id.photo_album_right_line);
		list_btn = (TextView)findViewById(R.id.photo_album_top_list);
		list_btn.setOnClickListener(this);
		lately_btn = (TextView)findViewById(R.id.photo_album_top_lately);
		lately_btn.setOnClickListener(this);
		title_button_bar = (LinearLayout)findViewById(R.id.photo_album_title_button_bar);
		title_button_bar.setVisibility(View.VISIBLE);
		title_text_bar.setVisibility(View.GONE);
		
		mWebClient = new MyWebClinet();
		webview = (WebView) findViewById(R.id.photo_album_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		
		// Account type 2 gets no new button or divider. Back from the second view shows them again
		// only for type 1, while opening the second view shows them for any type but 2.
		if(user.getAccountType()==2){
			newBtn.setVisibility(View.GONE);
			rightLine.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.photo_album_btn_back){
			// From the second view, the page is told to return and the header goes back to the tab
			// bar, with the button label matching the current tab.
			if(pageIndex==1){
				finish();
			}else if(pageIndex==2){
				returnFistPage();
				title_button_bar.setVisibility(View.VISIBLE);
				title_text_bar.setVisibility(View.GONE);
				
				if(user.getAccountType()==1){
					newBtn.setVisibility(View.VISIBLE);
					rightLine.setVisibility(View.VISIBLE);
					if(bar_index==1){
						newBtn.setText("新建");
					}else if(bar_index==2){
						newBtn.setText("传照片");
					}
				}
				
			}
		}else if(v.getId()==R.id.photo_album_top_list){
			// Clicking the selected tab does nothing. Switching swaps the bar background, relabels
			// the button and reloads through loadDate, which leaves pageIndex unchanged.
			if(bar_index!=1){
				bar_index=1;
				title_button_bar.setBackgroundResource(R.drawable.album_button_left);
				newBtn.setText("新建");
				loadDate();
			}
		}else if(v.getId()==R.id.photo_album_top_lately){
			if(bar_index!=2){
				bar_index=2;
				title_button_bar.setBackgroundResource(R.drawable.album_button_right);
				newBtn.setText("传照片");
				loadDate();
			}
		}else if(v.getId()==R.id.photo_album_new_album){
			// The request code tells onActivityResult how to refresh: creating an album or
			// uploading from recent photos uses 1, and uploading from the second view uses 2.
			if(bar_index==1){
				if(pageIndex==1){
					Intent intent = new Intent();
					intent.setClass(QTAlbumListActivity.this, QTCreateAlbumActivity.class);
					startActivityForResult(intent, 1);
				}else if(pageIndex==2){
					Intent intent = new Intent();
					intent.setClass(QTAlbumListActivity.this, QTUploadPhotosActivity.class);
					startActivityForResult(intent, 2);
				}
			}else if(bar_index==2){
				Intent intent = new Intent();
				intent.setClass(QTAlbumListActivity.this, QTUploadPhotosActivity.class);
				startActivityForResult(intent, 1);
			}
		}
	}
	
	
	public void returnFistPage(){
		pageIndex = 1;
		webview.loadUrl("javascript:goBackToFirstView()");
	}
	
	public String getParma(String key){
		return info.get(key);
	}
	
	public void invokeNativeMethodByTag(String todo){
		if(todo.equals("/Main/return")){
			finish();
		}else if(todo.startsWith("/photoAlbum/gotoSecondView|")){
			pageIndex = 2;
			// 27 is the length of the prefix including the bar, so
			// "/photoAlbum/gotoSecondView|Trip" yields the title "Trip".
			final String title_str = todo.substring(27);
			runOnUiThread(new Runnable() {
				public void run() {
					title_button_bar.setVisibility(View.GONE);
					title_text_bar.setVisibility(View.VISIBLE);
					if(user.getAccountType()!=2){
						newBtn.setVisibility(View.VISIBLE);
						rightLine.setVisibility(View.VISIBLE);
					}
					newBtn.setText("传照片");
					title_text.setText(title_str);
				}
			});
			
		}else if(todo.startsWith("/browseBigPhoto/url:")){
			// 20 is the prefix length, so everything after "url:" is passed on as the picture URL.
			String url =  todo.substring(20);
			ImageUtility.showPicByUrl(QTAlbumListActivity.this, url);
		}
	}
	
	private class MyWebClinet extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	 if (url.startsWith("file:///android_asset/")) {
        	 	view.loadUrl(url);
        	 } else {
        	 	IntentUtil.browse(view.getContext(), url);
        	 }
             return true;
        }
    }
	
	/**
	 * Releases the WebView before the activity is torn down; webview is null afterwards, so
	 * nothing may use it after this.
	 */
	protected void onDestroy() {
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();
		System.gc();
	}
	
}
