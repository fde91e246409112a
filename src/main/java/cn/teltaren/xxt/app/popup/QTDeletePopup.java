/*
 * Asks the user to confirm a deletion with delete and cancel buttons shown in a full-screen popup.
 * Either button tap is passed to the private static delete callback, if one is set, and the popup
 * then finishes, so the receiver must check the view's id to tell delete from cancel.
 * setDeleteCallBack must be called before the activity starts, because onClick reads the field at
 * tap time.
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
 * @description: 删除选择器
 */
public class QTDeletePopup extends Activity implements View.OnClickListener {

	private Button mBtnDelete, mBtnCancel;
	private static OnDeleteCallBack mDeleteCallBack;
	public static final String POP_SELECTER_PHONE = "POP_SELECTER_PHONE";
	private LinearLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qt_alert_dialog_delete);
		
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		mBtnDelete = (Button) findViewById(R.id.alert_dialog_btn_delete);
		mBtnCancel = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		mLayout = (LinearLayout) findViewById(R.id.alert_dialog_pop_layout);
		
		// Because this listener makes the panel clickable, touches inside it are consumed and only
		// touches outside it reach onTouchEvent.
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mBtnCancel.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks the touch as handled once the popup is closing.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		if(mDeleteCallBack != null){
			mDeleteCallBack.onDeleteListener(v);
		}
		finish();
	};
	public static void setDeleteCallBack(OnDeleteCallBack onDeleteCallBack){
		mDeleteCallBack = onDeleteCallBack;
	}

	public interface OnDeleteCallBack {
		public void onDeleteListener(View view);
	}
}
