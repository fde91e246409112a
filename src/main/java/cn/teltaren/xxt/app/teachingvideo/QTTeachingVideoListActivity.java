/*
 * Lists teaching videos for the grade, subject, source and title passed in the intent. Both pull
 * down and pull up call QTTeachingVideoService.updateTeachingVideoList with the current
 * mTeacherPage and mSubjectPage. Success comes back to mHandler as message 3: both counters
 * advance and any non-empty page is appended to the adapter. Failure comes back through
 * TeachingVideoListCallBack, which sets the adapter's empty flag and attaches the blank page.
 * Because the adapter's isEmpty returns that flag, the blank page shows only when the flag is set.
 * Tapping a row opens QTTeachingVideoDetailActivity for that video.
 */
package cn.teltaren.xxt.app.teachingvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.VideoItem;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.TeachingVideoListResponse;
import cn.teltaren.xxt.net.service.teachingvideo.QTTeachingVideoService;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *
 * 教学视频列表
 */

public class QTTeachingVideoListActivity extends Activity{

	private PullToRefreshListView mPullRefreshListView;
	private TeachingVideoListAdapter mTeachingVideoListAdapter;
	private DatabaseProvider mDatabaseProvider;
	private int mGradeBank;
	private int mSubjectId;
	private int mSource;
	private String mTitleText;
	private TextView topTextView;
	private DisplayImageOptions mHeadOptions;
	private View emptyView;
	/**
	 * Page counters start at 1, are sent with every request and advance together only on a
	 * successful response.
	 */
	private int mTeacherPage = 1;
	private int mSubjectPage = 1;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Counters advance even when the page comes back empty, so the next pull asks for the
			// following page number.
			case 3:
				mTeacherPage++;
				mSubjectPage++;
				TeachingVideoListResponse response = (TeachingVideoListResponse) msg.obj;
				List<VideoItem> videoItems = response.getVideoItems();
				// A null or empty page leaves the existing rows and the empty flag as they are.
				if(videoItems != null && !videoItems.isEmpty()){
					mTeachingVideoListAdapter.empty = false;
					mTeachingVideoListAdapter.setData(videoItems);
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_teaching_video_list);
		Intent intent = getIntent();
		this.mGradeBank = intent.getIntExtra("gradeBank", -1);
		this.mSubjectId = intent.getIntExtra("subjectId", 0);
		this.mSource = intent.getIntExtra("source", 0);
		this.mTitleText = intent.getStringExtra("title");
		initView();
		// After 250 ms the empty flag is cleared and the list is put into its refreshing state,
		// which fires onPullDownToRefresh and loads page 1.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPullRefreshListView.demo();
				mTeachingVideoListAdapter.empty = false;
				mPullRefreshListView.setRefreshing(false);
			}
		}, 250);
	}

	private void initView() {
		mDatabaseProvider = new DatabaseProvider(this);
		mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		topTextView = (TextView) findViewById(R.id.teaching_video_list_top_bar);
		topTextView.setText(this.mTitleText);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.teaching_video_list);
		mTeachingVideoListAdapter = new TeachingVideoListAdapter(this);
		mPullRefreshListView.setAdapter(mTeachingVideoListAdapter);
		mPullRefreshListView
				.setOnItemClickListener(new QTTeachingVideoClickListener());
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> arg0) {
				// Pull down does not reset the counters: it asks for the next page, and the result
				// is appended the same way as a pull-up result.
				QTTeachingVideoService.updateTeachingVideoList(mDatabaseProvider,
						new TeachingVideoListCallBack(), mHandler, mGradeBank,
						mSubjectId,mSource,mTeacherPage,mSubjectPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> arg0) {
				QTTeachingVideoService.updateTeachingVideoList(mDatabaseProvider,
						new TeachingVideoListCallBack(), mHandler, mGradeBank,
						mSubjectId,mSource,mTeacherPage,mSubjectPage);
			}
		});
		// Inflated once here but attached to the list only from the failure callback.
		emptyView = ((LayoutInflater)(getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.qt_blank_page, null);
	}
	
	/**
	 * Ignores which view was clicked and always closes the screen.
	 */
	public void onClick(View view){
		finish();
	}


	private final class TeachingVideoListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<VideoItem> data;
		public boolean empty;
		
		@Override  
	    public boolean isEmpty() {
	        return empty;
	    }  

		public TeachingVideoListAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
        
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.qt_item_teaching_video_list, null);

				holder = new ViewHolder();

				holder.videoIconView = (ImageView) convertView
						.findViewById(R.id.video_icon);

				holder.videoTitleText = (TextView) convertView
						.findViewById(R.id.video_title);
				holder.videoTimeText = (TextView) convertView
						.findViewById(R.id.video_time);

				holder.videoCountText = (TextView) convertView
						.findViewById(R.id.video_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads data directly; this is only reached when getCount is above zero, which means
			// data is non-null.
			ImageLoader.getInstance().displayImage(
					data.get(position).getPicPath(), holder.videoIconView,
					mHeadOptions);
			holder.videoTitleText.setText(data.get(position).getTitle());
			holder.videoCountText.setText("播放次数:"+data.get(position).getReadCount());
			return convertView;
		}

		private final class ViewHolder {
			private ImageView videoIconView;
			private TextView videoTitleText;
			private TextView videoTimeText;
			private TextView videoCountText;
		}

		/**
		 * The first list is stored by reference, and later lists are added to that same object.
		 * For example, pages of 10 and 8 videos give 18 rows.
		 */
		public void setData(List<VideoItem> data) {
			if (this.data != null) {
				this.data.addAll(data);
			} else {
				this.data = data;
			}
			notifyDataSetChanged();
		}
		
		public List<VideoItem> getData(){
			return this.data;
		}
	}


	/**
	 * Receives failure text from the service: it shows the text as a toast, then ends the spinner
	 * so the list can be pulled again.
	 */
	private final class TeachingVideoListCallBack implements
			AsyncDatabaseUpdater.DatabaseUpadterCallback {

		@Override
		public void onResult(String string) {
			Toast.makeText(QTTeachingVideoListActivity.this, string,
					Toast.LENGTH_SHORT).show();
			// On failure the blank page is attached and shown through isEmpty only when no rows
			// are loaded. Rows already loaded stay in the adapter.
			mTeachingVideoListAdapter.empty = mTeachingVideoListAdapter.getCount() == 0;
			mPullRefreshListView.setEmptyView(emptyView);
			mPullRefreshListView.onRefreshComplete();
		}

	}
	
	private final class QTTeachingVideoClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			// The pull-to-refresh list puts its header at position 0, so data rows are offset by
			// one. A tap on the first video gives position 1, which reads index 0.
			intent.putExtra("videoId", mTeachingVideoListAdapter.getData().get(position - 1)
					.getVideoId());
			intent.setClass(QTTeachingVideoListActivity.this,
					QTTeachingVideoDetailActivity.class);
			startActivity(intent);
		}

	}
}
