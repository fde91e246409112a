/*
 * Shows one contact's details with two action buttons whose labels and targets depend on the
 * integer "type" extra (PHONE, MESSAGE or CONTACT_INFO). onCreate reads the contact before calling
 * setContentView, because setContentView triggers onContentChanged, and that callback fills in the
 * avatar, name, remarks, role and phone from contact. Clicks lead to the chat screen or to one of
 * two popup activities, and the popup receives the contact under "POP_SELECTER_PHONE". The
 * logged-in user's account type also decides where the phone button goes.
 */
package cn.teltaren.xxt.app.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.app.base.BaseActivity;
import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.app.popup.QTSelectMessagePopup;
import cn.teltaren.xxt.app.popup.QTSelectPhonePopup;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.ixmera.xxt.fujian.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class QTContactInfoActivity extends BaseActivity implements View.OnClickListener {

	/** 通讯录联系人bundle对应的key */
	public static final String BUNDLE_CONTACT = "BUNDLE_CONTACT";
	private Contact contact;
	private UserInfo user;
	private TextView oneTextView, twoTextView;
	private ImageView imageOneView, imageTwoView;
	//电话
	public static final int PHONE = 1;
	//消息
	public static final int MESSAGE = 2;
	//打电话和发消息
	public static final int CONTACT_INFO = 3;
	private int type = -1;

	protected void onCreate(Bundle savedInstanceState) {
		// The user is read here so that onClick can check the account type.
		user = ApplicationCache.getLoginUser(this);
		// The contact must be set before setContentView below, since onContentChanged reads it
		// during that call. A launch intent with no extras makes getExtras() null.
		this.contact = (Contact)getIntent().getExtras().get(BUNDLE_CONTACT);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qt_contact_info);
		intiView();
	}

	private void intiView() {
		oneTextView = (TextView)findViewById(R.id.btn_txt_one);
		twoTextView = (TextView)findViewById(R.id.btn_txt_two);
		imageOneView = (ImageView)findViewById(R.id.image_one);
		imageTwoView = (ImageView)findViewById(R.id.image_two);
		// Any value other than 1, 2 or 3 (including the default -1) leaves the labels and images
		// from the layout unchanged.
		type = getIntent().getIntExtra("type", -1);
		switch (type) {
			case PHONE:
				oneTextView.setText("点击拨号");
				imageOneView.setImageResource(R.drawable.mobile);

				twoTextView.setText("本机拨打");
				imageTwoView.setImageResource(R.drawable.phone);

				break;
			case MESSAGE:
				oneTextView.setText("发校讯通消息");
				imageOneView.setImageResource(R.drawable.mail);

				twoTextView.setText("发手机短信");
				imageTwoView.setImageResource(R.drawable.bubble);

				break;
			// This mode changes only the texts and keeps the layout's images.
			case CONTACT_INFO:
				oneTextView.setText("发消息");
				twoTextView.setText("打电话");
				break;
			default:
				break;
		}

		findViewById(R.id.contact_info_message).setOnClickListener(this);
		findViewById(R.id.contact_info_phone).setOnClickListener(this);
	}

	/**
	 * Android calls this from inside setContentView, so it runs before intiView. At this point
	 * contact is already set, but the type-dependent labels are not.
	 */
	public void onContentChanged() {
		ImageLoader.getInstance().displayImage(contact.getThumbAvatar(), (ImageView)findViewById(R.id.contact_info_image));
		((TextView)findViewById(R.id.contact_info_contact_name)).setText(contact.getLinkManName());
		((TextView)findViewById(R.id.contact_info_contact_remarks)).setText(contact.getRemarks());
		// Type 1 is shown as teacher and type 2 as parent. Any other value leaves the layout's
		// text.
		switch (contact.getLinkManType()) {
			case 1:
				((TextView)findViewById(R.id.contact_info_contact_type)).setText("教师");
				break;
			case 2:
				((TextView)findViewById(R.id.contact_info_contact_type)).setText("家长");
				break;

			default:
				break;
		}

		// With a null or empty phone, the number shows as "暂无" and both action buttons are hidden,
		// so no click path runs without a number.
		if (contact.getPhone() != null && !contact.getPhone().equals("")) {
			((TextView)findViewById(R.id.contact_info_phone_number)).setText(contact.getPhone());
		}else{
			((TextView)findViewById(R.id.contact_info_phone_number)).setText("暂无");
			findViewById(R.id.contact_info_message).setVisibility(View.GONE);
			findViewById(R.id.contact_info_phone).setVisibility(View.GONE);
		}
		super.onContentChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.contact_info_btn_home:
				finish();
				break;
			case R.id.contact_info_message:
				// In MESSAGE mode, chat opens only when getIsCustomer() is non-zero. A value of 0
				// ignores the tap.
				if (type == MESSAGE) {
					if(contact.getIsCustomer()==0){
						return;
					}
					Intent i = new Intent(this, QTChatActivity.class);
					i.putExtra("BUNDLE_CONTACT", contact);
					this.startActivity(i);
				}
				if (type == CONTACT_INFO) {
					Intent intent = new Intent();
					intent.setClass(this, QTSelectMessagePopup.class);
					intent.putExtra("POP_SELECTER_PHONE",
							contact);
					intent.putExtra("type", CONTACT_INFO);
					this.startActivity(intent);
				}
				break;
			case R.id.contact_info_phone:
				// For account type 2, the phone button opens the phone popup in every mode,
				// without a type extra. For other account types, MESSAGE opens the message popup
				// (that button reads as SMS in this mode), CONTACT_INFO opens the phone popup, and
				// PHONE runs neither branch.
				if (user.getAccountType() == 2) {
					Intent intent = new Intent();
					intent.setClass(this, QTSelectPhonePopup.class);
					intent.putExtra("POP_SELECTER_PHONE",
							contact);
					this.startActivity(intent);
				} else {
					if (type == MESSAGE) {
						Intent intent = new Intent();
						intent.setClass(this, QTSelectMessagePopup.class);
						intent.putExtra("POP_SELECTER_PHONE",
								contact);
						this.startActivity(intent);

					}
					if (type == CONTACT_INFO) {
						Intent intent = new Intent();
						intent.setClass(this, QTSelectPhonePopup.class);
						intent.putExtra("POP_SELECTER_PHONE",
								contact);
						intent.putExtra("type", CONTACT_INFO);
						this.startActivity(intent);
					}
				}
				break;

			default:
				break;
		}
	}

}
