/*
 * Shows the address book screen: group tabs along the top, a contact list sorted by pinyin with
 * letter headers, a side letter bar and a keyword search box. Checking a tab sets mSelectGroupId
 * and queues a reload on a single-thread pool. The reload reads and sorts that group's contacts,
 * rebuilds sectionMap, and posts the new rows into mContactList on the UI thread. Typing a keyword
 * instead replaces mContactList with de-duplicated search results and hides the tabs. A refresh
 * registers a receiver for ADDRESS_UPDATE_ACTION and asks QTAddressService for the contact
 * archive; the broadcast then rebuilds the tabs and list or shows a failure prompt. Phone buttons
 * share one confirmation dialog, and its "skip" choice is stored in shared preferences under a key
 * chosen by account type.
 */
package cn.teltaren.xxt.app.address;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.teltaren.xxt.app.base.BaseActivity;
import cn.teltaren.xxt.app.dial.QTMakingCallsActivity;
import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.config.FileConfig;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.ContactDao;
import cn.teltaren.xxt.db.dao.ContactGroupDao;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.address.QTAddressService;
import cn.teltaren.xxt.net.service.dial.QTDialNumberService;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.PingYinUtil;
import cn.teltaren.xxt.utils.UIUtil;
import cn.teltaren.xxt.widget.SideBar;
import cn.ixmera.xxt.fujian.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QTAddressActivity extends BaseActivity implements OnClickListener {

	/**
	 * Action of the broadcast that ends a refresh. AddressUpdateRecever listens for it, and
	 * refreshAddress sends it itself, with no extras, when the request fails.
	 */
	public static final String ADDRESS_UPDATE_ACTION = "cn.teltaren.address.update";

	/**
	 * Rows currently shown; the adapter reads it directly. It is cleared and refilled only on the
	 * UI thread: in the search watcher and in the runnable posted to mHandler.
	 */
	private List<Contact> mContactList;
	/**
	 * Groups from ContactGroupDao, reordered by handleSort for account type 1; null or empty means
	 * no tabs are built.
	 */
	private List<ContactGroup> mGroupList;
	private RadioGroup mTabGroup;
	/**
	 * Group whose contacts the list loads. It stays null when the group query returned null, and
	 * the reload runnable then does nothing.
	 */
	private String mSelectGroupId;
	private ListView mPhoneBookListView;
	private SideBar mPhoneBookSideBar;
	private TextView mDlgTxt;
	private PhoneBookAdapter mPhoneBookAdapter;
	private int mSelectGroupPosition;
	private ContactDao mContactDao;
	private EditText mKeywordEditText;
	private DatabaseProvider mDatabaseProvider;
	private DisplayImageOptions mHeadOptions;
	/**
	 * Maps a first-letter spelling to the index of the first row that starts with it, e.g. {A=0,
	 * B=2}. getView uses it to place letter headers and getPositionForSection answers from it; it
	 * is cleared during a keyword search.
	 */
	private LinkedHashMap<String, Integer> sectionMap = new LinkedHashMap<String, Integer>();

	private TextView tvAddressPrompt;
	private View phonebook_btn_refresh;
	private BroadcastReceiver addressRefreshRecever;
	private IntentFilter filter;
	private UserInfo userInfo;
	private Dialog dialog;
	private RelativeLayout cancelLayout;
	private TextView contentText;
	private Button okBtn;
	private Button cancelBtn;
	private CheckBox tipsCheckBox;
	/**
	 * Contact whose phone button was pressed last; the dialog's OK button calls this one.
	 */
	private Contact contact;
	/**
	 * Copies of the "isDialTips" and "isCallTips" preferences, read just before a call; true means
	 * the call starts at once without the dialog.
	 */
	private boolean isDialTips;
	private boolean isCallTips;
	private SharedPreferences mSharedPrefrences;

	/*
	 * 比较的方式
	 */
	private PingYinUtil.PinyinComparator mComparator = new PingYinUtil.PinyinComparator();
	private Handler mHandler = new Handler();
	private ExecutorService pool = Executors.newSingleThreadScheduledExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView calls onContentChanged, which looks up the tab group, list, side bar and
		// search box and creates the adapter; the lines below rely on those fields already being
		// set.
		setContentView(R.layout.qt_address);

		// Holds the two tip flags that tipsCheckBox writes and the phone button reads.
		mSharedPrefrences = getSharedPreferences(
				FileConfig.SHAREDPREFERENCES_FILE_NAME, MODE_PRIVATE);
		userInfo = ApplicationCache.getLoginUser(this);
		tvAddressPrompt = (TextView) findViewById(R.id.address_prompt);
		phonebook_btn_refresh = findViewById(R.id.phonebook_btn_refresh);
		phonebook_btn_refresh.setOnClickListener(this);

		// 注册刷新通讯录接受Receiver
		if (QTAddressService.isLoadingAddress) {
			// A download that is already running when the screen opens still needs its completion
			// broadcast, so the receiver is registered now and the updating prompt is shown.
			registerRefreshAddressReceiver();
			tvAddressPrompt.setText("正在更新联系人信息……");
			tvAddressPrompt.setVisibility(View.VISIBLE);
		}

		mDatabaseProvider = new DatabaseProvider(this);
		mContactDao = new ContactDao(mDatabaseProvider);

		// Created before bindGroupButton because an empty group table leads to refreshAddress,
		// which reads this list's size.
		mContactList = new ArrayList<Contact>();

		// Builds the tabs from the database and checks the first one, which sets mSelectGroupId
		// and queues the first contact load.
		bindGroupButton();

		/*
		 * 给listview设置数据源
		 */
		mPhoneBookListView.setAdapter(mPhoneBookAdapter);
		// 给右侧菜单栏绑定ListView
		mPhoneBookSideBar.setListView(mPhoneBookListView);

		// Letter bubble that the side bar fills while the user drags on it. It is added straight
		// to the window as a non-focusable, non-touchable overlay and is removed again in
		// onDestroy.
		mDlgTxt = (TextView) LayoutInflater.from(this).inflate(
				R.layout.qt_list_position, null);
		mDlgTxt.setVisibility(View.INVISIBLE);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(mDlgTxt, lp);
		mPhoneBookSideBar.setTextView(mDlgTxt);
		// setChecked(true) on a button that bindGroupButton already checked raises no change
		// event, so no second load is queued.
		if (mTabGroup.getChildCount() > 0) {
			RadioButton radioButton = (RadioButton) mTabGroup.getChildAt(0);

			radioButton.setChecked(true);
		}

		// Returning true consumes the touch, so the box's own touch handling does not run. On
		// finger-up the keyboard is toggled unless the window's soft input mode is already
		// STATE_VISIBLE.
		mKeywordEditText.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Window window = getWindow();
				WindowManager.LayoutParams params = window.getAttributes();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (params.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
						// 切换软键盘的显示状态
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return true;
			}
		});

		mKeywordEditText.addTextChangedListener(new TextWatcher() {
			// Looked up once, when the watcher is created after setContentView, so it is the same
			// view as mTabGroup.
			RadioGroup group = (RadioGroup) findViewById(R.id.phonebook_tab_group);
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Each edit runs a keyword query on the UI thread and replaces the list with its
			// results. Clearing the checked tab only unchecks it, because the tab listeners act
			// only when isChecked is true.
			public void afterTextChanged(Editable s) {
				if (group.getCheckedRadioButtonId() > 0) {
					group.clearCheck();
				}
				List<Contact> tmpList = mContactDao.findAll(mKeywordEditText
						.getText().toString());
				mContactList.clear();
				// Rows with the same id, name and type are kept once, and the first one wins; e.g.
				// id "12", name "Li" and type 1 always give the key "12Li1".
				Map<String, Contact> map = new HashMap<String, Contact>();
				if (tmpList != null && tmpList.size() > 0) {
					for (Contact tmpA : tmpList) {
						String key = tmpA.getLinkManId()
								+ tmpA.getLinkManName() + tmpA.getLinkManType();
						if (!map.containsKey(key)) {
							map.put(key, tmpA);
							mContactList.add(tmpA);
						}
					}
				}
				// With sectionMap empty, every lookup in getView returns null, so search results
				// show no letter headers.
				sectionMap.clear();
				mPhoneBookAdapter.notifyDataSetInvalidated();
				// An empty keyword slides the tabs back in, but the list keeps the findAll result
				// for the empty text until a tab is checked.
				if (mKeywordEditText.getText().toString().equals("")) {
					findViewById(R.id.phonebook_tab_scrollView).setVisibility(
							View.VISIBLE);
					findViewById(R.id.phonebook_tab_scrollView).setAnimation(
							AnimationUtils.loadAnimation(QTAddressActivity.this,
									R.anim.qt_push_right_in));
				} else {
					if (findViewById(R.id.phonebook_tab_scrollView).isShown()) {
						findViewById(R.id.phonebook_tab_scrollView)
								.setVisibility(View.GONE);
					}
				}

			}
		});

		/*
		 * telphone number ListView.item click event.
		 */
		mPhoneBookListView.setOnItemClickListener(mPhoneBookItemClickListener);

		// 设置滚动事件
		mPhoneBookListView.setOnScrollListener(new OnScrollListener() {
			// Any change of scroll state, including the start of a drag, hides the keyboard.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 关闭键盘
				KeyboardUtility.closeKeyboard(QTAddressActivity.this);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Avatars are cached in memory and on disk and drawn with rounded corners. They fall back
		// to the default photo while loading, on failure, or when the URI is empty.
		mHeadOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.showImageForEmptyUri(R.drawable.jxq_default_photo)
				.showImageOnFail(R.drawable.jxq_default_photo)
				.showStubImage(R.drawable.jxq_default_photo)
				.displayer(
						new RoundedBitmapDisplayer(getResources()
								.getDimensionPixelSize(
										R.dimen.bitmap_rounded_size_normal)))
				.build();
		
		// One dialog is built here and reused for every phone-button confirmation;
		// mPhoneBtnOnClick sets its text and the visibility of its parts before each show.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dial_tips_dialog, null);
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		cancelLayout = (RelativeLayout) view.findViewById(R.id.cancel_layout);
		contentText = (TextView) view.findViewById(R.id.content);
		okBtn = (Button) view.findViewById(R.id.ok);
		cancelBtn = (Button) view.findViewById(R.id.cancel);
		tipsCheckBox = (CheckBox) view.findViewById(R.id.tips);
		tipsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking calls setChecked(false) again, which leaves the state as it is; in
				// both cases the current value is saved below.
				switch (buttonView.getId()) {
				case R.id.tips:
					if (!isChecked) {
						tipsCheckBox.setChecked(false);
					}
					break;
				default:
					break;
				}
				// Account type 2 saves under "isCallTips" and any other type under "isDialTips",
				// which matches the key mPhoneBtnOnClick reads for that type.
				if (userInfo.getAccountType() == 2) {
					mSharedPrefrences.edit().putBoolean("isCallTips", tipsCheckBox.isChecked())
					.commit();
				}else {
					mSharedPrefrences.edit().putBoolean("isDialTips", tipsCheckBox.isChecked())
					.commit();
				}
				
				
			}
		});
		okBtn.setOnClickListener(QTAddressActivity.this);
		cancelBtn.setOnClickListener(QTAddressActivity.this);
		

	}

	/**
	 * 注册刷新通讯录Receiver
	 */
	private void registerRefreshAddressReceiver() {
		// The receiver and filter are created once and reused. Registration happens on every call
		// and pairs with the unregister in AddressUpdateRecever after each broadcast.
		if (addressRefreshRecever == null) {
			addressRefreshRecever = new AddressUpdateRecever();
			filter = new IntentFilter(ADDRESS_UPDATE_ACTION);
		}
		registerReceiver(addressRefreshRecever, filter);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// setContentView in onCreate calls this, so these views and the adapter exist before
		// onCreate goes on.
		mTabGroup = (RadioGroup) findViewById(R.id.phonebook_tab_group);
		mPhoneBookListView = (ListView) findViewById(R.id.phonebook_list);
		mPhoneBookSideBar = (SideBar) findViewById(R.id.phonebook_sideBar);
		mPhoneBookAdapter = new PhoneBookAdapter();
		mKeywordEditText = (EditText) findViewById(R.id.phonebook_edit_person);

	}

	@Override
	protected void onDestroy() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Removes the letter overlay added in onCreate; it lives in the window manager, outside
		// the activity's view tree.
		windowManager.removeView(mDlgTxt);
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// OK: account type 2 starts a system call to the contact's phone through a tel: URI. Other
		// types open QTMakingCallsActivity only when the dial status is 2; otherwise, as when the
		// dialog showed a status message, it just closes.
		case R.id.ok:
			if (userInfo.getAccountType() == 2) {
				Uri uri = Uri.parse("tel:" + contact.getPhone());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}else if (QTDialNumberService.statusResponse.getStatus()==2) {
				Intent intent = new Intent(QTAddressActivity.this, QTMakingCallsActivity.class);
				intent.putExtra("BUNDLE_CONTACT", contact);
				intent.putExtra("type", contact.getLinkManType());
				startActivity(intent);
			}
			dialog.dismiss();
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		// Refresh: the icon spins and the keyboard closes. A new request starts only when no
		// address load is flagged as running.
		case R.id.phonebook_btn_refresh:
			// 动画效果
			Animation turn = AnimationUtils.loadAnimation(this,
					R.anim.qt_turn);
			// 图片要开始旋转了
			phonebook_btn_refresh.startAnimation(turn);
			KeyboardUtility.closeKeyboard(this);
			if (QTAddressService.isLoadingAddress) {
				UIUtil.showToast(getBaseContext(), "正在刷新通讯录，请稍等");
			} else {
				UIUtil.showToast(getBaseContext(), "开始刷新通讯录，请耐心等待");
				refreshAddress();
			}
			break;
		default:
			break;
		}

	}

	class AddressUpdateRecever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("AddressUpdateRecever", "addressUpdateRecever");
			QTAddressService.isLoadingAddress = false;
			unregisterReceiver(addressRefreshRecever);
			boolean isDownloadAddressZipSuccess = intent.getBooleanExtra(
					"isDownloadAddressZipSuccess", false);
			String savePath = intent.getStringExtra("savePath");
			if (isDownloadAddressZipSuccess) {

				System.out.println(savePath);
				UIUtil.showToast(QTAddressActivity.this, "通讯录刷新完毕");
				bindGroupButton();
				notifyPoneBookAdapter();
			} else {
				checkShow();
				UIUtil.showToast(QTAddressActivity.this, "刷新通讯录失败");
			}

		}

	}

	private void refreshAddress() {
		// The updating prompt shows only while both lists are empty; otherwise the current
		// contacts stay visible during the download.
		if (mGroupList.size() == 0 && mContactList.size() == 0) {
			tvAddressPrompt.setText("正在更新联系人信息……");
			tvAddressPrompt.setVisibility(View.VISIBLE);
		} else {
			tvAddressPrompt.setVisibility(View.GONE);
		}
		registerRefreshAddressReceiver();

		// The result arrives as a broadcast to the receiver registered just above, so registration
		// has to come first.
		QTAddressService.getContactZipUrl(this, mDatabaseProvider,
				new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

					@Override
					public void onResult(String result) {
						// Runs only when the request fails. The download itself is reported by
						// RefressAddressService's broadcast, with isDownloadAddressZipSuccess set.
						Intent intent = new Intent(ADDRESS_UPDATE_ACTION);
						sendBroadcast(intent);
					}
				});
	}

	/**
	 * 检查是否显示 更新通讯录
	 */
	private void checkShow() {
		// Picks the prompt: no groups means the refresh failed, groups with an empty list mean the
		// selected group has no contacts, and otherwise the prompt is hidden.
		if (mGroupList == null || mGroupList.size() == 0) {
			tvAddressPrompt.setText("通讯录刷新失败，请重试");
			tvAddressPrompt.setVisibility(View.VISIBLE);
		} else if (mContactList.size() == 0) {
			tvAddressPrompt.setText("该分组为空");
			tvAddressPrompt.setVisibility(View.VISIBLE);
		} else {
			tvAddressPrompt.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the single-thread pool, so reloads run one at a time in the order they were queued.
	 * It reads the contacts and rebuilds sectionMap off the UI thread, and posts the new list into
	 * mContactList together with the adapter notification. If mSelectGroupId is null nothing
	 * changes.
	 */
	private Runnable notifyPoneBookRunnable = new Runnable() {

		@Override
		public void run() {
			// Filled on the pool thread and handed over whole to the UI thread, so mContactList
			// itself is not touched here.
			final List<Contact> contacts = new ArrayList<Contact>();
			if (null != mSelectGroupId) {
				contacts.addAll(mContactDao.findByGroupId(mSelectGroupId));
				try {
					// A sort failure is logged, and the list is still indexed and shown as it
					// stands.
					Collections.sort(contacts, mComparator);// 排序
				} catch (Exception e) {
					System.out.println("排序出现异常");
					e.printStackTrace();
				}
				sectionMap.clear();
				// 记录每个首字母第一次出现的位置
				for (int i = 0; i < contacts.size(); i++) {
					String firstSelling = "";
					try {
						firstSelling = PingYinUtil
								.converterToFirstSpell(contacts.get(i)
										.getLinkManName());
						Integer value = sectionMap.get(firstSelling);
						if (value == null) {
							sectionMap.put(firstSelling, i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// mHandler was created on the main thread when the activity was constructed, so
				// this runs on the UI thread, where the adapter's list may change.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mContactList.clear();
						mContactList.addAll(contacts);
						mPhoneBookAdapter.notifyDataSetChanged();
						checkShow();
					}
				});

			}

		}
	};

	/**
	 * Queues a reload for the current mSelectGroupId. Calls from the tab listeners and from the
	 * refresh receiver run in queue order on the single worker.
	 */
	public void notifyPoneBookAdapter() {
		pool.execute(notifyPoneBookRunnable);
	}

	/**
	 * Row view cache stored as the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class Holder {

		public TextView contact_list_item_group_tag;// 分组标签
		public View contact_list_divider;// 分割线
		public TextView contact_list_item_user_name;// 联系人姓名
		public TextView contact_list_item_user_remarks;// 副标题信息
		public TextView contact_list_item_user_class;// 班级名称
		public TextView contact_list_item_tips;
		public ImageView contact_list_item_btn_phone;// 电话
		public ImageView contact_list_item_btn_message;// 短信
		public ImageView contact_list_item_user_image;// 用户头像

	}

	public class PhoneBookAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Each row button carries its row position as a string content description. The listeners
		 * parse it and check it against getCount, so a click whose index is no longer in the list
		 * is ignored.
		 */
		private OnClickListener mHeadImgOnClick = new OnClickListener() {
			public void onClick(View v) {
				// 关闭键盘
				KeyboardUtility.closeKeyboard(QTAddressActivity.this);
				if (null != v.getContentDescription()) {
					int position = Integer.parseInt(v.getContentDescription()
							.toString());
					if (position >= 0 && position < getCount()) {
						Intent intent = new Intent();
						intent.setClass(QTAddressActivity.this,
								QTContactInfoActivity.class);
						intent.putExtra("BUNDLE_CONTACT",
								(Serializable) mContactList.get(position));
						intent.putExtra("type", 3);
						startActivity(intent);
					}
				}
			}
		};
		/**
		 * Account type 2 calls at once when "isCallTips" is true; otherwise it asks with the
		 * call-to text, with "?" replaced by the phone. Other types need a status response. A
		 * status other than 2 shows its deal result with no cancel button and no checkbox. Status
		 * 2 opens QTMakingCallsActivity at once when "isDialTips" is true, and otherwise asks with
		 * the result message. With no status response nothing happens.
		 */
		private OnClickListener mPhoneBtnOnClick = new OnClickListener() {
			public void onClick(View v) {
				// 关闭键盘
				KeyboardUtility.closeKeyboard(QTAddressActivity.this);
				if (null != v.getContentDescription()) {
					int position = Integer.parseInt(v.getContentDescription()
							.toString());
					if (position >= 0 && position < getCount()) {
						contact = mContactList.get(position);

						if (userInfo.getAccountType() == 2) {
							isCallTips = mSharedPrefrences.getBoolean("isCallTips", false);
							if (isCallTips) {
								Uri uri = Uri.parse("tel:" + contact.getPhone());
								Intent intent = new Intent(Intent.ACTION_CALL, uri);
								startActivity(intent);
							}else {
								contentText.setText((getResources()
										.getString(R.string.alert_dialog_call_to)
										.replace(
												"?",
												mContactList.get(position)
														.getPhone())));
								dialog.show();
							}
						}else if (null != QTDialNumberService.statusResponse) {
							if (QTDialNumberService.statusResponse.getStatus().intValue() != 2) {
								cancelLayout.setVisibility(View.GONE);
								tipsCheckBox.setVisibility(View.GONE);
								contentText.setText(QTDialNumberService.statusResponse.getDealResult());
								dialog.show();
							}else {
								isDialTips = mSharedPrefrences.getBoolean("isDialTips", false);
								if (isDialTips) {
									Intent intent = new Intent(QTAddressActivity.this, QTMakingCallsActivity.class);
									intent.putExtra("BUNDLE_CONTACT", contact);
									intent.putExtra("type", contact.getLinkManType());
									startActivity(intent);
								}else {
									cancelLayout.setVisibility(View.VISIBLE);
									tipsCheckBox.setVisibility(View.VISIBLE);
									contentText.setText(QTDialNumberService.statusResponse.getResultMsg());
									dialog.show();
								}
							}
						}
					}
				}
			}
		};
		/**
		 * Chat opens only for contacts whose isCustomer is not 0.
		 */
		private OnClickListener mMessageBtnOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭键盘
				KeyboardUtility.closeKeyboard(QTAddressActivity.this);
				if (null != v.getContentDescription()) {
					int position = Integer.parseInt(v.getContentDescription()
							.toString());
					if (position >= 0 && position < getCount()) {
						if(mContactList.get(position).getIsCustomer()!=0){
							Intent intent = new Intent();
							intent.setClass(QTAddressActivity.this, QTChatActivity.class);
							intent.putExtra("BUNDLE_CONTACT", (Serializable) mContactList.get(position));
							startActivity(intent);
						}
						
					}
				}
			}
		};

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getCount() {
			// The count comes straight from mContactList, so the listeners' bounds checks follow
			// the current list.
			return mContactList.size();
		}

		@Override
		public Contact getItem(int position) {
			return mContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			// A new row is inflated and its views cached. A recycled row has its texts cleared and
			// its avatar reset to the login icon before binding.
			if (null == convertView) {
				holder = new Holder();
				convertView = LayoutInflater.from(QTAddressActivity.this)
						.inflate(R.layout.qt_item_contact_list_item, null);
				holder.contact_list_item_group_tag = (TextView) convertView
						.findViewById(R.id.contact_list_item_group_tag);
				holder.contact_list_divider = convertView
						.findViewById(R.id.contact_list_divider);
				holder.contact_list_item_user_name = (TextView) convertView
						.findViewById(R.id.contact_list_item_user_name);
				holder.contact_list_item_user_remarks = (TextView) convertView
						.findViewById(R.id.contact_list_item_user_remarks);
				holder.contact_list_item_user_class = (TextView) convertView
						.findViewById(R.id.contact_list_item_user_class);
				holder.contact_list_item_btn_phone = (ImageView) convertView
						.findViewById(R.id.contact_list_item_btn_phone);
				holder.contact_list_item_btn_message = (ImageView) convertView
						.findViewById(R.id.contact_list_item_btn_message);
				holder.contact_list_item_user_image = (ImageView) convertView
						.findViewById(R.id.contact_list_item_user_image);
				holder.contact_list_item_tips = (TextView) convertView.findViewById(R.id.tips);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
				holder.contact_list_item_user_name.setText("");
				holder.contact_list_item_user_remarks.setText("");
				holder.contact_list_item_user_class.setText("");
				holder.contact_list_item_user_image
						.setImageResource(R.drawable.login_icon_user);

			}

			Contact user = null;
			// A position past the end of mContactList returns the row unbound, as it is.
			try {
				user = mContactList.get(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return convertView;
			}

			String fireLetter = "";
			Integer section = 0;
			try {
				fireLetter = PingYinUtil.converterToFirstSpell(user
						.getLinkManName());
				section = sectionMap.get(fireLetter);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The header shows only on the first row of its letter. With {A=0, B=2}, row 2 spelled
			// B gets the tag "B" and a hidden divider, while row 3 gets the divider. During a
			// search the map is empty and section is null.
			if (section != null && section == position) {
				holder.contact_list_item_group_tag.setText(fireLetter);
				holder.contact_list_item_group_tag.setVisibility(View.VISIBLE);
				holder.contact_list_divider.setVisibility(View.INVISIBLE);
			} else {
				holder.contact_list_item_group_tag.setVisibility(View.GONE);
				holder.contact_list_divider.setVisibility(View.VISIBLE);
			}
			holder.contact_list_item_user_name.setText(user.getLinkManName());
			holder.contact_list_item_user_remarks.setText(user.getRemarks());
			if (userInfo.getAccountType() == 2) {
				holder.contact_list_item_btn_phone.setImageResource(R.drawable.dailquick);
			}else {
				holder.contact_list_item_btn_phone.setImageResource(R.drawable.phonequick);
			}
			// The phone and message buttons need a customer with a phone number. Otherwise the tip
			// shows "no phone" for link-man type 1 and stays hidden for other types.
			if (user.getIsCustomer() == 0 || user.getPhone() == null
					|| user.getPhone().equals("")) {
				holder.contact_list_item_btn_phone.setVisibility(View.GONE);
				holder.contact_list_item_btn_message.setVisibility(View.GONE);
				holder.contact_list_item_tips.setVisibility(View.VISIBLE);
				if (user.getLinkManType().intValue() == 1) {
					holder.contact_list_item_tips.setText(R.string.no_phone);
				}else {
					holder.contact_list_item_tips.setVisibility(View.GONE);
					holder.contact_list_item_tips.setText(R.string.no_customer);
				}

			} else {
				holder.contact_list_item_tips.setVisibility(View.GONE);
				holder.contact_list_item_btn_phone.setVisibility(View.VISIBLE);
				// The position is stored so the shared listeners know which contact the button
				// belongs to.
				holder.contact_list_item_btn_phone.setContentDescription(String
						.valueOf(position));
				holder.contact_list_item_btn_phone
						.setOnClickListener(mPhoneBtnOnClick);
				holder.contact_list_item_btn_message.setVisibility(View.VISIBLE);
				holder.contact_list_item_btn_message
						.setContentDescription(String.valueOf(position));
				holder.contact_list_item_btn_message
						.setOnClickListener(mMessageBtnOnClick);
			}

			// The class name appears only while a search keyword is entered and the contact has a
			// class name.
			if (!TextUtils.isEmpty(user.getClassName()) && !TextUtils.isEmpty(mKeywordEditText.getText().toString()))
				{
				holder.contact_list_item_user_class
						.setText(user.getClassName());
				holder.contact_list_item_user_class.setVisibility(View.VISIBLE);
			} else {
				holder.contact_list_item_user_class.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(user.getThumbAvatar(),
					holder.contact_list_item_user_image, mHeadOptions, null);

			holder.contact_list_item_user_image
					.setContentDescription(String.valueOf(position));
			holder.contact_list_item_user_image
					.setOnClickListener(mHeadImgOnClick);
			return convertView;
		}

		/**
		 * 返回所有分类的首字母
		 */

		@Override
		public Object[] getSections() {
			// Keys come back in insertion order, i.e. the order in which each letter first appears
			// in the sorted list.
			return sectionMap.keySet().toArray();
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		@Override
		public int getPositionForSection(int section) {
			System.out.println("getPositionForSection(" + (char) section + ")");
			// The section int is read as a character code: 66 looks up "B" and returns its first
			// row, or -1 when no contact starts with that letter.
			Integer position = sectionMap.get(String.valueOf((char) section));
			System.out.println("position = " + position);
			return position == null ? -1 : position;
		}

		/**
		 * 始终返回0
		 */
		@Override
		public int getSectionForPosition(int position) {
			System.out.println("getSectionForPosition(" + position + ")");
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}

	}

	/**
	 * 点击事件
	 */
	private OnItemClickListener mPhoneBookItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Tapping a row opens the contact details, with type 3, only for customers; other rows
			// do nothing.
			if (mContactList.get(position).getIsCustomer() != 0) {
				// 关闭键盘
				KeyboardUtility.closeKeyboard(QTAddressActivity.this);
				Intent intent = new Intent();
				intent.setClass(QTAddressActivity.this,
						QTContactInfoActivity.class);
				intent.putExtra("BUNDLE_CONTACT",
						(Serializable) mContactList.get(position));
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		}
	};

	/**
	 * 通讯录分组按钮
	 */
	private void bindGroupButton() {
		// Groups are read fresh on every call, so after a successful refresh the tabs show the new
		// data.
		ContactGroupDao mContactGroupDao = new ContactGroupDao(mDatabaseProvider);
		mGroupList = mContactGroupDao.findAll();
		// Only account type 1 reorders the groups through handleSort; other types keep the order
		// from the DAO.
		if (userInfo.getAccountType() == 1) {
			handleSort();
		}
		// Old tabs are removed first, so a rebuild after a refresh does not duplicate them.
		mTabGroup.removeAllViews();
		// A null list leaves no group selected and shows no tabs. An empty list starts a download
		// instead, which can happen from onCreate, unless one is already running.
		if (null == mGroupList) {
			this.mSelectGroupId = null;
		} else if (mGroupList == null || mGroupList.size() == 0) {
			if (!QTAddressService.isLoadingAddress) refreshAddress();
		} else {
			mSelectGroupId = mGroupList.get(0).getGroupId();
			LayoutInflater inflater = LayoutInflater.from(this);
			for (final ContactGroup item : mGroupList) {

				// Inflated against mTabGroup for its layout params, but attached by the addView
				// below.
				RadioButton button = (RadioButton) inflater.inflate(
						R.layout.qt_item_contact_group, mTabGroup, false);
				button.setText(item.getGroupName());
				button.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						KeyboardUtility.closeKeyboard(QTAddressActivity.this);
						if (isChecked) {
							// Only the newly checked tab acts; the event for the unchecked tab
							// only closes the keyboard.
							mSelectGroupId = item.getGroupId();
							notifyPoneBookAdapter();
						}
					}
				});
				mTabGroup.addView(button);
			}
			((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);

		}
	}

	/**
	 * Orders groups by name with String.compareTo, i.e. by UTF-16 code unit values, not by pinyin.
	 */
	private class GroupNameComparator implements Comparator<ContactGroup> {
		@Override
		public int compare(ContactGroup object1, ContactGroup object2) {
			return object1.getGroupName().compareTo(object2.getGroupName());
		}
	}

	/**
	 * 手机分组显示排序
	 */
	private void handleSort() {
		// Groups are bucketed by id substring, tested in this order, so an id that contains both
		// "COM" and "PRI" counts as COM. Each bucket is sorted by name and the buckets are joined;
		// e.g. "PRI_1"/"b", "COM_2"/"z", "X"/"a" become COM_2, PRI_1, X.
		List<ContactGroup> comList = new ArrayList<ContactGroup>();
		List<ContactGroup> cfmList = new ArrayList<ContactGroup>();
		List<ContactGroup> priList = new ArrayList<ContactGroup>();
		List<ContactGroup> pubList = new ArrayList<ContactGroup>();
		for (ContactGroup group : mGroupList) {
			if(group.getGroupId().contains("COM")){
				comList.add(group);
			}else if(group.getGroupId().contains("CFM")){
				cfmList.add(group);
			}else if(group.getGroupId().contains("PRI")){
				priList.add(group);
			}else {
				pubList.add(group);
			}
		}
		Collections.sort(comList,new GroupNameComparator());
		Collections.sort(cfmList,new GroupNameComparator());
		Collections.sort(priList,new GroupNameComparator());
		Collections.sort(pubList,new GroupNameComparator());
		// Rewrites mGroupList in place, so it stays the same list object.
		mGroupList.clear();
		mGroupList.addAll(comList);
		mGroupList.addAll(cfmList);
		mGroupList.addAll(priList);
		mGroupList.addAll(pubList);
	}

}
