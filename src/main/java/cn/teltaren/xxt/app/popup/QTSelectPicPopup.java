/*
 * Shows a full-screen picture-source popup with capture, pick and cancel buttons. Whichever button
 * is tapped goes to the static callback registered through setClickCallBack, if any, which decides
 * what to do from the view's id. The popup then finishes. A touch outside the button panel closes
 * the popup without invoking the callback.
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
 * @description:图片选择Popup弹窗视图
 */
public class QTSelectPicPopup extends Activity implements View.OnClickListener {

	private Button mBtnCapture, mBtnPick, mBtnCancel;
	private LinearLayout mLayout;
	public static OnClickCallBack mCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_alert_dialog_select_pic);

		WindowManager.LayoutParams lay = getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		mBtnCapture = (Button) findViewById(R.id.alert_dialog_btn_capture);
		mBtnPick = (Button) findViewById(R.id.alert_dialog_btn_pick);
		mBtnCancel = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		mLayout = (LinearLayout) findViewById(R.id.alert_dialog_pop_layout);
		
		// Setting this no-op listener makes the panel clickable, so its touches are consumed and
		// never hit the activity's onTouchEvent.
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mBtnCancel.setOnClickListener(this);
		mBtnCapture.setOnClickListener(this);
		mBtnPick.setOnClickListener(this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	@Override
	public void onClick(View v) {
		// The callback is a static field shared by every instance; it is read at tap time and
		// stays set after this popup finishes.
		if(mCallBack != null){
			mCallBack.onClickListener(v);
		}
		finish();
	}
	
	public static void setClickCallBack(OnClickCallBack clickCallBack){
		mCallBack = clickCallBack;
	}
	public interface OnClickCallBack{
		public void onClickListener(View v);
	}
}
