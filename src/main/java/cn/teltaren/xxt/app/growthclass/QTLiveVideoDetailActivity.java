/*
 * Shows one live-video course: an intro row, one row per live session and a closing tips row, all
 * in a pull-to-refresh list. onCreate reads the "uid" extra, builds the views and, 250 ms later,
 * starts a refresh that asks QTGrowthClassService for the course detail. Success arrives as a
 * message on mHandler, which hands the response to the adapter and ends the refresh. Failure
 * arrives through the request callback, which shows a toast and also ends the refresh. The intro
 * row's lector description is measured once, before it is first drawn, to decide whether its fold
 * toggle is needed.
 */
package cn.teltaren.xxt.app.growthclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.bean.GCLiveVideoTop;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.LiveVideoDetailResponse;
import cn.teltaren.xxt.net.service.growthclass.QTGrowthClassService;
import cn.teltaren.xxt.utils.StringHelper;
import cn.teltaren.xxt.utils.TimeUtil;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.List;

public class QTLiveVideoDetailActivity extends Activity {

	private LiveVideoDetailAdapter mLiveVideoDetailAdapter;

	/**
	 * Plain cached options for the large course image; msmallOptions adds a rounded displayer for
	 * the lector avatar.
	 */
	private DisplayImageOptions mlargeOptions;

	private DisplayImageOptions msmallOptions;

	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Activity-wide flag set after the first pre-draw measurement, so only the first intro-row
	 * draw decides the fold toggle's visibility.
	 */
	private boolean isInit = false;

	/**
	 * Course id sent with every detail request; stays -1 when the intent carries no "uid" extra.
	 */
	private int mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_live_video_detail);
		mUid = getIntent().getIntExtra("uid", -1);
		initView();
		// Posted through mHandler so it runs after onCreate returns; setRefreshing puts the list
		// into its refreshing state, which calls the OnRefreshListener set in initView, and false
		// means the header does not scroll into view.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.demo();
				mPullToRefreshListView.setRefreshing(false);

			}
		}, 250);
	}

	private void initView() {
		// Both option sets cache in memory and on disc; the corner radius comes from a dimension
		// resource.
		msmallOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.bitmap_rounded_size_circle)))
				.build();
		mlargeOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.live_video_detail_list);
		mLiveVideoDetailAdapter = new LiveVideoDetailAdapter(QTLiveVideoDetailActivity.this);
		mPullToRefreshListView.setAdapter(mLiveVideoDetailAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Results come back two ways: the success message goes to mHandler, and the error
				// text goes to onResult below.
				QTGrowthClassService.requestLiveVideoDetail(QTLiveVideoDetailActivity.this, mUid, mHandler, new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

					@Override
					public void onResult(String string) {
						Toast.makeText(QTLiveVideoDetailActivity.this, string, Toast.LENGTH_SHORT).show();
						// The refresh must also be completed on failure, or the list keeps showing
						// its refreshing header.
						mPullToRefreshListView.onRefreshComplete();
					}
				});
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = inflater.inflate(R.layout.qt_blank_page, null);
		mPullToRefreshListView.setEmptyView(emptyView);
	}

	/**
	 * Created during construction on the main thread, so it handles messages there; any message
	 * other than the detail-success code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QTGrowthClassService.G_C_LIVE_VIDEO_DETAIL_SUCCESS) {
				LiveVideoDetailResponse response = (LiveVideoDetailResponse) msg.obj;
				mLiveVideoDetailAdapter.setData(response);
				mPullToRefreshListView.onRefreshComplete();
			}
		};
	};

	/**
	 * Closes the screen whichever view was clicked.
	 */
	public void onClick(View view) {
		finish();
	}

	/**
	 * Maps list positions to three row kinds over the fetched session list: position 0 is the
	 * intro, positions 1 to n are sessions, and position n+1 is the tips row.
	 */
	private final class LiveVideoDetailAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private Resources res;

		private LiveVideoDetailResponse response;

		private List<GCLiveVideoTop> data;

		public LiveVideoDetailAdapter(Context ctx) {
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			res = ctx.getResources();
		}

		private static final int LIVE_VIDEO_INTRO = 0;
		private static final int LIVE_VIDEO_LIST = 1;
		private static final int LIVE_VIDEO_TIPS = 2;

		@Override
		public boolean isEmpty() {
			// Always reports non-empty, so the list never switches to the empty view set in
			// initView.
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			// Needs data to be non-null, which holds once getCount is above zero. For example,
			// with 3 sessions: 0 is intro, 1 to 3 are list rows, 4 is tips.
			return position == 0 ? LIVE_VIDEO_INTRO : position == (data.size() + 1) ? LIVE_VIDEO_TIPS : LIVE_VIDEO_LIST;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getCount() {
			// Two extra rows, intro and tips, wrap the sessions; the count stays 0 until setData
			// is first called.
			return data != null ? data.size() + 2 : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index rather than a session object.
			return data != null ? position : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			int type = getItemViewType(position);
			// Because there are three view types, a recycled convertView always belongs to the
			// same type, so its tagged holder has the fields this type needs.
			if (view == null) {
				viewHolder = new ViewHolder();
				switch (type) {
				case LIVE_VIDEO_INTRO:
					view = inflater.inflate(R.layout.qt_item_live_video_intro, null);
					viewHolder.videoNameText = (TextView) view.findViewById(R.id.video_name);
					viewHolder.videoImageView = (ImageView) view.findViewById(R.id.video_image);
					// The link is captured when the row is inflated; a recycled intro view keeps
					// the listener built from the response at that time.
					viewHolder.videoImageView.setOnClickListener(new ViewClickListener(response.getData().getLink()));
					viewHolder.lectorIconView = (ImageView) view.findViewById(R.id.teacher_icon);
					viewHolder.lectorNameText = (TextView) view.findViewById(R.id.teacher_name);
					viewHolder.shortIntroduceText = (TextView) view.findViewById(R.id.short_lesson_introduce);
					viewHolder.longIntroduceText = (TextView) view.findViewById(R.id.long_lesson_introduce);
					viewHolder.folderText = (TextView) view.findViewById(R.id.fold);
					viewHolder.moreIconView = (ImageView) view.findViewById(R.id.more_arrow);
					viewHolder.moreLayout = (LinearLayout) view.findViewById(R.id.more_layout);
					viewHolder.moreLayout.setOnClickListener(new FoldButtonClickListener(viewHolder));
					viewHolder.expandableLayout = (FrameLayout) view.findViewById(R.id.expandable_layout);
					view.setTag(viewHolder);
					break;
				case LIVE_VIDEO_LIST:
					view = inflater.inflate(R.layout.qt_item_live_video_list, null);
					viewHolder.liveVideoName = (TextView) view.findViewById(R.id.livelesson_name);
					viewHolder.liveVideoState = (TextView) view.findViewById(R.id.livelesson_state);
					viewHolder.liveVideoTime = (TextView) view.findViewById(R.id.livelesson_tips);
					view.setTag(viewHolder);
					break;
				case LIVE_VIDEO_TIPS:
					view = inflater.inflate(R.layout.qt_item_live_video_tips, null);
					viewHolder.tipsText = (TextView) view.findViewById(R.id.tips);

				default:
					break;
				}
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			switch (type) {
			case LIVE_VIDEO_INTRO:
				viewHolder.videoNameText.setText(response.getData().getName());
				ImageLoader.getInstance().displayImage(response.getData().getImage(), viewHolder.videoImageView, mlargeOptions);
				viewHolder.lectorNameText.setText(response.getData().getLector().getName());
				ImageLoader.getInstance().displayImage(response.getData().getLector().getAvatar(), viewHolder.lectorIconView, msmallOptions);
				viewHolder.shortIntroduceText.setText(response.getData().getLector().getIntro());
				viewHolder.longIntroduceText.setText(response.getData().getLector().getIntro());
				// A new pre-draw listener is added on every bind of the intro row; only the first
				// one to run measures anything, because of isInit.
				ViewTreeObserver vto = viewHolder.expandableLayout.getViewTreeObserver();
				vto.addOnPreDrawListener(new FrameLayoutDrawListener(viewHolder));
				break;
			case LIVE_VIDEO_LIST:
				// Subtracting one skips the intro row. A session with order 2 and name "X" shows
				// as "2.X".
				viewHolder.liveVideoName.setText(data.get(position - 1).getOrder() + "." + data.get(position - 1).getName());
				// State 0 is upcoming: the start time is parsed and re-formatted with the same
				// "yyyy-MM-dd HH:mm" pattern. If parsing fails, the raw string is shown instead.
				if (data.get(position - 1).getState() == 0) {
					viewHolder.liveVideoState.setText("即将热播");
					viewHolder.liveVideoState.setTextColor(res.getColor(R.color.blue));
					viewHolder.liveVideoState.setBackgroundDrawable(res.getDrawable(R.drawable.public_notstart_bg));
					viewHolder.liveVideoTime.setTextColor(res.getColor(R.color.blue));
					try {
						viewHolder.liveVideoTime.setText("即将在 " + TimeUtil.format(TimeUtil.formatFrom(data.get(position - 1).getStart_time(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm") + " 热播");
					} catch (ParseException e) {
						viewHolder.liveVideoTime.setText(data.get(position - 1).getStart_time());
					}
				}

				// States 3 and 2 each clear the time text. Any other state sets nothing, so the
				// row keeps whatever a recycled view last showed.
				if (data.get(position - 1).getState() == 3) {
					viewHolder.liveVideoState.setText("直播结束");
					viewHolder.liveVideoState.setTextColor(res.getColor(R.color.gray_txt));
					viewHolder.liveVideoState.setBackgroundDrawable(res.getDrawable(R.drawable.public_liveover_bg));
					viewHolder.liveVideoTime.setText("");
					viewHolder.liveVideoTime.setTextColor(res.getColor(R.color.gray_txt));
				}

				if (data.get(position - 1).getState() == 2) {
					viewHolder.liveVideoState.setText("正在直播");
					viewHolder.liveVideoState.setTextColor(res.getColor(R.color.orange));
					viewHolder.liveVideoState.setBackgroundDrawable(res.getDrawable(R.drawable.public_living_bg));
					viewHolder.liveVideoTime.setText("");
				}
				break;
			case LIVE_VIDEO_TIPS:
				// The tips text embeds the same course link used by the intro image's dialog, and
				// is passed through StringHelper.toDBC before display.
				String tips = "请使用PC前往" + response.getData().getLink() + ",用APP相同的用户名和密码登录，在首页点击相应直播课程进行学习";
				viewHolder.tipsText.setText(StringHelper.toDBC(tips));
				break;
			default:
				break;
			}
			return view;
		}

		/**
		 * Needs a response whose getData() is non-null; both fields are replaced together, and
		 * notifyDataSetChanged makes the list rebind every row.
		 */
		public void setData(LiveVideoDetailResponse response) {
			this.response = response;
			this.data = response.getData().getItems();
			System.out.println(data.size());
			notifyDataSetChanged();
		}

		public List<GCLiveVideoTop> getData() {
			return data;
		}
	}

	/**
	 * Shows a dialog containing the course link; passing a null button listener still lets the OK
	 * button dismiss it.
	 */
	private final class ViewClickListener implements View.OnClickListener {
		private String link;

		public ViewClickListener(String link) {
			this.link = link;
		}

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(QTLiveVideoDetailActivity.this).setTitle("提示").setMessage("请使用PC前往" + link + ",用app相同的用户名和密码登录,在首页点击相应直播课程进行学习")
					.setPositiveButton("确定", null).show();
		}
	}

	/**
	 * Swaps between the short and long description, using the short text's current visibility as
	 * the state, and updates the toggle label and arrow to match.
	 */
	final class FoldButtonClickListener implements View.OnClickListener {
		private ViewHolder viewHolder;

		public FoldButtonClickListener(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			if (viewHolder.shortIntroduceText.getVisibility() == View.VISIBLE) {
				viewHolder.shortIntroduceText.setVisibility(View.GONE);
				viewHolder.longIntroduceText.setVisibility(View.VISIBLE);
				viewHolder.folderText.setText("收起");
				viewHolder.moreIconView.setImageDrawable(getResources().getDrawable(R.drawable.public_up_arrow));
			} else {
				viewHolder.shortIntroduceText.setVisibility(View.VISIBLE);
				viewHolder.longIntroduceText.setVisibility(View.GONE);
				viewHolder.folderText.setText("更多");
				viewHolder.moreIconView.setImageDrawable(getResources().getDrawable(R.drawable.public_more_arrow));
			}
		}
	}

	private final class ViewHolder {
		private TextView videoNameText;
		private ImageView videoImageView;
		private ImageView lectorIconView;
		private TextView lectorNameText;
		private TextView shortIntroduceText;
		private TextView longIntroduceText;
		private TextView folderText;
		private ImageView moreIconView;
		private LinearLayout moreLayout;
		private FrameLayout expandableLayout;
		private TextView liveVideoName;
		private TextView liveVideoState;
		private TextView liveVideoTime;
		private TextView tipsText;
	}

	/**
	 * Returns true every time, so drawing is never cancelled; after isInit is set it only prints
	 * the layout height.
	 */
	private final class FrameLayoutDrawListener implements ViewTreeObserver.OnPreDrawListener {
		private ViewHolder viewHolder;

		public FrameLayoutDrawListener(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		@Override
		public boolean onPreDraw() {
			System.out.println(viewHolder.expandableLayout.getHeight());
			// Decide once, after the first layout, whether the "more" toggle is needed
			if (!isInit) {
				if (mesureDescription(viewHolder.shortIntroduceText, viewHolder.longIntroduceText)) {
					viewHolder.moreLayout.setVisibility(View.VISIBLE);
				} else {
					viewHolder.moreLayout.setVisibility(View.GONE);
				}
				isInit = true;
			}
			return true;
		}

		/**
		 * Both text views must still be laid out to have real heights. If the long text is taller,
		 * for example 120 px against 60 px, the short text stays visible and true is returned, so
		 * the toggle is shown. Otherwise only the long text is shown and the toggle is hidden.
		 */
		private boolean mesureDescription(TextView shortLayout, TextView longLayout) {
			int shortHeight = shortLayout.getHeight();
			int longHeight = longLayout.getHeight();
			System.out.println("shortHeight:" + shortHeight + ",longHeight:" + longHeight);
			if (longHeight > shortHeight) {
				shortLayout.setVisibility(View.VISIBLE);
				longLayout.setVisibility(View.GONE);
				return true;
			} else {
				shortLayout.setVisibility(View.GONE);
				longLayout.setVisibility(View.VISIBLE);
				return false;
			}
		}
	}
}
