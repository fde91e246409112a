/*
 * Shows the about screen and, once the layout is set, appends the installed package's version name
 * to the version label; the back button's click handler closes the screen.
 */
package cn.teltaren.xxt.app.main;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixmera.xxt.fujian.R;

/**
 * Description:关于页面
 */
public class QTAboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_about);
        try {
            String versionTxt = getResources().getString(R.string.about_version);
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = info.versionName;
            if (versionName != null) {
                // The label becomes the about_version string plus "v" plus the version name, e.g.
                // "…v2.1" for versionName "2.1". A null name, or a lookup that throws, leaves the
                // layout's own text in place.
                versionTxt += "v" + versionName;
                ((TextView) findViewById(R.id.about_version)).setText(versionTxt);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 返回按钮点击
     */
    public void onBackClick(View v) {
        finish();
    }
}
