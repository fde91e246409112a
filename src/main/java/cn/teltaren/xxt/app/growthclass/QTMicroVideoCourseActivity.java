/*
 * Lists the lessons of one subject in a pull-to-refresh list, with a local keyword filter.
 * onCreate reads the "subject_sid" and "subject_name" extras, builds the views and, 250 ms later,
 * starts a refresh that requests the lesson list from QTGrowthClassService. A success message on
 * mHandler stores the full list in lessons and shows it. The failure callback shows a toast, marks
 * the adapter empty and attaches the blank-page view. Typing filters the stored list by lesson
 * name, and tapping a row opens QTMicroVideoCourseDetailActivity with that lesson's uid.
 */
package cn.teltaren.xxt.app.growthclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.bean.Lesson;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.GCLessonItemsResponse;
import cn.teltaren.xxt.net.service.growthclass.QTGrowthClassService;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class QTMicroVideoCourseActivity extends Activity{
	
	private String mSubjectName;
	
	private String mSubjectSid;
	
	private MicroVideoCourseAdapter mMicroVideoCourseAdapter;
	
	private PullToRefreshListView mPullToRefreshListView;
	
	private EditText mSearchEdt;
	
	private TextView videoTitleText;
	
	private View emptyView;
	
	/**
	 * Full list from the last successful load; the adapter may hold a filtered subset of it
	 * instead.
	 */
	private List<Lesson> lessons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_micro_video_course);
		Intent intent = getIntent();
		mSubjectSid = intent.getStringExtra("subject_sid");
		mSubjectName = intent.getStringExtra("subject_name");
		initView();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPullToRefreshListView.demo();
				// The adapter reports non-empty while the refresh runs, so the empty view does not
				// show during loading.
				mMicroVideoCourseAdapter.empty=false;
				mPullToRefreshListView.setRefreshing(false);
				
			}
		}, 250);	
	}
	
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		emptyView = inflater.inflate(R.layout.qt_blank_page, null);
		videoTitleText = (TextView) findViewById(R.id.micro_video_course_top_bar);
		videoTitleText.setText(mSubjectName + "课程");
		mSearchEdt = (EditText) findViewById(R.id.search_edt);
		mSearchEdt.addTextChangedListener(new TextWatchListener());
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.micro_video_course_list);
		mSearchEdt = (EditText) findViewById(R.id.search_edt);
		mMicroVideoCourseAdapter = new MicroVideoCourseAdapter(QTMicroVideoCourseActivity.this);
		mPullToRefreshListView.setAdapter(mMicroVideoCourseAdapter);
		mPullToRefreshListView.setOnItemClickListener(new MicroVideoCourseClickListener());
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The subject id goes with the request; success is posted to mHandler and the
				// error text goes to onResult.
				QTGrowthClassService.requestLessonItems(QTMicroVideoCourseActivity.this, mHandler, mSubjectSid, new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
					
					@Override
					public void onResult(String string) {
						Toast.makeText(QTMicroVideoCourseActivity.this, string, Toast.LENGTH_SHORT).show();
						mPullToRefreshListView.onRefreshComplete();
						// The empty flag and the empty view are set only on failure; the next
						// success clears the flag again.
						mMicroVideoCourseAdapter.empty=true;
						mPullToRefreshListView.setEmptyView(emptyView);
					}
				});
			}
		});
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == QTGrowthClassService.G_C_LESSON_ITEMS_SUCCESS){
				GCLessonItemsResponse response = (GCLessonItemsResponse)msg.obj;
				lessons = response.getData();
				mMicroVideoCourseAdapter.setData(lessons);
				mPullToRefreshListView.onRefreshComplete();
				mMicroVideoCourseAdapter.empty=false;
			}
		};
	};
	
	public void onClick(View v){
		finish();
	}
	
	private final class TextWatchListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Non-empty text shows the filtered list. Empty text restores the full list, or leaves
			// the adapter unchanged if nothing has loaded yet.
			if(mSearchEdt.getText() != null && !"".equals(mSearchEdt.getText().toString())){
				String keyWord = mSearchEdt.getText().toString();
				List<Lesson> searchLessonList = getNewData(keyWord);
				mMicroVideoCourseAdapter.setData(searchLessonList);
			}else if (lessons != null) {
				mMicroVideoCourseAdapter.setData(lessons);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	/**
	 * Case-sensitive substring match on each lesson name, keeping the loaded order. For names
	 * "Art" and "Math A" with keyword "rt", only "Art" is kept. Returns an empty list when nothing
	 * is loaded.
	 */
	private List<Lesson> getNewData(String keyWord){
		List<Lesson> newList = new ArrayList<Lesson>();
		if (lessons != null) {
			for (int i = 0; i < lessons.size(); i++) {
				Lesson lesson = lessons.get(i);
				if (lesson.getName().contains(keyWord)) {
					newList.add(lesson);
				}
			}
			return newList;
		}else {
			return newList;
		}
	}
	
	private final class MicroVideoCourseAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		private List<Lesson> data;
		
		/**
		 * Returned by isEmpty, which the list checks to decide whether to show its empty view.
		 */
		private boolean empty;
		
		public MicroVideoCourseAdapter(Context ctx){
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean isEmpty() {
			return empty;
		}
		
		@Override
		public int getCount() {
			return data !=null? data.size(): 0;
		}

		@Override
		public Object getItem(int position) {
			return data !=null ? data.get(position): null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.qt_item_micro_video_course, null);
				viewHolder = new ViewHolder();
				viewHolder.courseNameText = (TextView) view.findViewById(R.id.lesson_name);
				viewHolder.keywordText = (TextView) view.findViewById(R.id.lesson_keyword);
				viewHolder.courseNumText = (TextView) view.findViewById(R.id.video_count);
				view.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)view.getTag();
			}
			viewHolder.courseNameText.setText(data.get(position).getName());
			viewHolder.keywordText.setText(data.get(position).getKeyword());
			viewHolder.courseNumText.setText(data.get(position).getVideo_count()+"个课件");
			return view;
		}
		/**
		 * Stores the given list itself, full or filtered; notifyDataSetChanged makes the list
		 * rebind its rows.
		 */
		public void setData(List<Lesson> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public List<Lesson> getData() {
			return data;
		}
		
	}
	
	private final class ViewHolder{
		private TextView courseNameText;
		private TextView keywordText;
		private TextView courseNumText;

	}
	
	private final class MicroVideoCourseClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The uid is read from the adapter's current list, so a tap on a filtered view opens
			// the lesson shown. The position is reduced by one before indexing.
			intent.putExtra("uid", mMicroVideoCourseAdapter.getData().get(position-1).getUid());
			intent.setClass(QTMicroVideoCourseActivity.this, QTMicroVideoCourseDetailActivity.class);
			startActivity(intent);
		}
		
	}

}
