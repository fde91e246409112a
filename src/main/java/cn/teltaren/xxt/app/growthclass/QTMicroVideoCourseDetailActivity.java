/*
 * Shows the detail of one micro video course as an introduction row followed by one row per video,
 * loaded through a pull-to-refresh list. onCreate reads the course uid from the intent and builds
 * the views, then starts a refresh 250 ms later, and the refresh listener asks
 * QTGrowthClassService for the lesson detail. A success message on mHandler hands the response to
 * the adapter. A failure callback shows the message and marks the adapter empty so the blank page
 * appears. Tapping a free, unlocked video opens the player with its source, and any other video
 * opens the scan tips page.
 */
package cn.teltaren.xxt.app.growthclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.main.VideoPlayActivity;
import cn.teltaren.xxt.db.bean.MicroVideo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.MicroVideoDetailResponse;
import cn.teltaren.xxt.net.service.growthclass.QTGrowthClassService;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class QTMicroVideoCourseDetailActivity extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * Course id from the "uid" intent extra, -1 when the extra is absent; it is sent with every
	 * lesson-detail request.
	 */
	private int mUid;
	private PullToRefreshListView mPullToRefreshListView;
	private MicroVideoCourseListAdapter mMicroVideoCourseListAdapter;
	private View emptyView;
	private DisplayImageOptions msmallOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_micro_video_course_detail);
		mUid = getIntent().getIntExtra("uid", -1);
		initView();
		// Runs 250 ms after onCreate. setRefreshing fires the OnRefreshListener set in initView,
		// which sends the first request, and empty is cleared first so the adapter is not reported
		// empty while loading.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshListView.demo();
				mMicroVideoCourseListAdapter.empty = false;
				mPullToRefreshListView.setRefreshing(false);
			}
		}, 250);
	}

	/**
	 * Receives results posted by QTGrowthClassService; only G_C_LESSON_DETAIL_SUCCESS is handled
	 * and any other what code is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == QTGrowthClassService.G_C_LESSON_DETAIL_SUCCESS) {
				MicroVideoDetailResponse response = (MicroVideoDetailResponse) msg.obj;
				mMicroVideoCourseListAdapter.setData(response);
				mPullToRefreshListView.onRefreshComplete();
				// Clearing empty after a success undoes an earlier failure, so the list shows its
				// rows again instead of the blank page.
				mMicroVideoCourseListAdapter.empty = false;
			}
		};
	};

	private void initView() {
		// Avatar options: images are cached in memory and on disc and drawn rounded with the
		// bitmap_rounded_size_circle radius; every video row's lecturer image uses them.
		msmallOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(
						new RoundedBitmapDisplayer(getResources()
								.getDimensionPixelSize(
										R.dimen.bitmap_rounded_size_circle)))
				.build();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached as the list's empty view only after a failed
		// request.
		emptyView = inflater.inflate(R.layout.qt_blank_page, null);
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.micro_video_course__detail_list);
		mMicroVideoCourseListAdapter = new MicroVideoCourseListAdapter(this);
		mPullToRefreshListView.setAdapter(mMicroVideoCourseListAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Failure path: onResult stops the refresh indicator, sets empty so isEmpty
				// reports true, and attaches the blank page.
				QTGrowthClassService.requestLessonDetailWithRight(
						QTMicroVideoCourseDetailActivity.this, mUid, mHandler,
						new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

							@Override
							public void onResult(String message) {
								Toast.makeText(
										QTMicroVideoCourseDetailActivity.this,
										message, Toast.LENGTH_SHORT).show();
								mPullToRefreshListView.onRefreshComplete();
								mMicroVideoCourseListAdapter.empty = true;
								mPullToRefreshListView
										.setEmptyView(emptyView);
							}
						});
			}
		});
		mPullToRefreshListView.setOnItemClickListener(this);
	}

	/**
	 * 视频列表适配器
	 */
	private final class MicroVideoCourseListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private MicroVideoDetailResponse response;
		private List<MicroVideo> data;
		/**
		 * isEmpty reports this flag instead of the row count, so the blank page depends on the
		 * activity setting it after a failure and not on data being null.
		 */
		private boolean empty;

		/**
		 * Row 0 is always the course introduction and every later row is a video; getViewTypeCount
		 * returns 2 to match, so a convertView is reused only for a row of the same type.
		 */
		private static final int VIDEO_INTRO = 0;
		private static final int VIDEO_ITEM = 1;

		public MicroVideoCourseListAdapter(Context context) {
			super();
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean isEmpty() {
			return empty;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? VIDEO_INTRO : VIDEO_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// One extra row for the introduction, so 5 videos give 6 rows; before any data arrives
			// the count is 0 and no intro row is drawn.
			return null != data ? data.size() + 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return null != data ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// The introduction row is disabled, so onItemClick fires only for video rows.
			return position == 0 ? false : super.isEnabled(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			int type = getItemViewType(position);
			ViewHolder viewHolder;
			// A new holder is built only when there is no recycled view; because the types are
			// kept apart, a recycled view's tag already holds the fields for its type.
			if (null == view) {
				viewHolder = new ViewHolder();
				switch (type) {
				case VIDEO_INTRO:
					view = inflater.inflate(
							R.layout.qt_item_micro_video_intro, null);
					viewHolder.videoNameText = (TextView) view
							.findViewById(R.id.lesson_name);
					viewHolder.shortIntroduceText = (TextView) view
							.findViewById(R.id.short_lesson_introduce);
					viewHolder.longIntroduceText = (TextView) view
							.findViewById(R.id.long_lesson_introduce);
					viewHolder.expandableLayout = (FrameLayout) view
							.findViewById(R.id.expandable_layout);
					viewHolder.moreLayout = (LinearLayout) view
							.findViewById(R.id.more_layout);
					viewHolder.foldText = (TextView) view
							.findViewById(R.id.fold);
					viewHolder.moreLayout
							.setOnClickListener(new FoldButtonClickListener(
									viewHolder));
					viewHolder.moreIconView = (ImageView) view
							.findViewById(R.id.more_arrow);
					viewHolder.videoNumText = (TextView) view
							.findViewById(R.id.num);
					break;
				case VIDEO_ITEM:
					view = inflater.inflate(R.layout.qt_item_micro_video, null);
					viewHolder.videoTeacherHeaderView = (ImageView) view
							.findViewById(R.id.video_icon);
					viewHolder.teacherNameText = (TextView) view
							.findViewById(R.id.teacher_name);
					viewHolder.NameText = (TextView) view
							.findViewById(R.id.video_name);
					viewHolder.videoTimeText = (TextView) view
							.findViewById(R.id.video_time);
					viewHolder.unlockLayout = (RelativeLayout) view
							.findViewById(R.id.unlock);
					viewHolder.lockImageView = (ImageView) view
							.findViewById(R.id.lock);
					break;
				}

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			switch (type) {
			case VIDEO_INTRO:
				viewHolder.videoNameText.setText(response.getData().getName());
				viewHolder.shortIntroduceText.setText(response.getData()
						.getIntro());
				viewHolder.longIntroduceText.setText(response.getData()
						.getIntro());
				// A pre-draw listener is added on each bind of the intro row. It removes itself
				// after its first call, and isInit limits the height check to the first time.
				ViewTreeObserver vto = viewHolder.expandableLayout
						.getViewTreeObserver();
				vto.addOnPreDrawListener(new FrameLayoutDrawListener(viewHolder));
				viewHolder.videoNumText.setText(response.getData()
						.getVideo_count()
						+ "");
				break;
			case VIDEO_ITEM:
				// Video rows are shifted by one for the intro row, so row 3 shows data.get(2).
				ImageLoader.getInstance().displayImage(
						data.get(position - 1).getLector().getAvatar(),
						viewHolder.videoTeacherHeaderView, msmallOptions);
				viewHolder.teacherNameText.setText("讲师 "
						+ data.get(position - 1).getLector().getName());
				viewHolder.NameText.setText(data.get(position - 1).getName());
				viewHolder.videoTimeText.setText("时长 "
						+ data.get(position - 1).getMinutes() + "分钟");

				// The row shows as unlocked only when the video is free and not locked; every
				// other combination shows the lock icon. INVISIBLE keeps the hidden view's space,
				// so rows keep the same layout.
				if (data.get(position - 1).isIs_free()
						&& !data.get(position - 1).isIs_lock()) {
					viewHolder.unlockLayout.setVisibility(View.VISIBLE);
					viewHolder.lockImageView.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.lockImageView.setVisibility(View.VISIBLE);
					viewHolder.unlockLayout.setVisibility(View.INVISIBLE);
				}
				break;
			}
			return view;
		}

		/**
		 * Keeps the whole response for the intro row and its video list for the other rows.
		 * notifyDataSetChanged then redraws the list.
		 */
		public void setData(MicroVideoDetailResponse response) {
			this.response = response;
			this.data = response.getData().getVideos();
			this.notifyDataSetChanged();
		}

		public List<MicroVideo> getData() {
			return data;
		}
	}

	/**
	 * 简介更多按钮点击事件监听器
	 */
	final class FoldButtonClickListener implements View.OnClickListener {
		/**
		 * Holder of the intro row whose two texts this listener swaps.
		 */
		private ViewHolder viewHolder;

		public FoldButtonClickListener(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			// The toggle is decided by the short text's visibility. When it is showing, the
			// listener switches to the long text with the "收起" label and the up arrow; otherwise
			// it goes back to the short text with "更多" and the more arrow.
			if (viewHolder.shortIntroduceText.getVisibility() == TextView.VISIBLE) {
				viewHolder.shortIntroduceText.setVisibility(TextView.GONE);
				viewHolder.longIntroduceText.setVisibility(TextView.VISIBLE);
				viewHolder.foldText.setText("收起");
				viewHolder.moreIconView
						.setImageDrawable(getResources().getDrawable(
								R.drawable.public_up_arrow));
			} else {
				viewHolder.shortIntroduceText.setVisibility(TextView.VISIBLE);
				viewHolder.longIntroduceText.setVisibility(TextView.GONE);
				viewHolder.foldText.setText("更多");
				viewHolder.moreIconView
						.setImageDrawable(getResources().getDrawable(
								R.drawable.public_more_arrow));
			}
		}
	}

	/**
	 * 一开始进入时视频简介初始化监听器
	 */
	private boolean isInit = false;

	/**
	 * Checks the intro texts on the first pre-draw, after layout has given them heights. isInit
	 * belongs to the activity, so later binds skip the check and only remove their listener.
	 * Returning true lets the draw proceed.
	 */
	private final class FrameLayoutDrawListener implements ViewTreeObserver.OnPreDrawListener {
		private ViewHolder viewHolder;

		public FrameLayoutDrawListener(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		@Override
		public boolean onPreDraw() {
			System.out.println(viewHolder.expandableLayout.getHeight());
			if (!isInit) {
				if (mesureDescription(viewHolder.shortIntroduceText,
						viewHolder.longIntroduceText))
					viewHolder.moreLayout.setVisibility(View.VISIBLE);
				else
					viewHolder.moreLayout.setVisibility(View.GONE);
				isInit = true;
			}
			viewHolder.expandableLayout.getViewTreeObserver()
					.removeOnPreDrawListener(this);
			return true;
		}

		private boolean mesureDescription(TextView shortIntroduceText,
				TextView longIntroduceText) {
			boolean result = false;
			int shortHeight = shortIntroduceText.getHeight();
			int longHeight = longIntroduceText.getHeight();
			System.out.println("shortHeight:" + shortHeight + ",longHeight:"
					+ longHeight);
			// A taller long text means the intro does not fit the short view, so the short text is
			// shown and true makes the more control visible. For example, heights 60 and 120 give
			// true, while 60 and 60 show the long text and hide the control.
			if (longHeight > shortHeight) {
				shortIntroduceText.setVisibility(TextView.VISIBLE);
				longIntroduceText.setVisibility(TextView.GONE);
				result = true;
			} else {
				shortIntroduceText.setVisibility(TextView.GONE);
				longIntroduceText.setVisibility(TextView.VISIBLE);
			}
			return result;
		}

	}

	/**
	 * Holds the child views of one row; intro rows fill the intro fields and video rows the video
	 * fields, leaving the rest null.
	 */
	private final class ViewHolder {
		private TextView shortIntroduceText;
		private TextView longIntroduceText;
		private TextView videoNameText;
		private TextView videoTimeText;
		private TextView NameText;
		private TextView teacherNameText;
		private TextView videoNumText;
		private FrameLayout expandableLayout;
		private LinearLayout moreLayout;
		private TextView foldText;
		private ImageView moreIconView;
		private ImageView videoTeacherHeaderView;
		private RelativeLayout unlockLayout;
		private ImageView lockImageView;
	}

	/**
	 * Closes the activity; it takes a View so it can serve as a click handler.
	 */
	public void onClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		List<MicroVideo> data = mMicroVideoCourseListAdapter.getData();
		// The list position is two more than the video index, one of those places being the intro
		// row, so position 2 maps to the first video. The same free-and-unlocked rule as the lock
		// icon chooses between playing and the tips page.
		if (data.get(position - 2).isIs_free()
				&& !data.get(position - 2).isIs_lock()) {
			Intent intent = new Intent();
			// VideoPlayActivity receives the video's source under the "src" extra.
			intent.putExtra("src", data.get(position - 2).getSrc());
			intent.setClass(this, VideoPlayActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, QTMicroVideoCourseScanTips.class);
			startActivity(intent);
		}
	}

}
