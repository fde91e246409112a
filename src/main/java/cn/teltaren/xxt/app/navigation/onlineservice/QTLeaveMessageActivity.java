/*
 * Lets the user write and send a message of up to 140 characters, with a check box that asks for a
 * callback. A text watcher keeps the counter up to date and undoes any edit that would pass the
 * limit. On send, the trimmed text is URL-encoded and passed to QTOnlineService.OlworkSendMsg,
 * with a progress dialog shown until the callback runs. When the callback returns the success
 * text, the activity sets result code 3 and finishes; QTOnlineServiceListActivity takes that code
 * as its signal to reload.
 */
package cn.teltaren.xxt.app.navigation.onlineservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.navigation.onlineservice.QTOnlineService;
import cn.ixmera.xxt.fujian.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QTLeaveMessageActivity extends Activity implements
		OnClickListener {

	TextView backBtn;
	/** 发送按钮 */
	TextView sendBtn;
	TextView word_count;
	EditText msg_inputbox;
	CheckBox CallBack;
	Bundle bunde;
	Intent intent;
	private ProgressDialog mSendingDialog;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qt_leave_message);
		initView();
	}

	/**
	 * 初始化控件和相关对象
	 */
	private void initView() {
		backBtn = (TextView) findViewById(R.id.olwork_new_message_back_btn);
		backBtn.setOnClickListener(this);
		sendBtn = (TextView) findViewById(R.id.olwork_new_message_send_btn);
		sendBtn.setOnClickListener(this);
		CallBack = (CheckBox) findViewById(R.id.olwork_new_message_call_back);
		msg_inputbox = (EditText) findViewById(R.id.olwork_new_message_inputbox);
		word_count = (TextView) findViewById(R.id.olwork_new_message_word_count);
		word_count.setText("0");
		// Built once here and shown by the text watcher each time it rejects an edit.
		toast=Toast.makeText(QTLeaveMessageActivity.this,"最多输入140个字符",Toast.LENGTH_SHORT);
		setTextChangedListener();
	}

	/**
	 * 设置输入监听,长度限制在140个字以内
	 */
	private void setTextChangedListener() {

		msg_inputbox.addTextChangedListener(new TextWatcher() {
			// Text as it stood before the current edit, saved in beforeTextChanged so that an
			// over-limit edit can be undone.
			String oldContent = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				oldContent = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				if (count <= 140) {
					word_count.setText(count + "");
				} else {
					// Putting back the saved text fires the watcher again, and because that text
					// was within the limit, the second pass only updates the counter. For example,
					// pasting 10 characters into 135 gives 145, which is rejected, and the 135
					// characters remain.
					msg_inputbox.setText(oldContent);
					toast.show();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.olwork_new_message_back_btn) {
			closeKeyboard();
			finish();
		} else if (v.getId() == R.id.olwork_new_message_send_btn) {
			String content = msg_inputbox.getText().toString().trim();
			// content is already trimmed, so this check only rejects empty or all-whitespace
			// input; encoding happens after it.
			if (content != null && !content.trim().equals("")) {
				try {
					// If encoding fails, the exception is printed and the unencoded text is sent
					// as it is.
					content = URLEncoder.encode(content, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The show call passes cancelable as false, but the setCancelable(true) call below
				// overrides it.
				mSendingDialog = ProgressDialog.show(
						QTLeaveMessageActivity.this, null, "留言发送中", true, false);
				// 设置progressDialog是否可以按退回按键取消
				mSendingDialog.setCancelable(true);

				// 设置touch屏幕时是否退出progressDialog
				mSendingDialog.setCanceledOnTouchOutside(false);
				DatabaseProvider dp = new DatabaseProvider(
						QTLeaveMessageActivity.this);
				QTOnlineService.OlworkSendMsg(dp, CallBack.isChecked(), content,
						new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

							@Override
							public void onResult(String result) {
								// Success is recognized only by an exact match on the returned
								// text; any other text is shown as a toast, and the screen stays
								// open for another try.
								if (result.equals("在线客服发送成功")) {
									mSendingDialog.dismiss();
									ShowMsgBox(result);
									closeKeyboard();
									// Result code 3 is what the list screen checks, together with
									// request code 1, before it reloads.
									setResult(3);
									finish();

								} else {
									mSendingDialog.dismiss();
									ShowMsgBox(result);
								}

							}
						});
			} else {
				Toast.makeText(QTLeaveMessageActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * 显示后台信息
	 * 
	 * @param str
	 */
	public void ShowMsgBox(String str) {
		Toast.makeText(QTLeaveMessageActivity.this, str, Toast.LENGTH_SHORT)
				.show();
	}

	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			try {
				// getCurrentFocus can return null when no view has focus; the resulting exception
				// is caught and printed, and the keyboard is left as it is.
				imm.hideSoftInputFromWindow(
						this.getCurrentFocus().getWindowToken(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
