/*
 * Shows one hot activity's web page inside a WebView. onCreate reads the "url" extra into the
 * static jumpUrl, and initView then sets up the WebView and loads that address. Links stay inside
 * the same WebView, a ProgressBar tracks page loading, and the back key steps back through the
 * page history before leaving the screen. onDestroy detaches and destroys the WebView.
 */
package cn.teltaren.xxt.app.hotactivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.ixmera.xxt.fujian.R;

public class QTHotActivitiesDetailActivity extends Activity{
	
	/**
	 * Static, so the value is shared by every instance of this screen and holds the last URL read
	 * from an intent.
	 */
	public static String jumpUrl="";
	private WebView mWebView = null;
	private ProgressBar mProgressBar = null;
	private RelativeLayout toplayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_hot_activities_detail);
		getIntentExtra();
	}
	
	private void getIntentExtra(){
		Intent intent = getIntent();
		jumpUrl = intent.getStringExtra("url");
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		toplayout = (RelativeLayout)findViewById(R.id.top_layout);
		mWebView = (WebView) findViewById(R.id.micro_class_webview);
		mProgressBar = (ProgressBar) findViewById(R.id.micro_class_progress);

		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps clicked links in this WebView instead
			// of handing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again for any lower value,
				// such as when a new link starts loading.
				if (100 == mProgressBar.getProgress()) {
					mProgressBar.setVisibility(ProgressBar.GONE);
				} else {
					mProgressBar.setVisibility(ProgressBar.VISIBLE);
				}
			}
		});

		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down of back is consumed, and only while history exists; otherwise
				// false lets the activity handle back and close.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& mWebView.canGoBack()) {
						mWebView.goBack();
						result = true;
					}
				}
				return result;
			}
		});

		WebSettings settings = mWebView.getSettings();
		// JavaScript is enabled for the page, while zoom and its on-screen controls are turned
		// off.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		mWebView.loadUrl(jumpUrl);
	}
	
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.micro_class_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is taken out of its parent before removeAllViews and destroy, and the field
		// is cleared so it is not used afterwards.
		toplayout.removeView(mWebView);
		mWebView.removeAllViews();
		mWebView.freeMemory();
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}
	
}
