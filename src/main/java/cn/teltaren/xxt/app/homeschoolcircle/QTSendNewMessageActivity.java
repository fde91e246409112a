/*
 * Lets a user write a short post of up to 140 characters, attach up to four photos and publish it
 * to a chosen class or to the whole school. Photos come from the camera or the gallery through a
 * popup; each is scaled, shown as a thumbnail and saved as a JPEG in the picture cache. Sending
 * first uploads those files, builds a request from the login user, the text and the returned image
 * links, and posts it as a form. The form result arrives in formResult, matched by this activity's
 * hash code. On success the activity deletes the cached files and finishes with result code 3.
 */
package cn.teltaren.xxt.app.homeschoolcircle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.app.base.BaseActivity;
import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncFileUploader;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.net.response.ImageUploadResponse;
import cn.teltaren.xxt.net.response.SendMessageResponse;
import cn.teltaren.xxt.net.service.comon.QTBaseService;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.FileUtility;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.UIUtil;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QTSendNewMessageActivity extends BaseActivity implements View.OnClickListener, QTSelectPicPopup.OnClickCallBack, AsyncFormExecutor.FromCallback {
	UserInfo user;
	List<ClassItem> classlist;
	TextView word_count;
	private Uri imageUri;
	/**
	 * Index into classlist of the chosen range. It stays -1 until the user picks one, except for
	 * account type 2, which starts at 0.
	 */
	int checkIndex;
	LinearLayout check_layout;
	LinearLayout check_btn;
	TextView RangeText;
	/**
	 * Load state of the class list, as read in onClick: 1 opens the range picker, 0 shows a
	 * still-loading toast, and 2 shows a failure toast and reloads.
	 */
	int GetListflag;
	ImageView backBtn;
	EditText msg_inputbox;
	TextView sendBtn;
	ImageView get_image_btn;
	
	
	private static final int NONE = 0;
	private static final int PHOTO_CAPTURE = 1;
	private static final int PHOTO_PICK = 2;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final String IMAGE_NAME="temp.jpg";
	/**
	 * Fixed cache file that the camera writes into. It is static, so every instance of this
	 * activity shares it.
	 */
	private static File mPicFile;
	private BaseRequest mRequest;
	private Gson mGson = new Gson();
	LinearLayout mPicLayout;
	/**
	 * Cache JPEGs written by addPic, in the order they were added. They are uploaded on send and
	 * deleted after a successful post.
	 */
	private ArrayList<File> mPictureFileList = new ArrayList<File>();
	private ProgressDialog mSendingDialog;
	// 图片缓存,用于释放内存
	private ArrayList<SoftReference<Bitmap>> bitmapCache;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_send_new_message2);
		user = ApplicationCache.getLoginUser(this);
		initView();
		// Account type 2 has no range choice, so it skips the class list load. initView must run
		// first because it creates classlist.
		if(user.getAccountType() != 2)
			loadDate();
		bitmapCache = new ArrayList<SoftReference<Bitmap>>();
	}

	private View.OnClickListener mPicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag carries the whole file list and not just this picture, so the viewer can
			// reach every attached image.
			v.setTag(mPictureFileList);
			
			ImageUtility.showMessagePicByDrawable(QTSendNewMessageActivity.this,v);
		}
	};
	// 获取当前用户的列表
	public void loadDate() {
		DatabaseProvider dp = new DatabaseProvider(this);
		QTBaseService.getTeacherClassList(dp, new QTBaseService.ReturnClassListCallback() {
			@Override
			public void onResult(int result, List<ClassItem> contacterList) {
				if(contacterList != null)
					classlist.addAll(contacterList);
				GetListflag = result;
			}
		});
	}

	public void initView() {
		user = ApplicationCache.getLoginUser(this);
		backBtn = (ImageView) findViewById(R.id.homeschool_new_msg_back_btn);
		backBtn.setOnClickListener(this);
		sendBtn = (TextView) findViewById(R.id.homeschool_new_msg_send_btn);
		sendBtn.setOnClickListener(this);
		msg_inputbox = (EditText) findViewById(R.id.homeschool_new_msg_inputbox);
		word_count = (TextView) findViewById(R.id.homeschool_newmsg_word_count);
		word_count.setText("0");
		setTextChangedListener();
		check_layout = (LinearLayout) findViewById(R.id.home_school_check_layout);
		// -1 means no range chosen yet. For account type 2 the picker is hidden and index 0, the
		// whole-school entry with class id -1, is used.
		checkIndex = -1;
		if (user.getAccountType() == 2) {
			check_layout.setVisibility(View.GONE);
			checkIndex = 0;
		}
		check_btn = (LinearLayout) findViewById(R.id.home_school_check_btn);
		check_btn.setOnClickListener(this);
		GetListflag = 0;
		RangeText = (TextView) findViewById(R.id.home_school_range_text);
		
		get_image_btn = (ImageView)findViewById(R.id.homeschool_newmsg_photo_btn);
		get_image_btn.setOnClickListener(this);
		mPicLayout = (LinearLayout)findViewById(R.id.home_school_layout_picture);
		QTSelectPicPopup.setClickCallBack(this);
		mPicFile = new File(FileUtility.getPicCachePath(this) ,IMAGE_NAME);
		// The list always starts with a whole-school entry of class id -1, so it is never empty,
		// even when the class list fails to load.
		classlist = new ArrayList<ClassItem>();
		ClassItem item = new ClassItem();
		item.setClassId(-1);
		item.setClassName("全校");
		classlist.add(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.homeschool_new_msg_back_btn) {
			KeyboardUtility.closeKeyboard(this);
			finish();
		} else if (v.getId() == R.id.homeschool_new_msg_send_btn) {
			sendActivity(v);
		}  else if (v.getId() == R.id.home_school_check_btn) {
			if (GetListflag == 1) {
				checkMsgBox();
			} else if (GetListflag == 0) {
				UIUtil.showToast(this, "公开范围获取中");
			} else if (GetListflag == 2) {
				UIUtil.showToast(this, "公开范围获取失败");
				GetListflag = 0;
				loadDate();
			}
		}else if (v.getId() == R.id.homeschool_newmsg_photo_btn) {
			KeyboardUtility.closeKeyboard(this);
			if(mPicLayout != null){
			
				// Each added picture adds one child view, so the picker opens only while fewer
				// than four thumbnails exist.
				if(mPicLayout.getChildCount()<4){
					startActivity(new Intent(this,QTSelectPicPopup.class));
				}else{
					UIUtil.showToast(this, "图片过多");
				}
			}
		}
	}

	/**
	 * Checks the input, shows a progress dialog, fills mRequest, then starts the picture upload.
	 * The form post happens only inside the upload callback once every picture response has been
	 * read.
	 */
	public void sendActivity(View view) {
		String content = msg_inputbox.getText().toString();
		// Empty text is allowed only when at least one picture is attached. Both being empty stops
		// here.
		if (content == null || content.equals(""))
			if (mPictureFileList == null || mPictureFileList.isEmpty()) {
				UIUtil.showToast(this, "内容不能为空");
				return;
			}
		// Only account type 1 is made to pick a range. Type 2 already has index 0.
		if (checkIndex == -1 && user.getAccountType() == 1) {
			UIUtil.showToast(this, "请选择公开范围");
			return;
		}
		mSendingDialog = ProgressDialog.show(this, null, "话题发布中", true, false);
		// Back can dismiss the dialog but a tap outside cannot. Dismissing it does not stop the
		// upload or the post.
		mSendingDialog.setCancelable(true);
		mSendingDialog.setCanceledOnTouchOutside(false);
		mRequest = new BaseRequest();
		UserInfo loginUser = ApplicationCache.getLoginUser(this);
		mRequest.setCmd(40101);
		mRequest.setUserId(loginUser.getUserId());
		mRequest.setAccountType(loginUser.getAccountType());
		mRequest.setAreaAbb(loginUser.getAreaAbb());
		mRequest.setSchoolId(loginUser.getSchoolId());
		// checkIndex is the position the user picked in checkMsgBox, whose items follow classlist
		// order.
		mRequest.setClassId(classlist.get(checkIndex).getClassId());
		mRequest.setUserName(loginUser.getUserName());
		mRequest.setContent(msg_inputbox.getText().toString());
		AsyncFileUploader.FileListUploaderCallBack fileUploaderCallback = new AsyncFileUploader.FileListUploaderCallBack() {
			private boolean isPicturesSended = false;
			private boolean error = false;
			@Override
			public void beforeUpload(String url, List<File> files) {
				
			}

			@Override
			public void onUpload(String url, File file, String responseStr) {
				
			}

			@Override
			public void afterUpload(String url, Map<File, String> responsesStrMap) {
				// Only results for the picture upload address are turned into images. Responses
				// are read in mPictureFileList order, so the image list keeps the order of the
				// thumbnails.
				if(url.indexOf("http://203.0.113.10:12121/mobile2/pull/upload/weibopic/") > -1){
					ArrayList<MessageInfo.Image> imageList = new ArrayList<MessageInfo.Image>();
					for(File file : mPictureFileList){
						String responseStr = responsesStrMap.get(file);
						// The first missing, unparsable or failed response sets error and stops
						// the loop. The remaining files are then skipped.
						if(responseStr == null || responseStr.equals("")){
							UIUtil.showToast(QTSendNewMessageActivity.this, "未知错误");
							error = true;
							break;
						}
						ImageUploadResponse response = null;
						try {
							response = mGson.fromJson(responseStr, ImageUploadResponse.class);
						} catch (JsonSyntaxException e) {
							error = true;
							break;
						}
						if(response == null){
							UIUtil.showToast(QTSendNewMessageActivity.this, responseStr);
							error = true;
							break;
						}
						if(response.getResultState() != 1){
							UIUtil.showToast(QTSendNewMessageActivity.this, response.getResultMsg());
							error = true;
							break;
						}
						MessageInfo.Image image = new MessageInfo.Image();
						image.setOriginal(response.getOriginal());
						image.setThumb(response.getThumb());
						imageList.add(image);
					}
					// This is set even after a break, but the error branch below runs first and no
					// form is posted.
					isPicturesSended = true;
					mRequest.setImages(imageList);
				}
				if(error){
					mSendingDialog.dismiss();
					UIUtil.showToast(QTSendNewMessageActivity.this, "附件上传失败");
				}else{
					synchronized (this) {
						if(isPicturesSended){
							// The activity's hash code goes in as the request tag, so formResult
							// can ignore answers to other callers' requests.
							AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/html5", mGson.toJson(mRequest), QTSendNewMessageActivity.this.hashCode(), QTSendNewMessageActivity.this);
						}
					}
				}
			}
		};
		AsyncFileUploader.uploadImages(this, mPictureFileList, "http://203.0.113.10:12121/mobile2/pull/upload/weibopic/", fileUploaderCallback);
	}


	@Override
	public void formResult(int what, String responseStr) {
		// Handles only the post sent from sendActivity. Every exit path dismisses the progress
		// dialog.
		if(what == hashCode()){
			if(responseStr == null || responseStr.equals("")){
				UIUtil.showToast(this, "未知错误");
				mSendingDialog.dismiss();
				return;
			}
			SendMessageResponse response = null;
			try {
				response = mGson.fromJson(responseStr,SendMessageResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// A parse failure leaves response null, so the raw server text is shown as the
			// message.
			if(response == null){
				UIUtil.showToast(this, responseStr);
				mSendingDialog.dismiss();
				return;
			}
			if(response.getResultState() == 1){
				// The upload has succeeded, so the local cache copies are no longer needed.
				for(File file : mPictureFileList){
					file.delete();
				}
				mSendingDialog.dismiss();
				UIUtil.showToast(this, response.getResultMsg());
				KeyboardUtility.closeKeyboard(this);
				// Result code 3 tells the calling screen that a post was published.
				setResult(3);
				finish();
			}else{
				UIUtil.showToast(this, response.getResultMsg());
				mSendingDialog.dismiss();
			}
		}
	}

	// 公开范围选择
	private void checkMsgBox() {
		String[] items = new String[classlist.size()];
		int i = 0;
		for (ClassItem item : classlist) {
			items[i++] = item.getClassName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("请选项想公开的范围");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				checkIndex = which;
				RangeText.setText(classlist.get(which).getClassName());
			}
		});
		builder.create().show();

	}

	
	// 字数变化监听
	private void setTextChangedListener() {
		msg_inputbox.addTextChangedListener(new TextWatcher() {

			// Text as it was before the current edit, kept so an edit that goes over the limit can
			// be undone.
			String oldContent = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				oldContent = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				// At 140 characters or fewer the counter just updates. Pasting text that makes 145
				// restores the earlier text, and that setText runs this watcher again with the
				// shorter content.
				if (count <= 140) {
					word_count.setText(count + "");
				} else {
					msg_inputbox.setText(oldContent);
					UIUtil.showToast(QTSendNewMessageActivity.this, "最多输入140个字符");
				}
			}

		});
	}

	// 添加图片
	@Override
	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.alert_dialog_btn_capture:
			// Deleting the old photo first means the exists() check in onActivityResult only finds
			// a file the camera has just written.
			if(mPicFile.exists()){
				mPicFile.delete();
			}
			imageUri = Uri.fromFile(mPicFile);
        	Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intentCapture,PHOTO_CAPTURE);
			break;
		case R.id.alert_dialog_btn_pick:
			Intent intentPick = new Intent(Intent.ACTION_PICK, null);
			intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);//       "image/*"
	        startActivityForResult(intentPick, PHOTO_PICK);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick shows a toast and returns early, before the call to super.
		if(resultCode != RESULT_OK){
			UIUtil.showToast(this, "获取照片失败");
			return;
		}
		Bitmap bitmap = null;
		try {
			switch (requestCode) {
				case PHOTO_CAPTURE:
					if (mPicFile.exists()) {
						// Decodes a version sampled for a 400 by 600 target and then limits it to
						// 600 with zoomBitmapToMaxSize, which keeps memory use down before
						// display.
						bitmap = BitmapUtil.decodeSampledBitmapFromFile(mPicFile.getAbsolutePath(), 400, 600);
						if(bitmap != null)
							bitmap = ImageUtility.zoomBitmapToMaxSize(bitmap, 600);
						else{
							UIUtil.showToast(this, "获取图片失败");
							return;
						}
					}
					break;
				case PHOTO_PICK:
					if(data != null){
						Uri uri = data.getData();
						String[] projection = {MediaStore.Images.Media.DATA};
						// Resolves the gallery URI to a file path through the media DATA column.
						// The first row is read as the picked image.
						Cursor cursor = managedQuery(uri, projection, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String sourcePath = cursor.getString(column_index);
						String savePath = FileUtility.getPicCachePath(this)+IMAGE_NAME;
						// A limit of 1024*700, which is 716800, is passed to compressBitmap. It
						// writes a smaller copy to the cache before decoding.
						int maxSize = 1024*700;
						BitmapUtil.compressBitmap(sourcePath, savePath, maxSize);
						bitmap = BitmapUtil.decodeSampledBitmapFromFile(savePath, 400, 600);
						if(bitmap != null)
							bitmap = ImageUtility.zoomBitmapToMaxSize(bitmap, 600);
						else{
							UIUtil.showToast(this, "获取图片失败");
							return;
						}
					}
					break;
			}
			if(bitmap != null){
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				// Size in whole kilobytes of the JPEG at quality 75, rounded down. For example,
				// 51300 bytes gives 50, shown as "50k".
				int size = stream.toByteArray().length/1024;
				addPic(bitmap, size);
			}
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			UIUtil.showToast(this, "图片太大，内存溢出了，请重新选择");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

	/**
	 * Shows the thumbnail with its size, then saves the bitmap as a cache JPEG named by the
	 * current time and adds it to the upload list.
	 */
	private void addPic(Bitmap bitmap, int size){
		final View layout = LayoutInflater.from(this).inflate(R.layout.qt_item_message_add_pic, null);
		final ImageView img = (ImageView) layout.findViewById(R.id.message_add_attachment_item_img);
		img.setImageBitmap(bitmap);
		// Only a soft reference is kept, so onDestroy can recycle whatever bitmaps are still
		// reachable.
		bitmapCache.add(new SoftReference<Bitmap>(bitmap));
		final TextView txt = (TextView)layout.findViewById(R.id.message_add_attachment_item_txt);
		txt.setText(new StringBuilder().append(size).append("k").toString());
		// The content description holds the thumbnail's position, read before adding, so the first
		// picture is "0".
		layout.setContentDescription(new StringBuilder().append(mPicLayout.getChildCount()).toString());
		mPicLayout.addView(layout);
		layout.setOnClickListener(mPicClickListener);
		String fileName = new StringBuilder().append(DateUtil.getCurrentTime()).append(".jpg").toString();
		File file = new File(new StringBuilder().append(FileUtility.getPicCachePath(this)).append(fileName).toString());
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
			if(mPictureFileList == null){
				mPictureFileList = new ArrayList<File>();
			}
			mPictureFileList.add(file);
		} catch (IOException e) {
			e.printStackTrace();
			UIUtil.showToast(this, "图片保存错误");
		}
	}
	

	@Override
	protected void onDestroy() {
		// Recycles each cached bitmap that has not already been collected before the activity goes
		// away.
		SoftReference<Bitmap> ref = null;
		Bitmap temp = null;
		for (int i = 0; i < bitmapCache.size(); i++) {
			ref = bitmapCache.get(i);
			temp = ref.get();
			BitmapUtil.recycleBitmap(temp);
		}
		super.onDestroy();
	}
}
