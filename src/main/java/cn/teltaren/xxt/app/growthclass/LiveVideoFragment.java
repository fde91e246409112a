/*
 * Shows the live-video list in a pull-to-refresh list and opens QTLiveVideoDetailActivity for a
 * tapped row. A refresh calls QTGrowthClassService.requestLiveVideoItems, which answers on one of
 * two paths. On success it sends a message to mHandler, which fills LiveVideoAdapter. Otherwise
 * the callback toasts the message and switches the list to the blank page. The adapter's empty
 * flag, not its row count, decides whether the list counts as empty, so both paths and the startup
 * runnable set it.
 */
package cn.teltaren.xxt.app.growthclass;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import cn.teltaren.xxt.db.bean.GCLiveVideoItem;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.GCLiveVideoItemsResponse;
import cn.teltaren.xxt.net.service.growthclass.QTGrowthClassService;
import cn.teltaren.xxt.utils.TimeUtil;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 微课堂中直播视频的Fragment
 */
public class LiveVideoFragment extends Fragment {
	private View liveVideoView;
	private PullToRefreshListView mLiveVideoListView;
	private DisplayImageOptions mHeadOptions; // 图片显示属性
	private LiveVideoAdapter mLiveVideoAdapter;
	private View emptyView;
	/**
	 * Created together with the fragment, normally on the main thread, so handleMessage runs there
	 * and may touch views. Only the success code is acted on; any other message code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QTGrowthClassService.G_C_LIVE_VIDEO_ITEMS_SUCCESS) {
				// Cleared before setData so that the change notification already sees a non-empty
				// adapter and shows rows rather than the blank page.
				mLiveVideoAdapter.empty = false;
				GCLiveVideoItemsResponse response = (GCLiveVideoItemsResponse) msg.obj;
				List<GCLiveVideoItem> liveVideoItems = response.getData();
				mLiveVideoAdapter.setData(liveVideoItems);
				mLiveVideoListView.onRefreshComplete();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		liveVideoView = inflater.inflate(R.layout.qt_live_video_tab, null);
		initView(liveVideoView);
		// Runs 250 ms later, after the view has been returned and attached. setRefreshing puts the
		// list into its refreshing state, which in this library fires the refresh listener set in
		// initView and so issues the first request.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mLiveVideoListView.demo();
				mLiveVideoAdapter.empty = false;
				mLiveVideoListView.setRefreshing(false);
			}
		}, 250);
		return liveVideoView;
	}

	private void initView(View liveVideoView) {
		// 图片下载的属性
		mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		mLiveVideoListView = (PullToRefreshListView) liveVideoView
				.findViewById(R.id.live_video_list);
		mLiveVideoAdapter = new LiveVideoAdapter(getActivity());
		mLiveVideoListView.setAdapter(mLiveVideoAdapter);
		mLiveVideoListView.setOnItemClickListener(new LiveVideoItemClickListener());
		mLiveVideoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				QTGrowthClassService.requestLiveVideoItems(getActivity(),
						mHandler, new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

							@Override
							public void onResult(String message) {
								// The callback can arrive after the fragment has left its
								// activity, when getActivity returns null, so the toast is skipped
								// in that case.
								if (getActivity() != null) {
									Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
											.show();
								}
								mLiveVideoListView.onRefreshComplete();
								// Marking the adapter empty and attaching the blank page makes the
								// list show qt_blank_page instead of rows.
								mLiveVideoAdapter.empty = true;
								mLiveVideoListView.setEmptyView(emptyView);
							}
						});
			}
		});
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated after the listeners are set; it is used only later, by the failure callback.
		emptyView = mInflater.inflate(R.layout.qt_blank_page, null);
	}

	/**
	 * 直播视频列表的Adapter
	 */
	private final class LiveVideoAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<GCLiveVideoItem> data;
		/**
		 * Reported by isEmpty in place of the row count. The fragment's handler, startup runnable
		 * and failure callback write it directly.
		 */
		private boolean empty;
		private Resources res;

		public LiveVideoAdapter(Context context) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.res = context.getResources();
		}

		/**
		 * The list view asks this to decide whether to show its empty view, so false keeps the
		 * list itself visible even before any data has arrived.
		 */
		@Override
		public boolean isEmpty() {
			return empty;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows reuse the ViewHolder stored in their tag, which saves repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.qt_item_livevideo, null);
				viewHolder = new ViewHolder();
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.videoImgView = (ImageView) convertView
						.findViewById(R.id.livevideo_img);
				viewHolder.stateText = (TextView) convertView
						.findViewById(R.id.state);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleText.setText(data.get(position).getName()); // 左边直播标题
			// Only a non-null image URL is handed to the ImageLoader, with memory and disc caching
			// taken from mHeadOptions.
			if (data.get(position).getImage() != null) {
				ImageLoader.getInstance().displayImage(
						data.get(position).getImage(), viewHolder.videoImgView,
						mHeadOptions);
			}
			// 状态: 0 即将热播, 2 正在直播, 3 直播结束
			if (data.get(position).getTop().getState() == 0) {
				viewHolder.stateText.setText("即将热播");
				viewHolder.stateText.setTextColor(res.getColor(R.color.blue));
				viewHolder.stateText.setBackgroundDrawable(res
						.getDrawable(R.drawable.public_notstart_bg));
				viewHolder.timeText.setTextColor(res.getColor(R.color.blue));
				// The start time is parsed and printed again with the same pattern. If it does not
				// parse, for example a date-only value, the exception path shows the raw string.
				try {
					viewHolder.timeText.setText("即将在 "
							+ TimeUtil.format(TimeUtil.formatFrom(data.get(
									position).getTop().getStart_time(),
									"yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")
							+ " 热播");
				} catch (Exception e) {
					viewHolder.timeText.setText(data.get(position).getTop()
							.getStart_time());
				}
			}
			if (data.get(position).getTop().getState() == 3) {
				viewHolder.stateText.setText("直播结束");
				viewHolder.stateText.setTextColor(res.getColor(R.color.gray_txt));
				viewHolder.stateText.setBackgroundDrawable(res
						.getDrawable(R.drawable.public_liveover_bg));
				viewHolder.timeText.setText(""); // 直播结束时不显示时间
				viewHolder.timeText.setTextColor(res.getColor(R.color.gray_txt));
			}
			if (data.get(position).getTop().getState() == 2) {
				viewHolder.stateText.setText("正在直播");
				viewHolder.stateText.setTextColor(res.getColor(R.color.orange));
				viewHolder.stateText.setBackgroundDrawable(res
						.getDrawable(R.drawable.public_living_bg));
				viewHolder.timeText.setText("");
			}
			return convertView;
		}

		public void setData(List<GCLiveVideoItem> data) {
			this.data = data;
			notifyDataSetChanged();
		}
		public List<GCLiveVideoItem> getData(){
		    return data;
		}
	}
	
	private final class LiveVideoItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The click position counts the list's header row. The first data row arrives as
			// position 1, so subtracting one maps it to index 0 of the adapter data.
			intent.putExtra("uid", mLiveVideoAdapter.getData().get(position-1).getUid());
			intent.setClass(getActivity(), QTLiveVideoDetailActivity.class);
			startActivity(intent);
		}
		
	}

	private final class ViewHolder {
		private TextView titleText;
		private ImageView videoImgView;
		private TextView stateText;
		private TextView timeText;
	}
}
