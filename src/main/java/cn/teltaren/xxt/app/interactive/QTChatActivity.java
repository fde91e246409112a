/*
 * Runs a one-to-one chat screen for the Contact passed in the launching Intent: it loads stored
 * messages into a pull-to-refresh list and sends text, picture and recorded voice messages. Every
 * send first appends a placeholder row and raises mSendingCount. Text is posted straight away,
 * while pictures and audio are uploaded first and the URLs in the upload reply are then posted.
 * formResult stores the sent message and swaps it in for a placeholder. Incoming messages arrive
 * through the static MyHandler and are inserted above any placeholders, and ChattingAdapter picks
 * one of eight row layouts per message and downloads voice files on demand for AudioUtility to
 * play.
 */
package cn.teltaren.xxt.app.interactive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.address.QTContactInfoActivity;
import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.MessageInfoDao;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.AsyncFileUploader;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.net.FinalHttp;
import cn.teltaren.xxt.net.http.AjaxCallBack;
import cn.teltaren.xxt.net.response.AudioUploadResponse;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.ImageUploadResponse;
import cn.teltaren.xxt.net.service.interactive.QTInteractiveService;
import cn.teltaren.xxt.utils.AudioUtility;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.FileUtility;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.TimeUtility;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QTChatActivity extends Activity implements QTSelectPicPopup.OnClickCallBack,AudioUtility.AudioStatusListener,AsyncFormExecutor.FromCallback,AsyncFileUploader.FileUploaderCallBack,View.OnTouchListener{
	public static final String BUNDLE_CONTACT = "BUNDLE_CONTACT";//联系人传递标识位
	private static final String IMAGE_UNSPECIFIED = "image/*";//图片类型标识
	private static final String IMAGE_NAME = "temp.jpg";//拍图片生成的临时图片文件名
	/**
	 * Static, and reassigned in every onCreate to IMAGE_NAME inside the picture cache directory;
	 * the camera writes its photo here and onActivityResult reads it back.
	 */
	private static File mPicFile;//拍图片生成的临时图片文件
	private static final int PHOTO_CAPTURE = 1;//摄像头标识位
	private static final int PHOTO_PICK = 2;//图库标识位
	private static final int NONE = 0;//什么都不做标识位
	private static final int SEND_MESSAGE = 0xf001;//发文本信息标识位
	private static final int SEND_IMAGE = 0xf002;//发图片信息标识位
	private static final int SEND_AUDIO = 0xf003;//发语音信息标识位
	private EditText mEtChat;//针对某人正在编辑的信息内容
	private Contact mContact;//会话联系人信息
	private UserInfo mUserInfo;//用户本人登录信息
	private BaseRequest mRequest;//基本请求体
	private ArrayList<MessageInfo.Image> mImageList;//图片消息信息列表
	private ArrayList<MessageInfo.Audio> mAudioList;//语音消息信息列表
	private Uri imageUri;//图片文件路径
	private PullToRefreshListView mInterlocutionListView;//消息列表控件
	private ChattingAdapter mChattingAdapter;//消息列表适配器
	private DisplayImageOptions mOptions;//图片加载时效果处理
	private DisplayImageOptions mHeadOptions;//头像加载时效果设置
	private AudioUtility mAudioUtility;//语音文件工具类
	private boolean isAudioBtnTouch = false;//语音文件按钮是否触摸的标识位
	private SlidingDrawer mRecAudioSlidingDrawer;//语音按钮的相关抽屉面板
	private File mRecordFile;//临时语音录音文件
	private int mRecordTime;//语音的时长
	private File mImageFile;//临时图片消息内容文件
	private Toast mRecAudioShortToast;//录音时间太短的提示框
	private View mRecAudioDialog;//录音音量变化的dialog
	private AnimationDrawable mRecAudioImgAnim;//录音过程中的动画
	private AnimationDrawable mAudioBtnSmallLeft;//语音播放过程中的动画
	private AnimationDrawable mAudioBtnAnimLeft;//针对别人的消息语音播放过程中的动画
	private AnimationDrawable mAudioBtnAnimRight;//针对自己的消息语音播放过程中的动画
	private ImageView mRecAudioDialogImg;//录音过程中的动画控件
	private TextView mRecAudioDialogTxt;//录音过程中的录音音量提示内容
	private DatabaseProvider mDatabaseProvider;//数据库操作工具
	private MessageInfoDao mMsgInfoDao;//消息表操作工具
	private List<MessageInfo> mMsgInfoList;//消息内容列表
	/**
	 * Number of placeholder rows at the tail of mMsgInfoList. sendingAMsg raises it, while
	 * sendingError and sendingComplete lower it. Real messages are inserted at size minus this
	 * count so placeholders always stay last; for example, with 5 messages and 2 placeholders
	 * (size 7), a new message goes to index 7 - 2 = 5.
	 */
	private int mSendingCount = 0;
	private String mSendingText;//正在发送的文本内容
	/**
	 * Shared serializer for every request body and for parsing both form replies and upload
	 * replies.
	 */
	private Gson mGson;
	/**
	 * 以下为处理索引
	 */
	public static MyHandler Handler;
	/**
	 * Message code handled by MyHandler; the static Handler field holds the handler of the most
	 * recently created chat screen, and msg.obj must be a MessageInfo.
	 */
	public static final int HANDLER_INSERT_MSG = 0x1001;
	/**
	 * 以上为处理索引
	 */
	private class GetMsgTask extends AsyncTask<Void, Void, List<MessageInfo>>{

		/**
		 * Runs off the main thread, creating the DAO on first use. It passes the contact id and
		 * the current list size, placeholders included, and the rows it returns are prepended in
		 * onPostExecute.
		 */
		@Override
		protected List<MessageInfo> doInBackground(Void... params) {
			if(mMsgInfoDao == null){
				mMsgInfoDao = new MessageInfoDao(mDatabaseProvider);
			}
			List<MessageInfo> msgList = mMsgInfoDao.findMessageByLinkManId(mContact.getLinkManId(),mMsgInfoList.size());
			return msgList;
		}

		@Override
		protected void onPostExecute(List<MessageInfo> result) {
			// A null or empty result changes nothing, but the refresh is still completed below.
			if(result != null && result.size() != 0){
				ListView lv = mInterlocutionListView.getRefreshableView();
				int pos = lv.getSelectedItemPosition();
				// The new rows go in front of the existing ones, and the list then jumps by the
				// number of added rows so the view stays near the messages that were on screen
				// before.
				mMsgInfoList.addAll(0, result);
				mChattingAdapter.notifyDataSetChanged();
				((ListView)mInterlocutionListView.getRefreshableView()).setSelectionFromTop(result.size() + 1, 0);
				Log.d("ssss", result.size()+"");
			}
			// Must run on every path, otherwise the pull-down header keeps showing its loading
			// state.
			mInterlocutionListView.onRefreshComplete();
			super.onPostExecute(result);
		}

		
	}
	/**
	 * Static with only a WeakReference to the activity, so a queued message does not hold a
	 * destroyed screen alive; once the activity is collected, messages are dropped.
	 */
	public static class MyHandler extends Handler{
		private WeakReference<QTChatActivity> mActivityReference;
		
		
		public MyHandler(QTChatActivity activity) {
			mActivityReference = new WeakReference<QTChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if(mActivityReference != null){
				QTChatActivity activity = mActivityReference.get();
				if(activity != null){
					switch (msg.what) {
					case HANDLER_INSERT_MSG:
						if(msg.obj instanceof MessageInfo){
							MessageInfo message = (MessageInfo)msg.obj;
							// Only messages for the contact on screen are inserted; messages for
							// other contacts are ignored here.
							if(message.getLinkManId().equals(activity.mContact.getLinkManId())){
								// Inserted above the pending placeholders (see mSendingCount),
								// then the list scrolls to the last row.
								activity.mMsgInfoList.add(activity.mMsgInfoList.size() - activity.mSendingCount, message);
								activity.mChattingAdapter.notifyDataSetChanged();
								((ListView)activity.mInterlocutionListView.getRefreshableView()).setSelection(activity.mChattingAdapter.getCount());
								// The message is already visible, so it is marked read right away.
								QTInteractiveService.updateReadState(activity.mDatabaseProvider, message.getLinkManId());
							}
						}else{
							// Any obj that is not a MessageInfo returns before super.handleMessage
							// is reached.
							return;
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			}
		}
		
	}
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView triggers onContentChanged, which binds mInterlocutionListView, mEtChat
        // and the recording overlay, so those fields can only be used after this line.
        setContentView(R.layout.qt_chat);
        audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Replaces the static Handler with one bound to this instance, so inserted messages reach
        // the screen created last.
        Handler = new MyHandler(this);
        mPicFile = new File(FileUtility.getPicCachePath(this),IMAGE_NAME);
        mDatabaseProvider = new DatabaseProvider(this);
        // The extras must carry a Contact under BUNDLE_CONTACT; if the Intent has no extras, this
        // line throws.
        mContact = (Contact)getIntent().getExtras().get(BUNDLE_CONTACT);
        mUserInfo = ApplicationCache.getLoginUser(this);
        // Opening the chat marks this contact's stored messages as read.
        QTInteractiveService.updateReadState(mDatabaseProvider, mContact.getLinkManId());
        ((TextView) findViewById(R.id.interlocution_top_bar)).setText(mContact.getLinkManName());
        // Pulling down loads earlier messages from the database through GetMsgTask. Pulling up
        // asks QTInteractiveService.updateMessage to refresh and shows any non-null string it
        // returns as a toast.
        mInterlocutionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 从数据库加载更早的消息
				new GetMsgTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				QTInteractiveService.updateMessage(mDatabaseProvider, new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
					
					@Override
					public void onResult(String string) {
						if(string != null){
							Toast.makeText(QTChatActivity.this, string, Toast.LENGTH_SHORT).show();
						}
						mInterlocutionListView.onRefreshComplete();
					}
				});
			}
		});
        // The list must exist before GetMsgTask reads its size and before MyHandler inserts into
        // it, so it is created ahead of the first load.
        mMsgInfoList = new ArrayList<MessageInfo>();
        mChattingAdapter = new ChattingAdapter(this);
        ListView mRefreshListView = mInterlocutionListView.getRefreshableView();
        // The refreshable ListView is the inner list inside the pull-to-refresh wrapper; the
        // adapter and the touch listener are attached to it, not to the wrapper.
        registerForContextMenu(mRefreshListView);
        mRefreshListView.setAdapter(mChattingAdapter);
        // Registers this activity so that the choice made in the picture popup comes back through
        // onClickListener.
        QTSelectPicPopup.setClickCallBack(this);
        mInterlocutionListView.getRefreshableView().setOnTouchListener(this);
        // The first load starts with an empty list.
        new GetMsgTask().execute();
        // Message pictures are cached in memory and on disk; avatars use the same caching and are
        // also drawn with rounded corners sized from a dimension resource.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();             
        mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.bitmap_rounded_size_large))).build();
        //初始化语音操作工具
        mAudioUtility = new AudioUtility(this,this);
        //按下开始录音，抬起结束录音
        findViewById(R.id.interlocution_recode_btn).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// The flag stops a second ACTION_DOWN from starting another recording;
					// ACTION_UP always ends the recording and clears the flag.
					if(!isAudioBtnTouch){
						mAudioUtility.recordAudioBegin();
						isAudioBtnTouch = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					mAudioUtility.recordAudioEnd();
					isAudioBtnTouch = false;
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own default touch
				// handling still runs.
				return false;
			}
		});
        mGson = new Gson();
    }
    
    @Override
    public void onContentChanged() {
    	super.onContentChanged();
    	// Runs during setContentView, before the rest of onCreate, and binds the views that
    	// onCreate then configures.
    	mEtChat = (EditText) findViewById(R.id.interlocution_edit);
    	mInterlocutionListView = (PullToRefreshListView) findViewById(R.id.interlocution_list);
    	mRecAudioSlidingDrawer = (SlidingDrawer) findViewById(R.id.interlocution_recode_slidingDrawer);
    	mRecAudioImgAnim = (AnimationDrawable) getResources().getDrawable(R.anim.qt_record_audio_dialog_anim);
    	mAudioBtnSmallLeft = (AnimationDrawable) getResources().getDrawable(R.anim.qt_public_voice_playing_small_anim);
    	mAudioBtnAnimLeft = (AnimationDrawable) getResources().getDrawable(R.anim.qt_public_voice_playing_left_anim);
    	mAudioBtnAnimRight = (AnimationDrawable) getResources().getDrawable(R.anim.qt_public_voice_playing_right_anim);
    	// The recording level dialog is inflated without a parent, because it is shown as a
    	// separate window rather than inside the layout.
    	mRecAudioDialog = LayoutInflater.from(this).inflate(R.layout.qt_record_audio_dialog, null);
    	mRecAudioDialogImg = (ImageView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_img);
    	mRecAudioDialogTxt = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_txt);
    	mRecAudioDialog.setVisibility(View.INVISIBLE);
    	// The overlay is neither focusable nor touchable, so it never takes input from the chat
    	// screen beneath it. It stays invisible until onRecordPrepare and must be removed in
    	// onDestroy.
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_APPLICATION,
    			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.addView(mRecAudioDialog,lp);   
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays null unless a branch below produces a picture, and then nothing is sent.
		Bitmap mImageBitmap = null;
		// The branch is chosen by requestCode only. A picked picture needs non-null data, and a
		// capture needs mPicFile to exist, which onClickListener deletes before starting the
		// camera.
		switch (requestCode) { 
		case PHOTO_PICK: 
			if (data != null) {
				try {
					Uri uri = data.getData();
	                String[] proj = {MediaStore.Images.Media.DATA};
	                // Resolves the returned content Uri to a file path through the DATA column of
	                // the first row.
	                Cursor cursor = managedQuery(uri, proj, null, null, null);  
	                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
	                cursor.moveToFirst();
					String sourcePath = cursor.getString(column_index);
					String savePath = FileUtility.getPicCachePath(this)+"temp.jpg";
					// The size limit is 700 * 1024 = 716,800. compressBitmap writes a reduced copy
					// to savePath, and that copy is what gets decoded.
					int maxSize = 700 * 1024;
					BitmapUtil.compressBitmap(sourcePath, savePath, maxSize);
					// Decoded with sampling for 400 by 600, then passed through
					// zoomBitmapToMaxSize with 600 before sending.
					Bitmap img = BitmapUtil.decodeSampledBitmapFromFile(savePath, 400, 600);
					if(img != null){
						Bitmap zoom = ImageUtility.zoomBitmapToMaxSize(img, 600);
		                mImageBitmap = zoom;
					}else{
						Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
						// This early return skips super.onActivityResult.
						return;
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					Toast.makeText(this, "图片太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case PHOTO_CAPTURE: 
			try {
				if (mPicFile.exists()) {
					Bitmap img = BitmapUtil.decodeSampledBitmapFromFile(mPicFile.getAbsolutePath(), 400, 600);
					if(img != null){
						Bitmap zoom = ImageUtility.zoomBitmapToMaxSize(img, 600);
		                mImageBitmap = zoom;
					}else{
						Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
						return;
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(this, "图片太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
			}
			break;
		case NONE: 
			break;
		default:
			break;
		}
		if (mImageBitmap != null) { 
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
		        // sendPic writes the picture to disk and starts the upload; it also recycles the
		        // bitmap.
		        sendPic(mImageBitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(this, "图片太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 
	 * @param bitmap,要发送的图片
	 */
	private void sendPic(Bitmap bitmap){
		// The name comes from the bitmap's hashCode plus ".jpg"; the ".jpg" suffix is what
		// afterUpload uses to treat the reply as an image upload.
		mImageFile = new File(FileUtility.getPicCachePath(this)+bitmap.hashCode()+".jpg");
		try {
			mImageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(mImageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			fos.flush();
			fos.close();
			// The bitmap is recycled once it is on disk and cannot be drawn afterwards.
			bitmap.recycle();
			// The placeholder is added only after the file is written, so a failed save leaves no
			// pending row. The upload reply comes back in afterUpload.
			sendingAMsg();
			AsyncFileUploader.uploadImage(this, mImageFile, "http://203.0.113.10:12121/mobile2/pull/upload/msgpic/", this);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存错误", Toast.LENGTH_SHORT).show();
		}
	}
	/*
	 * 以下为根据不同情况初始化录音时间太短的提示框
	 */
	private void intiRecToast(int resid){
		View view = LayoutInflater.from(this).inflate(R.layout.qt_record_audio_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.record_audio_dialog_img);
		TextView txt = (TextView) view.findViewById(R.id.record_audio_dialog_txt);
		img.setImageResource(R.drawable.record_audio_too_short);
		txt.setText(resid);
		mRecAudioShortToast = new Toast(this);
		mRecAudioShortToast.setGravity(Gravity.CENTER, 0, 0);
		mRecAudioShortToast.setDuration(Toast.LENGTH_SHORT);
		mRecAudioShortToast.setView(view);
	}
	public void onClick(View v) {
		// Dispatches clicks by view id.
		switch (v.getId()) {
		case R.id.interlocution_btn_back:
			onBackPressed();
			break;
		case R.id.interlocution_btn_contact://查看联系人信息
			Intent intentContactInfo = new Intent(this,QTContactInfoActivity.class);
			intentContactInfo.putExtra(BUNDLE_CONTACT, mContact);
			intentContactInfo.putExtra("type", QTContactInfoActivity.CONTACT_INFO);
			startActivity(intentContactInfo);
			break;
		case R.id.interlocution_btn_add_audio://语音按钮的滑动抽屉开关
			// Clears the empty-text error left by checkEdit before switching input mode.
			mEtChat.setError(null);
			// Toggles the voice-recording drawer and swaps the button icon on each toggle.
			if(mRecAudioSlidingDrawer.isOpened()){
				((ImageView)v).setImageResource(R.drawable.public_btn_add_audio);
				mRecAudioSlidingDrawer.animateClose();
			}else{
				((ImageView)v).setImageResource(R.drawable.public_btn_add_txt);
				mRecAudioSlidingDrawer.animateOpen();
			}
			break;
		case R.id.interlocution_btn_add_pic://发图片，弹窗选择
			mEtChat.setError(null);
			// The popup's choice returns through onClickListener, because onCreate registered this
			// activity as QTSelectPicPopup's callback.
			startActivity(new Intent(this,QTSelectPicPopup.class));
			break;
		case R.id.interlocution_btn_send://发文字
			if(checkEdit()){
				// The send button stays disabled until formResult re-enables it, which blocks a
				// second text send while one is in flight.
				v.setEnabled(false);
				sendingAMsg();
				mRequest = new BaseRequest();
				mRequest.setCmd(30104);
				mRequest.setUserId(mUserInfo.getUserId());
				mRequest.setAccountType(mUserInfo.getAccountType());
				mRequest.setAreaAbb(mUserInfo.getAreaAbb());
				mRequest.setSchoolId(mUserInfo.getSchoolId());
				mRequest.setLinkManId(mContact.getLinkManId());
				mRequest.setLinkManType(mContact.getLinkManType());
				// Kept in mSendingText so formResult can store the text and compare it with what
				// is in the box by then.
				mSendingText = mEtChat.getText().toString();
				mRequest.setContent(mSendingText);
				// SEND_MESSAGE is passed along and handed back to formResult as cmd, where it
				// selects the text branch.
				AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/address",mGson.toJson(mRequest), SEND_MESSAGE, this);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 验证编辑框输入是否为空
	 * @return boolean
	 */
	private synchronized boolean checkEdit(){
		boolean validate = true;
		Animation shakeAnim = AnimationUtils.loadAnimation(this,
				R.anim.qt_shake);
		// Only an empty string is rejected: the box gets focus, an error and a shake animation.
		// Text made only of spaces passes.
		if (mEtChat.getText().toString() == null || mEtChat.getText().toString().equals("")) {
			mEtChat.setFocusable(true);  
			mEtChat.requestFocus();  
			mEtChat.setFocusableInTouchMode(true);
			mEtChat.setError(getString(R.string.interlocution_edit_null_error));
			mEtChat.setAnimation(shakeAnim);
			validate = false;
		}
		return validate;
	}
	/**
	 * 弹出框点击回调。
	 * 跳转相应功能
	 */
	@Override
	public void onClickListener(View v) {
		// Callback from the picture popup, which starts either the camera or the gallery for a
		// result.
		switch (v.getId()) {
		case R.id.alert_dialog_btn_capture://拍照，调用系统相机
			// Deletes the old photo so that onActivityResult's existence check reflects only this
			// capture; the camera writes to mPicFile through EXTRA_OUTPUT.
			if(mPicFile.exists()){
				mPicFile.delete();
			}
			imageUri = Uri.fromFile(mPicFile);
			Intent intentCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intentCapture, PHOTO_CAPTURE);
			break;
		case R.id.alert_dialog_btn_pick://选择，调用系统图库
			// Picks from external images, restricted to the image MIME type.
			Intent intentPick = new Intent(Intent.ACTION_PICK, null);
			intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intentPick,PHOTO_PICK);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database, then removes the overlay window that onContentChanged added to the
		// WindowManager.
		mDatabaseProvider.closeDatabase();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.removeView(mRecAudioDialog);
		super.onDestroy();
	}
	
	/**
	 * 录音与播放状态回调implement 
	 */
	@Override
	public void onRecordPrepare() {
		// AudioUtility calls the recording callbacks. Preparing shows the overlay with a still
		// frame, and onRecordStart then swaps in the running animation.
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageResource(R.drawable.record_audio_start00);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_prepare);
	}
	@Override
	public void onRecordStart() {
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageDrawable(mRecAudioImgAnim);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
		mRecAudioImgAnim.start();
	}
	@Override
	public void onRecordStop(String recAudioFileName,int duration){
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		// The recorder reports a file name relative to the audio cache path. A send is started
		// only if that file really exists.
		mRecordFile = new File(FileUtility.getAudioCachePath(this)+recAudioFileName);
		if (mRecordFile.exists()) {
			sendingAMsg();
			AsyncFileUploader.uploadAudio(this, mRecordFile, this);
			// The duration is read later by afterUpload, which sends it as the audio's seconds.
			mRecordTime = duration;
		}else{
			Toast.makeText(this, "录音出错", Toast.LENGTH_SHORT).show();
			mRecordFile = null;
		}
	}

	@Override
	public void onRecordError() {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		// Errors and too-short recordings share the toast builder and differ only in text.
		intiRecToast(R.string.record_audio_dialog_error);
		mRecAudioShortToast.show();
	}

	@Override
	public void onRecordTooShort() {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		intiRecToast(R.string.record_audio_dialog_too_short);
		mRecAudioShortToast.show();
	}

	@Override
	public void onPlayStart() {
		// Redraws so that getView finds the row whose file name equals getAudioOnPlay and starts
		// its animation.
		mChattingAdapter.notifyDataSetChanged();
	}
	@Override
	public void onPlayCompletion() {
		// The three animation drawables are shared by all rows, so all of them are stopped. The
		// redraw then restores the still frames.
		mAudioBtnSmallLeft.stop();
		mAudioBtnAnimLeft.stop();
		mAudioBtnAnimRight.stop();
		mChattingAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void formResult(int cmd,String responseStr) {
		// Re-enabled on every reply, including failures and replies to picture or audio sends.
		findViewById(R.id.interlocution_btn_send).setEnabled(true);
		// An empty reply counts as a failure and removes one placeholder.
		if(responseStr == null || responseStr.equals("")){
			sendingError("发送失败...");
			return;
		}
		BaseResponse response = null;
		// Malformed JSON leaves response null, which is then reported as a network error.
		try {
			response = mGson.fromJson(responseStr, BaseResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if(response == null || response.getResultState() == null){
			sendingError("网络不够给力哦亲！");
			return;
		}
		// A resultState of 1 means success; any other value shows the server's message and drops a
		// placeholder.
		if(response.getResultState() != 1){
			sendingError(response.getResultMsg());
		}else{
			// msgId is left unset; getItemViewType reads that as the user's own message and shows
			// the user's avatar.
			MessageInfo messageInfo = new MessageInfo();
			messageInfo.setLinkManName(mContact.getLinkManName());
			messageInfo.setLinkMandType(mContact.getLinkManType());
			messageInfo.setLinkManId(mContact.getLinkManId());
			messageInfo.setOrgUserPic(mContact.getOrgUserPic());
			messageInfo.setThumbAvatar(mContact.getThumbAvatar());
			messageInfo.setDateTime(response.getOperationTime());
			messageInfo.setIsGroupSend(0);
			switch (cmd) {
			case SEND_MESSAGE:
				messageInfo.setContent(mSendingText);
				// The box is cleared only if its text is unchanged since sending, so anything
				// typed in the meantime is kept.
				if(mEtChat.getText().toString().equals(mSendingText)){
					mEtChat.setText(null);
				}
				break;
			case SEND_IMAGE:
				// The local temp file is deleted only after the message is accepted; otherwise it
				// stays until onBackPressed.
				mImageFile.delete();
				messageInfo.setImages(mImageList);
				break;
			case SEND_AUDIO:
				mRecordFile.delete();
				messageInfo.setAudios(mAudioList);
				break;
			default:
				break;
			}
			// The message is stored locally, then it replaces one placeholder in the list.
			QTInteractiveService.insertSendedMessage(mDatabaseProvider, messageInfo);
			sendingComplete(messageInfo);
			mInterlocutionListView.getRefreshableView().setSelection(mMsgInfoList.size());
		}
	}
	
	@Override
	public void beforeUpload(File file) {
		
	}
	@Override
	public void afterUpload(File file,String responseStr) {
		// Upload callback for both pictures and voice files. A successful upload reply is turned
		// into a message request and posted, and the final result arrives in formResult.
		if(responseStr == null || responseStr.equals("")){
			sendingError("发送失败...");
			mInterlocutionListView.onRefreshComplete();
			return;
		}
		// The kind of upload is decided by file name only: ".jpg" means picture, and anything else
		// is treated as audio.
		if(!file.getName().endsWith(".jpg")){
			AudioUploadResponse response = null;
			try {
				response = mGson.fromJson(responseStr, AudioUploadResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if(response == null || response.getResultState() == null){
				sendingError("网络不够给力哦亲！");
				return;
			}
			if(response.getResultState()!=1){
				sendingError(response.getResultMsg());
			}else{
				// The audio entry pairs the uploaded URL with the duration saved in onRecordStop.
				MessageInfo.Audio ai = new MessageInfo.Audio();
				ai.setUrl(response.getAudio());
				ai.setSeconds(mRecordTime);
				mRequest = new BaseRequest();
				mRequest.setCmd(30104);
				mRequest.setUserId(mUserInfo.getUserId());
				mRequest.setAccountType(mUserInfo.getAccountType());
				mRequest.setAreaAbb(mUserInfo.getAreaAbb());
				mRequest.setSchoolId(mUserInfo.getSchoolId());
				mRequest.setLinkManId(mContact.getLinkManId());
				mRequest.setLinkManType(mContact.getLinkManType());
				// Kept in a field so formResult can attach the same list to the stored message.
				mAudioList = new ArrayList<MessageInfo.Audio>();
				mAudioList.add(ai);
				mRequest.setAudios(mAudioList);
				AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/address",mGson.toJson(mRequest), SEND_AUDIO, this);
			}
		}else{
			ImageUploadResponse response = null;
			try {
				response = mGson.fromJson(responseStr, ImageUploadResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if(response == null || response.getResultState() == null){
				sendingError("网络不够给力哦亲！");
				return;
			}
			if(response.getResultState()!=1){
				sendingError(response.getResultMsg());
			}else{
				// The picture entry holds both the original and the thumbnail URL from the upload
				// reply.
				MessageInfo.Image ai = new MessageInfo.Image();
				ai.setOriginal(response.getOriginal());
				ai.setThumb(response.getThumb());
				mRequest = new BaseRequest();
				mRequest.setCmd(30104);
				mRequest.setUserId(mUserInfo.getUserId());
				mRequest.setAccountType(mUserInfo.getAccountType());
				mRequest.setAreaAbb(mUserInfo.getAreaAbb());
				mRequest.setSchoolId(mUserInfo.getSchoolId());
				mRequest.setLinkManId(mContact.getLinkManId());
				mRequest.setLinkManType(mContact.getLinkManType());
				mImageList = new ArrayList<MessageInfo.Image>();
				mImageList.add(ai);
				mRequest.setImages(mImageList);
				AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/address",mGson.toJson(mRequest), SEND_IMAGE, this);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch-down on the message list hides the keyboard and clears the input error;
		// returning true marks that event as handled here.
		boolean b = false;
		if(v == mInterlocutionListView.getRefreshableView() && event.getAction() == MotionEvent.ACTION_DOWN){
			KeyboardUtility.closeKeyboard(this);
			mEtChat.setError(null);
			b = true;
		}
		return b;
	}
	
	/**
	 * Adapter over mMsgInfoList that picks one of eight row layouts per message, caches child
	 * views in holder objects, and tracks voice downloads in progress.
	 */
	private class ChattingAdapter extends BaseAdapter{
		private static final int TYPE_IS_GROUP = 0;
		private static final int TYPE_USER_TXT = 1;
		private static final int TYPE_USER_IMG = 2;
		private static final int TYPE_USER_AUDIO = 3;
		private static final int TYPE_OTHER_TXT = 4;
		private static final int TYPE_OTHER_IMG = 5;
		private static final int TYPE_OTHER_AUDIO = 6;
		private static final int TYPE_NOTHING = 7;
		private Context mContext;
    	private FinalHttp mFinalHttp;
		/**
		 * Temp paths of voice files being downloaded; repeated getView calls for the same row
		 * check it so they don't start a second download.
		 */
		private Set<String> mDownloading = new HashSet<String>();//正在下载的语音临时文件
		public ChattingAdapter(Context context){
			mContext = context;
			mFinalHttp = new FinalHttp();
			mImageLoadingListener = new MyImageLoadingListener();
		}
		@Override
		public int getItemViewType(int position) {
			// The checks run in this order: placeholder, group message, own message (no msgId),
			// then message from the contact. Within a side, pictures win over audio, and text is
			// the fallback.
			int TYPE = TYPE_OTHER_TXT;
			MessageInfo info = mMsgInfoList.get(position);
			// Placeholders from sendingAMsg carry only a time, so a missing linkManId marks them.
			if(info.getLinkManId()  == null){
				TYPE = TYPE_NOTHING;
			}else if(info.getIsGroupSend() == 1){
				TYPE = TYPE_IS_GROUP;
			}else if(info.getMsgId() == null){
				
				// Each call overwrites the avatar fields of own messages with the logged-in
				// user's.
				info.setThumbAvatar(mUserInfo.getThumbAvatar());
				info.setOrgUserPic(mUserInfo.getOrgUserPic());
				if(info.getImages() != null && info.getImages().size() > 0){
					TYPE = TYPE_USER_IMG;
				}else
				if(info.getAudios() != null && info.getAudios().size() > 0){
					TYPE = TYPE_USER_AUDIO;
				}else{
					TYPE = TYPE_USER_TXT;
				}
			}else{
				if(info.getImages() != null && info.getImages().size() > 0){
					TYPE = TYPE_OTHER_IMG;
				}else
				if(info.getAudios() != null && info.getAudios().size() > 0){
					TYPE = TYPE_OTHER_AUDIO;
				}else{
					TYPE = TYPE_OTHER_TXT;
				}
			}
			return TYPE;
		}
		@Override
		public int getViewTypeCount() {
			// Must cover every type constant from 0 to 7, or recycled views could be handed to the
			// wrong layout.
			return 8;
		}
		@Override
		public int getCount() {
			return mMsgInfoList.size();
		}
		@Override
		public Object getItem(int position) {
			return mMsgInfoList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			MessageInfo msgInfo = (MessageInfo) getItem(position);
			// A new view is inflated per type and its children are cached in a holder stored as
			// the view's tag.
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(mContext);
				switch (getItemViewType(position)) {
				case TYPE_USER_TXT:
					convertView = inflater.inflate(R.layout.qt_chatting_item_to_txt, null);
					holder = new TxtHolder();
					holder.mTxtTime = (TextView) convertView.findViewById(R.id.chatting_item_time);
					((TxtHolder)holder).mImgHead = (ImageView) convertView.findViewById(R.id.chatting_item_person_img);
					((TxtHolder)holder).mTxtContent = (TextView) convertView.findViewById(R.id.chatting_item_content_txt);
					break;
				case TYPE_OTHER_TXT:
					convertView = inflater.inflate(R.layout.qt_chatting_item_from_txt, null);
					holder = new TxtHolder();
					holder.mTxtTime = (TextView) convertView.findViewById(R.id.chatting_item_time);
					((TxtHolder)holder).mImgHead = (ImageView) convertView.findViewById(R.id.chatting_item_person_img);
					((TxtHolder)holder).mTxtContent = (TextView) convertView.findViewById(R.id.chatting_item_content_txt);
					break;
				case TYPE_USER_IMG:
					convertView = inflater.inflate(R.layout.qt_chatting_item_to_img, null);
					holder = new ImgHolder();
					holder.mTxtTime = (TextView) convertView.findViewById(R.id.chatting_item_time);
					((ImgHolder)holder).mImgHead = (ImageView) convertView.findViewById(R.id.chatting_item_person_img);
					((ImgHolder)holder).mImgContent = (ImageView) convertView.findViewById(R.id.chatting_item_content_img);
					((ImgHolder)holder).mPBarLoad = (ProgressBar) convertView.findViewById(R.id.chatting_item_progressBar);
					break;
				case TYPE_OTHER_IMG:
					convertView = inflater.inflate(R.layout.qt_chatting_item_from_img, null);
					holder = new ImgHolder();
					holder.mTxtTime = (TextView) convertView.findViewById(R.id.chatting_item_time);
					((ImgHolder)holder).mImgHead = (ImageView) convertView.findViewById(R.id.chatting_item_person_img);
					((ImgHolder)holder).mImgContent = (ImageView) convertView.findViewById(R.id.chatting_item_content_img);
					((ImgHolder)holder).mPBarLoad = (ProgressBar) convertView.findViewById(R.id.chatting_item_progressBar);
					break;
				case TYPE_USER_AUDIO:
					convertView = inflater.inflate(R.layout.qt_chatting_item_to_audio, null);
					holder = new AudioHolder();
					holder.mTxtTime = (TextView) convertView.findViewById(R.id.chatting_item_time);
					((AudioHolder)holder).mImgHead = (ImageView) convertView.findViewById(R.id.chatting_item_person_img);
					((AudioHolder)holder).mAudioLayout = (RelativeLayout) convertView.findViewById(R.id.chatting_item_content_layout);
					((AudioHolder)holder).mAudioContent = (ImageView) convertView.findViewById(R.id.chatting_item_content_audio);
					((AudioHolder)holder).mPBarLoad = (ProgressBar) convertView.findViewById(R.id.chatting_item_progressBar);
					((AudioHolder)holder).mAudioTime = (TextView) convertView.findViewById(R.id.chatting_item_audio_time);
					break;
				case TYPE_OTHER_AUDIO:
					convertView = inflater.inflate(R.layout.qt_chatting_item_from_audio, null);
					holder = new AudioHolder();
					holder.mTxtTime = (TextView) convertView.findViewById(R.id.chatting_item_time);
					((AudioHolder)holder).mImgHead = (ImageView) convertView.findViewById(R.id.chatting_item_person_img);
					((AudioHolder)holder).mAudioLayout = (RelativeLayout) convertView.findViewById(R.id.chatting_item_content_layout);
					((AudioHolder)holder).mAudioContent = (ImageView) convertView.findViewById(R.id.chatting_item_content_audio);
					((AudioHolder)holder).mPBarLoad = (ProgressBar) convertView.findViewById(R.id.chatting_item_progressBar);
					((AudioHolder)holder).mAudioTime = (TextView) convertView.findViewById(R.id.chatting_item_audio_time);
					break;
				case TYPE_IS_GROUP:
					convertView = inflater.inflate(R.layout.qt_chatting_item_mess, null);
					holder = new MessHolder();
					holder.mTxtTime = (TextView) convertView.findViewById(R.id.chatting_item_time);
					((MessHolder)holder).mTxtContent = (TextView) convertView.findViewById(R.id.chatting_item_mess_content_txt);
					((MessHolder)holder).mLine = convertView.findViewById(R.id.chatting_item_line);
					((MessHolder)holder).mPicLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_mess_pic_layout);
					((MessHolder)holder).mAudioLayout = (RelativeLayout) convertView.findViewById(R.id.chatting_item_mess_audio_layout);
					((MessHolder)holder).mImgAudio = (ImageView) convertView.findViewById(R.id.chatting_item_mess_audio);
					((MessHolder)holder).mPBarLoad = (ProgressBar) convertView.findViewById(R.id.chatting_item_loading_progressBar);
					((MessHolder)holder).mAudioTime = (TextView) convertView.findViewById(R.id.chatting_item_mess_audio_time);
					break;
				case TYPE_NOTHING:
					convertView = inflater.inflate(R.layout.qt_chatting_item_to_sending, null);
					// Placeholder rows are returned at once, without a holder or tag.
					return convertView;
				default:
					break;
				}
				// Guards the default branch, which produces no view.
				if(convertView == null || holder == null){
					return null;
				}
				convertView.setTag(holder);
			}else{
				// Recycled placeholder views have no tag, so they are returned before getTag is
				// read.
				if(getItemViewType(position) == TYPE_NOTHING){
					return convertView;
				}else{
					holder = (Holder) convertView.getTag();
				}
			}
			try {
				// The label is relative only within the same year and month; a day difference of
				// 0, 1 or 2 gives 今天, 昨天 or 前天 followed by HH:mm. For example, day 10 seen on day
				// 12 shows 前天. A message from the previous month always shows the full date, even
				// if it is only a day old.
				Calendar c = TimeUtility.formatFrom(msgInfo.getDateTime(), "yyyy-MM-dd HH:mm:ss");
				Calendar now = Calendar.getInstance();				
				String t = null;
				if(c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
						&& c.get(Calendar.MONTH) == now.get(Calendar.MONTH)){
					switch (now.get(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH)) {
					case 0:
						t = "今天"+TimeUtility.format(c.getTime(), "HH:mm");
						break;
					case 1:
						t = "昨天"+TimeUtility.format(c.getTime(), "HH:mm");
						break;
					case 2:
						t = "前天"+TimeUtility.format(c.getTime(), "HH:mm");
						break;
					default:
						t = TimeUtility.format(c.getTime(), "yyyy-MM-dd HH:mm");
						break;
					}
				}else{
					t = TimeUtility.format(c.getTime(), "yyyy-MM-dd HH:mm");
				}
				holder.mTxtTime.setText(t);
			} catch (ParseException e) {
				e.printStackTrace();
				// If the time cannot be parsed, the raw string is shown instead.
				holder.mTxtTime.setText(msgInfo.getDateTime());
			}
			holder.mTxtTime.setVisibility(View.VISIBLE);
			// The time is hidden when this message is less than 60,000 ms after the previous row.
			// A 30-second gap hides it, and so does a negative gap. Parse failures leave it
			// visible.
			if(position > 0){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date dateA = sdf.parse(msgInfo.getDateTime());
					Date dateB = sdf.parse(((MessageInfo)getItem(position-1)).getDateTime());
					long s = dateA.getTime() - dateB.getTime();
					// 与上一条消息间隔不足一分钟时不显示时间
					if(s < 1 * 60 * 1000){
						holder.mTxtTime.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(holder instanceof MessHolder){
				MessHolder h = (MessHolder) holder;
				h.mTxtContent.setText(msgInfo.getContent());
				// Recycled rows keep their old thumbnails, so they are cleared before the new ones
				// are added.
				h.mPicLayout.removeAllViews();
				boolean b = false;
				if(msgInfo.getImages() != null && msgInfo.getImages().size() > 0){
					b = true;
					((View)h.mPicLayout.getParent()).setVisibility(View.VISIBLE);
					for(int i = 0; i < msgInfo.getImages().size(); i++){
						View view = LayoutInflater.from(mContext).inflate(R.layout.qt_item_chatting_mess_pic, null);
						ImageView img = (ImageView) view.findViewById(R.id.item_chatting_mess_img);
						ImageLoader.getInstance().displayImage(msgInfo.getImages().get(i).getThumb(), img, mOptions,null);
						h.mPicLayout.addView(view);
						// The content description carries the original image URL, which
						// mImageOnClickListener opens.
						view.setContentDescription(msgInfo.getImages().get(i).getOriginal());
						view.setOnClickListener(mImageOnClickListener);
					}
				}else{
					((View)h.mPicLayout.getParent()).setVisibility(View.GONE);
				}
				if(msgInfo.getAudios() != null && msgInfo.getAudios().size() > 0){
					b = true;
					h.mAudioLayout.setVisibility(View.VISIBLE);
					// Only the first audio entry is shown, with its seconds followed by a double
					// quote.
					h.mAudioTime.setText(msgInfo.getAudios().get(0).getSeconds()+"\"");
					String url = msgInfo.getAudios().get(0).getUrl();
					// The local name is the URL's last segment; a URL ending in /x.amr gives
					// x.amr, looked for in the audio cache directory.
					String fName = url.substring(url.lastIndexOf("/")+1);
					String path = FileUtility.getAudioCachePath(mContext)+fName;
					File file = new File(path);
					String pathTemp = FileUtility.getCachePath(mContext)+fName;
					// The tag holds the file name that mAudioOnClickListener passes to playAudio.
					h.mAudioLayout.setTag(fName);
					h.mAudioLayout.setOnClickListener(mAudioOnClickListener);
					// The row is not clickable, and shows progress, until the local file exists.
					h.mAudioLayout.setClickable(false);
					h.mPBarLoad.setVisibility(View.VISIBLE);
					if(file.exists()){
						h.mPBarLoad.setVisibility(View.GONE);
						h.mAudioLayout.setClickable(true);
						// Only the row whose file is currently playing gets the running animation;
						// the others show the still frame.
						if(mAudioUtility.getAudioOnPlay() != null && fName.equals(mAudioUtility.getAudioOnPlay())){
							h.mImgAudio.setImageDrawable(mAudioBtnSmallLeft);
							mAudioBtnSmallLeft.start();
						}else{
							h.mImgAudio.setImageResource(R.drawable.public_voice_playing_small_f1);
						}
					}else if(!mDownloading.contains(pathTemp)){
						audioDownLoad(url,path,pathTemp);
					}
				}else{
					h.mAudioLayout.setVisibility(View.GONE);
				}
				// The divider shows only when the group message has pictures or audio.
				h.mLine.setVisibility(b?View.VISIBLE:View.GONE);
			}else if(holder instanceof ImgHolder){
				ImgHolder h = (ImgHolder) holder;
				ImageLoader.getInstance().displayImage(msgInfo.getThumbAvatar(), h.mImgHead,ImageUtility.getAvatarDisplayImageOptions(),null);
				if(msgInfo.getImages() != null && msgInfo.getImages().size() > 0){
					// The progress bar is stored as the picture view's tag so
					// MyImageLoadingListener can show and hide it.
					h.mImgContent.setTag(h.mPBarLoad);
					ImageLoader.getInstance().displayImage(msgInfo.getImages().get(0).getThumb(), h.mImgContent, mOptions,mImageLoadingListener);
					// The original URL is kept as the content description, and a click opens the
					// full picture.
					h.mImgContent.setContentDescription(msgInfo.getImages().get(0).getOriginal());
					h.mImgContent.setOnClickListener(mImageOnClickListener);
				}
			}else if(holder instanceof AudioHolder){
				AudioHolder h = (AudioHolder) holder;
				ImageLoader.getInstance().displayImage(msgInfo.getThumbAvatar(), h.mImgHead,mHeadOptions,null);
				ImageLoader.getInstance().displayImage(msgInfo.getThumbAvatar(), h.mImgHead,mHeadOptions,null);
				if(msgInfo.getAudios() != null && msgInfo.getAudios().size() > 0){
					h.mAudioTime.setText(msgInfo.getAudios().get(0).getSeconds()+"\"");
					String url = msgInfo.getAudios().get(0).getUrl();
					String fName = url.substring(url.lastIndexOf("/")+1);
					String path = FileUtility.getAudioCachePath(mContext)+fName;
					File file = new File(path);
					String pathTemp = FileUtility.getCachePath(mContext)+fName;
					h.mAudioLayout.setTag(fName);
					h.mAudioLayout.setOnClickListener(mAudioOnClickListener);
					h.mAudioLayout.setClickable(false);
					h.mPBarLoad.setVisibility(View.VISIBLE);
					// Same file check as group rows. Own messages animate or show the right-side
					// frames; all other audio rows use the left-side ones.
					if(file.exists()){
						h.mPBarLoad.setVisibility(View.GONE);
						h.mAudioLayout.setClickable(true);
						if(mAudioUtility.getAudioOnPlay() != null && fName.equals(mAudioUtility.getAudioOnPlay())){
							switch (getItemViewType(position)) {
							case TYPE_USER_AUDIO:
								h.mAudioContent.setImageDrawable(mAudioBtnAnimRight);
								mAudioBtnAnimRight.start();
								break;
							default:
								h.mAudioContent.setImageDrawable(mAudioBtnAnimLeft);
								mAudioBtnAnimLeft.start();
								break;
							}
						}else{
							switch (getItemViewType(position)) {
							case TYPE_USER_AUDIO:
								h.mAudioContent.setImageResource(R.drawable.public_voice_playing_right_f1);
								break;
							default:
								h.mAudioContent.setImageResource(R.drawable.public_voice_playing_left_f1);
								break;
							}
						}
					}else if(!mDownloading.contains(pathTemp)){
						audioDownLoad(url,path,pathTemp);
					}
				}
			}else{
				TxtHolder h = (TxtHolder) holder;
				ImageLoader.getInstance().displayImage(msgInfo.getThumbAvatar(), h.mImgHead,mHeadOptions,null);
				h.mTxtContent.setText(msgInfo.getContent());
			}
			return convertView;
		}
		private class MyImageLoadingListener implements ImageLoadingListener{

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The tag is a ProgressBar only on picture rows, so other views are left
				// untouched.
				if(view.getTag() != null && view.getTag() instanceof ProgressBar){
					((View)view.getTag()).setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if(view.getTag() != null && view.getTag() instanceof ProgressBar){
					((View)view.getTag()).setVisibility(View.INVISIBLE);
				}
				// The loaded bitmap is center-cropped using the row's minimum content size before
				// it replaces the loader's result.
				Bitmap bitmap = ImageUtility.zoomBitmapByCenterCrop(loadedImage, mContext.getResources().getDimensionPixelSize(R.dimen.chatting_item_content_layout_min_size),0);
				((ImageView)view).setImageBitmap(bitmap);
			}
		}
		private View.OnClickListener mImageOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full-size picture from the original URL kept in the content
				// description.
				if(v.getContentDescription()!=null){
					ImageUtility.showPicByUrl(mContext, v.getContentDescription().toString());
				}
			}
		};
		private MyImageLoadingListener mImageLoadingListener;
		private View.OnClickListener mAudioOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the local file name set in getView, and playback starts by that name.
				if(v.getTag()!=null){
					String fName = String.valueOf(v.getTag());
					mAudioUtility.playAudio(fName);
				}
			}
		};
		private class Holder{
			protected TextView mTxtTime;
		}
		private class MessHolder extends Holder{
			private TextView mTxtContent;
			private View mLine;
			private LinearLayout mPicLayout;
			private RelativeLayout mAudioLayout;
			private ImageView mImgAudio;
			private TextView mAudioTime;
			private ProgressBar mPBarLoad;
		}
		private class AudioHolder extends Holder{
			private ImageView mImgHead;
			private RelativeLayout mAudioLayout;
			private ImageView mAudioContent;
			private ProgressBar mPBarLoad;
			private TextView mAudioTime;
		}
		private class ImgHolder extends Holder{
			private ImageView mImgHead;
			private ImageView mImgContent;
			private ProgressBar mPBarLoad;
		}
		private class TxtHolder extends Holder{
			private ImageView mImgHead;
			private TextView mTxtContent;
		}
		/**
		 * Downloads a voice file to pathTemp, then copies it to path in the audio cache, where
		 * getView looks for it.
		 */
		private void audioDownLoad(String urlDownload,final String path,final String pathTemp){
			Log.d("url", urlDownload+",\n"+path+",\n"+pathTemp);
			if(mFinalHttp != null){
				// The path is added before the request starts and removed on failure, on success
				// and on an exception thrown while starting.
				mDownloading.add(pathTemp);
				try {
					urlDownload = urlDownload.trim();
					mFinalHttp.download(urlDownload, pathTemp, true,new AjaxCallBack<File>() {
						@Override
						public void onFailure(Throwable t, String strMsg) {
							mDownloading.remove(pathTemp);
							// A partly written temp file is deleted when a failure message is
							// given.
							if(strMsg != null){
								File file = new File(pathTemp);
								if(file.exists()){
									file.delete();
								}
							}
							super.onFailure(t, strMsg);
						}
						
	                    @Override
	                    public void onSuccess(File t) {
	                    	mDownloading.remove(pathTemp);
	                    	// The temp file is deleted only if the copy to the audio cache
	                    	// succeeded.
	                    	if(FileUtility.copyFile(t, new File(path), true)){
	                    		t.delete();
	                    	}
	                    	// Redraw so that rows waiting on this file turn clickable and hide
	                    	// their progress bars.
	                    	notifyDataSetChanged();
	        				super.onSuccess(t);
	                    }
	                });
				} catch (Exception e) {
					// An exception while starting the download clears the in-progress mark and
					// shows a toast.
					mDownloading.remove(pathTemp);
					Toast.makeText(mContext, "获取语音失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Set in onCreate and used only by onKeyDown.
	 */
	AudioManager audio;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		// The volume keys always adjust the media stream, which voice playback uses, and return
		// true; every other key goes to the default handling.
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
    
    @Override
    public void onBackPressed() {
    	// Leaving the screen discards a pending recording or picture file that no successful send
    	// has deleted yet.
    	if(mRecordFile != null && mRecordFile.exists()){
			mRecordFile.delete();
		}
		if(mImageFile != null && mImageFile.exists()){
			mImageFile.delete();
		}
		mEtChat.setError(null);
    	super.onBackPressed();
    }
    
    private synchronized void sendingAMsg(){
    	// A placeholder with only the current time; getItemViewType shows it as a sending row
    	// because it has no linkManId.
    	MessageInfo mi = new MessageInfo();
    	mi.setDateTime(TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"));
		mMsgInfoList.add(mi);
		mSendingCount++;
		mChattingAdapter.notifyDataSetChanged();
    }
    private synchronized void sendingError(String string){
		// With no placeholder pending, only the toast is shown; otherwise the last row, which is a
		// placeholder, is removed first.
		if(mSendingCount < 1){
			Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
		}else{
			mMsgInfoList.remove(mMsgInfoList.size()-1);
			mSendingCount--;
			Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
			mChattingAdapter.notifyDataSetChanged();
			mInterlocutionListView.onRefreshComplete();
		}
    }
    private synchronized void sendingComplete(MessageInfo messageInfo){
    	// With no placeholder pending, the message is simply appended to the list.
    	if(mSendingCount < 1){
    		mMsgInfoList.add(messageInfo);
    	}else{
    		// Otherwise the last placeholder is removed and the message is inserted in front of
    		// the remaining ones. For example, 5 messages plus 2 placeholders become 6 messages
    		// plus 1 placeholder, with the new message at index 6 - 1 = 5.
    		mMsgInfoList.remove(mMsgInfoList.size()-1);
    		mSendingCount--;
    		mMsgInfoList.add(mMsgInfoList.size()-mSendingCount, messageInfo);
    	}
       	mChattingAdapter.notifyDataSetChanged();
    }
}
