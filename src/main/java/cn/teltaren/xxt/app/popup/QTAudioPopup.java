/*
 * Shows a full-screen popup with play, delete and cancel buttons and reports which one was tapped.
 * A button tap is passed to the static callback, if one is registered, and then the popup
 * finishes. A touch that no view consumes also finishes it. Callers register the callback through
 * setClickCallBack before starting the activity, and it stays set across instances until it is
 * replaced.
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
 * @description: 语音播放删除Popup弹窗视图
 */
public class QTAudioPopup extends Activity implements View.OnClickListener {

	private Button mBtnPlay, mBtnDelete, mBtnCancel;
	private LinearLayout mLayout;
	public static OnClickCallBack mCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_alert_dialog_audio);

		WindowManager.LayoutParams lay = getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		mBtnPlay = (Button) findViewById(R.id.alert_dialog_btn_play);
		mBtnDelete = (Button) findViewById(R.id.alert_dialog_btn_delete);
		mBtnCancel = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		mLayout = (LinearLayout) findViewById(R.id.alert_dialog_pop_layout);
		
		// The empty listener makes the panel clickable, so taps on it are consumed there and never
		// reach onTouchEvent, which would close the popup.
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mBtnCancel.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	@Override
	public void onClick(View v) {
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
