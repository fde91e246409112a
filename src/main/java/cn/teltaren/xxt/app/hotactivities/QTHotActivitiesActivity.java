/*
 * Shows a list of hot activities and opens the chosen one in a detail screen. onCreate wires the
 * views and then starts a load: initData shows a progress dialog and asks QTHotActivitiesService
 * for the items, passing both a callback and mHandler. The handler receives a
 * HotActivitiesResponse in msg.obj, closes the dialog, and either appends the items to the adapter
 * or swaps the list for the no-data text, which can be tapped to load again. Tapping a row passes
 * that item's HTML URL to QTHotActivitiesDetailActivity under the "url" extra.
 */
package cn.teltaren.xxt.app.hotactivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.HotActivities;
import cn.teltaren.xxt.net.response.HotActivitiesResponse;
import cn.teltaren.xxt.net.service.hotactivities.QTHotActivitiesService;
import cn.teltaren.xxt.utils.UIUtil;
import cn.teltaren.xxt.widget.adapter.HotActivitiesAdapter;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class QTHotActivitiesActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView hotActivitiesListView;
    private HotActivitiesAdapter adapter;
    private TextView txt_no_data;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_hot_activities);
		initView();
		initData();
	}
    
	private void initView() {
		findViewById(R.id.micro_class_btn_back).setOnClickListener(this);
		this.txt_no_data = (TextView) findViewById(R.id.text_no_data);
		this.txt_no_data.setOnClickListener(this);
		this.hotActivitiesListView = (PullToRefreshListView) findViewById(R.id.hot_activities_list_view);
		adapter = new HotActivitiesAdapter(this);
		this.hotActivitiesListView.getRefreshableView().setAdapter(this.adapter);
		// With the mode DISABLED the pull gesture is off; when a refresh is triggered, the
		// listener below reloads through initData.
		this.hotActivitiesListView.setMode(PullToRefreshBase.Mode.DISABLED);
		hotActivitiesListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> arg0) {
						initData();
					}
				});
		this.hotActivitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(QTHotActivitiesActivity.this, QTHotActivitiesDetailActivity.class);
				// The clicked position is reduced by one before indexing the adapter, so row 1
				// maps to adapter item 0.
				intent.putExtra("url", ((HotActivities)adapter.getItem(position-1)).getHtmlUrl());
				startActivity(intent);
			}
		});

	}

	private void initData() {
		
		UIUtil.showProgressDialog(this, "", "数据加载中...");
		DatabaseProvider dp = new DatabaseProvider(QTHotActivitiesActivity.this);
		// The callback only logs the count and closes the dialog; the list itself is filled from
		// mHandler.
		QTHotActivitiesService.HotActivitiesGetActivities(dp, new QTHotActivitiesService.ReturnHotActivitiesListCallback() {
			
			@Override
			public void onResult(int flag, List<HotActivities> list) {
				Log.d("FFFFF", "list.size():"+list.size());
				UIUtil.dismissProgressDialog();
			}
		}, mHandler);
		
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread where the views may be changed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hotActivitiesListView.onRefreshComplete();
			UIUtil.dismissProgressDialog();
			HotActivitiesResponse response = (HotActivitiesResponse) msg.obj;
			// Non-empty items are added after those already in the adapter; null or empty items
			// hide the list and show the no-data text instead.
			if (response.getItems() != null && response.getItems().size()>0) {
				hotActivitiesListView.setVisibility(View.VISIBLE);
				txt_no_data.setVisibility(View.GONE);
				adapter.appendToList(response.getItems());
				adapter.notifyDataSetChanged();
			}else {
				hotActivitiesListView.setVisibility(View.GONE);
				txt_no_data.setVisibility(View.VISIBLE);
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.micro_class_btn_back:
			finish();
			break;
		// The no-data text doubles as a retry button.
		case R.id.text_no_data:
			initData();
			break;

		default:
			break;
		}
	}
}
