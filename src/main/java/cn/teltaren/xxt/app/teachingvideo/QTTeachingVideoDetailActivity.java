/*
 * Shows one teaching video's detail in a pull-to-refresh scroll view, using the video id from the
 * launching intent. A refresh calls QTTeachingVideoService.updateTeachingVideoDetail. Success
 * comes back to mHandler as message 4 with a TeachingVideoDetailRespoonse, and failure comes back
 * through the callback's onResult. The handler fills the title, picture, play count and comment
 * rows, and keeps the response so the play area can later hand its web site to VideoPlayActivity.
 * A refresh is started from initView and again when the evaluation screen returns RESULT_OK.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.main.VideoPlayActivity;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Comment;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.TeachingVideoDetailRespoonse;
import cn.teltaren.xxt.net.service.teachingvideo.QTTeachingVideoService;
import cn.teltaren.xxt.utils.TimeUtil;
import cn.teltaren.xxt.widget.RatingBar;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

/**
 *
 * 教学视频详情
 */

public class QTTeachingVideoDetailActivity extends Activity implements View.OnClickListener {

	private PullToRefreshScrollView mPullRefreshScrollView;
	private DatabaseProvider mDatabaseProvider;
	/**
	 * Holds -1 when the intent has no "videoId" extra, and that value is still sent to the service
	 * and passed on to other screens.
	 */
	private int mVideoId;
	private DisplayImageOptions mHeadOptions;
	private ScrollView mScrollView;
	/**
	 * Stays null until the first successful load, which is why the play click checks it.
	 */
	private TeachingVideoDetailRespoonse response;
	private View backView;
	private TextView mVideoDetailTitle;
	private ImageView mVideoImage;
	private TextView mVideoCount;
	private FrameLayout mPlayLayout;
	private Button appraiseBtn; 
	private LinearLayout commentLayout;
	//评论组件
	private RatingBar ratingBar;
	private TextView nameText;
	private TextView timeText;
	private TextView contentText;
	private RelativeLayout moreLayout;
	private TextView tipsText;
	private ImageView iconView;
	private LayoutInflater inflater;
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and may touch views
	 * directly; only what 4 is handled and any other message is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// Ends the spinner on success as well, because the failure callback only ends it
				// on its own path.
				mPullRefreshScrollView.onRefreshComplete();
				response = (TeachingVideoDetailRespoonse) msg.obj;
				ImageLoader.getInstance().displayImage(
						response.getPicPath(), mVideoImage,
						mHeadOptions);
				mVideoDetailTitle.setText(response.getTitle());
				mVideoCount.setText("播放次数:"+ response.getReadCount());
				List<Comment> comments = response.getCommentItems();
				addCommentsView(comments);
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_teaching_video_detail);
		Intent intent = getIntent();
		mVideoId = intent.getIntExtra("videoId", -1);
		initView();
	}
	
	/**
	 * Rebuilds the comment area: when the list is non-null, old rows are cleared and one
	 * qt_item_comment row is added per comment. The "more" footer is then appended in every case.
	 */
	private void addCommentsView(List<Comment> comments){
		View view; 
		if(comments != null){
			commentLayout.removeAllViews();
			for(int i=0; i<comments.size(); i++){
				view = inflater.inflate(R.layout.qt_item_comment, null);
				ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
				// Rows are display-only, so touch is turned off and the bar only shows the
				// comment's score.
				ratingBar.setTouchEnable(false);
				ratingBar.setCurrentProgress(comments.get(i).getScore());
				nameText = (TextView) view.findViewById(R.id.user_name);
				// User type 2 is labelled as parent ("家长"); every other value, including unknown
				// ones, is labelled as teacher ("教师").
				if(comments.get(i).getUserType() == 2){
					nameText.setText(comments.get(i).getUserName() + " 家长");
				}else{
					nameText.setText(comments.get(i).getUserName() + " 教师");
				}
				timeText  = (TextView) view.findViewById(R.id.comment_time);
				try {
					// The comment time is parsed and formatted again with the same
					// minute-precision pattern; if parsing fails the row shows an empty time
					// instead of aborting the whole list.
					timeText.setText(TimeUtil.format(TimeUtil.formatFrom(comments.get(i).getCommentTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
				} catch (ParseException e) {
					timeText.setText("");
					e.printStackTrace();
				}
				contentText = (TextView) view.findViewById(R.id.content);
				contentText.setText(comments.get(i).getContent());
				commentLayout.addView(view);
			}
		}
		view = inflater.inflate(R.layout.qt_comment_more, null);
		moreLayout = (RelativeLayout) view.findViewById(R.id.more);
		tipsText = (TextView) view.findViewById(R.id.tips);
		iconView = (ImageView) view.findViewById(R.id.icon);
		//有评论时可查看更多，否则提示暂无评论
		if(comments != null && !comments.isEmpty()){
			moreLayout.setOnClickListener(this);
		}else{
			tipsText.setText("暂无评论");
			tipsText.setGravity(13);
			iconView.setVisibility(View.GONE);
		}
		commentLayout.addView(view);
	}
 
	/**
	 * Must run after setContentView, since every lookup here reads the qt_teaching_video_detail
	 * layout.
	 */
	private void initView() {
		mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}
		});
		// Puts the view into its refreshing state, which makes the library call the listener
		// above, so this is what starts the first load.
		mPullRefreshScrollView.setRefreshing(false);
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		backView = findViewById(R.id.teaching_video_detail_btn_back);
		backView.setOnClickListener(this);
		mVideoDetailTitle = (TextView) findViewById(R.id.video_detail_title);
		mVideoImage =(ImageView) findViewById(R.id.video_img);
		mVideoCount = (TextView) findViewById(R.id.video_num);
		mPlayLayout = (FrameLayout) findViewById(R.id.layout);
		mPlayLayout.setOnClickListener(this);
		appraiseBtn = (Button) findViewById(R.id.appraise);
		appraiseBtn.setOnClickListener(this);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);		   
	}

	/**
	 * A new DatabaseProvider is created on each refresh; results come back either as handler
	 * message 4 or as a string to onResult.
	 */
	private void loadData() {
		mDatabaseProvider = new DatabaseProvider(this);
		QTTeachingVideoService.updateTeachingVideoDetail(mDatabaseProvider,
				new AsyncDatabaseUpdater.DatabaseUpadterCallback() {

					@Override
					public void onResult(String string) {
						mPullRefreshScrollView.onRefreshComplete();
						Toast.makeText(QTTeachingVideoDetailActivity.this,
								string, Toast.LENGTH_SHORT).show();
					}
				}, mHandler, mVideoId);

	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The evaluation screen is started with request code 1. On RESULT_OK the page reloads so a
		// new comment shows up; the request code itself is not checked.
		if (resultCode == RESULT_OK) {
			mPullRefreshScrollView.setRefreshing(false);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
        //更多评论
		case R.id.more:
			intent.setClass(this, QTCommentListActivity.class);
			intent.putExtra("videoId", mVideoId);
			startActivity(intent);
			break;
        //播放视频
		case R.id.layout:
			// Taps before the first load finishes do nothing, because there is no web site to play
			// yet.
			if(response != null){
				intent.putExtra("src", response.getWebSite());
				intent.setClass(this, VideoPlayActivity.class);
				startActivity(intent);
			}
			break;
		//返回
		case R.id.teaching_video_detail_btn_back:
			finish();
			break;
        //评价
		case R.id.appraise:
			intent.setClass(this, EnvaluteDialogActivity.class);
			intent.putExtra("videoId", mVideoId);
			// Started for a result so that onActivityResult can refresh the comments afterwards.
			startActivityForResult(intent, 1);
			break;
		}
	}
}
