/*
 * Lets the user write a comment of up to 140 characters on the post whose weiboId arrives in the
 * starting intent's extras, then sends it through the home-school circle service. A text watcher
 * keeps the character counter in step with the input. On send, the trimmed text is URL-encoded and
 * a progress dialog is shown until the service callback closes it. A reply with resultState 1
 * returns result code 4 carrying weiboId and finishes the screen.
 */
package cn.teltaren.xxt.app.homeschoolcircle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.app.base.BaseActivity;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.HomeSchoolCommentResponse;
import cn.teltaren.xxt.net.service.homeschoolcircle.QTHomeschoolcircleService;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.UIUtil;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QTMessageComment extends BaseActivity implements View.OnClickListener{
	
	ImageView backBtn;
	TextView  sendBtn;
	EditText  msg_inputbox;
	TextView word_count;
	
	Intent intent;
	Bundle bunde;
	String weiboId;
	
	private ProgressDialog mSendingDialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_message_comment);
		initView();
		intent =getIntent();
		bunde = intent.getExtras();
		// The caller must supply extras holding a weiboId string, as the feed adapter's comment
		// click does.
		weiboId= bunde.getString("weiboId");
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.homeschool_comment_back_btn);
		backBtn.setOnClickListener(this);
		
		sendBtn = (TextView) findViewById(R.id.homeschool_comment_send_btn);
		sendBtn.setOnClickListener(this);
		
		msg_inputbox = (EditText) findViewById(R.id.homeschool_comment_inputbox);
		word_count = (TextView) findViewById(R.id.homeschool_comment_word_count);
		word_count.setText("0");
		
		setTextChangedListener();
	}
	
	private void setTextChangedListener(){
		msg_inputbox.addTextChangedListener(new TextWatcher() {
			// oldContent snapshots the text before each edit, so an edit that goes past 140
			// characters can be undone.
			String oldContent = "";
			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
				oldContent = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				if(count <= 140){
					word_count.setText(count+"");
				}else{
					// Restoring the old text fires this watcher again, and that pass updates the
					// counter; pasting 10 characters onto 135 gives 145, which reverts to the 135.
					msg_inputbox.setText(oldContent);
					UIUtil.showToast(QTMessageComment.this, "最多输入140个字符");
				}
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.homeschool_comment_back_btn){  //返回
			KeyboardUtility.closeKeyboard(QTMessageComment.this);
			finish();
		}else if(v.getId() == R.id.homeschool_comment_send_btn){ //发送
			
			String content = msg_inputbox.getText().toString().trim();
			if(content != null && !content.equals("")){
				
				try {
					// UTF-8 form encoding turns spaces into plus signs, so "a b" is sent as "a+b";
					// if encoding fails, the plain text is sent.
					content = URLEncoder.encode(content,"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				mSendingDialog = ProgressDialog.show(QTMessageComment.this, null, "评论发送中", true, false);
				// show() made the dialog non-cancelable; this call overrides that, so the back key
				// can dismiss it while outside touches still cannot.
				mSendingDialog.setCancelable(true);
				mSendingDialog.setCanceledOnTouchOutside(false);
				DatabaseProvider dp = new DatabaseProvider(QTMessageComment.this);
				QTHomeschoolcircleService.HomeSchoolSendComment(dp, weiboId, content,new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
					
					@Override
					public void onResult(String jsData) {
						mSendingDialog.dismiss();
						try{
							Gson gson =  new Gson();
							HomeSchoolCommentResponse resp = gson.fromJson(jsData, HomeSchoolCommentResponse.class);
							KeyboardUtility.closeKeyboard(QTMessageComment.this);
							// Any other state only closes the dialog and keyboard, leaving the
							// screen open without a message; a parse failure instead shows the raw
							// reply as a toast.
							if(null != resp && resp.getResultState() == 1){
								Intent intent = new Intent();
								intent.putExtra("weiboId", weiboId);
								UIUtil.showToast(QTMessageComment.this, resp.getResultMsg());
								QTMessageComment.this.setResult(4, intent);
								QTMessageComment.this.finish();
							}
						}catch(Exception e){
			        		UIUtil.showToast(QTMessageComment.this, jsData);
						}
						
					}
				});
				
			}else{
				UIUtil.showToast(QTMessageComment.this, "内容不能为空");
			}
		}
	}
}
