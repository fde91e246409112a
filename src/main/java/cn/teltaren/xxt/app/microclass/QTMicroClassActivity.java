/*
 * Shows a fixed web page in an embedded WebView with a loading bar, and keeps navigation inside
 * that view. onCreate inflates the layout and then initView wires the WebView in order: a client
 * that keeps link loads in place, a chrome client that drives the progress bar, a key listener
 * that turns Back into history-back, and settings applied before the first load. onClick finishes
 * the activity for the layout's back button. onDestroy detaches and destroys the WebView before
 * the activity is torn down.
 */
package cn.teltaren.xxt.app.microclass;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class QTMicroClassActivity extends Activity {
	
	/** 跳转到的连接 */
	public static final String jumpUrl = "http://mswkt.kaixinxue.cn";
	/** 进度条 */
	private ProgressBar mProgressBar;
	/** webview */
	private WebView mWebView;
	/** 顶部布局*/
	private RelativeLayout toplayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_micro_class);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		//顶部布局
		toplayout = (RelativeLayout) findViewById(R.id.top_layout);
		//webView实例
		mWebView = (WebView) findViewById(R.id.micro_class_webview);
		mProgressBar = (ProgressBar) findViewById(R.id.micro_class_progress);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL into the same view and returning true keeps every link tap
				// inside this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar hides only at exactly 100 and reappears for any lower value, so a new
				// page starting at 10 makes it visible again.
				if (100 == mProgressBar.getProgress()) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}

		});
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only on a Back key-down while the page has history, which consumes
				// the event; in all other cases false lets the activity handle Back and close.
				boolean canGoBack = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((KeyEvent.KEYCODE_BACK == keyCode) && mWebView.canGoBack()) {
                    	mWebView.goBack();
                        canGoBack = true;
                     }
                }
                return canGoBack;
			}
		});
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportZoom(false);
		mWebSettings.setBuiltInZoomControls(false);
		mWebView.loadUrl(jumpUrl);
	}

	/**
	 * Only the back button id is acted on; clicks from any other view fall through the switch and
	 * do nothing.
	 */
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.micro_class_btn_back:
			finish();
			break;
		}
	}

	/**
	 * The WebView is removed from its parent and destroyed before super.onDestroy, and the field
	 * is nulled so nothing touches the destroyed view afterwards.
	 */
	@Override
	protected void onDestroy() {
		//从布局中移除WebView
		toplayout.removeView(mWebView);
		//销毁WebView
		mWebView.removeAllViews();
		mWebView.freeMemory();
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}


}
