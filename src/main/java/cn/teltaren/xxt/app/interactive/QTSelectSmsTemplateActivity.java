/*
 * Lets the user pick an SMS template and returns it to the calling activity as the result. On
 * creation, QTInteractiveService refreshes the title (category) and detail tables, which are then
 * read into title_list and all_detail_list. show_list is the visible subset, rebuilt from
 * all_detail_list by category and search text, and list_flag holds a 0/1 selection mark for each
 * visible row. Choosing a category in the drop-down popup and typing in the search box both run
 * changeGroup. A chosen template goes back as extras "sms_text" and "sms_id" under result code
 * GET_TEMPLATE, sent on a second tap, by the check button, or by the row adapter when the expanded
 * text fits in two lines.
 */
package cn.teltaren.xxt.app.interactive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.SmsTemplateDetailItem;
import cn.teltaren.xxt.db.bean.SmsTemplateTitleItem;
import cn.teltaren.xxt.db.dao.SmsTemplateDetailDao;
import cn.teltaren.xxt.db.dao.SmsTemplateTitleDao;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.interactive.QTInteractiveService;
import cn.ixmera.xxt.fujian.R;

import java.util.ArrayList;
import java.util.List;

public class QTSelectSmsTemplateActivity extends Activity implements
		View.OnClickListener {

	ImageView backBtn;
	ListView detail_list;
	TextView tvSmsTemplateKind;
	EditText search_text;
	ImageView checkBtn;
	View checkBtn_line;

	/**
	 * Built over the same show_list object, so refilling show_list and calling
	 * notifyDataSetChanged is enough to redraw the rows.
	 */
	SmsTemplateListAdapter adapter;

	List<SmsTemplateTitleItem> title_list;
	List<SmsTemplateDetailItem> all_detail_list;
	List<SmsTemplateDetailItem> search_list;
	List<SmsTemplateDetailItem> show_list;
	/**
	 * Parallel to show_list by index: 1 marks the single expanded row, 0 every other row.
	 */
	List<Integer> list_flag;
	String titleUpdateTime;
	String detailUpdateTime;

	/**
	 * Passed to setResult as the result code, together with the chosen template's extras.
	 */
	private static final int GET_TEMPLATE = 3;

	SmsTemplateTitleDao smsTemplateTitleDao;
	SmsTemplateDetailDao smsTemplateDetailDao;
	DatabaseProvider mDatabaseProvider;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it
	 * touch views on that thread.
	 */
	private Handler mHandler = new Handler();

	// 显示列表的类别序号
	int smsListIndex;

	String resultTemPlateStr;
	Integer resultTemPlateId;

	
	/**
	 * Started on a new thread by changeList; it only re-posts notifyDataSetChanged through
	 * mHandler, so the adapter refresh still happens on the main thread.
	 */
	private Runnable notifySmsTemplateRunnable = new Runnable() {

		@Override
		public void run() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});

		}
	};

	/**
	 * Built on the first tap of the top bar and reused afterwards, keeping its list bound to
	 * title_list.
	 */
	private PopupWindow groupPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_select_sms_template);

		initView();
		loadDate();
	}

	/**
	 * Must run before loadDate, because the DAOs and the lists filled by the load callbacks are
	 * created here.
	 */
	void initView() {
		backBtn = (ImageView) findViewById(R.id.sms_template_btn_back);
		backBtn.setOnClickListener(this);
		checkBtn = (ImageView) findViewById(R.id.sms_template_btn_check);
		checkBtn.setOnClickListener(this);
		checkBtn.setVisibility(View.GONE);
		checkBtn_line = (View) findViewById(R.id.sms_template_btn_check_line);
		checkBtn_line.setVisibility(View.GONE);
		tvSmsTemplateKind = (TextView) findViewById(R.id.sms_template_top_bar);
		tvSmsTemplateKind.setOnClickListener(this);

		search_text = (EditText) findViewById(R.id.sms_template_edit_keywords);
		search_text.addTextChangedListener(new searchResult());

		mDatabaseProvider = new DatabaseProvider(this);
		smsTemplateTitleDao = new SmsTemplateTitleDao(mDatabaseProvider);
		smsTemplateDetailDao = new SmsTemplateDetailDao(mDatabaseProvider);

		titleUpdateTime = "";
		detailUpdateTime = "";

		// The synthetic first entry has titleType 0, which changeGroup reads as "show every
		// template"; real titles are appended after it, so index 0 is always this entry.
		title_list = new ArrayList<SmsTemplateTitleItem>();
		SmsTemplateTitleItem allTitleItem = new SmsTemplateTitleItem();
		allTitleItem.setTitleId(0);
		allTitleItem.setTitleName("全部模板");
		allTitleItem.setTitleType(0);
		title_list.add(allTitleItem);

		all_detail_list = new ArrayList<SmsTemplateDetailItem>();
		search_list = new ArrayList<SmsTemplateDetailItem>();
		show_list = new ArrayList<SmsTemplateDetailItem>();
		list_flag = new ArrayList<Integer>();

		detail_list = (ListView) findViewById(R.id.sms_template_listview);
		adapter = new SmsTemplateListAdapter(this, show_list);
		detail_list.setAdapter(adapter);
		detail_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The first tap on a row expands it. Tapping the expanded row again
						// returns it, because its flag is still 1 when the loop reaches its index.
						// Any other expanded row is collapsed before the new one is marked.
						for (int i = 0; i < show_list.size(); i++) {
							if (list_flag.get(i).equals(1)) {
								list_flag.set(i, 0);
								if (i == position) {
									Bundle bundle = new Bundle();
									bundle.putString("sms_text",
											show_list.get(position)
													.getMsgInfo());
									bundle.putInt("sms_id",
											show_list.get(position).getMsgId());
									Intent intent = new Intent();
									intent.putExtras(bundle);
									setResult(GET_TEMPLATE, intent);
									finish();
								}
							}
						}

						list_flag.set(position, 1);

						adapter.notifyDataSetChanged();
						checkBtn.setVisibility(View.VISIBLE);
						checkBtn_line.setVisibility(View.VISIBLE);

					}

				});

	}

	/**
	 * The newest time stored in the title table goes to the service with the request; titles are
	 * read only after the update reports back, and the detail load is chained from that callback.
	 */
	void loadDate() {
		DatabaseProvider dp = new DatabaseProvider(this);

		String tmpTime = smsTemplateTitleDao.findMaxTime();
		QTInteractiveService.updateSmsTemplate(dp, tmpTime,
				new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

					@Override
					public void onResult(String result) {

						// Appended after the "all templates" entry, so that entry stays first.
						title_list.addAll(smsTemplateTitleDao.findAll());

						// 显示详细模板
						loadDetailList();
					}
				});

	}

	public void loadDetailList() {

		DatabaseProvider dp = new DatabaseProvider(this);
		String tmpTime = smsTemplateDetailDao.findMaxTime();
		QTInteractiveService.updateSmsTemplateDetail(dp, tmpTime,
				new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

					@Override
					public void onResult(String result) {
						// 显示所有模板
						all_detail_list.addAll(smsTemplateDetailDao.findAll());
						// The first display is unfiltered; flags are reset to match before the
						// refresh is posted.
						show_list.addAll(all_detail_list);
						changeFlagList();
						changeList();

					}
				});

	}

	/**
	 * 查找与检索相符的模板
	 * 
	 * @param input_info
	 * @return
	 */
	private List<SmsTemplateDetailItem> getNewData(String input_info) {

		// Adds matches to search_list without clearing it, so callers clear it first. Rows with
		// null text never match, while an empty input matches every other row because contains("")
		// is true.
		for (int i = 0; i < show_list.size(); i++) {
			SmsTemplateDetailItem item = show_list.get(i);
			if (item.getMsgInfo() != null
					&& item.getMsgInfo().toString().contains(input_info)) {
				search_list.add(item);
			}
		}
		return search_list;

	}

	/**
	 * Rebuilt after each change to show_list, so no row stays marked after the filter changes.
	 */
	public void changeFlagList() {
		list_flag.clear();
		// 所有模板默认为未选中状态
		for (int i = 0; i < show_list.size(); i++) {
			Integer flag = 0;
			list_flag.add(flag);
		}
	}

	/**
	 * 刷新界面
	 */
	public void changeList() {
		new Thread(notifySmsTemplateRunnable).start();
	}

	/**
	 * 为下拉列表增加listview
	 * 
	 * @param parentView
	 */
	private void showGroupPopupWindow(View parentView) {
		if (groupPopupWindow == null) {
			LayoutInflater lay_inf = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = lay_inf.inflate(R.layout.qt_group_popup_window, null);
			ListView actionGroupList = (ListView) view
					.findViewById(R.id.actionGroupList);
			GroupAdapter groupAdapter = new GroupAdapter(this, title_list);
			actionGroupList.setAdapter(groupAdapter);
			actionGroupList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (groupPopupWindow != null) {
								groupPopupWindow.dismiss();
							}
							smsListIndex = position;

							changeGroup(smsListIndex);
						}
					});
			// The width is a fixed 200 pixels, while the height wraps the list of titles.
			groupPopupWindow = new PopupWindow(view, 200,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			groupPopupWindow.setFocusable(true);
			groupPopupWindow.setOutsideTouchable(true);
			groupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		// This centres the popup under the top bar; for a 720-pixel bar, 360 - 100 = 260, and the
		// call then adds 5, giving an offset of 265.
		int xPos = (parentView.getWidth() / 2)
				- (groupPopupWindow.getWidth() / 2);
		groupPopupWindow.showAsDropDown(parentView, xPos + 5, 0);
	}

	/**
	 * Filters all_detail_list by the chosen title, then narrows the result by the current search
	 * text. A title type of 0 keeps everything; otherwise only items whose msgType equals that
	 * type are kept.
	 */
	private void changeGroup(int position) {

		tvSmsTemplateKind.setText(title_list.get(position).getTitleName());

		show_list.clear();

		if (title_list.get(position).getTitleType() == 0) {
			show_list.addAll(all_detail_list);
		} else {
			for (SmsTemplateDetailItem item : all_detail_list) {
				// msgType 和titleType 匹配，填充show_list数据
				if (item.getMsgType() == title_list.get(position).getTitleType()) {
					show_list.add(item);
				}

			}
		}
		// Flags are sized to the category list before the search narrows it, so list_flag is at
		// least as long as show_list and every row index stays in range.
		changeFlagList();
		adapter.notifyDataSetChanged();
		checkBtn.setVisibility(View.GONE);
		checkBtn_line.setVisibility(View.GONE);

		// 检索框添加
		search_list.clear();
		// search_list is the very object that getNewData fills and returns, so clearing it first
		// keeps earlier matches from piling up.
		search_list = getNewData(search_text.getText().toString());
		show_list.clear();
		show_list.addAll(search_list);
		adapter.notifyDataSetChanged();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sms_template_btn_back) {
			finish();
		} else if (v.getId() == R.id.sms_template_top_bar) {
			// Always true, since title_list starts with the "all templates" entry and is never
			// cleared.
			if (title_list.size() > 0) {
				showGroupPopupWindow(tvSmsTemplateKind);
			}
		} else if (v.getId() == R.id.sms_template_btn_check) {
			// Returns the first marked row; the button is shown only after a row has been marked.
			for (int i = 0; i < show_list.size(); i++) {
				if (list_flag.get(i).equals(1)) {
					Bundle bundle = new Bundle();
					bundle.putString("sms_text", show_list.get(i).getMsgInfo());
					bundle.putInt("sms_id", show_list.get(i).getMsgId());
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(GET_TEMPLATE, intent);
					finish();
					break;
				}
			}
		}

	}

	// 适配器
	public class GroupAdapter extends BaseAdapter {

		private Context context;
		private List<SmsTemplateTitleItem> data;

		public GroupAdapter(Context context,
				List<SmsTemplateTitleItem> title_list) {
			this.context = context;
			this.data = title_list;
		}

		@Override
		public int getCount() {
			// Reads title_list by reference, so titles loaded after the popup was built still
			// appear.
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup viewGroup) {
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.qt_popup_window_group_item, null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.tvActionGroupItem);
			tv.setText(this.data.get(position).getTitleName());
			return convertView;
		}

	}

	public class SmsTemplateListAdapter extends BaseAdapter {
		private Context context;
		private List<SmsTemplateDetailItem> item;

		public SmsTemplateListAdapter(Context context,
				List<SmsTemplateDetailItem> list) {
			this.context = context;
			this.item = list;
		}

		@Override
		public int getCount() {
			return this.item.size();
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
			ListItemView listItemView;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.qt_item_sms_template_list_item, null);
				// 可点击的
				listItemView.click_layout = (LinearLayout) convertView
						.findViewById(R.id.sms_template_detail_layout1);
				// 正常
				listItemView.normal_layout = (LinearLayout) convertView
						.findViewById(R.id.sms_template_detail_layout2);
				// 可点击的
				listItemView.msg_info1 = (TextView) convertView
						.findViewById(R.id.sms_template_item_msgInfo1);
				// 正常
				listItemView.msg_info2 = (TextView) convertView
						.findViewById(R.id.sms_template_item_msgInfo2);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// 设置背景
			if (position % 2 == 0) {
				listItemView.normal_layout
						.setBackgroundResource(R.color.sms_template_list_odd);
			} else {
				listItemView.normal_layout
						.setBackgroundResource(R.color.sms_template_list_even);
			}

			listItemView.msg_info1.setText(item.get(position).getMsgInfo());
			listItemView.msg_info2.setText(item.get(position).getMsgInfo());

			// A marked row switches to the clickable layout. The check is posted because the line
			// count is only known after layout.
			if (list_flag.get(position).equals(1)) {
				listItemView.normal_layout.setVisibility(View.GONE);
				listItemView.click_layout.setVisibility(View.VISIBLE);

				final ListItemView tmpView = listItemView;
				tmpView.msg_info1.post(new Runnable() {

					@Override
					public void run() {
						// A template of one or two lines is returned at once without a second tap;
						// longer text stays expanded so the user can read it before confirming.
						if (tmpView.msg_info1.getLineCount() <= 2) {
							Bundle bundle = new Bundle();
							bundle.putString("sms_text", item.get(position)
									.getMsgInfo());
							bundle.putInt("sms_id", item.get(position)
									.getMsgId());
							Intent intent = new Intent();
							intent.putExtras(bundle);
							setResult(GET_TEMPLATE, intent);
							finish();
						}
					}
				});

			} else {
				listItemView.click_layout.setVisibility(View.GONE);
				listItemView.normal_layout.setVisibility(View.VISIBLE);

			}

			return convertView;
		}

	}

	/**
	 * View holder stored in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ListItemView {

		// 设置布局
		public LinearLayout click_layout;
		public LinearLayout normal_layout;
		// 可以点击的部分
		public TextView msg_info1;
		// 正常显示的
		public TextView msg_info2;

	}

	class searchResult implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Rebuilds show_list from the chosen category and the new text each time; without
			// this, deleting characters could not bring back rows an earlier filter removed.
			changeGroup(smsListIndex);

			// changeGroup has already applied the same text, so this second pass filters an
			// already filtered list and keeps the same rows; it also hides the check button.
			if (search_text.getText() == null) {
				return;
			} else {
				String input_info = search_text.getText().toString();
				search_list.clear();
				search_list = getNewData(input_info);
				show_list.clear();
				show_list.addAll(search_list);
				adapter.notifyDataSetChanged();
				checkBtn.setVisibility(View.GONE);
				checkBtn_line.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
