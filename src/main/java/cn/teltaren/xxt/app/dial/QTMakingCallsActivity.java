/*
 * Call screen that asks the server to place a call to a number and lets the same button ask it to
 * hang up. initValue reads either a typed number marked "random" or a Contact from the intent, and
 * then calls callPhone at once. callPhone uses callSuccess to choose between
 * QTDialNumberService.makeACall and hangUp, showing a progress dialog while the request runs.
 * mHandler's messages 3 and 4 switch the button between the hang-up and dial states, and messages
 * from the callback classes are shown as toasts. While a call is marked active, the back key and
 * the back button keep the user on this screen.
 */
package cn.teltaren.xxt.app.dial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.dial.QTDialNumberService;
import cn.ixmera.xxt.fujian.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: QTMakingCallsActivity
 * @Description: 正在拨号页面
 */
public class QTMakingCallsActivity extends Activity implements View.OnClickListener
{
	/**
	 * Intent extra key that QTDialNumberActivity also uses for the call type.
	 */
	public final static String CALL_TYPE = "type";// 拨打类型
	public final static int TEACHER_CALL_PARENT = 0;// 教师对家长 电话
	public final static int TEACHER_CALL_TEACHER = 2;// 教师对老师 电话
	public final static int TEACHER_CALL_RANDOM = 3;// 教师随机拨号

	private DatabaseProvider dp;
	private TextView callNumberText;
	private ImageView headerView;
	private TextView callNameText;
	private TextView dialView;
	private ImageView dialIconView;
	private View backLayout;
	private RelativeLayout dialLayout;
	private Contact contact;
	private ProgressDialog progressDailog;
	private String phone;
	/**
	 * Set true by message 3 and false by message 4; it decides what the dial button requests and
	 * whether leaving is allowed.
	 */
	private boolean callSuccess = false;
	private DisplayImageOptions mHeadOptions;
	private int type;// 接收过来的等号类型 分为老师拨给老师和老师拨给家长
	private long linkId;// 接收过来的拨号的 id 老师则是老师 id ，家长则是家长的 id

	private String location;// 随机拨打标志
	private TextView tipsTextView;
	private Timer timer;
	private int second = 0;
	private int minute = 0;
	private TimerTask timerTask = null;
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every message dismisses the progress dialog first, including codes this handler does
			// not otherwise act on.
			progressDailog.dismiss();
			// Message 3 turns the button red with the hang-up label and icon; message 4 restores
			// the green dial state.
			if (msg.what == 3)
			{
				dialView.setText("挂断");
				dialLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.qt_public_btn_normal_red));
				dialIconView.setImageResource(R.drawable.public_phone_down_icon);
				callSuccess = true;
			}
			if (msg.what == 4)
			{
				dialView.setText("拨号");
				dialLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.qt_public_btn_normal_green));
				dialIconView.setImageResource(R.drawable.public_phone_up_icon);
				callSuccess = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_making_a_call);
		initView();
		// initView must come first, because initValue writes to the views and starts the call
		// straight away.
		initValue();
		mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.bitmap_rounded_size_normal)))
				.build();

	}

	private void initValue()
	{
		// statusResponse must be non-null when this screen opens.
		tipsTextView.setText("温馨提示:" + QTDialNumberService.statusResponse.getResultMsg());
		dp = new DatabaseProvider(this);
		location = getIntent().getStringExtra("location");
		// Defaults to -1 when the extra is absent; only the random path keeps this value, because
		// the contact path overwrites it.
		type = getIntent().getIntExtra(CALL_TYPE, -1);// 接收类型
		if (location != null && location.equals("random"))
		{
			// There is no contact on this path, so the link id is -1 and the number comes straight
			// from the "phoneNumber" extra.
			linkId = -1;
			phone = getIntent().getStringExtra("phoneNumber");
		}
		else
		{
			contact = (Contact) getIntent().getSerializableExtra("BUNDLE_CONTACT");
			linkId = contact.getLinkManId();
			// An empty picture URL skips the image load; a null URL does not equal "" and is
			// passed to the loader.
			if (!"".equals(contact.getOrgUserPic()))
			{
				ImageLoader.getInstance().displayImage(contact.getOrgUserPic(), headerView, mHeadOptions, null);
			}
			phone = contact.getPhone();
			// Link-man type 2 maps to TEACHER_CALL_PARENT; null or any other value maps to
			// TEACHER_CALL_TEACHER.
			if (contact.getLinkManType() != null && contact.getLinkManType() == 2)
			{
				// 老师对家长
				type = TEACHER_CALL_PARENT;
			}
			else
			{
				type = TEACHER_CALL_TEACHER;
			}
			callNameText.setText(contact.getLinkManName());
		}
		callNumberText.setText(phone);
		callPhone();
	}

	private void initView()
	{
		tipsTextView = (TextView) findViewById(R.id.tips);
		callNumberText = (TextView) findViewById(R.id.call_number);
		dialView = (TextView) findViewById(R.id.dial);
		headerView = (ImageView) findViewById(R.id.call_header);
		callNameText = (TextView) findViewById(R.id.call_name);
		dialLayout = (RelativeLayout) findViewById(R.id.dial_layout);
		dialIconView = (ImageView) findViewById(R.id.dial_icon);
		backLayout = findViewById(R.id.dial_btn_back);
		dialLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	private void callPhone()
	{
		// Example: the first pass runs with callSuccess false and requests makeACall; after
		// message 3 sets it true, the next tap on the dial button requests hangUp.
		if (!callSuccess)
		{
			progressDailog = ProgressDialog.show(QTMakingCallsActivity.this, "", "请求拨号中...");
			QTDialNumberService.makeACall(dp, new DialCallBack(), linkId, phone, type, mHandler);
		}
		else
		{
			progressDailog = ProgressDialog.show(QTMakingCallsActivity.this, "", "请求挂断中...");
			QTDialNumberService.hangUp(dp, new HangupCallBack(), linkId, phone, type, mHandler);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.dial_btn_back:
			// Leaving is refused while a call is marked active; onBackPressed follows the same
			// rule.
			if (!callSuccess)
			{
				finish();
			}
			else
			{
				Toast.makeText(QTMakingCallsActivity.this, "请先挂断电话...", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.dial_layout:
			callPhone();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		if (!callSuccess)
		{
			finish();
		}
		else
		{
			Toast.makeText(QTMakingCallsActivity.this, "请先挂断电话...", Toast.LENGTH_SHORT).show();
		}
	}

	private void startTimer()
	{
		// An existing timer and task are reused; each tick increments second and posts message 6
		// to mHandler.
		if (timer == null)
		{
			timer = new Timer();
		}
		if (timerTask == null)
		{
			timerTask = new TimerTask() {
				@Override
				public void run()
				{
					second++;
					Message msg = new Message();
					msg.what = 6;
					mHandler.sendMessage(msg);
				}
			};
		}
		if (timer != null && timerTask != null)
			timer.schedule(timerTask, 0, 1000);
	}

	private void stopTimer()
	{
		// Both are cancelled and set to null, so a later startTimer builds new ones.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
	}

	private final class DialCallBack implements AsyncDatabaseUpdater.DatabaseUpadterCallback
	{
		@Override
		public void onResult(String string)
		{
			// The dialog closes and the label returns to dial, but callSuccess is left unchanged.
			progressDailog.dismiss();
			dialView.setText("拨号");
			Toast.makeText(QTMakingCallsActivity.this, string, Toast.LENGTH_SHORT).show();
		}

	}

	private final class HangupCallBack implements AsyncDatabaseUpdater.DatabaseUpadterCallback
	{
		@Override
		public void onResult(String string)
		{
			// The label stays on hang-up and callSuccess is not touched, so leaving stays blocked
			// while it is true.
			progressDailog.dismiss();
			dialView.setText("挂断");
			Toast.makeText(QTMakingCallsActivity.this, string, Toast.LENGTH_SHORT).show();
		}
	}

}
