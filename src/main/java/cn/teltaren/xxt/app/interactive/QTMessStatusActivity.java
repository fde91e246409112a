/*
 * Shows the delivery status of one message, named by the BUNDLE_MSG_ID intent extra, on two tabs:
 * client app and SMS. Setting the content view triggers onContentChanged, which binds the views
 * and sends two POST requests for the same message that differ only in type (1 or 2) and callback
 * code. formResult stores each reply's read and unread name lists under that code and redraws once
 * both have succeeded. intiView renders whichever tab is checked, and switching tabs rerenders
 * from the stored lists without a new request.
 */
package cn.teltaren.xxt.app.interactive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.net.response.MessageArriveInfoResponse;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class QTMessStatusActivity extends Activity implements AsyncFormExecutor.FromCallback{

	/**
	 * Intent extra key the caller must set; its value becomes the msgId of both requests.
	 */
	public static final String BUNDLE_MSG_ID = "BUNDLE_MSG_ID";
	private Gson mGson = new Gson();
	
	private RadioButton mClientButton;
	private RadioButton mSmsButton;
	
	private TextView mReadCount;
	private TextView mReadPerson;
	private TextView mUnreadCount;
	private TextView mUnreadPerson;
	
	/**
	 * Null until the matching reply succeeds; intiView then shows a zero count and no names for
	 * that list.
	 */
	private List<String> mClientReadItems;
	private List<String> mClientUnReadItems;
	private List<String> mSmsReadItems;
	private List<String> mSmsUnReadItems;
	
	/**
	 * Each is set once its reply has a resultState of 1, and neither is cleared again.
	 */
	private boolean isClientComplete = false;
	private boolean isSmsComplete = false;
	/**
	 * True while a refresh is outstanding, and the refresh button ignores taps meanwhile; the
	 * first formResult call clears it.
	 */
	private boolean isRefresh = false;
	
	private CompoundButton.OnCheckedChangeListener mChangeListener;
	private TextView readTips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_mess_status);
		readTips=(TextView) this.findViewById(R.id.mess_status_read_tips);
		// 设置监听器
		mChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				intiView();
			}
		};

		// Both tabs share one listener, so any change of check state rerenders from the cached
		// lists.
		mClientButton.setOnCheckedChangeListener(mChangeListener);
		mSmsButton.setOnCheckedChangeListener(mChangeListener);

		// Renders the checked tab at once; any list still null shows zero and no names.
		intiView();
	}

	@Override
	public void onContentChanged() {
		
		// setContentView calls this hook, so the requests start and the views are bound before
		// onCreate goes on to use the buttons.
		refresh();
		
		mClientButton = (RadioButton) findViewById(R.id.mess_status_tab_item_client);
		mSmsButton = (RadioButton) findViewById(R.id.mess_status_tab_item_sms);

		mUnreadCount = (TextView) findViewById(R.id.mess_status_txt_unread_count);
		mReadCount = (TextView) findViewById(R.id.mess_status_txt_read_count);
		mUnreadPerson = (TextView) findViewById(R.id.mess_status_txt_unread_person);
		mReadPerson = (TextView) findViewById(R.id.mess_status_txt_read_person);
		super.onContentChanged();
	}

	private void intiView() {
		((ScrollView) findViewById(R.id.mess_status_scrollview)).scrollTo(0, 0);
		// 显示到达人员
		@SuppressWarnings("unused")
		String readPersonFormat = getResources().getString(
				R.string.mess_status_read);
		@SuppressWarnings("unused")
		String unPersonFormat = getResources().getString(
				R.string.mess_status_unread);

		String countReadFormat;
		String countUnFormat;

		List<String> readItems;
		List<String> unReadItems;

		// The client tab shows read and unread counts plus the read tips; the SMS tab reuses the
		// same views with send success and send failure formats.
		if (mClientButton.isChecked()) {
			readItems = mClientReadItems;
			unReadItems = mClientUnReadItems;
			
			countReadFormat = getResources().getString(
					R.string.mess_status_read);
			countUnFormat = getResources().getString(
					R.string.mess_status_unread);
			readTips.setVisibility(View.VISIBLE);
		} else {
			readItems = mSmsReadItems;
			unReadItems = mSmsUnReadItems;
			
			countReadFormat = getResources().getString(
					R.string.mess_status_send_success);
			countUnFormat = getResources().getString(
					R.string.mess_status_send_faile);
			readTips.setVisibility(View.GONE);
		}

		// Defaults for a null list: the format filled with 0 and an empty name string.
		String countRead = String.format(countReadFormat, 0);
		String countUn = String.format(countUnFormat, 0);
		String nameRead = "";
		String nameUn = "";

		// Names are joined with a full-width comma and null or empty names become a placeholder;
		// for example ["A", "", null] gives a count of 3 and "A，未知联系人，未知联系人".
		if (readItems != null) {
			countRead = String.format(countReadFormat, readItems.size());
			for (int i = 0; i < readItems.size(); i++) {
				if (i != 0) {
					nameRead += "，";
				}
				nameRead += (readItems.get(i) != null && !readItems.get(i)
						.equals("")) ? readItems.get(i) : "未知联系人";
			}
		}

		mReadCount.setText(countRead);
		mReadPerson.setText(nameRead);

		if (unReadItems != null) {
			countUn = String.format(countUnFormat, unReadItems.size());
			for (int i = 0; i < unReadItems.size(); i++) {
				if (i != 0) {
					nameUn += "，";
				}
				nameUn += (unReadItems.get(i) != null && !unReadItems.get(i)
						.equals("")) ? unReadItems.get(i) : "未知联系人";
			}
		}

		mUnreadCount.setText(countUn);
		mUnreadPerson.setText(nameUn);
	}

	/**
	 * 返回按钮点击方法
	 * @param view
	 */
	public void onClickBack(View view){
		finish();
	}
	
	/**
	 * 刷新按钮点击方法
	 * @param view
	 */
	public void onClickRefresh(View view){
		// Only starts the spin animation and a new pair of requests when none is outstanding.
		if (!isRefresh) {
			Animation turn = AnimationUtils.loadAnimation(this, R.anim.qt_turn);
			view.startAnimation(turn);
			refresh();
		}
	}
	
	/**
	 * 刷新方法
	 */
	private void refresh() {
		isRefresh = true;

		UserInfo user = ApplicationCache.getLoginUser(this);

		BaseRequest request = new BaseRequest();
		// Command 20103 with type 1 asks for client-side status; the second request repeats every
		// field but sets type 2 for SMS.
		request.setCmd(20103);
		request.setUserId(user.getUserId());
		request.setAreaAbb(user.getAreaAbb());
		request.setSchoolId(user.getSchoolId());
		request.setMsgId(getIntent().getStringExtra(BUNDLE_MSG_ID));
		request.setAccountType(user.getAccountType());
		request.setType(1);
		
		String url = "http://203.0.113.10:12121/mobile2/pull/combine/jxhd";
		// Callback code 1 tells formResult to store this reply as the client lists; code 2 below
		// means SMS.
		AsyncFormExecutor.executePost(url, mGson.toJson(request), 1, this);
		
		BaseRequest request1 = new BaseRequest();
		request1.setCmd(20103);
		request1.setUserId(user.getUserId());
		request1.setAreaAbb(user.getAreaAbb());
		request1.setSchoolId(user.getSchoolId());
		request1.setMsgId(getIntent().getStringExtra(BUNDLE_MSG_ID));
		request1.setAccountType(user.getAccountType());
		request1.setType(2);
		
		AsyncFormExecutor.executePost(url, mGson.toJson(request1), 2, this);
	}

	@Override
	public void formResult(int what, String responseStr) {
		isRefresh = false;
		// An empty or null body shows the failure toast and leaves the stored lists as they are.
		if (responseStr != null && !responseStr.equals("")) {

			MessageArriveInfoResponse response = null;
			// A body that is not valid JSON leaves response null, which falls through to the
			// network toast.
			try {
				response = mGson.fromJson(responseStr,
						MessageArriveInfoResponse.class);
			} catch (JsonSyntaxException e) {
			}

			if (response == null) {
				Toast.makeText(QTMessStatusActivity.this, "网络不够给力哦亲！", Toast.LENGTH_SHORT).show();
			} else {
				// A resultState other than 1 shows the server's message and keeps the lists from
				// earlier replies.
				if (response.getResultState() != 1) {
					Toast.makeText(QTMessStatusActivity.this, response.getResultMsg(), Toast.LENGTH_SHORT).show();
				} else {
					switch (what) {
					case 1:
						mClientReadItems = response.getReadItems();
						mClientUnReadItems = response.getUnReadItems();
						isClientComplete = true;
						break;
					case 2:
						mSmsReadItems = response.getReadItems();
						mSmsUnReadItems = response.getUnReadItems();
						isSmsComplete = true;
						break;
					default:
						break;
					}
					// Redraws only when both replies have succeeded, so one failed request leaves
					// the screen unchanged.
					if (isClientComplete && isSmsComplete) {
						intiView();
					}
				}
			}
		} else {
			Toast.makeText(QTMessStatusActivity.this, "请求失败...", Toast.LENGTH_SHORT).show();
		}
	}
}
