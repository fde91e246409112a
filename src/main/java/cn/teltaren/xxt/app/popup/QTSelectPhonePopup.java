/*
 * Lets the user reach a contact from the intent either by a direct phone call or, for type 3,
 * through an in-app dialing screen gated by the shared status in QTDialNumberService. Each path
 * can first show the same confirmation dialog. Its checkbox stores a skip flag under IS_CALL_TIPS
 * or IS_dial_TIPS, depending on which button opened it, and isCallphone tracks which one that was.
 * When the stored flag is true, the button acts at once without the dialog.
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

import cn.teltaren.xxt.app.dial.QTMakingCallsActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.config.FileConfig;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.service.dial.QTDialNumberService;
import cn.ixmera.xxt.fujian.R;

/**
 * @description: 选择 拨号或者听筒弹窗
 */
public class QTSelectPhonePopup extends Activity implements View.OnClickListener {

	private Button mBtnPhone1, mBtnPhone2, mBtnCancel;
	private LinearLayout mLayout;
	public static final String POP_SELECTER_PHONE = "POP_SELECTER_PHONE";
	private Contact mContact;
	private SharedPreferences mSharedPrefrences;
	private boolean isDialTips;
	/**
	 * The phone buttons set this before the dialog shows: true for the direct call, false for
	 * in-app dialing. It decides both what ok does and which preference the checkbox writes.
	 */
	private boolean isCallphone;
	/**
	 * This is the same key string that QTSelectMessagePopup uses for its SMS confirmation flag.
	 */
	public static final String IS_MESSAGE_TIPS = "isMessageTips";

	public static final String IS_dial_TIPS = "isDialTips";
	private UserInfo user;
	public static final String IS_CALL_TIPS = "isCallTips";
	private boolean isCallTips;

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
		isCallTips = mSharedPrefrences.getBoolean(IS_CALL_TIPS, false);
		isDialTips = mSharedPrefrences.getBoolean(IS_dial_TIPS, false);
		mContact = (Contact) getIntent().getExtras().get(POP_SELECTER_PHONE);
		setContentView(R.layout.qt_alert_dialog_select_phone);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;

		mBtnPhone1 = (Button) findViewById(R.id.alert_dialog_btn_phone1);
		mBtnPhone2 = (Button) findViewById(R.id.alert_dialog_btn_phone2);
		mBtnCancel = (Button) findViewById(R.id.alert_dialog_btn_cancel);

		// A null or empty phone number hides the direct-call button.
		if (mContact.getPhone() == null || mContact.getPhone().equals("")) {
			mBtnPhone1.setVisibility(View.GONE);
		}
		// The dialing button shows only for a "type" extra of 3; a missing extra defaults to -1
		// and hides it.
		if (getIntent().getIntExtra("type", -1) == 3) {
			mBtnPhone2.setVisibility(View.VISIBLE);
		} else {
			mBtnPhone2.setVisibility(View.GONE);
		}
		findViewById(R.id.alert_dialog_tv_ctd).setVisibility(View.GONE);
		findViewById(R.id.alert_dialog_tv_call_to).setVisibility(View.GONE);

		mLayout = (LinearLayout) findViewById(R.id.alert_dialog_pop_layout);
		findViewById(R.id.alert_dialog_tv_call_to).setVisibility(View.GONE);

		// The empty listener keeps taps on the panel from reaching onTouchEvent, so only touches
		// outside it close the popup.
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mBtnCancel.setOnClickListener(this);
		mBtnPhone1.setOnClickListener(this);
		mBtnPhone2.setOnClickListener(this);

		TextView mTvCallTo = (TextView) findViewById(R.id.alert_dialog_tv_call_to);
		// String.replace throws on a null replacement, so a missing number becomes an empty
		// string; every "?" in the resource is replaced.
		String phone = mContact.getPhone() == null ? "" : mContact.getPhone();
		mTvCallTo.setText(getResources().getString(R.string.alert_dialog_call_to).replace("?", phone));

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
				switch (buttonView.getId()) {

				case R.id.tips:
					if (isChecked)
						;
					else {
						tipsCheckBox.setChecked(false);
					}
					break;
				}
				// The checkbox state is written under the key for whichever path opened the
				// dialog. For example, after the call button it stores IS_CALL_TIPS, so later call
				// taps skip the dialog.
				if (isCallphone) {
					mSharedPrefrences.edit().putBoolean(IS_CALL_TIPS, tipsCheckBox.isChecked()).commit();
				} else {
					mSharedPrefrences.edit().putBoolean(IS_dial_TIPS, tipsCheckBox.isChecked()).commit();
				}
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

			if (isCallphone) {
				Uri uri = Uri.parse("tel:" + mContact.getPhone());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			} else {
				// Status 2 is checked again here; for any other status the dialog only showed the
				// deal result, so ok just dismisses and finishes.
				if (QTDialNumberService.statusResponse.getStatus() == 2) {
					Intent intent = new Intent(QTSelectPhonePopup.this, QTMakingCallsActivity.class);
					intent.putExtra("BUNDLE_CONTACT", mContact);
					intent.putExtra("type", mContact.getLinkManType());
					startActivity(intent);
				}
			}

			dialog.dismiss();
			finish();

			break;
		case R.id.cancel:
			dialog.dismiss();
			finish();
			break;
		case R.id.alert_dialog_btn_cancel:

			finish();

			break;
		case R.id.alert_dialog_btn_phone2:
			isCallphone = false;
			// With no status response yet, the tap does nothing.
			if (QTDialNumberService.statusResponse != null) {
				if (QTDialNumberService.statusResponse.getStatus() == 2) {
					isDialTips = mSharedPrefrences.getBoolean(IS_dial_TIPS, false);
					// Status 2 with the saved flag set starts dialing at once; without the flag,
					// the dialog shows the result message with the checkbox and cancel row.
					if (isDialTips) {
						Intent intent = new Intent(QTSelectPhonePopup.this, QTMakingCallsActivity.class);
						intent.putExtra("BUNDLE_CONTACT", mContact);
						intent.putExtra("type", mContact.getLinkManType());
						startActivity(intent);
						finish();
						break;
					}
					contentText.setText(QTDialNumberService.statusResponse.getResultMsg());
					tipsCheckBox.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.VISIBLE);
				} else {
					// Any other status shows the deal result with only the ok button, so the user
					// can acknowledge it but not opt out.
					cancelLayout.setVisibility(View.GONE);
					tipsCheckBox.setVisibility(View.GONE);
					contentText.setText(QTDialNumberService.statusResponse.getDealResult());
				}
				dialog.show();
				mLayout.setVisibility(View.INVISIBLE);

			}
			break;
		case R.id.alert_dialog_btn_phone1:

			isCallphone = true;
			isCallTips = mSharedPrefrences.getBoolean(IS_CALL_TIPS, false);
			// With the flag set, the call starts straight away without the dialog; otherwise the
			// dialog asks using the same "?"-filled text.
			if (isCallTips) {
				Uri uri = Uri.parse("tel:" + mContact.getPhone());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
				break;
			}

			contentText.setText(getResources().getString(R.string.alert_dialog_call_to).replace("?",
					mContact.getPhone()));
			dialog.show();
			mLayout.setVisibility(View.INVISIBLE);

			break;
		}
	}
}
