/*
 * Presents a full-screen chooser for clearing cached pictures, audio or everything, plus a cancel
 * button. The popup takes no action of its own: each tap is forwarded to the shared static
 * callback, and the receiver tells the choices apart by the view's id. The popup then closes.
 * Touches outside the button panel also close it without calling back.
 */
package cn.teltaren.xxt.app.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ixmera.xxt.fujian.R;

/**
 * @description: 清空缓存选择器 
 */
public class QTClearCachePopup extends Activity implements View.OnClickListener {

	private Button mBtnClearPic, mBtnClearAudio, mBtnClearAll, mBtnCancel;
	private LinearLayout mLayout;
	public static OnClickCallBack mCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_alert_dialog_clear_cache);

		WindowManager.LayoutParams lay = getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		mBtnClearPic = (Button) findViewById(R.id.alert_dialog_btn_clear_pic);
		mBtnClearAudio = (Button) findViewById(R.id.alert_dialog_btn_clear_audio);
		mBtnClearAll = (Button) findViewById(R.id.alert_dialog_btn_clear_all);
		mBtnCancel = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		mLayout = (LinearLayout) findViewById(R.id.alert_dialog_pop_layout);
		
		// The panel consumes its own taps through this no-op listener, which keeps a tap between
		// its buttons from falling through to onTouchEvent and finishing the activity.
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mBtnCancel.setOnClickListener(this);
		mBtnClearPic.setOnClickListener(this);
		mBtnClearAudio.setOnClickListener(this);
		mBtnClearAll.setOnClickListener(this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	@Override
	public void onClick(View v) {
		// The callback runs before finish, while the popup is still alive, and is skipped when
		// none has been set.
		if(mCallBack != null){
			mCallBack.onClickListener(v);
		}
		finish();
	};
	
	public static void setClickCallBack(OnClickCallBack clickCallBack){
		mCallBack = clickCallBack;
	}
	public interface OnClickCallBack{
		public void onClickListener(View v);
	}
}
