/*
 * Offers two ways to message a contact passed in the intent: an in-app chat, shown only for type
 * 3, or a plain SMS through the system messaging app. Before an SMS, a confirmation dialog warns
 * that normal SMS charges apply. Its checkbox stores the "isMessageTips" preference, and once that
 * is true the message button skips the dialog. One onClick serves the popup buttons and the
 * dialog's ok and cancel buttons, told apart by view id.
 */
package cn.teltaren.xxt.app.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.config.FileConfig;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.ixmera.xxt.fujian.R;

public class QTSelectMessagePopup extends Activity implements View.OnClickListener {

	private Button mBtnXxt, mBtnMessage, mBtnCancel;
	private LinearLayout mLayout;
	public static final String POP_SELECTER_PHONE = "POP_SELECTER_PHONE";
	private Contact mContact;
	private SharedPreferences mSharedPrefrences;

	private boolean isMessageTips;
	private UserInfo user;

	private Dialog dialog;
	private RelativeLayout cancelLayout;
	private TextView contentText;
	private Button okBtn, cancelBtn;
	private CheckBox tipsCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = ApplicationCache.getLoginUser(this);
		mSharedPrefrences = getSharedPreferences(FileConfig.SHAREDPREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// This is only a starting value; the message button reads the preference again on each tap
		// because the checkbox may have changed it since.
		isMessageTips = mSharedPrefrences.getBoolean("isMessageTips", false);
		// The launching intent must carry extras holding a Contact under POP_SELECTER_PHONE;
		// otherwise this line or the getPhone call below throws.
		mContact = (Contact) getIntent().getExtras().get(POP_SELECTER_PHONE);
		setContentView(R.layout.qt_alert_dialog_select_message);

		WindowManager.LayoutParams lay = getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;

		mBtnXxt = (Button) findViewById(R.id.alert_dialog_btn_xxt);
		mBtnMessage = (Button) findViewById(R.id.alert_dialog_btn_message);
		mBtnCancel = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		mLayout = (LinearLayout) findViewById(R.id.alert_dialog_pop_layout);

		// The chat button appears only when the "type" extra is 3; a missing extra defaults to 1
		// and hides it.
		if (getIntent().getIntExtra("type", 1) == 3) {
			mBtnXxt.setVisibility(View.VISIBLE);
		} else {
			mBtnXxt.setVisibility(View.GONE);
		}

		// An empty listener makes the panel consume its own taps, so only touches outside it reach
		// onTouchEvent and close the popup.
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mBtnCancel.setOnClickListener(this);
		mBtnXxt.setOnClickListener(this);
		mBtnMessage.setOnClickListener(this);

		TextView mTvCallTo = (TextView) findViewById(R.id.alert_dialog_tv_message_to);
		mTvCallTo.setText(getResources().getString(R.string.alert_dialog_send_message_to) + mContact.getPhone());

		// 自定义Dialog
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.dial_tips_dialog, null);

		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		cancelLayout = (RelativeLayout) view.findViewById(R.id.cancel_layout);
		contentText = (TextView) view.findViewById(R.id.content);
		okBtn = (Button) view.findViewById(R.id.ok);
		cancelBtn = (Button) view.findViewById(R.id.cancel);
		tipsCheckBox = (CheckBox) view.findViewById(R.id.tips);
		tipsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the tips checkbox is registered here; after the switch, its current state
				// is saved so that the next message tap can skip the dialog.
				switch (buttonView.getId()) {

				case R.id.tips:
					if (isChecked)
						;
					else {
						tipsCheckBox.setChecked(false);
					}
					break;
				}

				mSharedPrefrences.edit().putBoolean("isMessageTips", tipsCheckBox.isChecked()).commit();
			}
		});
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:

			Uri uri = Uri.parse("smsto:" + mContact.getPhone());
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(it);
			dialog.dismiss();
			finish();

			break;
		case R.id.cancel:
			dialog.dismiss();
			finish();
			break;
		case R.id.alert_dialog_btn_cancel:// 取消
			finish();
			break;
		case R.id.alert_dialog_btn_xxt:// 校讯通消息
			// 打开通信QTChatActivity
			System.out.println("发校讯通消息");
			// Chat opens only when getIsCustomer() is nonzero; for zero the tap does nothing.
			if (mContact.getIsCustomer() != 0) {
				Intent intent = new Intent(this, QTChatActivity.class);
				intent.putExtra("BUNDLE_CONTACT", mContact);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.alert_dialog_btn_message:// 短信
			isMessageTips = mSharedPrefrences.getBoolean("isMessageTips", false);
			// Example: once the box has been checked, the saved value is true and the composer
			// opens at once; with the default false the dialog appears instead.
			if (isMessageTips) {
				Uri uri1 = Uri.parse("smsto:" + mContact.getPhone());
				Intent it1 = new Intent(Intent.ACTION_SENDTO, uri1);
				startActivity(it1);
				finish();
			} else {
				contentText.setText("是否发短信到" + mContact.getPhone() + ",本次发送将直接调用本机短信功能,收取正常短信通信费");
				dialog.show();
				// While the dialog is up, the panel is hidden but keeps its space; the popup
				// finishes only from the dialog's ok or cancel.
				mLayout.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
}
