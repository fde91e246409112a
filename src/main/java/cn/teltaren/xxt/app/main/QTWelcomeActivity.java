package cn.teltaren.xxt.app.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.net.service.growthclass.QTGrowthClassService;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.ixmera.xxt.fujian.R;

/**
 * @ClassName: QTWelcomeActivity
 * @Description: 欢迎界面类
 */
public class QTWelcomeActivity extends Activity {
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	private final Runnable mIntentRunnable = new Runnable() {

		@Override
		public void run() {
			startActivity(new Intent(QTWelcomeActivity.this, QTLoginActivity.class));
			finish();
			// Called right after finish so the zoom animation applies to this switch.
			overridePendingTransition(R.anim.qt_zoom_enter, R.anim.qt_zoom_exit);
		}
	};
	/**
	 * Each read overwrites this field, so onDestroy recycles only the last bitmap loaded, the
	 * bottom image.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_welcome);

		ImageView splash_bg = (ImageView) findViewById(R.id.splash_bg);
		mBitmap = ImageUtility.readBitMap(QTWelcomeActivity.this, R.drawable.splash_bg);
		splash_bg.setImageBitmap(mBitmap);

		ImageView splash_img_logo = (ImageView) findViewById(R.id.splash_img_logo);
		mBitmap = ImageUtility.readBitMap(QTWelcomeActivity.this, R.drawable.public_logo);
		splash_img_logo.setImageBitmap(mBitmap);

		ImageView splash_img_txt = (ImageView) findViewById(R.id.splash_txt);
		mBitmap = ImageUtility.readBitMap(QTWelcomeActivity.this, R.drawable.fj_splash_txt);
		splash_img_txt.setImageBitmap(mBitmap);

		ImageView splash_img_bottom = (ImageView) findViewById(R.id.splash_img_bottom);
		mBitmap = ImageUtility.readBitMap(QTWelcomeActivity.this, R.drawable.splash_img_bottom);
		splash_img_bottom.setImageBitmap(mBitmap);

		// A cached login user skips the splash delay and goes straight to the main screen.
		// Otherwise the login screen opens after 1000 ms.
		if (ApplicationCache.getLoginUser(QTWelcomeActivity.this) != null) {
			QTGrowthClassService.userLogin(QTWelcomeActivity.this);
			startActivity(new Intent(QTWelcomeActivity.this, QTMainActivity.class));
			finish();
		} else {
			new Handler().postDelayed(mIntentRunnable, SPLASH_DISPLAY_LENGHT);
		}
	}

	@Override
	protected void onDestroy() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
}
