/*
 * Shows the login user's address book as a row of group tabs above an animated expandable list,
 * with a keyword search and a call prompt. Checking a tab or opening a group records the selected
 * group and queues notifyPoneBookRunnable on a single-thread pool. That runnable reads and
 * pinyin-sorts the group's contacts and posts them back to the main thread into mContactList,
 * where checkShow copies them into the group and expands it. The refresh button, or an empty group
 * table, starts a download through QTAddressService and registers a receiver that rebuilds the
 * tabs and reloads the list on ADDRESS_UPDATE_ACTION. Calling goes through dial, which either
 * calls at once or shows the shared dialog whose OK button uses the contact dial stored.
 */
package cn.teltaren.xxt.app.address;

import android.annotation.SuppressLint;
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
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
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
import cn.teltaren.xxt.widget.AnimatedExpandableListView;
import cn.ixmera.xxt.fujian.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("DefaultLocale")
public class NewContactsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Action that AddressUpdateRecever is registered for; refreshAddress broadcasts it when the
	 * service callback returns.
	 */
	public static final String ADDRESS_UPDATE_ACTION = "cn.teltaren.address.update";
	/** 分段导航栏 */
	private RadioGroup mTabGroup;
	/** 搜索框 */
	private EditText mKeywordEditText;

	/** 上下文 */
	private Context mContext;

	/** 通讯录列表 */
	private List<Contact> mContactList;

	/** 通讯录数据库访问 */
	private ContactDao mContactDao;

	/** 联系人分组 */
	private List<ContactGroup> mGroupList;

	/** 选中的分组 */
	private String mSelectGroupId;

	/** 悬浮提示文本框 */
	private TextView mDlgTxt;

	/** 异步处理器 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 列表项的拨号图标发来 what = 1，obj 为联系人
			if (msg.what == 1) {
				dial((Contact) msg.obj);
			}
		}
	};

	/** 后台加载分组联系人的线程池 */
	private ExecutorService pool;

	/**
	 * Group/child adapter behind contactslistView; it gets sectionMap and mHandler, so its dial
	 * icons reach dial through handleMessage.
	 */
	private NewContactsAdapter contactsAdapter;

	private AnimatedExpandableListView contactslistView;

	private UserInfo userInfo;

	/**
	 * Cached copies of the "isDialTips" and "isCallTips" preferences, reread in dial on each call;
	 * true means call without showing the dialog.
	 */
	private boolean isDialTips;

	private boolean isCallTips;

	private Dialog dialog;

	private TextView contentText;

	private Button okBtn;

	private Button cancelBtn;

	private SharedPreferences mSharedPrefrences;

	/**
	 * Contact picked by the last dial call; the dialog's OK button reads it, so dial must run
	 * before OK can be pressed.
	 */
	private Contact contact;

	private DisplayImageOptions mHeadOptions;


	private RelativeLayout cancelLayout;


	/**
	 * Index into mGroupList of the selected group, kept in step with mSelectGroupId; checkShow
	 * uses it to pick the group that receives the loaded contacts and is expanded.
	 */
	private int mSelectGroupPosition;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setContentView triggers onContentChanged, which fills mTabGroup and mKeywordEditText
		// before the code below uses them.
		setContentView(R.layout.new_contact_activity);
		mContext = this;

		// A single worker thread runs group loads one at a time in submission order, so the
		// results of the last queued load are posted last.
		pool = Executors.newSingleThreadScheduledExecutor();

		mSharedPrefrences = getSharedPreferences(FileConfig.SHAREDPREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		userInfo = ApplicationCache.getLoginUser(this);

		// 获取更新通讯录提示页面
		tvAddressPrompt = (TextView) findViewById(R.id.address_prompt);

		phonebook_btn_refresh = findViewById(R.id.phonebook_btn_refresh);
		phonebook_btn_refresh.setOnClickListener(this);

		// A download already in progress is followed by registering the receiver now, so this
		// screen still sees its completion broadcast.
		if (QTAddressService.isLoadingAddress) {
			registerRefreshAddressReceiver();
			tvAddressPrompt.setText("正在更新联系人信息……");
			tvAddressPrompt.setVisibility(View.VISIBLE);
		}

		mDatabaseProvider = new DatabaseProvider(this);

		mContactDao = new ContactDao(mDatabaseProvider);

		// Created before bindGroupButton, because an empty group table makes it call
		// refreshAddress, which reads mContactList.size().
		mContactList = new ArrayList<Contact>();

		// bindGroupButton checks the first tab, which queues a load. Its result is posted to the
		// main thread and cannot run before onCreate returns, by which time initListView has set
		// contactsAdapter.
		bindGroupButton();

		// Floating position label added straight to the window manager: not focusable, not
		// touchable, translucent and invisible. onDestroy must remove it to match this addView.
		mDlgTxt = (TextView) LayoutInflater.from(this).inflate(R.layout.qt_list_position, null);
		mDlgTxt.setVisibility(View.INVISIBLE);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		windowManager.addView(mDlgTxt, params);

		// If bindGroupButton built tabs it already checked the first one; setting an
		// already-checked button fires no listener, so no second load is queued.
		if (mTabGroup.getChildCount() > 0) {
			((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
		}

		mKeywordEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// Returning true consumes every touch, so the EditText's own touch handling does
				// not run; on finger up the keyboard is toggled unless the window's soft input
				// mode is SOFT_INPUT_STATE_VISIBLE.
				if (event.getAction() == MotionEvent.ACTION_UP && params.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return true;
			}
		});

		mKeywordEditText.addTextChangedListener(new TextWatcher() {
			RadioGroup group = (RadioGroup) findViewById(R.id.phonebook_tab_group);

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// 清除Tab选中项
				if (group.getCheckedRadioButtonId() > 0) {
					group.clearCheck();
				}

				// Search results replace mContactList in place; the same list backs
				// PhoneBookAdapter and the next group load clears it again.
				List<Contact> allList = mContactDao.findAll(mKeywordEditText.getText().toString());
				mContactList.clear();

				// 过滤列表避免重复
				HashMap<String, Contact> map = new HashMap<String, Contact>();
				if (allList != null && allList.size() > 0) {
					for (Contact contactItem : allList) {
						// The key joins id, name and type as strings; e.g. id "12", name "Li" and
						// type 1 give "12Li1", and only the first contact with a given key is
						// kept.
						final String key = contactItem.getLinkManId() + contactItem.getLinkManName() + contactItem.getLinkManType();
						if (map.containsKey(key)) {
						} else {
							map.put(key, contactItem);
							mContactList.add(contactItem);
						}
					}
				}

				// An empty keyword shows the tab bar again with a slide-in animation; any other
				// text hides it while searching.
				if (mKeywordEditText.getText().toString().equals("")) {
					findViewById(R.id.phonebook_tab_scrollView).setVisibility(View.VISIBLE);
					findViewById(R.id.phonebook_tab_scrollView).setAnimation(AnimationUtils.loadAnimation(NewContactsActivity.this, R.anim.qt_push_right_in));
				} else {
					if (findViewById(R.id.phonebook_tab_scrollView).isShown()) {
						findViewById(R.id.phonebook_tab_scrollView).setVisibility(View.GONE);
					}

				}

			}
		});
		mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.bitmap_rounded_size_normal)))
				.build();

		// 初始化拨号提示对话框
		View view = LayoutInflater.from(this).inflate(R.layout.dial_tips_dialog, null);

		// Not cancelable, so back does not close it; only the OK and cancel buttons dismiss it
		// through onClick.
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
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (buttonView.getId()) {

				case R.id.tips:
					if (!isChecked) {
						tipsCheckBox.setChecked(false);
					}

					break;
				default:
					break;
				}
				// Account type 2 stores the flag under "isCallTips", other types under
				// "isDialTips", matching the keys dial reads for each type.
				if (userInfo.getAccountType() == 2) {

					mSharedPrefrences.edit().putBoolean("isCallTips", tipsCheckBox.isChecked()).commit();
				} else {
					mSharedPrefrences.edit().putBoolean("isDialTips", tipsCheckBox.isChecked()).commit();

				}
			}
		});
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// Runs after bindGroupButton so the adapter receives the group list just read from the
		// database.
		initListView();

	}

	/** 注册刷新通讯录广播接收器 */
	private void registerRefreshAddressReceiver() {
		// The receiver and filter are made once and reused. AddressUpdateRecever unregisters
		// itself on receipt, so each refresh registers it again.
		if (addressRefreshRecever == null) {
			addressRefreshRecever = new AddressUpdateRecever();
			filter = new IntentFilter(ADDRESS_UPDATE_ACTION);
		}
		registerReceiver(addressRefreshRecever, filter);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mTabGroup = (RadioGroup) findViewById(R.id.phonebook_tab_group);
		mKeywordEditText = (EditText) findViewById(R.id.phonebook_edit_person);

	}

	@SuppressWarnings("deprecation")
	private void initListView() {
		contactslistView = (AnimatedExpandableListView) findViewById(R.id.contacts_istView);
		contactsAdapter = new NewContactsAdapter(mContext, this, sectionMap, userInfo.getAccountType(), mHandler);
		contactsAdapter.setData(mGroupList);
		contactslistView.setAdapter(contactsAdapter);
		contactslistView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true skips the default expand. An unopened group is only loaded here;
				// checkShow expands it once its contacts arrive, and leaves it collapsed if it has
				// none.
				if (contactslistView.isGroupExpanded(groupPosition)) {

					contactslistView.collapseGroupWithAnimation(groupPosition);
				} else {
					mSelectGroupId = mGroupList.get(groupPosition).getGroupId();
					mSelectGroupPosition = groupPosition;
					notifyPoneBookAdapter();
				}
				return true;
			}
		});
		contactslistView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Child clicks are consumed and do nothing here.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {

		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(mDlgTxt);

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击对话框中的拨打按钮
		case R.id.ok:
			// Account type 2 calls the stored contact's number directly; other types open
			// QTMakingCallsActivity only when the dial service status is 2. Otherwise the button
			// just dismisses the dialog.
			if (userInfo.getAccountType() == 2) {
				// 直接拨打电话
				Uri uri = Uri.parse("tel:" + contact.getPhone());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);

			} else {
				// 通过拨号服务拨打
				if (QTDialNumberService.statusResponse.getStatus() == 2) {
					Intent intent = new Intent(this, QTMakingCallsActivity.class);
					intent.putExtra("BUNDLE_CONTACT", contact);
					intent.putExtra("type", contact.getLinkManType());
					startActivity(intent);
				}
			}

			dialog.dismiss();
			break;
		// 点击对话框中的取消按钮
		case R.id.cancel:
			dialog.dismiss();
			break;
		case R.id.phonebook_btn_refresh:
			Animation turn = AnimationUtils.loadAnimation(this, R.anim.qt_turn);
			v.startAnimation(turn);
			KeyboardUtility.closeKeyboard(this);
			// While a download is running, a second one is not started; the user only gets a
			// toast.
			if (QTAddressService.isLoadingAddress) {
				UIUtil.showToast(getBaseContext(), "正在刷新通讯录，请稍等");
			} else {
				UIUtil.showToast(getBaseContext(), "开始刷新通讯录，请耐心等待");
				refreshAddress();// 刷新通讯录
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 重新获取通讯录
	 */
	private void refreshAddress() {
		// The prompt is only shown when there are neither groups nor contacts to look at;
		// otherwise the old data stays visible during the download.
		if (mGroupList.size() == 0 && mContactList.size() == 0) {
			tvAddressPrompt.setText("正在更新联系人信息……");
			tvAddressPrompt.setVisibility(View.VISIBLE);
		} else {
			tvAddressPrompt.setVisibility(View.GONE);
		}
		registerRefreshAddressReceiver();
		// The intent sent from this callback carries no extras; the receiver reads a missing
		// isDownloadAddressZipSuccess as false.
		QTAddressService.getContactZipUrl(this, mDatabaseProvider, new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
			@Override
			public void onResult(String result) {
				Intent intent = new Intent(NewContactsActivity.ADDRESS_UPDATE_ACTION);
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * 根据数据更新提示信息，并展开选中的分组
	 */
	private void checkShow() {
		// A null or empty group list means the download produced nothing to show; an empty contact
		// list only reports that the selected group is empty.
		if (mGroupList == null || mGroupList.size() == 0) {
			tvAddressPrompt.setText("通讯录刷新失败，请重试");
			tvAddressPrompt.setVisibility(View.VISIBLE);
		} else if (mContactList.size() == 0) {
			UIUtil.showToast(mContext, "该分组为空");
		} else {
			tvAddressPrompt.setVisibility(View.GONE);
		}
		// Only a non-empty list is attached, as a copy, to the selected group and expanded.
		if (mContactList.size() > 0) {
			// A copy is needed because mContactList is cleared and refilled on every later load or
			// search, which would otherwise change this group's list.
			mGroupList.get(mSelectGroupPosition).setContactList(new ArrayList<Contact>(mContactList));
			contactslistView.expandGroupWithAnimation(mSelectGroupPosition);
		}

	}

	/**
	 * Handles the end of a download: it clears the loading flag and unregisters itself. On success
	 * it rebuilds tabs and list from the database; on failure it only updates the prompt through
	 * checkShow.
	 */
	class AddressUpdateRecever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("AddressUpdateRecever", "addressUpdateRecever");
			QTAddressService.isLoadingAddress = false;
			unregisterReceiver(addressRefreshRecever);
			boolean isDownloadAddressZipSuccess = intent.getBooleanExtra("isDownloadAddressZipSuccess", false);
			String savePath = intent.getStringExtra("savePath");
			if (isDownloadAddressZipSuccess) {

				System.out.println(savePath);
				UIUtil.showToast(NewContactsActivity.this, "通讯录刷新完毕");
				bindGroupButton();
				// 旧分组收起，列表改用刚读出的分组
				for (int i = 0; i < contactsAdapter.getGroupCount(); i++) {
					contactslistView.collapseGroup(i);
				}
				contactsAdapter.setData(mGroupList);
				notifyPoneBookAdapter();
			} else {
				checkShow();
				UIUtil.showToast(NewContactsActivity.this, "刷新通讯录失败");
			}
		}
	}

	/**
	 * 构造分组按钮
	 */
	private void bindGroupButton() {
		// Rereads all groups from the database on each call and rebuilds the tabs from scratch.
		ContactGroupDao dao = new ContactGroupDao(mDatabaseProvider);
		mGroupList = dao.findAll();

		mTabGroup.removeAllViews();

		// A null group list leaves no group selected. An empty list starts a refresh instead of
		// building tabs, unless one is already running.
		if (mGroupList == null) {
			mSelectGroupId = null;
		} else {
			if (mGroupList == null || mGroupList.size() == 0) {
				if (!QTAddressService.isLoadingAddress) refreshAddress();

			} else {
				// Checking the first button below sets mSelectGroupPosition as well and queues the
				// first load.
				mSelectGroupId = mGroupList.get(0).getGroupId();
				LayoutInflater inflater = LayoutInflater.from(NewContactsActivity.this);
				for (final ContactGroup item : mGroupList) {
					RadioButton button = (RadioButton) inflater.inflate(R.layout.qt_item_contact_group, mTabGroup, false);
					button.setText(item.getGroupName());
					button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							KeyboardUtility.closeKeyboard(NewContactsActivity.this);
							if (isChecked) {
								mSelectGroupId = item.getGroupId();
								// item comes from this same mGroupList, and the tabs are rebuilt
								// whenever the list is replaced, so indexOf finds it.
								mSelectGroupPosition = mGroupList.indexOf(item);
								notifyPoneBookAdapter();
							}
						}
					});
					mTabGroup.addView(button);
				}

				// 设置默认选中
				((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
			}
		}

	}

	/**
	 * 加载选中分组的联系人并通知列表更新的Runnable
	 */
	private Runnable notifyPoneBookRunnable = new Runnable() {
		// Runs on the pool thread. It reads the contacts of mSelectGroupId from the database and
		// sorts them by pinyin. If sorting throws, they keep the DAO order. They go into
		// mContactList on the main thread, with the adapter refresh. With a null group id nothing
		// changes.
		public void run() {
			final List<Contact> contactList = new ArrayList<Contact>();
			if (mSelectGroupId != null) {
				// findByGroupId runs on the pool thread, off the main thread. mContactList is only
				// touched in the posted block below.
				contactList.addAll(mContactDao.findByGroupId(mSelectGroupId));
				try {
					Collections.sort(contactList, mComparator);
				} catch (Exception e) {
					System.out.println("排序出现异常");
					e.printStackTrace();
				}

				sectionMap.clear();
				HashMap<String, Integer> tempSectionMap = new HashMap<String, Integer>();

				// mHandler was created on the main thread, so the list swap, adapter refresh and
				// checkShow run there, in the same thread as search edits and clicks.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mContactList.clear();
						mContactList.addAll(contactList);
						contactsAdapter.notifyDataSetChanged();
						checkShow();
					}
				});
			}
		}
	};

	/**
	 * 拨打联系人的电话：帐号类型和点击拨号业务的状态决定直接拨打、拨号服务或提示
	 */
	private void dial(Contact item) {
		contact = item;
		// 直接拨打电话
		if (userInfo.getAccountType() == 2) {
			isCallTips = mSharedPrefrences.getBoolean("isCallTips", false);
			if (isCallTips) {
				Uri uri = Uri.parse("tel:" + contact.getPhone());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			} else {
				// The call prompt text comes from a string resource whose "?" is replaced by the
				// contact's phone number.
				contentText.setText(getResources().getString(R.string.alert_dialog_call_to).replace("?", contact.getPhone()));
				dialog.show();
			}
		} else {
			// 通过拨号服务拨打电话
			if (QTDialNumberService.statusResponse != null) {
				// Any status other than 2 shows the service's dealResult with cancel and the
				// checkbox hidden, so OK is the only way out. A null statusResponse shows nothing.
				if (QTDialNumberService.statusResponse.getStatus() != 2) {
					cancelLayout.setVisibility(View.GONE);
					tipsCheckBox.setVisibility(View.GONE);
					contentText.setText(QTDialNumberService.statusResponse.getDealResult());
					dialog.show();
				} else {
					isDialTips = mSharedPrefrences.getBoolean("isDialTips", false);
					if (isDialTips) {
						Intent intent = new Intent(NewContactsActivity.this, QTMakingCallsActivity.class);
						intent.putExtra("BUNDLE_CONTACT", contact);
						intent.putExtra("type", contact.getLinkManType());
						startActivity(intent);
					} else {
						// Cancel and the checkbox are shown again here, because an earlier non-2
						// status may have hidden them in the shared dialog.
						cancelLayout.setVisibility(View.VISIBLE);
						tipsCheckBox.setVisibility(View.VISIBLE);
						contentText.setText(QTDialNumberService.statusResponse.getResultMsg());
						dialog.show();
					}
				}

			}
		}
	}

	/** 联系人列表项点击事件侦听器 */
	private AdapterView.OnItemClickListener mPhoneBookItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only contacts whose getIsCustomer is non-zero open the detail screen; type 3 is
			// passed along to it.
			if (mContactList.get(position).getIsCustomer() != 0) {
				KeyboardUtility.closeKeyboard(NewContactsActivity.this);
				Intent intent = new Intent();
				intent.setClass(NewContactsActivity.this, QTContactInfoActivity.class);
				intent.putExtra("BUNDLE_CONTACT", mContactList.get(position));
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		}
	};

	/** 刷新按钮 */
	private View phonebook_btn_refresh;
	/** 刷新提示 */
	private TextView tvAddressPrompt;
	private IntentFilter filter;
	private BroadcastReceiver addressRefreshRecever;
	/** 拨号对话框中的不再提示复选框 */
	private CheckBox tipsCheckBox;
	/** 转拼音使用,用于比较拼音 */
	private PingYinUtil.PinyinComparator mComparator = new PingYinUtil.PinyinComparator();

	/**
	 * Flat list adapter over mContactList. Each row's buttons carry their row position as content
	 * description, so one listener per button kind serves all rows.
	 */
	public class PhoneBookAdapter extends BaseAdapter implements SectionIndexer {

		/** 头像点击事件侦听器 */
		private OnClickListener mHeadImgOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtility.closeKeyboard(NewContactsActivity.this);
				if (v.getContentDescription() != null) {
					// The position is parsed back from the content description and checked against
					// getCount, since the list may have shrunk after the row was bound.
					int position = Integer.parseInt(v.getContentDescription().toString());
					if (position >= 0 && position < getCount()) {
						Intent intent = new Intent();
						intent.setClass(NewContactsActivity.this, QTContactInfoActivity.class);
						intent.putExtra("BUNDLE_CONTACT", mContactList.get(position));
						intent.putExtra("type", 3);
						startActivity(intent);
					}
				}
			}
		};
		/** 电话按钮点击事件侦听器 */
		private OnClickListener mPhoneBtnOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtility.closeKeyboard(NewContactsActivity.this);
				if (v.getContentDescription() != null) {
					int position = Integer.parseInt(v.getContentDescription().toString());
					if (position >= 0 && position < getCount()) {

						dial(mContactList.get(position));

					}
				}
			}
		};
		/** 消息按钮点击事件侦听器 */
		private OnClickListener mMessageBtnOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtility.closeKeyboard(NewContactsActivity.this);
				if (v.getContentDescription() != null) {
					int position = Integer.parseInt(v.getContentDescription().toString());
					if (position >= 0 && position < getCount()) {
						if (mContactList.get(position).getIsCustomer() != 0) {
							// 发起会话
							Intent intent = new Intent(NewContactsActivity.this, QTChatActivity.class);
							intent.putExtra("BUNDLE_CONTACT", mContactList.get(position));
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
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(NewContactsActivity.this).inflate(R.layout.qt_item_contact_list_item, null);

				holder.contact_list_item_group_tag = (TextView) convertView.findViewById(R.id.contact_list_item_group_tag);

				holder.contact_list_divider = convertView.findViewById(R.id.contact_list_divider);

				holder.contact_list_item_user_name = (TextView) convertView.findViewById(R.id.contact_list_item_user_name);

				holder.contact_list_item_user_remarks = (TextView) convertView.findViewById(R.id.contact_list_item_user_remarks);

				holder.contact_list_item_user_class = (TextView) convertView.findViewById(R.id.contact_list_item_user_class);

				holder.contact_list_item_btn_phone = (ImageView) convertView.findViewById(R.id.contact_list_item_btn_phone);

				holder.contact_list_item_btn_message = (ImageView) convertView.findViewById(R.id.contact_list_item_btn_message);

				holder.contact_list_item_user_image = (ImageView) convertView.findViewById(R.id.contact_list_item_user_image);

				holder.contact_list_item_tips = (TextView) convertView.findViewById(R.id.tips);

				convertView.setTag(holder);

			} else {
				// Recycled rows have their texts cleared and their avatar reset to the default
				// image before being bound to the new contact.
				holder = (Holder) convertView.getTag();
				holder.contact_list_item_user_name.setText("");
				holder.contact_list_item_user_remarks.setText("");
				holder.contact_list_item_user_class.setText("");
				holder.contact_list_item_user_image.setImageResource(R.drawable.login_icon_user);
			}

			Contact user;
			// A position past the end of the list returns the row unchanged instead of throwing.
			try {
				user = mContactList.get(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return convertView;
			}

			Integer section = 0;
			String firstSpell = "";
			try {
				firstSpell = PingYinUtil.converterToFirstSpell(user.getLinkManName());
				section = sectionMap.get(firstSpell);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The letter tag replaces the divider only on the row that sectionMap records as the
			// start of that first-letter section.
			if (section != null && section == position) {
				holder.contact_list_item_group_tag.setText(firstSpell);
				holder.contact_list_item_group_tag.setVisibility(View.VISIBLE);
				holder.contact_list_divider.setVisibility(View.INVISIBLE);
			} else {
				holder.contact_list_item_group_tag.setVisibility(View.GONE);
				holder.contact_list_divider.setVisibility(View.VISIBLE);
			}
			holder.contact_list_item_user_name.setText(user.getLinkManName());

			// 显示备注信息
			holder.contact_list_item_user_remarks.setText(user.getRemarks());

			// 根据账户类型设置拨号图标
			if (userInfo.getAccountType() == 2) {
				holder.contact_list_item_btn_phone.setImageResource(R.drawable.dailquick);
			} else {
				holder.contact_list_item_btn_phone.setImageResource(R.drawable.phonequick);
			}
			// Call and message buttons appear only for contacts with a non-zero getIsCustomer and
			// a non-empty phone. Otherwise a tip is shown: no_phone for getLinkManType 1,
			// no_customer for any other type.
			if (user.getIsCustomer() != 0 && user.getPhone() != null && !user.getPhone().equals("")) {
				holder.contact_list_item_tips.setVisibility(View.GONE);
				holder.contact_list_item_btn_phone.setVisibility(View.VISIBLE);
				holder.contact_list_item_btn_phone.setContentDescription(String.valueOf(position));
				holder.contact_list_item_btn_phone.setOnClickListener(mPhoneBtnOnClick);

				holder.contact_list_item_btn_message.setVisibility(View.VISIBLE);
				holder.contact_list_item_btn_message.setContentDescription(String.valueOf(position));
				holder.contact_list_item_btn_message.setOnClickListener(mMessageBtnOnClick);
			} else {
				holder.contact_list_item_btn_phone.setVisibility(View.GONE);
				holder.contact_list_item_btn_message.setVisibility(View.GONE);
				holder.contact_list_item_tips.setVisibility(View.VISIBLE);
				if (user.getLinkManType() == 1) {
					holder.contact_list_item_tips.setText(R.string.no_phone);
				} else {
					holder.contact_list_item_tips.setText(R.string.no_customer);
				}
			}
			// The class name is only shown while a search keyword is entered and the contact has
			// one.
			if (TextUtils.isEmpty(user.getClassName()) || TextUtils.isEmpty(mKeywordEditText.getText().toString())) {
				holder.contact_list_item_user_class.setVisibility(View.GONE);
			} else {
				holder.contact_list_item_user_class.setText(user.getClassName());
				holder.contact_list_item_user_class.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(user.getThumbAvatar(), holder.contact_list_item_user_image, mHeadOptions, null);
			holder.contact_list_item_user_image.setContentDescription(String.valueOf(position));
			holder.contact_list_item_user_image.setOnClickListener(mHeadImgOnClick);
			return convertView;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public Object[] getSections() {
			// Sections come out in sectionMap's insertion order.
			return sectionMap.keySet().toArray();
		}

		@Override
		public int getPositionForSection(int section) {
			System.out.println("getPositionForSection(" + (char) section + ")");
			// The section index is turned into a char and looked up as a one-character string; no
			// entry gives -1.
			Integer position = sectionMap.get(String.valueOf((char) section));
			System.out.println("position = " + position);
			return position == null ? -1 : position;
		}

		@Override
		public int getSectionForPosition(int position) {
			System.out.println("getSectionForPosition(" + position + ")");
			// Every position is reported as section 0.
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
	 * View holder stored as each row's tag, so getView finds the child views without calling
	 * findViewById again.
	 */
	public class Holder {
		/** 联系人名字 */
		public TextView contact_list_item_user_name;
		/** 联系人头像 */
		public ImageView contact_list_item_user_image;
		/** 首字母分组标签 */
		public TextView contact_list_item_group_tag;
		/** 分隔线 */
		public View contact_list_divider;
		/** 拨打按钮 */
		public ImageView contact_list_item_btn_phone;
		/** 聊天会话按钮 */
		public ImageView contact_list_item_btn_message;
		/** 班级 */
		public TextView contact_list_item_user_class;
		/** 备注 */
		public TextView contact_list_item_user_remarks;
		/** 显示提示信息 */
		public TextView contact_list_item_tips;
	}

	/**
	 * Letter-to-position index shared with NewContactsAdapter and PhoneBookAdapter; insertion
	 * order fixes the section order. The loader thread clears it at the start of each group load.
	 */
	private LinkedHashMap<Character, Integer> sectionMap = new LinkedHashMap<Character, Integer>();

	/** 数据库管理 */
	private DatabaseProvider mDatabaseProvider;

	/**
	 * Only queues a load of mSelectGroupId's contacts on the pool and returns at once; the list
	 * changes later, when the posted block runs.
	 */
	public void notifyPoneBookAdapter() {
		pool.execute(notifyPoneBookRunnable);
	}

}
