/*
 * Lists comments on one video page by page in a pull-to-refresh scroll view. Each pull calls
 * updateCommentList with the current page. A result arrives on the Handler as a what == 5 message
 * carrying a CommentListResponse: the handler ends the refresh, advances the page and appends one
 * row per comment below earlier rows. The other outcome goes to the callback, which ends the
 * refresh and shows a toast without advancing the page.
 */
package cn.teltaren.xxt.app.teachingvideo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Comment;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.CommentListResponse;
import cn.teltaren.xxt.net.service.teachingvideo.QTTeachingVideoService;
import cn.teltaren.xxt.utils.TimeUtil;
import cn.teltaren.xxt.widget.RatingBar;
import cn.ixmera.xxt.fujian.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.ParseException;
import java.util.List;

public class QTCommentListActivity extends Activity {

	private View emptyView;

	private LinearLayout commentLayout;

	private TextView nameText;
	private TextView timeText;
	private RatingBar ratingBar;
	private TextView contentText;
	private View lineView;
	private LayoutInflater inflater;

	private DatabaseProvider mDatabaseProvider;

	private PullToRefreshScrollView mPullRefreshScrollView;

	private int mVideoId;
	/**
	 * The next page to request. It starts at 1 and advances only on a what == 5 message, so a pull
	 * that ends through the callback asks for the same page again.
	 */
	private int page = 1;

	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 评价列表结果
			case 5:
				mPullRefreshScrollView.onRefreshComplete();
				page++;
				CommentListResponse response = ((CommentListResponse) msg.obj);
				List<Comment> commentItems = response.getCommentItems();
				
				// Rows are appended and never cleared, so each refresh adds the next page below
				// the earlier ones.
				addCommentsView(commentItems);
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_comment_list);
		mVideoId=getIntent().getIntExtra("videoId", -1);
		initView();
	}

	/**
	 * 动态加入评价信息
	 * @param commentItems
	 */
	private void addCommentsView(List<Comment> commentItems) {
		// A null list adds no rows, although the handler has already advanced the page.
		if(commentItems==null){
			return;
		}
		for (int i = 0; i < commentItems.size(); i++) {
			View view = inflater.inflate(R.layout.qt_item_comment, null);
			ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
			ratingBar.setTouchEnable(false);
			ratingBar.setCurrentProgress(commentItems.get(i).getScore());
			nameText = (TextView) view.findViewById(R.id.user_name);
			// User type 2 gets the parent suffix, and any other value gets the teacher suffix.
			if(commentItems.get(i).getUserType()==2){
				nameText.setText(commentItems.get(i).getUserName() + " 家长");
			}else{
				nameText.setText(commentItems.get(i).getUserName() + " 教师");
			}
			timeText = (TextView) view.findViewById(R.id.comment_time);

			try {
				// Parses the time with the pattern and formats it back with the same one. If
				// parsing fails, the time is shown as an empty string.
				timeText.setText(TimeUtil.format(TimeUtil.formatFrom(commentItems.get(i).getCommentTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
			} catch (ParseException e) {
				timeText.setText("");
				e.printStackTrace();
			}
			contentText = (TextView) view.findViewById(R.id.content);
			contentText.setText(commentItems.get(i).getContent());
			commentLayout.addView(view);
			// Hides the divider on the last row of each batch. Because every earlier batch did the
			// same, batches also meet without a divider.
			if(i==commentItems.size()-1){
				lineView=view.findViewById(R.id.line);
				lineView.setVisibility(View.GONE);
			}
			
		}
	}

	private void initView() {
		mDatabaseProvider = new DatabaseProvider(QTCommentListActivity.this);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.teaching_video_comment_list);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				QTTeachingVideoService.updateCommentList(mDatabaseProvider, mVideoId, page,
						new TeachingVideoCommentListCallBack(), mHandler);
			}
		});
		// Starts a refresh without scrolling, which calls the refresh listener and loads page 1
		// when the screen opens.
		mPullRefreshScrollView.setRefreshing(false);
		
	}

	public void onClick(View view) {
		finish();
	}

	private final class TeachingVideoCommentListCallBack implements AsyncDatabaseUpdater.DatabaseUpadterCallback {

		/**
		 * A new instance is passed on every pull. It stops the spinner and shows the service's
		 * message.
		 */
		@Override
		public void onResult(String string) {
			// 取消刷新
			mPullRefreshScrollView.onRefreshComplete();
			Toast.makeText(QTCommentListActivity.this, string, Toast.LENGTH_SHORT).show();
		}
	}

}
