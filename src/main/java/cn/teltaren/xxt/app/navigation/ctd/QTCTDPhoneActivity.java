/*
 * Shows the local contacts that have a non-empty dial request, narrows them as the search text
 * changes, and asks for confirmation before posting the chosen contact's dial request. initView
 * must run before loadDate and setTextSearch, because they use the DAOs, list, adapter and views
 * it creates. The activity and its adapter share one contact list, which the loaders refill in
 * place before notifying the adapter. A service call also returns the package details as JSON, and
 * the package time and remaining time are shown in two text views.
 */
package cn.teltaren.xxt.app.navigation.ctd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.dao.ContactDao;
import cn.teltaren.xxt.db.dao.ContactGroupDao;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.net.response.CTDMealResponse;
import cn.teltaren.xxt.net.service.navigation.ctd.QTCtdService;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class QTCTDPhoneActivity extends Activity implements View.OnClickListener {

	private DatabaseProvider mDatabaseProvider;
	private ContactDao mContactDao;
	private ContactGroupDao mContactGroupDao;

	/**
	 * The adapter holds this same object, and dialogs look contacts up by row position, so the
	 * list's order must match the rows on screen.
	 */
	private List<Contact> mContactList;
	private List<ContactGroup> mGroupList;
	CTDPhoneListAdapter adapter;

	ListView ctdListView;

	TextView total_time, left_time;
	ImageView back_btn;
	EditText SearchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_ctd_phone);
		// Runs first because every later step uses the fields it assigns.
		initView();
		loadDate();
		setTextSearch();
	}

	private void setTextSearch() {
		SearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the list rather than assigning a new one keeps the adapter, which holds
				// this reference, showing the filtered result.
				mContactList.clear();
				// Each edit re-queries the database with the whole current text; typing "ab" runs
				// two queries, the second with "ab".
				List<Contact> tmpList = mContactDao.findAll(SearchText
						.getText().toString());
				for (Contact item : tmpList) {
					// Applies the same filter as loadDate: a contact is listed only if its dial
					// request is non-null and non-empty, since calling posts to that value.
					if (item.getDialReq() != null && item.getDialReq().length() > 0) {
						mContactList.add(item);
					}
				}
				
				adapter.notifyDataSetInvalidated();
			}
		});
	}

	private void initView() {
		back_btn = (ImageView) findViewById(R.id.ctd_phone_btn_back);
		back_btn.setOnClickListener(this);
		total_time = (TextView) findViewById(R.id.ctd_phone_total_time);
		left_time = (TextView) findViewById(R.id.ctd_phone_left_time);
		SearchText = (EditText) findViewById(R.id.ctd_phone_edit_keywords);
		mDatabaseProvider = new DatabaseProvider(this);
		mContactDao = new ContactDao(mDatabaseProvider);
		mContactGroupDao = new ContactGroupDao(mDatabaseProvider);
		mContactList = new ArrayList<Contact>();
		ctdListView = (ListView) findViewById(R.id.ctd_phone_listview);
		mContactList = new ArrayList<Contact>();
		mGroupList = new ArrayList<ContactGroup>();

		// The adapter receives the list object assigned just above, so later code must mutate this
		// object rather than reassign the field.
		adapter = new CTDPhoneListAdapter(this, mContactList);
		ctdListView.setAdapter(adapter);

		ctdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the row position, which is also the index into mContactList because
				// getView reads the same list.
				CTDPhoneBox(arg2);

			}
		});
	}

	/**
	 * key is an index into mContactList; the message shows that contact's phone number and the
	 * call action posts its dial request.
	 */
	private void CTDPhoneBox(final int key) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage("呼叫" + mContactList.get(key).getPhone() + "吗？");
		builder.setTitle("CTD语音呼叫服务");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.setNegativeButton("呼叫", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				new AsyncFormExecutor();
				// The contact's dial request string is the POST target and the body is empty; the
				// result is not used here.
				AsyncFormExecutor.executePost(mContactList.get(key).getDialReq(), "");
			}

		});
		builder.create().show();
	}

	private void loadDate() {
		// The keyword-free query runs once at startup; later filtering uses the keyword overload.
		List<Contact> tmpList = mContactDao.findAll();
		for (Contact item : tmpList) {
			if (item.getDialReq() != null && item.getDialReq().length() > 0) {
				mContactList.add(item);
			}
		}
		mGroupList.addAll(mContactGroupDao.findAll());
		adapter.notifyDataSetChanged();

		// The callback parses the returned string with Gson into a CTDMealResponse and writes its
		// package and remaining times straight into the two text views.
		QTCtdService.GetCtdMeal(mDatabaseProvider,
				new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

					@Override
					public void onResult(String str) {

						Gson g = new Gson();
						CTDMealResponse response = g.fromJson(str,
								CTDMealResponse.class);

						total_time.setText(response.getPackageTime());
						left_time.setText(response.getRemainTime());
					}
				});
	}

	/**
	 * Reads the activity's contact list directly, so getCount reflects the list's size at each
	 * call.
	 */
	public class CTDPhoneListAdapter extends BaseAdapter {

		private Context context;
		private List<Contact> item;

		public CTDPhoneListAdapter(Context context, List<Contact> ctd_phone_list) {
			this.context = context;
			this.item = ctd_phone_list;

		}
			
		@Override
		public int getCount() {

			return item.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ListItemView listItemView = null;
			// A new row inflates the layout and stores its child views in a ListItemView tag; a
			// recycled row reuses the tagged holder.
			if (convertView == null) {

				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = LayoutInflater.from(context).inflate(
						R.layout.qt_item_ctd_phone_list_nomal, null);

				// 获取控件对象
				listItemView.head_ico = (ImageView) convertView
						.findViewById(R.id.ctdphone_user_head_image);
				listItemView.userName = (TextView) convertView
						.findViewById(R.id.ctdphone_user_linkman_name);
				listItemView.userRemark = (TextView) convertView
						.findViewById(R.id.ctdphone_user_remarks);
				listItemView.userPhone = (TextView) convertView
						.findViewById(R.id.ctdphone_user_phone);
				listItemView.userClass = (TextView) convertView
						.findViewById(R.id.ctdphone_user_class);
				listItemView.PhoneBtn = (ImageView) convertView
						.findViewById(R.id.ctdphone_list_item_btn_phone);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// Every field is set again on each bind, because a recycled row may still show another
			// contact's data.
			ImageLoader.getInstance().displayImage(
					item.get(position).getThumbAvatar(), listItemView.head_ico,
					null, null);

			listItemView.userName.setText(item.get(position).getLinkManName());
			listItemView.userRemark.setText(item.get(position).getRemarks());
			listItemView.userPhone.setText(item.get(position).getPhone());
			// The class name stored with the contact is its group's name.
			listItemView.userClass.setText(item.get(position).getClassName());

			// A fresh listener on each bind makes a recycled row's button act on its current
			// position, not one the row showed before.
			listItemView.PhoneBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CTDPhoneBox(position);
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches one row's child views so that binding a recycled row needs no further findViewById
	 * calls.
	 */
	public final class ListItemView {
		public TextView userClass;
		public TextView timeLong;
		public TextView phoneTime;
		public TextView userName;
		public TextView userRemark;
		public TextView userPhone;
		public ImageView head_ico;
		public ImageView PhoneBtn;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.ctd_phone_btn_back) {
			closeKeyboard();
			finish();
		}

	}

	public void closeKeyboard() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus; the catch keeps that case from
		// ending the back action before finish.
		if (imm.isActive()) {
			try {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
