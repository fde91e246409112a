/*
 * Dial-pad screen: the keypad opens the call screen for a typed number, and a pull-to-refresh list
 * shows paged call history whose rows open the call screen for that contact. On create it may show
 * a status dialog built from the shared QTDialNumberService.statusResponse, and 250 ms later it
 * starts a refresh from code to load history. History requests go to
 * QTDialNumberService.checkCallHistory with mHandler; rows arrive as message 5, while messages
 * passed to CheckHistroyCallBack are shown as toasts. The isPullDown flag and page counter are
 * shared by the refresh listener, the handler and the adapter's setData, and they decide whether
 * new rows replace or extend the list.
 */
package cn.teltaren.xxt.app.dial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.config.FileConfig;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.HistroyContactItem;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.CheckHistroyContactResponse;
import cn.teltaren.xxt.net.service.dial.QTDialNumberService;
import cn.teltaren.xxt.utils.TimeUtil;
import cn.teltaren.xxt.widget.Keyboard;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: QTDialNumberActivity
 * @Description: 拨号
 */
public class QTDialNumberActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Next page a pull-up will request; only the handler changes it, after each history result.
	 */
	private int page = 1;// 默认第一页
	/**
	 * Set by the refresh listener just before each request and read when the result arrives, both
	 * in the handler and in adapter.setData.
	 */
	private boolean isPullDown;
	private Dialog dialog;
	private Button okBtn;
	private Button cancelBtn;
	private TextView contentText;
	private CheckBox tipsCheckBox;
	private SharedPreferences mSharedPrefrences;
	/**
	 * When true, the status-2 dialog is not shown at all.
	 */
	private boolean isDialTips;
	private RelativeLayout cancelLayout;
	private View dialBack;
	private Keyboard keyboard;
	private DisplayImageOptions mHeadOptions;
	private PullToRefreshListView listView;
	private HistroyContactListAdapter adapter;
	private DatabaseProvider dp;
	private String phone;

	/**
	 * Created on the main thread, so the list and adapter updates made here run on the UI thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 5 carries a CheckHistroyContactResponse in obj. The page counter advances
			// after a pull-up load, even when that page came back empty. Pull-down loads page 1,
			// so the next pull-up asks for page 2.
			if (msg.what == 5)
			{
				page = isPullDown ? 2 : page + 1;
				CheckHistroyContactResponse result = (CheckHistroyContactResponse) msg.obj;
				List<HistroyContactItem> items = result.getItems();
				// A null or empty page leaves the adapter untouched, so a pull-down that returns
				// nothing keeps the old rows.
				if (items != null && !items.isEmpty())
				{
					adapter.setData(items);
				}
				// Called whether or not rows arrived, so the refresh indicator stops in both
				// cases.
				listView.onRefreshComplete();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_dial_number);
		mSharedPrefrences = getSharedPreferences(FileConfig.SHAREDPREFERENCES_FILE_NAME, MODE_PRIVATE);
		// The same key is written by the checkbox listener in initView; the default false means
		// the tip dialog keeps appearing until the box is ticked.
		isDialTips = mSharedPrefrences.getBoolean("isDialTips", false);

		mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

		dp = new DatabaseProvider(this);

		// initView has to run before the delayed refresh and verifyCustom, because both use the
		// list, adapter and dialog it creates.
		initView();

		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				listView.demo();
				// isEmpty returns this flag instead of checking the row count, so setting it false
				// keeps the list from reporting itself empty while rows load.
				adapter.empty = false;
				listView.setRefreshing(false);// 主动加载数据

			}
		}, 250);
		verifyCustom();

	}

	/**
	 * @Description: 验证用户状态
	 */
	private void verifyCustom()
	{
		// A null statusResponse shows no dialog. Status 2 shows the result message with the
		// don't-show-again box and a cancel button, unless that box was ticked earlier; any other
		// status shows the deal result without those controls, and pressing OK then closes the
		// screen.
		if (QTDialNumberService.statusResponse != null)
		{
			if (QTDialNumberService.statusResponse.getStatus() == 2)
			{

				if (!isDialTips)
				{
					contentText.setText(QTDialNumberService.statusResponse.getResultMsg());
					tipsCheckBox.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.VISIBLE);
					dialog.show();
				}
			}
			else if (QTDialNumberService.statusResponse.getStatus() != 2)
			{
				contentText.setText(QTDialNumberService.statusResponse.getDealResult());
				cancelLayout.setVisibility(View.GONE);
				tipsCheckBox.setVisibility(View.GONE);
				dialog.show();
			}

		}
	}

	/**
	 * @Description: 初始化视图
	 */
	private void initView()
	{
		// The dialog has its own inflated layout, so its views are looked up through layout rather
		// than through the activity.
		View layout = LayoutInflater.from(this).inflate(R.layout.dial_tips_dialog, null);
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(layout);
		// Not cancelable, so the dialog can only be left through OK or cancel, both handled in
		// onClick.
		dialog.setCancelable(false);

		cancelLayout = (RelativeLayout) layout.findViewById(R.id.cancel_layout);
		contentText = (TextView) layout.findViewById(R.id.content);
		okBtn = (Button) layout.findViewById(R.id.ok);
		cancelBtn = (Button) layout.findViewById(R.id.cancel);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		tipsCheckBox = (CheckBox) layout.findViewById(R.id.tips);
		tipsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean ischecked)
			{
				switch (buttonView.getId())
				{
				case R.id.tips:
					if (!ischecked)
					{
						tipsCheckBox.setChecked(false);
					}
					break;

				default:
					break;
				}
				// Runs for every change and saves with commit, so the box's current state governs
				// the next time this screen opens.
				mSharedPrefrences.edit().putBoolean("isDialTips", tipsCheckBox.isChecked()).commit();
			}
		});

		// These views come from the activity layout set in onCreate.
		dialBack = findViewById(R.id.dial_btn_back);
		dialBack.setOnClickListener(this);

		keyboard = (Keyboard) findViewById(R.id.keyboard);
		keyboard.setOnDailClickListener(new DailClickListener());

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new HistroyContactListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				isPullDown = true;
				// Pull-down always reloads page 1, and setData puts those rows in place of the
				// existing ones.
				QTDialNumberService.checkCallHistory(dp, mHandler, new CheckHistroyCallBack(), 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// page already points one past the last loaded page, since the handler advanced it
				// after the previous result.
				isPullDown = false;
				QTDialNumberService.checkCallHistory(dp, mHandler, new CheckHistroyCallBack(), page);
			}

		});

	}

	/**
	 * Receives the typed number from the keypad; an empty string only shows a toast. Otherwise the
	 * call screen gets the number, the "random" location marker and TEACHER_CALL_RANDOM, which
	 * makes it take the number from the extra and use a link id of -1 instead of reading a
	 * contact.
	 */
	private final class DailClickListener implements Keyboard.OnDailClickListenerInterface
	{
		@Override
		public void onDail(String number)
		{
			phone = number;
			if ("".equals(number))
			{
				Toast.makeText(QTDialNumberActivity.this, "拨打的号码不能为空!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent intent = new Intent(QTDialNumberActivity.this, QTMakingCallsActivity.class);
				intent.putExtra("phoneNumber", phone);
				intent.putExtra("location", "random");// 这里加个随机拨打标志，点击拨号键盘的拨打时，不知道它是教师
														// 家长
				intent.putExtra("type", QTMakingCallsActivity.TEACHER_CALL_RANDOM);
				startActivity(intent);
			}

		}
	}

	/**
	 * Shows the message passed back for a history request and stops the refresh indicator; page
	 * and rows stay as they were.
	 */
	private final class CheckHistroyCallBack implements AsyncDatabaseUpdater.DatabaseUpadterCallback
	{

		@Override
		public void onResult(String string)
		{
			Toast.makeText(QTDialNumberActivity.this, string, Toast.LENGTH_SHORT).show();
			listView.onRefreshComplete();

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Contact contact = new Contact();

		// position runs one ahead of the data index, so the first history row, at position 1,
		// reads index 0.
		contact.setPhone(adapter.getData().get(position - 1).getCalleephone());
		// The id goes through its string form to an int; a value that does not parse as an int
		// throws NumberFormatException.
		contact.setLinkManId(Integer.parseInt(adapter.getData().get(position - 1).getLinkManId() + ""));// 转为int
		// An empty picture URL makes the call screen skip loading a header image.
		contact.setOrgUserPic("");
		contact.setLinkManName(adapter.getData().get(position - 1).getCallee());
		Intent intent = new Intent(this, QTMakingCallsActivity.class);
		intent.putExtra("BUNDLE_CONTACT", contact);
		intent.putExtra(QTMakingCallsActivity.CALL_TYPE, adapter.getData().get(position - 1).getCallertype());
		startActivity(intent);
	}

	/**
	 * Keeps its own row list and fills it only through setData, which reads the activity's
	 * isPullDown to decide between replacing and appending.
	 */
	private class HistroyContactListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<HistroyContactItem> data;
		public boolean empty;

		public HistroyContactListAdapter(Context ctx)
		{
			inflater = LayoutInflater.from(ctx);
			data = new ArrayList<HistroyContactItem>();
		}

		@Override
		public boolean isEmpty()
		{
			return empty;
		}

		@Override
		public int getCount()
		{
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			HistroyContactItem item = data.get(position);
			ViewHolder vh = null;
			if (view == null)
			{
				view = inflater.inflate(R.layout.qt_item_histroy_contact, null);
				vh = new ViewHolder();
				vh.callTimeText = (TextView) view.findViewById(R.id.call_time);
				vh.contactNameText = (TextView) view.findViewById(R.id.contact_name);
				vh.contactStatusText = (TextView) view.findViewById(R.id.contact_status);
				vh.totalTimeText = (TextView) view.findViewById(R.id.total_time);
				vh.phoneNumberText = (TextView) view.findViewById(R.id.call_number);
				view.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) view.getTag();
			}

			vh.phoneNumberText.setText(item.getCalleephone());
			try
			{
				// The start time is parsed and written back with the same pattern; if parsing
				// fails the time shows blank.
				vh.callTimeText.setText(TimeUtil.format(TimeUtil.formatFrom(item.getStarttime(),
						"yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
			}
			catch (ParseException e)
			{
				vh.callTimeText.setText("");
				e.printStackTrace();
			}

			vh.contactNameText.setText(item.getCallee());
			// Link type 2 shows as parent, 1 as teacher, and any other value as unknown.
			if (2 == item.getLinkType())
			{
				vh.contactStatusText.setText("家长");
			}
			else if (1 == item.getLinkType())
			{
				vh.contactStatusText.setText("教师");
			}
			else
			{
				vh.contactStatusText.setText("未知");
			}

			// Minutes are shown with the minutes suffix, so 3 becomes "3分钟".
			vh.totalTimeText.setText(item.getUseminute() + "分钟");

			return view;
		}

		public List<HistroyContactItem> getData()
		{
			return data;
		}

		public void setData(List<HistroyContactItem> data)
		{
			// 下拉时重新加载第一页，否则追加到末尾
			if (isPullDown)
			{
				// Example: with 20 rows shown, a pull-down returning 10 leaves exactly those 10,
				// while a pull-up returning 10 gives 30.
				this.data.clear();
				this.data.addAll(0, data);
			}
			else
			{
				this.data.addAll(data);
			}
			notifyDataSetChanged();
		}

		private class ViewHolder
		{
			private TextView callStatusView;
			private TextView phoneNumberText;
			private TextView callTimeText;
			private TextView contactNameText;
			private TextView totalTimeText;
			private TextView contactStatusText;
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// OK on a status-2 dialog only closes the dialog and keeps the screen; with any other
		// status the screen closes too.
		case R.id.ok:
			dialog.dismiss();
			if (QTDialNumberService.statusResponse.getStatus() != 2)
			{
				finish();
			}
			break;

		case R.id.cancel:
			dialog.dismiss();
			finish();
			break;

		case R.id.dial_btn_back:
			finish();
			break;

		default:
			break;
		}

	}

}
