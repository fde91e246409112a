/*
 * Shows a web page whose address comes from a service lookup started in onCreate, which receives
 * the DatabaseProvider, the ServiceCallBack and the Handler. ServiceCallBack hides the loading
 * shade, then either loads the returned jumpUrl into the WebView or reveals the error layout with
 * a message. initView must run before the lookup starts, because the callback and handler use the
 * views it finds. Inside the page, links stay in the same WebView, the progress bar follows
 * loading, and back presses step through page history before leaving.
 */
package cn.teltaren.xxt.app.growthhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.growthhelper.QTGrowthHelperService;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;

import java.util.Map;

/**
 * 成长助手
 * 
 */
public class QTGrowthHelperActivity extends Activity {
	private RelativeLayout mLayoutShade;
	private LinearLayout mLayoutError;
	private TextView mTxtErrorMsg;
	private WebView mWebView;
	private ProgressBar mProgressBar;

	private ServiceCallBack mCallBack = new ServiceCallBack();
	private DatabaseProvider mDatabaseProvider;
	/**
	 * Whatever message arrives, the only effect is hiding the loading shade, which is also the
	 * first step ServiceCallBack.onResult takes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLayoutShade.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_growth_helper);
		initView();
		mDatabaseProvider = new DatabaseProvider(this);
		QTGrowthHelperService.getJumpUrl(mDatabaseProvider, mCallBack, mHandler);
	}

	@Override
	protected void onDestroy() {
		// The WebView is cleared and destroyed before super.onDestroy, and the field is dropped so
		// this instance no longer holds it.
		mWebView.removeAllViews();
		mWebView.freeMemory();
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private final void initView() {
		mLayoutShade = (RelativeLayout) findViewById(R.id.grow_helper_shade);
		mLayoutError = (LinearLayout) findViewById(R.id.grow_helper_error);
		mTxtErrorMsg = (TextView) findViewById(R.id.grow_helper_error_msg);
		mWebView = (WebView) findViewById(R.id.grow_helper_webview);
		mProgressBar = (ProgressBar) findViewById(R.id.growth_helper_progress);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each clicked link in this same view and returning true keeps navigation
				// inside the WebView instead of handing the URL elsewhere.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// Progress runs from 0 to 100, so the bar stays visible while loading, for example
				// at 40, and hides once it reaches 100.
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
				boolean result = false;
				// Action 0 is KeyEvent.ACTION_DOWN, so only the press triggers goBack; returning
				// false when there is no history lets the back key reach the activity's default
				// handling.
				if (0 == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode && mWebView.canGoBack()) {
					mWebView.goBack();
					result = true;
				}
				return result;
			}
		});
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(false);
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.grow_helper_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Gson parses the reply into a raw Map, where JSON numbers arrive as Double, so resultState is
	 * cast to Double and compared with 1.0.
	 */
	private final class ServiceCallBack implements AsyncDatabaseUpdater.DatabaseUpadterCallback {

		@Override
		public void onResult(String result) {
			mLayoutShade.setVisibility(View.GONE);
			// A null reply shows the error layout with whatever text the message view already
			// holds.
			if (null == result) {
				mLayoutError.setVisibility(View.VISIBLE);
			} else {
				Gson gson = new Gson();
				try {
					Map<String, Object> map = gson.fromJson(result, Map.class);
					// A missing resultState unboxes null and throws, as do non-JSON replies and a
					// non-string jumpUrl; all of these land in the catch with the parse-error
					// text.
					double state = (Double) map.get("resultState");
					if (1.0 == state) {
						String jumpUrl = (String) map.get("jumpUrl");
						if (TextUtils.isEmpty(jumpUrl)) {
							mLayoutError.setVisibility(View.VISIBLE);
							mTxtErrorMsg.setText("无效访问地址");
						} else {
							mWebView.setVisibility(View.VISIBLE);
							mWebView.loadUrl(jumpUrl);
						}
					} else {
						// Any state other than 1.0 shows the reply's resultMsg as the error text.
						String resultMsg = (String) map.get("resultMsg");
						mLayoutError.setVisibility(View.VISIBLE);
						mTxtErrorMsg.setText(resultMsg);
					}
				} catch (Exception e) {
					mLayoutError.setVisibility(View.VISIBLE);
					mTxtErrorMsg.setText("解析错误");
				}
			}
		}

	}
}
