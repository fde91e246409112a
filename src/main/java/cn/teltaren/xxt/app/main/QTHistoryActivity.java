/*
 * Loads the update-history web page in a WebView with JavaScript enabled and closes when the back
 * button is clicked.
 */
package cn.teltaren.xxt.app.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixmera.xxt.fujian.R;

/**
 * Description:更新历史记录
 */

public class QTHistoryActivity extends Activity implements View.OnClickListener {

    private WebViewClient mWebViewClient;

    private WebView webPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.qt_history);
        mWebViewClient = new WebViewClient();
        // webPage is set here only because setContentView triggers onContentChanged, which looks
        // it up; without that lookup this line would have no view to use.
        webPage.setWebViewClient(mWebViewClient);
        WebSettings settings = webPage.getSettings();
        settings.setJavaScriptEnabled(true);
        webPage.loadUrl("http://203.0.113.43:12121/mobile2/pull/f/version/2_0_0");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        webPage = (WebView) findViewById(R.id.history_web);
        super.onContentChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.history_btn_back) {
            // Stopping the load first ends any pending page request before the activity finishes.
            webPage.stopLoading();
            this.finish();
        }
    }
}
