/*
 * Shows one home-school circle post, received as a JSON string in the "weibo_item" intent extra,
 * with its author, text, images, praise and comment counts, and a paged list of comments. onCreate
 * parses the post, initView wires the listeners, and loadData fills the views and asks for the
 * first comment page. loadCommentData appends each returned page to mCommentList, which is the
 * same list WeiboCommentAdapter reads, and moves mCurrentPage forward. A successful praise or a
 * posted comment updates wItem locally and sets bModify, which the on-screen back button uses to
 * decide whether to report RESULT_CODE; deleting the post and the hardware back key both report
 * it.
 */
package cn.teltaren.xxt.app.homeschoolcircle;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.teltaren.xxt.app.base.BaseActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.CommentItem;
import cn.teltaren.xxt.db.bean.ImageItem;
import cn.teltaren.xxt.db.bean.WeiboItem;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.AsyncImageLoader;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.service.homeschoolcircle.QTHomeschoolcircleService;
import cn.teltaren.xxt.utils.FastJsonUtil;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.teltaren.xxt.utils.PattenUtil;
import cn.teltaren.xxt.utils.UIUtil;
import cn.teltaren.xxt.widget.QTGrid;
import cn.teltaren.xxt.widget.QTListView;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class QTWeiboDetailActivity extends BaseActivity {
	/**
	 * Result code handed back to the caller after a successful delete, from the hardware back key,
	 * and from the on-screen back button when bModify is set.
	 */
	public static final int RESULT_CODE = 110;
	private Context mContext;

	private ImageView mBackBtn;
	private ImageView mDelBtn;
	private ImageView userHeadicon;
	private ImageView weiboPicView;
	private TextView userName;
	private TextView weiboTimeStamp;
	private TextView weiboContentText;
	private TextView weiboContentTag;
	private TextView giveGoodBtn;
	private TextView commentBtn;

	private LinearLayout giveGoodArea;
	private LinearLayout commentArea;

	private WeiboItem wItem;
	/**
	 * Set to true only after a successful praise or after the comment screen returns 4; read only
	 * by the on-screen back button.
	 */
	private boolean bModify; // 记录是否有赞或者评论

	private ProgressDialog mSendingDialog;
	// 评论相关
	private WeiboCommentAdapter mCommentAdapter;
	/**
	 * The same instance is passed to the adapter in loadData, so clear() and addAll() here change
	 * what the list view shows once notifyDataSetChanged runs.
	 */
	private List<CommentItem> mCommentList;
	private View mLoadView;
	private View mEndDivideLine;
	private TextView mEndTextView;
	private QTListView mCommentListView;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	// 九宫格
	private QTGrid weiboPicGridView;

	// 评论分页相关
	private int mCurrentPage = 1;
	private final int PAGE_SIZE = 10;
	/**
	 * Set from the server's total in loadCommentData; for example 23 comments give 3 pages. It is
	 * only read by the log line there.
	 */
	private int mTotalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_home_school_weibodetail);
		AsyncImageLoader.initImageLoader(this);
		mContext = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// If parsing gives null, neither initView nor loadData runs, so the layout stays empty and
		// no listeners are attached.
		String itemStr = bundle.getString("weibo_item");
		wItem = FastJsonUtil.parseObject(itemStr, WeiboItem.class);

		if (wItem != null) {
			initView();
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 评论界面返回 4 表示已发表评论
		if (resultCode == 4) {
			bModify = true;
			wItem.setCommentNum(wItem.getCommentNum() + 1);
			commentBtn.setText(String.valueOf((wItem.getCommentNum())));

			mLoadView.setVisibility(View.VISIBLE);
			mCommentList.clear();
			mCurrentPage = 1;
			loadCommentData();
		}
	}

	/**
	 * Needed because initView calls setOverScrollMode, which only exists from API 9; the call
	 * itself is guarded by an SDK check further down.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView() {
		mBackBtn = (ImageView) findViewById(R.id.homeschool_btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The caller is only told about changes when a praise or comment happened;
				// otherwise the activity finishes with no result set here.
				if (bModify)
					setResult(RESULT_CODE);
				finish();
			}
		});

		mDelBtn = (ImageView) findViewById(R.id.homeschool_delete_msg_btn);
		// The delete action is attached only when the post's sender is the logged-in user; for
		// anyone else the button has no click handler.
		if (wItem.getSenderId() == ApplicationCache.getLoginUser(mContext).getUserId()) {
			mDelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setMessage("这是一步不可逆的操作，您确定要删除当前话题吗？");
					builder.setTitle("警告");
					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs only after the user confirms the irreversible delete in this
							// dialog.
							deleteMsg();
						}
					});
					Dialog d = builder.create();
					d.show();
				}
			});
		}
		userName = (TextView) findViewById(R.id.home_school_weibo_user_name);
		weiboTimeStamp = (TextView) findViewById(R.id.home_school_weibo_time);
		weiboContentText = (TextView) findViewById(R.id.home_school_weibo_content);
		userHeadicon = (ImageView) findViewById(R.id.home_school_user_logo);
		weiboPicView = (ImageView) findViewById(R.id.home_school_weibo_pic);
		weiboPicView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The catch covers a null or empty image list as well as failures in showPicByUrl,
				// and shows a "no original image" toast in all these cases.
				try {

					String url = wItem.getImages().get(0).getOriginal();
					ImageUtility.showPicByUrl(mContext, url);
				} catch (Exception e) {
					UIUtil.showToast(mContext, "暂无原图");
				}
			}
		});

		weiboPicGridView = (QTGrid) findViewById(R.id.home_school_weibo_pic_girdview);
		weiboPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				try {
					// The grid adapter is built from this same image list, so a cell's position
					// selects the matching original URL.
					String url = wItem.getImages().get(position).getOriginal();
					ImageUtility.showPicByUrl(mContext, url);
				} catch (Exception e) {
					UIUtil.showToast(mContext, "暂无原图");
				}
			}
		});

		giveGoodArea = (LinearLayout) findViewById(R.id.home_school_weibo_givegood_area);
		giveGoodBtn = (TextView) findViewById(R.id.home_school_weibo_givegood_textview);
		giveGoodArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				DatabaseProvider dp = new DatabaseProvider(mContext);
				// The praise count is read before the request, and on success it is set to that
				// value plus one instead of the server's count; for example, 5 becomes 6.
				final int weiboId = (int) wItem.getWeiboId();
				final int goodNum = wItem.getPraise();
				QTHomeschoolcircleService.HomeSchoolWeiboGood(dp, weiboId, new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
					@Override
					public void onResult(String result) {
						Gson gson = new Gson();
						BaseResponse response;
						try {
							response = gson.fromJson(result, BaseResponse.class);
							// A missing response or state counts as a network failure, state 1
							// counts as success, and any other state shows a praise-failed toast.
							if (response == null || response.getResultState() == null) {
								UIUtil.showToast(mContext, "网络不够给力哦亲！");
							} else if (response.getResultState() == 1) {
								bModify = true;
								wItem.setPraise(goodNum + 1);
								giveGoodBtn.setText(String.valueOf(wItem.getPraise()));
							} else {
								UIUtil.showToast(mContext, "点赞不成功！");
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							UIUtil.showToast(mContext, "未知错误...");
						}
					}
				});
			}
		});

		commentArea = (LinearLayout) findViewById(R.id.home_school_weibo_comment_area);
		commentBtn = (TextView) findViewById(R.id.home_school_weibo_comment_textview);
		commentArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String weiboId = String.valueOf(wItem.getWeiboId());
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("weiboId", weiboId);
				intent.putExtras(bundle);
				intent.setClass(mContext, QTMessageComment.class);
				((QTWeiboDetailActivity) mContext).startActivityForResult(intent, 1);
			}
		});

		mLoadView = findViewById(R.id.loadDataBar);
		// The loading bar stays visible until the first comment response is parsed.
		mLoadView.setVisibility(View.VISIBLE);
		mEndDivideLine = findViewById(R.id.end_dividline);
		mEndTextView = (TextView) findViewById(R.id.end_textview);

		mCommentListView = (QTListView) findViewById(R.id.comment_listview);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// doInBackground only calls loadCommentData, which hands the request to the
				// service with a callback, so each pull asks for the next page, not a fresh first
				// page.
				new GetDataTaskDown().execute();
			}
		});

		// Over-scroll mode exists only above Froyo, so the pull view's built-in bounce is turned
		// off only on those versions.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			mPullToRefreshScrollView.getRefreshableView().setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}
		View view = findViewById(R.id.homeschool_ll_content);
		view.requestFocus();
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

	}

	private void loadData() {
		// 头像
		ImageLoader.getInstance().displayImage(wItem.getThumbAvatar(), userHeadicon, ImageUtility.getAvatarDisplayImageOptions());
		// 用户姓名
		userName.setText(wItem.getSenderName());

		// time stamp
		weiboTimeStamp.setText(wItem.getDataTime());
		// 正文
		if (!TextUtils.isEmpty(wItem.getContent())) {
			weiboContentText.setText(PattenUtil.htmlFormat(wItem.getContent(), mContext));
		}
		// 点赞数
		giveGoodBtn.setText(String.valueOf(wItem.getPraise()));
		// 评论数
		commentBtn.setText(String.valueOf(wItem.getCommentNum()));

		// 加载图片
		if (wItem.getImages() == null) {

			weiboPicView.setVisibility(View.GONE);
			weiboPicGridView.setVisibility(View.GONE);
		}
		else if (wItem.getImages().size() == 1) {
			weiboPicGridView.setVisibility(View.GONE);
			weiboPicView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(wItem.getImages().get(0).getThumb(), weiboPicView, ImageUtility.getDisplayImageOptions());
		}
		else {
			PicGridAdapter adapter = new PicGridAdapter(wItem.getImages());
			weiboPicGridView.setVisibility(View.VISIBLE);
			weiboPicView.setVisibility(View.GONE);
			weiboPicGridView.setAdapter(adapter);
		}

		// Replaces the adapter's own initial list with this field, so later updates only need to
		// touch mCommentList.
		mCommentList = new ArrayList<CommentItem>();
		mCommentAdapter = new WeiboCommentAdapter();
		mCommentAdapter.setmComment(mCommentList);
		mCommentListView.setAdapter(mCommentAdapter);

		loadCommentData();
	}

	private void loadCommentData() {

		DatabaseProvider dp = new DatabaseProvider(mContext);
		// Writes the paging state to standard output on every request.
		System.out.println("mCurrentPage = " + mCurrentPage + " ,mTotalPage = " + mTotalPage);
		QTHomeschoolcircleService.HomeSchoolGetComment(dp, wItem.getWeiboId(), mCurrentPage, PAGE_SIZE, new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
			@Override
			public void onResult(String result) {
				Gson gson = new Gson();
				QTHomeSchoolCircleCommentResponse response;

				try {
					response = gson.fromJson(result, QTHomeSchoolCircleCommentResponse.class);
					// The loading bar is hidden as soon as any reply parses, including a null one.
					mLoadView.setVisibility(View.GONE);
					// On a null reply or null items the page number and list stay unchanged, so
					// the next pull retries the same page.
					if (response == null || response.getItems() == null) {
						UIUtil.showToast(mContext, "网络不够给力哦亲！");
						return;
					}

					// An empty page shows the end text: an invitation to comment when no rows
					// exist yet, otherwise "no more comments". The divider is hidden in both
					// cases.
					if (response.getItems().size() == 0) {
						mEndTextView.setVisibility(View.VISIBLE);
						if (mCommentAdapter.getCount() == 0) {
							mEndDivideLine.setVisibility(View.GONE);
							mEndTextView.setText("亲,评论一个呗!");
						} else {

							mEndDivideLine.setVisibility(View.GONE);
							mEndTextView.setText("没有更多评论");
						}
					} else {
						// For example, a reply with total 23 gives mTotalPage 3, and the next
						// request asks for page 2.
						mCurrentPage++;
						mEndTextView.setVisibility(View.GONE);
						mTotalPage = calculateTotalPage(response.getTotal());
					}
					// 添加数据,刷新界面
					mCommentList.addAll(response.getItems());

					mCommentAdapter.notifyDataSetChanged();

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					UIUtil.showToast(mContext, "未知错误...");
				}
			}
		});
	}

	public void deleteMsg() {
		// show() makes the dialog non-cancelable, but the next line reverses that, so the back key
		// can dismiss it while touching outside cannot.
		mSendingDialog = ProgressDialog.show(this, null, "话题删除中", true, false);
		mSendingDialog.setCancelable(true);
		mSendingDialog.setCanceledOnTouchOutside(false);
		DatabaseProvider dp = new DatabaseProvider(mContext);
		QTHomeschoolcircleService.DeleteHomeSchoolMsg(dp, String.valueOf(wItem.getWeiboId()), new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
			@Override
			public void onResult(String result) {
				mSendingDialog.dismiss();
				if (result != null) {
					// Success is recognised only by this exact server message. Any other non-null
					// text is shown as a toast and the activity stays open; a null result just
					// closes the dialog.
					if (result.equals("话题删除成功")) {
						setResult(RESULT_CODE);
						UIUtil.showToast(mContext, result);
						finish();
					}
					else
						UIUtil.showToast(mContext, result);
				}

			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Unlike the on-screen button, the hardware back key sets RESULT_CODE whether or not
		// anything changed. It returns false, so the key is not reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CODE);
			finish();
		}
		return false;
	}

	/**
	 * Rounds up: 20 gives 2, 21 gives 3, and 0 gives 0.
	 */
	private int calculateTotalPage(int totalNum) {
		int total = totalNum / PAGE_SIZE;
		if (totalNum % PAGE_SIZE != 0)
			total++;
		return total;
	}

	/**
	 * Passes the arguments on to AsyncImageLoader with the URL first.
	 */
	private void aSyncLoadImgae(ImageView v, String url) {
		AsyncImageLoader.loadImage(url, v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Row holder stored as the row view's tag, so a recycled row skips the four findViewById
	 * lookups.
	 */
	private class CommentView {
		public ImageView headIcon;
		public TextView userName;
		public TextView commentContent;
		public TextView commentTime;
	}

	/**
	 * Reads whichever list setmComment last supplied; every item reports id 0.
	 */
	private class WeiboCommentAdapter extends BaseAdapter {
		private List<CommentItem> mComment; // 数据来源
		private LayoutInflater inflater;

		public WeiboCommentAdapter() {
			mComment = new ArrayList<CommentItem>();
			inflater = LayoutInflater.from(mContext);
		}

		public List<CommentItem> getmComment() {
			return mComment;
		}

		public void setmComment(List<CommentItem> mComment) {
			this.mComment = mComment;
		}

		@Override
		public int getCount() {
			return mComment.size();
		}

		@Override
		public Object getItem(int position) {
			return mComment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentView holder;
			if (convertView == null) {
				holder = new CommentView();
				convertView = inflater.inflate(R.layout.qt_home_school_comment_list_item, null);
				holder.headIcon = (ImageView) convertView.findViewById(R.id.comment_user_logo);
				holder.userName = (TextView) convertView.findViewById(R.id.comment_weibo_user_name);
				holder.commentContent = (TextView) convertView.findViewById(R.id.comment);
				holder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);

				convertView.setTag(holder);
			} else {
				// A recycled row already carries its holder from the branch above.
				holder = (CommentView) convertView.getTag();
			}
			CommentItem commentItem = mComment.get(position);
			ImageLoader.getInstance().displayImage(commentItem.getThumbAvatar(), holder.headIcon, ImageUtility.getAvatarDisplayImageOptions()); // 头像
			holder.userName.setText(commentItem.getSenderName()); // 用户名
			holder.commentTime.setText(commentItem.getDataTime()); // 时间
			// A null comment text is shown as an empty string so the recycled row does not keep an
			// old comment.
			holder.commentContent.setText(commentItem.getComment() == null ? "" : commentItem.getComment());

			return convertView;
		}
	}

	/**
	 * Pull-to-refresh task. It returns null, and onPostExecute only closes the refresh indicator.
	 */
	private class GetDataTaskDown extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			loadCommentData();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullToRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * Grid adapter over the post's images. It keeps the list it is given as-is, and each cell
	 * shows the thumbnail, not the original.
	 */
	private class PicGridAdapter extends BaseAdapter {
		private List<ImageItem> mDataList;

		public PicGridAdapter(List<ImageItem> items) {
			mDataList = items;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Here the tag is the ImageView itself, because each grid cell holds only one image.
			ImageView holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.qt_home_school_circle_gridview_item, null);

				holder = (ImageView) convertView.findViewById(R.id.qt_home_school_grid_image_item);
				convertView.setTag(holder);
			} else {
				holder = (ImageView) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(mDataList.get(position).getThumb(), holder, ImageUtility.getDisplayImageOptions());
			return convertView;
		}
	}

}
