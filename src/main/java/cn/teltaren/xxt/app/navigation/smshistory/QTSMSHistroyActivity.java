/*
 * Shows a paged, searchable message history in a pull-to-refresh list with two tabs. Each tab
 * keeps its own search keyword. Switching tabs or searching resets page to 1 and calls loadDate,
 * which replaces the contents of showList and posts a success or failure message to the static
 * handler; the handler then refreshes the adapter and shows or hides the no-data view. Pulling up
 * increments page and calls UPloadDate, which appends to showList. showList is the single list
 * shared by the adapter, both loaders and the handler, so it must only be changed in place and
 * never replaced.
 */
package cn.teltaren.xxt.app.navigation.smshistory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.MsgHistoryItem;
import cn.teltaren.xxt.net.service.navigation.smshistory.QTSmshistoryService;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QTSMSHistroyActivity extends Activity implements View.OnClickListener {
	
	private PullToRefreshListView MsgHisListView;
	ListView msgHistoryListView;
	List<MsgHistoryItem> showList;//当前页面显示的数据
	List<MsgHistoryItem> MsgHistoryMy;
	List<MsgHistoryItem> MsgHistoryOther;
	int page,pageSize,TabIndex;		//页码，每页条数,2-左侧标签，1-右侧标签
	ImageView backBtn;
	MsgHistoryListAdapter adapter;	//列表
	LinearLayout NoData;
	LinearLayout tabLayout;			//滑动标签
	TextView tab_left,tab_right;	//左右标签
	ImageView search_btn;			//搜索按钮
	TextView search_result;			//搜索结果文本
	
	EditText search_text;			//搜索框
	String key_text;				//搜索关键字
	String key_left;				//左侧标签搜索关键字
	String key_right;				//右侧标签搜索关键字
	private ProgressDialog mLoadDialog;
	/**
	 * What codes that loadDate posts to mHandler, which are read in MyHandler.handleMessage.
	 */
	public static final int LIST_GET_FAILED = 0x1;
	public static final int LIST_GET_SUCCESS = 0x2;
	
	WebView webview;
	WebViewClient mWebClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_sms_history);
		initView();
		// A dialog shown here is dismissed in loadDate's callback; it can also be cancelled by
		// back, but not by touching outside it.
		mLoadDialog = ProgressDialog.show(QTSMSHistroyActivity.this, null,
				"数据获取中", true, false);
		mLoadDialog.setCancelable(true);
		mLoadDialog.setCanceledOnTouchOutside(false);
		// The first load uses page 1, pageSize 10, TabIndex 2 (all set in initView) and an empty
		// keyword.
		loadDate(page, pageSize, TabIndex, "", false);
	}
	
	public void loadDate(int page,int pageSize,int TabIndex,String key,final boolean Search){
		DatabaseProvider dp = new DatabaseProvider(QTSMSHistroyActivity.this);
		QTSmshistoryService.getMessageHistoryList(dp, page, pageSize, TabIndex, key, new QTSmshistoryService.ReturnMessageHistoryList() {
			
			@Override
			public void onResult(List<MsgHistoryItem> msghislist,int code, String msg) {
				// The list is cleared before the new page is added, so loadDate always shows
				// exactly one page; a null result leaves the list empty and posts LIST_GET_FAILED.
				mLoadDialog.dismiss();
				showList.clear();
				if(msghislist!=null){
					showList.addAll(msghislist);
					mHandler.sendEmptyMessage(LIST_GET_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(LIST_GET_FAILED);
				}
			}
		});
	}
	
	public void UPloadDate(final int page,int pageSize,int TabIndex,String key){
		DatabaseProvider dp = new DatabaseProvider(QTSMSHistroyActivity.this);
		QTSmshistoryService.getMessageHistoryList(dp, page, pageSize, TabIndex, key, new QTSmshistoryService.ReturnMessageHistoryList() {
			
			@Override
			public void onResult(List<MsgHistoryItem> msghislist,int code, String msg) {
				// Results are appended after what is already shown; on a null result nothing is
				// added, but the adapter is still notified and the pull-up spinner is stopped.
				if(msghislist!=null){
					showList.addAll(msghislist);
				}
				adapter.notifyDataSetChanged();
				MsgHisListView.onRefreshComplete();
			}
		});
	}
	
	// 浮动消息框
	public void ShowMsgBox(String msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	
	public void initView(){
		page = 1;
		pageSize = 10;
		backBtn = (ImageView)findViewById(R.id.message_history_btn_back);
		backBtn.setOnClickListener(this);
		
		key_right = "";
		key_left = "";
		key_text = "";
		search_text = (EditText)findViewById(R.id.message_history_edit_keywords);
		search_btn = (ImageView)findViewById(R.id.message_history_search_btn);
		search_btn.setOnClickListener(this);
		search_result = (TextView)findViewById(R.id.message_history_search_result_text);
		search_result.setVisibility(View.GONE);
		setTextSearch();
		
		MsgHistoryMy = new ArrayList<MsgHistoryItem>();
		MsgHistoryOther = new ArrayList<MsgHistoryItem>();
		showList = new ArrayList<MsgHistoryItem>();
		NoData = (LinearLayout) findViewById(R.id.message_history_no_data);
		NoData.setVisibility(View.GONE);
		MsgHisListView = (PullToRefreshListView) findViewById(R.id.message_history_listview);
		MsgHisListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down reloads from page 1 with the current tab's keyword and shows
						// no progress dialog.
						page = 1;
						loadDate(page, pageSize, TabIndex, key_text, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is advanced before the request, so with pageSize 10 the first
						// pull-up asks for page 2, meaning items 11 to 20 if the service pages in
						// that way.
						page=page+1;
						UPloadDate(page, pageSize, TabIndex, key_text);
					}
				});
		msgHistoryListView = MsgHisListView.getRefreshableView();
		// The adapter keeps a reference to showList itself, which is why the loaders change that
		// list in place.
		adapter = new MsgHistoryListAdapter(this, showList);
		msgHistoryListView.setAdapter(adapter);
		
		// TabIndex is set here, before onCreate makes its first request, so the first load is for
		// the left tab.
		TabIndex = 2;
		
		tabLayout = (LinearLayout)findViewById(R.id.message_history_tab_layout);
		tabLayout.setBackgroundResource(R.drawable.message_history_top_tab_left);
		tab_left = (TextView)findViewById(R.id.message_history_response);
		tab_left.setOnClickListener(this);
		
		tab_right = (TextView)findViewById(R.id.message_history_send);
		tab_right.setOnClickListener(this);
		
		// mHandler is static and is reassigned by every new instance of this activity.
		mHandler = new MyHandler(this);
	}
	
	
	private void setTextSearch() {
		search_text.addTextChangedListener(new TextWatcher() {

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
				// Any edit to the search box hides the previous search-result text.
				search_result.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.message_history_btn_back){
			closeKeyboard();
			finish();
		}else if(v.getId()==R.id.message_history_response){
			closeKeyboard();
			// Tapping the tab that is already active does nothing. Otherwise the tab's saved
			// keyword is restored into key_text and into the search box, and the tab is reloaded
			// from page 1.
			if (TabIndex != 2) {
				TabIndex = 2;
				page = 1;
				key_text = key_left;
				search_text.setText(key_text);
				tabLayout
						.setBackgroundResource(R.drawable.message_history_top_tab_left);
				tab_left.setTextColor(getResources().getColor(
						R.color.msg_history_text_in));
				tab_right.setTextColor(getResources().getColor(
						R.color.msg_history_text_out));
				mLoadDialog = ProgressDialog.show(QTSMSHistroyActivity.this, null,
						"数据获取中", true, false);
				mLoadDialog.setCancelable(true);
				mLoadDialog.setCanceledOnTouchOutside(false);
				loadDate(page, pageSize, TabIndex, key_text, false);
			}
		}
		else if(v.getId()==R.id.message_history_send){
			closeKeyboard();
			if (TabIndex != 1) {
				TabIndex = 1;
				page = 1;
				key_text = key_right;
				search_text.setText(key_text);
				tabLayout
						.setBackgroundResource(R.drawable.message_history_top_tab_right);
				tab_left.setTextColor(getResources().getColor(
						R.color.msg_history_text_out));
				tab_right.setTextColor(getResources().getColor(
						R.color.msg_history_text_in));
				mLoadDialog = ProgressDialog.show(QTSMSHistroyActivity.this, null,
						"数据获取中", true, false);
				mLoadDialog.setCancelable(true);
				mLoadDialog.setCanceledOnTouchOutside(false);
				loadDate(page, pageSize, TabIndex, key_text, false);
			}
		}
		else if(v.getId()==R.id.message_history_search_btn){
			closeKeyboard();
			key_text = search_text.getText().toString();
			// The keyword is saved into the slot of the current tab, so leaving and later
			// returning to this tab restores the same search.
			if (TabIndex == 2) {
				key_left = key_text;
			} else {
				key_right = key_text;
			}
			page = 1;
			mLoadDialog = ProgressDialog.show(QTSMSHistroyActivity.this, null,
					"数据搜索中", true, false);
			mLoadDialog.setCancelable(true);
			mLoadDialog.setCanceledOnTouchOutside(false);
			loadDate(page, pageSize, TabIndex, key_text, true);
		}
	}


	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() returns null when no view has focus, and the exception this causes is
		// caught and printed.
		if (imm.isActive()) {
			try {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 列表物体
	public final class ListItemView {
		public TextView Name;
		public TextView msgTime;
		public TextView content;
		public LinearLayout back;
	}

	private class MsgHistoryListAdapter extends BaseAdapter {
		private Context context;
		private List<MsgHistoryItem> item;

		public MsgHistoryListAdapter(Context context,
				List<MsgHistoryItem> msg_history_list) {
			this.context = context;
			this.item = msg_history_list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			// A null convertView means a new row must be inflated; otherwise the recycled row's
			// holder is taken from its tag.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.qt_item_message_history, null);
				listItemView.Name = (TextView) convertView
						.findViewById(R.id.item_message_history_name);
				listItemView.msgTime = (TextView) convertView
						.findViewById(R.id.item_message_history_time);
				listItemView.back =(LinearLayout) convertView.findViewById(R.id.item_message_history_back);
				listItemView.content = (TextView) convertView
						.findViewById(R.id.item_message_history_content);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.Name.setText(item.get(position).getSenderName());
			listItemView.msgTime.setText(item.get(position).getDateTime());
			listItemView.content.setText(item.get(position).getContent());
			
			// Rows alternate backgrounds by position: position 0 uses the even colour, position 1
			// the odd colour, and so on.
			if(position%2==1){
				listItemView.back.setBackgroundResource(R.color.msg_history_list_odd);
			}else{
				listItemView.back.setBackgroundResource(R.color.msg_history_list_even);
			}
			return convertView;
		}
	}

	
	/**
	 * The handler keeps the activity only through a WeakReference, so a pending message does not
	 * keep a finished activity in memory.
	 */
	public static MyHandler mHandler;
	public static class MyHandler extends Handler {  
	    private WeakReference<QTSMSHistroyActivity> mActivity;  
	  
	    public MyHandler(QTSMSHistroyActivity activity) {  
	        mActivity = new WeakReference<QTSMSHistroyActivity>(activity);  
	    }  
	  
	    @Override  
	    public void handleMessage(Message msg) {  
	        QTSMSHistroyActivity activity = mActivity.get();  
	        // Messages that arrive after the activity has been collected are dropped.
	        if (activity != null) {  
	            switch (msg.what) {
	            	case LIST_GET_SUCCESS:
	            		// With data, the list is invalidated and scrolled back to the top. With an
	            		// empty result, the no-data view is shown instead.
	            		if (activity.showList.size() > 0) {
							activity.adapter.notifyDataSetInvalidated();
							activity.NoData.setVisibility(View.GONE);
							activity.MsgHisListView.onRefreshComplete();
							activity.msgHistoryListView.setSelection(0);
						} else if (activity.showList.size() == 0) {
							activity.adapter.notifyDataSetChanged();
							activity.NoData.setVisibility(View.VISIBLE);
							activity.MsgHisListView.onRefreshComplete();
						}
	            		break;
	            	case LIST_GET_FAILED:
	            		// On failure the shared list is cleared again, so the adapter and the
	            		// no-data view agree that nothing is shown.
	            		activity.showList.clear();
	            		activity.adapter.notifyDataSetChanged();
						activity.NoData.setVisibility(View.VISIBLE);
						activity.MsgHisListView.onRefreshComplete();
						break;
	            }
	        }  
	    }  
	}  
}
