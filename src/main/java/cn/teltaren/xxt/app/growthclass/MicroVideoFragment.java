/*
 * Shows the subject list in a pull-to-refresh list. Tapping a subject opens
 * QTMicroVideoCourseActivity with that subject's sid and name. Refreshes call
 * QTGrowthClassService.requestSubject, whose success message reaches mHandler and fills
 * MicroVideoSubjectAdapter; its callback reports failure by toasting and switching to the blank
 * page. The adapter's empty flag, not its row count, decides whether the list counts as empty. The
 * first refresh is started from a delayed runnable after the view is created.
 */
package cn.teltaren.xxt.app.growthclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.bean.GCSubject;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.GCSubjectResponse;
import cn.teltaren.xxt.net.service.growthclass.QTGrowthClassService;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 微课堂中课程的Fragment
 */
public class MicroVideoFragment extends Fragment {
	private PullToRefreshListView mMicroVideoListView;
	private DisplayImageOptions mHeadOptions; // 图片显示属性
	private MicroVideoSubjectAdapter mMicroVideoAdapter;
	/**
	 * Built when the fragment is constructed, so its messages run on that thread's looper. Only
	 * the subject success code is acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QTGrowthClassService.G_C_SUBJECT_SUCCESS) {
				GCSubjectResponse response = (GCSubjectResponse) msg.obj;
				List<GCSubject> subjectList = response.getData();
				mMicroVideoAdapter.setData(subjectList);
				mMicroVideoListView.onRefreshComplete();
				// Clearing the flag lets the list show rows again instead of the blank page set by
				// an earlier failure.
				mMicroVideoAdapter.empty = false;
			}
		}

	};
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View microVideoView = inflater.inflate(R.layout.qt_micro_video_tab,
				null);
		initView(microVideoView);
		// Runs 250 ms later. setRefreshing() shows the refreshing header, which in this library
		// calls the refresh listener below and so starts the first subject request.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mMicroVideoListView.demo();
				mMicroVideoAdapter.empty = false;
				mMicroVideoListView.setRefreshing();
			}
		}, 250);
		
		return microVideoView;
	}

	private void initView(View microVideoView) {
		// 图片下载的属性
		mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		//获取一个空白页布局
		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept ready so that the failure callback can hand it to the list as its empty view.
		emptyView = mInflater.inflate(R.layout.qt_blank_page, null);
		
		mMicroVideoListView = (PullToRefreshListView) microVideoView.findViewById(R.id.micro_video_subject_list);
		mMicroVideoAdapter = new MicroVideoSubjectAdapter(getActivity());
		mMicroVideoListView.setAdapter(mMicroVideoAdapter);
		mMicroVideoListView.setOnItemClickListener(new MicroVideoItemClickListener());
		mMicroVideoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				QTGrowthClassService.requestSubject(getActivity(),
						mHandler, new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

							@Override
							public void onResult(String message) {
								// getActivity returns null once the fragment is detached, so the
								// toast is skipped then, while the list is still updated.
								if (getActivity() != null) {
									Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
											.show();
								}
								mMicroVideoListView.onRefreshComplete();
								// With the flag set, isEmpty reports true and the list swaps to
								// the blank page.
								mMicroVideoAdapter.empty = true;
								mMicroVideoListView.setEmptyView(emptyView);
							}
						});
			}
			
		});

	}

	/**
	 * 微课堂课程分类列表Adapter
	 */
	private final class MicroVideoSubjectAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<GCSubject> data;
		/**
		 * Returned by isEmpty in place of a size check, and written directly by the fragment.
		 */
		private boolean empty ;
		public MicroVideoSubjectAdapter(Context context) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		@Override
		public boolean isEmpty() {
			return empty;
		}
		@Override
		public int getCount() {
			return data != null ? data.size()  : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.qt_item_subject, null);
				viewHolder = new ViewHolder();
				viewHolder.subjectIconView = (ImageView) convertView
						.findViewById(R.id.subject_icon);
				// The arrow view is looked up here, but getView never changes it.
				viewHolder.arrowIconView = (ImageView) convertView
						.findViewById(R.id.arrow_icon);
				viewHolder.subjectTextView = (TextView) convertView
						.findViewById(R.id.subject_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.subjectTextView.setText(data.get(position).getName());
			// Each row requests its icon through the shared ImageLoader, with memory and disc
			// caching from mHeadOptions.
			ImageLoader.getInstance().displayImage(
					data.get(position).getIcon(), viewHolder.subjectIconView , mHeadOptions);
			return convertView;
		}

		public void setData(List<GCSubject> data) {
			this.data = data;
			notifyDataSetChanged();
		}
		public List<GCSubject> getData(){
		    return data;
		}

	}
	
	
	
	private final class MicroVideoItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The click position includes the list's header row, so position-1 is the data index.
			// For example, the first subject, clicked at position 1, is element 0.
			intent.putExtra("subject_sid", mMicroVideoAdapter.getData().get(position-1).getSid());
			intent.putExtra("subject_name", mMicroVideoAdapter.getData().get(position-1).getName());
			intent.setClass(getActivity(), QTMicroVideoCourseActivity.class);
			startActivity(intent);
		}
		
	}

	private final class ViewHolder {
		private ImageView subjectIconView;
		private ImageView arrowIconView;
		private TextView subjectTextView;
	}
}
