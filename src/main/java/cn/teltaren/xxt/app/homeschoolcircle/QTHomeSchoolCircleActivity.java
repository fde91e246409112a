/*
 * Shows a paged feed of weibo items in a pull-to-refresh list, kept as three separate lists (all,
 * teacher, class) that share one adapter. setWeibo picks the list to show and loads its first page
 * only when that list is empty. loadDate asks QTHomeschoolcircleService for the current page of
 * one list, parses the JSON with Gson, appends the items, advances that list's page counter and
 * rebinds the adapter only if that list is still shown. Pull-down resets a list and reloads it,
 * and pull-up fetches the next page until the computed page total is passed. Popup menus switch
 * lists or open posting screens, and results coming back from other screens reload the shown list
 * from page 1.
 */
package cn.teltaren.xxt.app.homeschoolcircle;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.app.base.BaseActivity;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.app.navigation.classalbum.QTUploadPhotosActivity;
import cn.teltaren.xxt.app.navigation.classnotice.QTSendNoticeActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.bean.WeiboItem;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.AsyncImageLoader;
import cn.teltaren.xxt.net.service.homeschoolcircle.HomeSchoolCircleWeiboRespones;
import cn.teltaren.xxt.net.service.homeschoolcircle.QTHomeschoolcircleService;
import cn.teltaren.xxt.net.service.homeschoolcircle.QTWeiboUnreadService;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.teltaren.xxt.utils.UIUtil;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QTHomeSchoolCircleActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String WEIBO_ITEM = "weibo_item";
	ImageView back_btn;
	ImageView deleteMsgBtn;
	/**
	 * 1 while the list is shown, 2 after a gotoSecondView tag; also passed as the request code
	 * when the comment screen is started.
	 */
	int pageIndex;
	TextView top_bar_text;
	ImageView newMsgBtn;
	LinearLayout check_btn;
	ImageView image_ico;
	private PopupWindow groupPopupWindow;
	/**
	 * Titles for the three lists, indexed by list type minus one or by weiboIndex.
	 */
	List<String> weibolist;
	private QTHomeSchoolCircleWeiboAdapter mWeiboAdapter;
	private List<WeiboItem> mWeiboList;
	private List<WeiboItem> mTeaWeiboList;
	private List<WeiboItem> mClsWeiboList;
	/**
	 * Shown list: 1 all, 2 teacher, 3 class. Pull-to-refresh and activity results act on this
	 * list, and a finished load rebinds the adapter only when its list matches this value.
	 */
	private int mCurrentWeiboType;
	private int mDeleteIndex;
	private ProgressDialog mSendingDialog;
	Map<String,String> info=new HashMap<String,String>();
	/**
	 * Each page counter holds the next page to request: it starts at 1, is incremented after each
	 * parsed response, and is reset to 1 when its list is cleared.
	 */
	private int mWholeWeiboPage=1;//全部页码
	private int mMyWeiboPage=1;//教师动态页码
	private int mClsWeiboPage=1;//班级动态页码
	/**
	 * Totals stay 0 until the first response, and pull-up treats 0 as unknown and still loads.
	 */
	private int mWholeWeiboTotalPage;//总页数
	private int mMyWeiboTotalPage;//教师动态总页数
	private int mClsWeiboTotalPage;//班级动态总页数
	int screenWidth;
	DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_home_school_circle2);
		mCurrentWeiboType=1;
		// The user must be read before initView, which builds the posting menu from its account
		// type.
		user = ApplicationCache.getLoginUser(this);
		AsyncImageLoader.initImageLoader(this);
		// initView creates the lists, adapter and title views that setWeibo uses, so it must run
		// first.
		initView();
		setWeibo(mCurrentWeiboType);
	}
	UserInfo user;
	/**
	 * Activity返回数据
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three branches clear the shown list, reset its page to 1 and reload page 1. Result 3
		// counts only for request 1, which every posting screen from gotoActivity uses; results 4
		// and 110 count for any request code.
		if (requestCode == 1 && resultCode == 3) {
			// The loading bar stays visible until loadDate's callback hides it.
			loadView.setVisibility(View.VISIBLE);
			if(mCurrentWeiboType==1){
				mWholeWeiboPage=1;
				mWeiboList.clear();
				loadDate(1,mCurrentWeiboType);
			}else if(mCurrentWeiboType==2){
				mMyWeiboPage=1;
				mTeaWeiboList.clear();
				loadDate(1,mCurrentWeiboType);
			}else{
				mClsWeiboPage=1;
				mClsWeiboList.clear();
				loadDate(1,mCurrentWeiboType);
			}
		}else if(resultCode==4){
			loadView.setVisibility(View.VISIBLE);
			if(mCurrentWeiboType==1){
				mWholeWeiboPage=1;
				mWeiboList.clear();
				loadDate(1,mCurrentWeiboType);
			}else if(mCurrentWeiboType==2){
				mMyWeiboPage=1;
				mTeaWeiboList.clear();
				loadDate(1,mCurrentWeiboType);
			}else{
				mClsWeiboPage=1;
				mClsWeiboList.clear();
				loadDate(1,mCurrentWeiboType);
			}
		}else if(resultCode==110){
			loadView.setVisibility(View.VISIBLE);
			if(mCurrentWeiboType==1){
				mWholeWeiboPage=1;
				mWeiboList.clear();
				loadDate(1,mCurrentWeiboType);
			}else if(mCurrentWeiboType==2){
				mMyWeiboPage=1;
				mTeaWeiboList.clear();
				loadDate(1,mCurrentWeiboType);
			}else{
				mClsWeiboPage=1;
				mClsWeiboList.clear();
				loadDate(1,mCurrentWeiboType);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Items per request; also the divisor in calculateTotalPage.
	 */
	private final int PAGE_SIZE = 10;
	private final int WHOLE_WEIBO = 1;
	private final int MY_WEIBO = 2;
	private final int CLASS_WEIBO = 3;
	private final int IS_INIT = 1;
	private final int IS_UP = 2;
	private final int IS_DOWN = 3;
	/**
	 * Message code sent to handler after each parsed response to end the refresh spinner;
	 * MyHandler reacts to the same code by starting a GetDataTaskDown.
	 */
	public final static int REFRESH_WEIBO = 1;
	public static MyHandler mHandler;
	/**
	 * @param type 加载类型1.初始加载2. 向上加载 3.向下加载
	 * @param cur 1.全部 2.教师 3.班级
	 */
	public void loadDate(final int type ,final int cur){
		DatabaseProvider dp=new DatabaseProvider(this);
		int page;
		// The page comes from list cur's own counter, so a load for a list that is not shown still
		// requests the right page.
		if(cur==1){
			page=mWholeWeiboPage;
		}else if(cur==2){
			page=mMyWeiboPage;
		}else{
			page=mClsWeiboPage;
		}
		QTHomeschoolcircleService.HomeSchoolGetWeibo(dp, cur ,page ,PAGE_SIZE , new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
			@Override
			public void onResult(String result) {
				// Hidden on every response, including one that fails to parse.
				loadView.setVisibility(View.GONE);
				try{
					Gson gson =new Gson();
					HomeSchoolCircleWeiboRespones respones=gson.fromJson(result, HomeSchoolCircleWeiboRespones.class);
					System.out.println("str = "+result);
					// Gson returns null for an empty result, and then nothing is updated and no
					// refresh-complete message is sent.
					if (respones != null) {
						if(cur==1){
							// With a total of 23 this stores 3 pages.
							mWholeWeiboTotalPage=calculateTotalPage(respones.getTotal());
							mWeiboList.addAll(respones.getItems());
							// If the user switched lists meanwhile, the items stay in their own
							// list and are shown later by setWeibo without a new request.
							if(cur==mCurrentWeiboType)
							mWeiboAdapter.setmWeiboList(mWeiboList);
							// Incremented after the items are appended, so the next pull-up asks
							// for the following page.
							mWholeWeiboPage++;
						}else if(cur==2){
							mMyWeiboTotalPage=calculateTotalPage(respones.getTotal());
							mTeaWeiboList.addAll(respones.getItems());
							if(cur==mCurrentWeiboType)
							mWeiboAdapter.setmWeiboList(mTeaWeiboList);
							mMyWeiboPage++;
						}else{
							mClsWeiboTotalPage=calculateTotalPage(respones.getTotal());
							mClsWeiboList.addAll(respones.getItems());
							if(cur==mCurrentWeiboType)
							mWeiboAdapter.setmWeiboList(mClsWeiboList);
							mClsWeiboPage++;
						}
						// Only for a first load or a pull-down on the all list: the first item's
						// id is stored in QTWeiboUnreadService.weiboId and message 4 with obj 0 is
						// sent to QTMainActivity.handler.
						if ((type == 3 || type==1 ) && cur == 1 ) {
							List<WeiboItem> items = respones.getItems();
							if (items != null && items.size() > 0) {
								QTWeiboUnreadService.weiboId = (int) items.get(0).getWeiboId();
							}
							Message msg = QTMainActivity.handler.obtainMessage();
							msg.what = 4;
							msg.obj = 0;
							msg.sendToTarget();
						}
						//结束刷新状态
						handler.sendEmptyMessage(REFRESH_WEIBO);
						mWeiboAdapter.notifyDataSetChanged();
					}
				}catch(Exception e){
					UIUtil.showToast(QTHomeSchoolCircleActivity.this, result);
				}
			}
		});
	}
	/**
	 * 计算总页数
	 * @param totalNum 返回的总数 
	 * @return 返回计算之后的总页数
	 */
	private int calculateTotalPage(int totalNum){
		// Rounds up: 23 gives 2 remainder 3, so 3; 20 gives 2; 0 gives 0.
		int result = totalNum / PAGE_SIZE;
		if(totalNum % PAGE_SIZE != 0){
			result++;
		}
		return result;
	}
	
	
	/**
	 * 初始化数据
	 */
	//新消息按钮新
	private List<String> newMsgList;
	int newMsgIndex;
	private View loadView;
	private PullToRefreshListView mPullRefreshListView;
	@SuppressLint("NewApi")
	public void initView() {
		pageIndex = 1;
		back_btn = (ImageView) findViewById(R.id.homeschool_btn_back);
		back_btn.setOnClickListener(this);
		back_btn.setVisibility(View.GONE);
		loadView=findViewById(R.id.loadDataBar);
		loadView.setVisibility(View.VISIBLE);
		//全部微博
		mWeiboList = new ArrayList<WeiboItem>();
		//教师动态
		mTeaWeiboList=new ArrayList<WeiboItem>();
		//班级动态
		mClsWeiboList=new ArrayList<WeiboItem>();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.home_school_weibo_list);
		mWeiboAdapter = new QTHomeSchoolCircleWeiboAdapter(this);
		mPullRefreshListView.setAdapter(mWeiboAdapter);
		// setOverScrollMode needs API level 9 or later.
		if(Build.VERSION.SDK_INT > 8) 
		mPullRefreshListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			/**
			 * 向下拉加载最新信息
			 * **/
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clears the shown list and resets its page, then loads with type 3, which for the
				// all list also updates the stored first item id.
				if(mCurrentWeiboType==1){
					mWholeWeiboPage=1;
					mWeiboList.clear();
				}else if(mCurrentWeiboType==2){
					mMyWeiboPage=1;
					mTeaWeiboList.clear();
				}else{
					mClsWeiboPage=1;
					mClsWeiboList.clear();
				}
				loadDate(3,mCurrentWeiboType);
			}

			/**
			 * 向上拉加载更多
			 * **/
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(mCurrentWeiboType==1){
					// Stops once the counter passes the total: with 3 pages, after pages 1 to 3
					// the counter is 4. onRefreshComplete is called here because no load will end
					// the spinner.
					if(mWholeWeiboTotalPage!=0 && mWholeWeiboPage>mWholeWeiboTotalPage){
						mPullRefreshListView.onRefreshComplete();
						return;
					}
					loadDate(2,mCurrentWeiboType);
				}else if(mCurrentWeiboType==2){
					if(mMyWeiboTotalPage!=0 && mMyWeiboPage>mMyWeiboTotalPage){
						mPullRefreshListView.onRefreshComplete();
						return;
					}
					loadDate(2,mCurrentWeiboType);
				}else{
					if(mClsWeiboTotalPage!=0 && mClsWeiboPage>mClsWeiboTotalPage){
						mPullRefreshListView.onRefreshComplete();
						return;
					}
					loadDate(2,mCurrentWeiboType);
				}
			}
		});
		
		top_bar_text = (TextView) findViewById(R.id.home_school_top_bar);
		image_ico = (ImageView) findViewById(R.id.homeschool_down_ico_view);

		// Order matches list types 1 to 3, so setWeibo can index with flag minus one.
		weibolist = new ArrayList<String>();
		weibolist.add("全部动态");
		weibolist.add("教师动态");
		weibolist.add("班级动态");
		
		// Positions map to gotoActivity's indexes; only account type 1 gets the notice and album
		// entries, so indexes 1 and 2 are unreachable for others.
		newMsgList=new ArrayList<String>();
		newMsgList.add("发个人动态");
		if(user.getAccountType()==1){
			newMsgList.add("发班级公告");
			newMsgList.add("发班级相册");
		}
		newMsgIndex=0;
		check_btn = (LinearLayout) findViewById(R.id.homeschool_weibo_index_btn);
		check_btn.setOnClickListener(this);
		newMsgBtn=(ImageView)findViewById(R.id.homeschool_new_msg_btn);
		newMsgBtn.setOnClickListener(this);
		newMsgBtn.setVisibility(View.VISIBLE);
		//工具类
		dm = new DisplayMetrics();
		// The screen width sets the popup widths.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}
	/**
	 * Zero-based position of the shown list in weibolist; its default 0 matches the starting type
	 * 1.
	 */
	int weiboIndex;
	/**
	 * @param flag 1.全部 2.教师 3.班级
	 */
	public void setWeibo(int flag){//设置显示哪个列表
		// A flag outside 1 to 3 makes get throw before anything else runs.
		top_bar_text.setText(weibolist.get(flag-1));
		// Set before loading, so a response for another list does not replace the shown one.
		mCurrentWeiboType = flag;
		if(flag==1){//显示全部微博
			// A list that already has items is shown again without a request; only an empty list
			// loads page 1.
			if(mWeiboList.size()==0){
				loadDate(1, flag);
			}else{
				mWeiboAdapter.setmWeiboList(mWeiboList);
				mWeiboAdapter.notifyDataSetChanged();;
			}
		}
		else if(flag==2){//显示教师动态
			if(mTeaWeiboList.size()==0){
				loadDate(1, flag);
			}else{
				mWeiboAdapter.setmWeiboList(mTeaWeiboList);
				mWeiboAdapter.notifyDataSetChanged();;
			}
		}else if(flag ==3){//显示班级动态
			if(mClsWeiboList.size()==0){
				loadDate(1, flag);
			}else{
				mWeiboAdapter.setmWeiboList(mClsWeiboList);
				mWeiboAdapter.notifyDataSetChanged();;
			}
		}
		
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.homeschool_new_msg_btn) {
			showGroupPopupWindow(v, 2);
		} else if (v.getId() == R.id.homeschool_weibo_index_btn) {
			showGroupPopupWindow(v, 1);
		} else if (v.getId() == R.id.homeschool_btn_back) {
			returnFistPage();
		}
	}
	public String getParma(String tag) {
		return info.get(tag);
	}
	
	/**
	 * 处理传过来的命令标签
	 * （例：["/weibo/gotoSecondView/userId:<parma>|weiboId:<parma>"]）
	 */
	String userId;
	String weiboId;
	public void invokeNativeMethodByTag(String todoTag){
		if(todoTag.equals("/weibo/send")){
			return;
		}else if(todoTag.startsWith("/browseBigPhoto/url:")){//跳转到图片浏览模式
			// 20 is the length of "/browseBigPhoto/url:", so the rest of the tag is the image URL.
			String messageListIndex=todoTag.substring(20);
			ImageUtility.showPicByUrl(this, messageListIndex);
			return;
		}else if(todoTag.startsWith("/weibo/gotoSecondView/")){
			String tmpStr=todoTag.replaceFirst("/weibo/gotoSecondView/", "");
			// For "userId:12|weiboId:34" this takes "userId:12" and drops 7 characters to get
			// "12", then takes "weiboId:34" and drops 8 to get "34". A tag without "|" makes
			// substring throw.
			userId=tmpStr.substring(tmpStr.lastIndexOf("userId:"),tmpStr.indexOf("|"));
			userId=userId.substring(7);
			weiboId=tmpStr.substring(tmpStr.lastIndexOf("weiboId:"));
			weiboId=weiboId.substring(8);
			pageIndex = 2;
			// View changes are posted to the UI thread; they switch the top bar to the single-post
			// title and remove the list switcher's click listener.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					top_bar_text.setText("话题正文");
					back_btn.setVisibility(View.VISIBLE);
					image_ico.setVisibility(View.GONE);
					check_btn.setOnClickListener(null);
					// The user id is compared as a string with the parsed id; the owner of the
					// post also gets the delete button.
					if((user.getUserId()+"").equals(userId)){
						deleteMsgBtn.setVisibility(View.VISIBLE);
						newMsgBtn.setVisibility(View.GONE);
					}else{
						newMsgBtn.setVisibility(View.GONE);
					}
				}
			});
			return;	
		}else if (todoTag.startsWith("/weibo/writeWeiboComment/weiboId:")){
			// 33 is the length of "/weibo/writeWeiboComment/weiboId:"; this local weiboId hides
			// the field.
			String weiboId=todoTag.substring(33);
			Intent intent = null;
			Bundle bundle = null;
			bundle = new Bundle();
			intent = new Intent();
			bundle.putString("weiboId", weiboId);
			intent.putExtras(bundle);
			intent.setClass(QTHomeSchoolCircleActivity.this, QTMessageComment.class);
			// Uses pageIndex (1 or 2) as the request code, so a result of 3 from this screen
			// reloads only when pageIndex is 1.
			startActivityForResult(intent, pageIndex);
		}
	}
	
	
	/**
	 * 返回首页
	 */
	public void returnFistPage() {
		// Undoes gotoSecondView: the title comes back from weiboIndex and the switcher listener is
		// attached again.
		pageIndex = 1;
		top_bar_text.setText(weibolist.get(weiboIndex));
		check_btn.setOnClickListener(this);
		back_btn.setVisibility(View.GONE);
		image_ico.setVisibility(View.VISIBLE);
		newMsgBtn.setVisibility(View.VISIBLE);
		deleteMsgBtn.setVisibility(View.GONE);
	}

	/**
	 * 动作菜单选择列表
	 * */
	private void showGroupPopupWindow(View parentView, int index) {
		// Index 1 shows the list switcher and index 2 the posting menu; both build a fresh popup
		// on each click.
		if(index ==1){
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = layoutInflater.inflate(R.layout.qt_group_popup_window, null);
			ListView actionGroupList = (ListView) v
					.findViewById(R.id.actionGroupList);
			GroupAdapter groupAdapter = new GroupAdapter(this, weibolist);
			/** 填充要显示的数据 **/
			actionGroupList.setAdapter(groupAdapter);
	
			actionGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (groupPopupWindow != null) {
						groupPopupWindow.dismiss();
					}
					// Picking the list already shown does nothing; otherwise position 0 to 2
					// becomes list type 1 to 3.
					if (weiboIndex == position) {
						return;
					}
					weiboIndex = position;
					setWeibo(weiboIndex+1);
				}
			});
			// 显示位置
			groupPopupWindow = new PopupWindow(v, screenWidth /2+20,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			groupPopupWindow.setFocusable(true);
			groupPopupWindow.setOutsideTouchable(true);
			groupPopupWindow.setBackgroundDrawable(new BitmapDrawable(
					this.getResources()));// 加了这句，popwindow外边触摸才能消失
			// Centers the popup under the parent: a parent 400 wide and a popup 300 wide give 200
			// minus 150, so 50, and then 5 more.
			int xPos = (int) (parentView.getWidth()/ 2
					- groupPopupWindow.getWidth() / 2);
			groupPopupWindow.showAsDropDown(parentView, xPos+5, -2);
		}else if(index ==2){
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = layoutInflater.inflate(R.layout.qt_group_popup_window, null);
			ListView actionGroupList = (ListView) v
					.findViewById(R.id.actionGroupList);
			GroupAdapter groupAdapter = new GroupAdapter(this, newMsgList);
			/** 填充要显示的数据 **/
			actionGroupList.setAdapter(groupAdapter);
	
			actionGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (groupPopupWindow != null) {
						groupPopupWindow.dismiss();
					}
					if (newMsgIndex != position) {
						newMsgIndex = position;
					}
					gotoActivity();
				}
			});
			// 显示位置
			groupPopupWindow = new PopupWindow(v, screenWidth /2,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			groupPopupWindow.setFocusable(true);
			groupPopupWindow.setOutsideTouchable(true);
			groupPopupWindow.setBackgroundDrawable(new BitmapDrawable(
					this.getResources()));// 加了这句，popwindow外边触摸才能消失
			// Places the popup's center on the parent's right edge: with 400 and 300 this gives
			// 250, plus 5.
			int xPos = parentView.getWidth()- groupPopupWindow.getWidth() / 2;
			groupPopupWindow.showAsDropDown(parentView, xPos+5, 2);
		}
	}

	/**
	 * Every screen is started with request code 1, so its result 3 reloads the shown list in
	 * onActivityResult.
	 */
	private void gotoActivity(){
		if(newMsgIndex==0){	
			Intent intent = new Intent();
			intent.setClass(this,
					QTSendNewMessageActivity.class);
			startActivityForResult(intent, 1);
		}
		else if(newMsgIndex==1){
			Intent intent = new Intent();
			intent.setClass(this,
					QTSendNoticeActivity.class);
			startActivityForResult(intent, 1);
		}
		else if(newMsgIndex==2){
			Intent intent = new Intent();
			intent.setClass(this,
					QTUploadPhotosActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	/**
	 * Shows a list of strings in a popup, reusing convertView when the list supplies one.
	 */
	public class GroupAdapter extends BaseAdapter {
		private Context context;
		private List<String> data;

		public GroupAdapter(Context context, List<String> weibo_list) {
			this.context = context;
			this.data = weibo_list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.qt_popup_window_group_item, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.tvActionGroupItem);
			tv.setText(data.get(position));
			return v;
		}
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
		// Only a hint to the runtime; it may not collect anything.
		System.gc();
		super.onStop();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	

	/**
	 * Does the same reset as pull-down, then calls loadDate with type 3; onPostExecute ends the
	 * spinner. MyHandler starts it when it gets REFRESH_WEIBO.
	 */
	private class GetDataTaskDown extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			
			if(mCurrentWeiboType==1){
				mWholeWeiboPage=1;
				mWeiboList.clear();
			}else if(mCurrentWeiboType==2){
				mMyWeiboPage=1;
				mTeaWeiboList.clear();
			}else{
				mClsWeiboPage=1;
				mClsWeiboList.clear();
			}
			
			loadDate(3,mCurrentWeiboType);
			
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * Asks loadDate for the next page with type 2, then ends the spinner.
	 */
	private class GetDataTaskUp extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			loadDate(2,mCurrentWeiboType);

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			mPullRefreshListView.onRefreshComplete();
		}

	}
	/**
	 * Holds the activity through a WeakReference, so a message that arrives after the activity is
	 * collected is dropped.
	 */
	public static class MyHandler extends Handler {
        private WeakReference<QTHomeSchoolCircleActivity> mActivity;
 
        public MyHandler(QTHomeSchoolCircleActivity activity) {
            mActivity = new WeakReference<QTHomeSchoolCircleActivity>(activity);
        }
 
        @Override
        public void handleMessage(Message msg) {
            final QTHomeSchoolCircleActivity activity = mActivity.get();
            if (activity != null) {
                switch(msg.what) {
				case REFRESH_WEIBO:
					activity.new GetDataTaskDown().execute();
					break;
                }
            }
        }
    }
	/**
	 * Instance handler that loadDate uses only to end the refresh spinner after a response is
	 * parsed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case REFRESH_WEIBO:
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		};
	};
}
