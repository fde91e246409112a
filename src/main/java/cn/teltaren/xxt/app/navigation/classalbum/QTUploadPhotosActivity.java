/*
 * Lets the user attach up to three photos, choose an album and a short description, and publish
 * them in two network steps. Photos arrive through QTSelectPicPopup, whose buttons call
 * onClickListener to start the camera or gallery; onActivityResult shrinks the image, and addPic
 * shows a thumbnail and saves a JPEG copy into mPictureFileList. The album list loads
 * asynchronously into albumlist, and getAlbumFlag and albumTotal decide whether the album chooser
 * may open. On send, every file is uploaded first, the returned image URLs are joined into
 * mRequest, that request is posted as a form, and formResult closes the screen on success.
 */
package cn.teltaren.xxt.app.navigation.classalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.app.popup.QTSelectPicPopup.OnClickCallBack;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.AlbumItem;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncFileUploader;
import cn.teltaren.xxt.net.AsyncFileUploader.FileListUploaderCallBack;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.net.AsyncFormExecutor.FromCallback;
import cn.teltaren.xxt.net.response.ImageUploadResponse;
import cn.teltaren.xxt.net.response.NewAlbumResponse;
import cn.teltaren.xxt.net.service.navigation.classalbum.QTClassalbumService;
import cn.teltaren.xxt.net.service.navigation.classalbum.QTClassalbumService.ReturnAlbumListCallback;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.FileUtility;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QTUploadPhotosActivity extends Activity implements
		OnClickListener, OnClickCallBack, FromCallback {
	
	// 用于存储拍摄照片
	private static File mPicFile;
	// 此为调用系统照相机所需的Uri
	private Uri imageUri;
	// 图片名字
	private static final String IMAGE_NAME = "temp.jpg";
	// 图片类型
	private static final String IMAGE_UNSPECIFIED = "image/*";
	//无效取消
	private static final int NONE = 0;
	// 拍摄照片
	private static final int PHOTO_CAPTURE = 1;
	// 图片收集
	private static final int PHOTO_PICK = 2;
	//返回按钮
	ImageView backBtn;
	//图片选择
	ImageView addPicBtn;
	//图片区域
	LinearLayout mPicLayout;
	//相册列表
	List<AlbumItem>albumlist;
	//发送按钮
	LinearLayout sendPhotoBtn;
	//相册描述
	EditText photoDescribe;
	//复选按钮
	LinearLayout check_btn;
	//相册范围
	TextView RangeText;
	//新建相册
	Button buildAlbum;
	//获取相册列表标志
	//0:初始状态
	//1:获取完毕
	//2:获取失败
	int getAlbumFlag;
	//相册总数
	int albumTotal;
	//复选标记
	int checkIndex;
	//相册的ID
	int albumId;
	private Gson mGson = new Gson();
	/**
	 * Shown with no cancel option for the whole upload and post; every failure path and the
	 * success path must dismiss it, or the screen stays blocked.
	 */
	private ProgressDialog mSendingDialog;
	/**
	 * Holds the saved JPEG copies in the order they were added; that order sets the order of URLs
	 * in the photos string, and the files are deleted after a successful post.
	 */
	private ArrayList<File> mPictureFileList = new ArrayList<File>();
	/**
	 * Built in SendPhotos, filled with the joined photo URLs by the upload callback, then
	 * serialized with Gson as the form body.
	 */
	private BaseRequest mRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fj_upload_photos);
		// initView must run before loadDate because the album callback writes into albumlist,
		// which initView creates.
		initView();
		loadDate();
	}
	//初始化控件
	private void initView(){
		getAlbumFlag = 0;
		// -1 means no list has been received yet, which keeps it apart from a real empty list (0).
		albumTotal = -1;
		backBtn = (ImageView) findViewById(R.id.photo_album_send_btn_back);
		backBtn.setOnClickListener(this);
		sendPhotoBtn = (LinearLayout) findViewById(R.id.photo_album_send_photos_btn);
		sendPhotoBtn.setOnClickListener(this);
		photoDescribe = (EditText) findViewById(R.id.photo_album_send_describe_edit);
		check_btn = (LinearLayout)findViewById(R.id.photo_album_send_check_btn);
		check_btn.setOnClickListener(this);
		RangeText = (TextView)findViewById(R.id.photo_album_send_name_text);
		// -1 means no album is chosen; SendPhotos refuses to upload until the chooser sets it.
		checkIndex = -1;
		addPicBtn = (ImageView) findViewById(R.id.photo_album_send_add_picture_btn);
		addPicBtn.setOnClickListener(this);
		mPicLayout = (LinearLayout) findViewById(R.id.photo_album_send_layout_picture);
		// The popup keeps one static callback, so this activity registers itself for the capture
		// and pick buttons to report here.
		QTSelectPicPopup.setClickCallBack(this);
		mPicFile = new File(FileUtility.getPicCachePath(this), IMAGE_NAME);
		albumlist = new ArrayList<AlbumItem>();
		buildAlbum = (Button)findViewById(R.id.photo_album_send_new_album);
		buildAlbum.setOnClickListener(this);
	}
	
	//获取相册列表
	private void loadDate(){
		DatabaseProvider dp = new DatabaseProvider(QTUploadPhotosActivity.this);
		QTClassalbumService.getAlbumList(dp, new ReturnAlbumListCallback() {
			
			@Override
			public void onResult(int flag, List<AlbumItem> list) {
				// A null list keeps the old contents and albumTotal, but the flag is still
				// recorded, so a failure flag can coexist with an earlier list.
				if(list != null){
					albumlist.clear();
					albumlist.addAll(list);
					albumTotal = list.size();
				}
				getAlbumFlag = flag;
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.photo_album_send_btn_back){
			//返回按钮
			closeKeyboard();
			finish();
		}else if(v.getId() == R.id.photo_album_send_add_picture_btn){
			closeKeyboard();
			//图片添加按钮
			if(mPicLayout != null){
				// Each added picture is one child view, so this caps the attachments at three.
				if(mPicLayout.getChildCount() < 3){
					startActivity(new Intent(QTUploadPhotosActivity.this, QTSelectPicPopup.class));
				}else{
					Toast.makeText(QTUploadPhotosActivity.this, "图片过多" , Toast.LENGTH_LONG).show();
				}
			}
		}else if(v.getId() == R.id.photo_album_send_photos_btn){
			SendPhotos(v);
		}else if(v.getId() == R.id.photo_album_send_check_btn){
			//相册复选框
			if(getAlbumFlag == 1 && albumTotal > 0){
				checkAlbemBox();
			}else if(getAlbumFlag == 0){
				Toast.makeText(QTUploadPhotosActivity.this, "相册列表获取中" , Toast.LENGTH_LONG).show();
			}else if(getAlbumFlag == 2){
				Toast.makeText(QTUploadPhotosActivity.this, "相册列表获取失败" , Toast.LENGTH_LONG).show();
				// The flag is reset to 0 before reloading so clicks during the retry report
				// "loading" instead of retrying again.
				getAlbumFlag = 0;
				loadDate();
			}else if(albumTotal == 0){
				Toast.makeText(QTUploadPhotosActivity.this, "请先创建相册" , Toast.LENGTH_LONG).show();
			}
			
		}else if(v.getId() == R.id.photo_album_send_new_album){
			Intent intent = new Intent();
			intent.setClass(QTUploadPhotosActivity.this, QTCreateAlbumActivity.class);
			// Request code 10 is matched in onActivityResult, which reloads the albums when the
			// created-album screen returns result 3.
			startActivityForResult(intent, 10);
		}
	}
	
	//相册复选框
	private void checkAlbemBox(){
		// items is filled in albumlist order, so the dialog's which index also indexes albumlist.
		final String[] items = new String[albumlist.size()];
		int index = 0;
		for(AlbumItem item : albumlist){
			items[index++] = item.getAlbumName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(QTUploadPhotosActivity.this);
		builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("请选项想公开的范围");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Storing the index (not the name) lets SendPhotos fetch the album id from
            	// albumlist later.
            	checkIndex = which;
            	RangeText.setText(albumlist.get(which).getAlbumName());
            }
        });
        AlertDialog dialog = builder.create();
    	dialog.show();
	}
	
	
	//发送照片
	private void SendPhotos(View view) {
		
		String describeStr = photoDescribe.getText().toString();
		// Checks run in this order (photos, album, description length), and only the first failure
		// is reported.
		if (mPictureFileList.size() <= 0) {
			Toast.makeText(QTUploadPhotosActivity.this, "请添加照片",
					Toast.LENGTH_SHORT).show();
		}else if (checkIndex == -1) {
			Toast.makeText(QTUploadPhotosActivity.this, "请选择相册",
					Toast.LENGTH_SHORT).show();
		}else if (describeStr.length() > 30) {
			Toast.makeText(QTUploadPhotosActivity.this, "相册描述不能超过30个字",
					Toast.LENGTH_SHORT).show();
		}else {
			mSendingDialog = ProgressDialog.show(QTUploadPhotosActivity.this, null,
					"照片上传中", true, false);
			mRequest = new BaseRequest();
			UserInfo loginUser = ApplicationCache
					.getLoginUser(QTUploadPhotosActivity.this);
			// The command number is sent as it stands; the remaining fields come from the cached
			// login user and the chosen album.
			mRequest.setCmd(40202);
			mRequest.setUserId(loginUser.getUserId());
			mRequest.setAccountType(loginUser.getAccountType());
			mRequest.setAreaAbb(loginUser.getAreaAbb());
			mRequest.setSchoolId(loginUser.getSchoolId());
			mRequest.setAlbumId(albumlist.get(checkIndex).getAlbumId());
			mRequest.setDescription(describeStr);
			FileListUploaderCallBack fileUploaderCallback = new FileListUploaderCallBack() {

				// isPicturesSended marks that the picture loop has run, and error marks that it
				// stopped on a bad response.
				private boolean isPicturesSended = false;
				private boolean error = false;

				@Override
				public void beforeUpload(String target, List<File> files) {

				}

				@Override
				public void onUpload(String target, File uploadfileName,
						String response) {

				}

				@Override
				public void afterUpload(String target,
						Map<File, String> responsesStrMap) {
					
						// Only the callback for the picture-upload target is processed; the photos
						// string is built and stored only in that case.
						if (target.indexOf("http://203.0.113.10:12121/mobile2/pull/upload/weibopic/") > -1) { // 上传相册图片的
							String photos = "";
							int index=0;
							// Iterates mPictureFileList instead of the map so the URLs keep the
							// order the pictures were added in.
							for (File file : mPictureFileList) {
								String responseStr = responsesStrMap.get(file);
								if (responseStr == null
										|| responseStr.equals("")) {
									Toast.makeText(
											QTUploadPhotosActivity.this, "未知错误",
											Toast.LENGTH_SHORT).show();
									error = true;
									break;
								}
								ImageUploadResponse response;
								try {
									response = mGson.fromJson(responseStr,
											ImageUploadResponse.class);
								} catch (JsonSyntaxException e) {
									error = true;
									break;
								}
								if (response == null) {
									Toast.makeText(
											QTUploadPhotosActivity.this,
											responseStr, Toast.LENGTH_SHORT)
											.show();
									error = true;
									break;
								}
								if (response.getResultState() != 1) {
									Toast.makeText(
											QTUploadPhotosActivity.this,
											response.getResultMsg(),
											Toast.LENGTH_SHORT).show();
									error = true;
									break;
								} else {
									String imageUrl = response.getOriginal();
									// URLs are comma-joined; for two files returning a and b,
									// photos becomes "a,b".
									if(index == 0){
										photos += imageUrl;
									}else {
										photos += "," + imageUrl;
									}
									index++;
								}
							}
							// Set even after a break; the error flag, checked next, decides
							// whether the form is posted.
							isPicturesSended = true;
							mRequest.setPhotos(photos);;
							
						} 
						if (error) {
							mSendingDialog.dismiss();
							Toast.makeText(QTUploadPhotosActivity.this,
									"附件上传失败", Toast.LENGTH_SHORT).show();
						} else {
							// Synchronized on the callback object, so the form post happens at
							// most once per completed picture loop.
							synchronized (this) {
								if (isPicturesSended) {
									// The activity's hashCode is passed as the request tag so
									// formResult can recognise its own reply.
									AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/html5",
											mGson.toJson(mRequest), QTUploadPhotosActivity.this.hashCode(),
											QTUploadPhotosActivity.this);
								}
							}
						}
				}

			};

			// upload pics first
			AsyncFileUploader.uploadImages(this, mPictureFileList, "http://203.0.113.10:12121/mobile2/pull/upload/weibopic/",
					fileUploaderCallback);
		}

	}
	

	@Override
	public void formResult(int what, String responseStr) {
		// Replies carrying any other tag are ignored.
		if (what == this.hashCode()) {
			if (responseStr == null || responseStr.equals("")) {
				Toast.makeText(QTUploadPhotosActivity.this, "未知错误",
						Toast.LENGTH_SHORT).show();
				mSendingDialog.dismiss();
			} else {

				// Stays null when the JSON cannot be parsed, which the next branch reports by
				// showing the raw reply.
				NewAlbumResponse response = null;
				try {
					response = mGson.fromJson(responseStr,
							NewAlbumResponse.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (response == null) {
					Toast.makeText(QTUploadPhotosActivity.this, responseStr,
							Toast.LENGTH_SHORT).show();
					mSendingDialog.dismiss();
				} else if (response.getResultState() == 1) {
					// The temporary JPEG copies are removed only after the server confirms
					// success; on failure they stay for a retry.
					for (File file : mPictureFileList) {
						file.delete();
					}
					mSendingDialog.dismiss();
					Toast.makeText(QTUploadPhotosActivity.this,
							response.getResultMsg(), Toast.LENGTH_SHORT)
							.show();
					closeKeyboard();
					// Result code 3 is the same code this screen treats as "album created" for
					// request 10, so callers can test one value.
					setResult(3);
					finish();
				} else {
					Toast.makeText(QTUploadPhotosActivity.this,
							response.getResultMsg(), Toast.LENGTH_SHORT)
							.show();
					mSendingDialog.dismiss();
				}

			}
		}
	}
	
	/**
	 * 添加图片
	 * 
	 * @param btm
	 * @param picSize
	 *            图片大小
	 */
	private void addPic(Bitmap btm, int picSize) { // picSize图片大小
		LayoutInflater inflater = LayoutInflater
				.from(QTUploadPhotosActivity.this);
		// 加载整体布局文件
		View linearlayout = inflater.inflate(
				R.layout.qt_item_photo_album_add_pic, null);

		ImageView imageView = (ImageView) linearlayout
				.findViewById(R.id.photo_album_add_img_item);
		imageView.setImageBitmap(btm);

		// The description holds the picture's position as text: the first picture gets "0", the
		// third "2".
		linearlayout.setContentDescription(mPicLayout.getChildCount() + "");
		mPicLayout.addView(linearlayout);
		linearlayout.setOnClickListener(mPicClickListener);
		// The file name comes from the current time, so each added picture gets its own file
		// unless two are saved within the same time value.
		String fileName = DateUtil.getCurrentTime() + ".jpg";
		File file = new File(FileUtility.getPicCachePath(QTUploadPhotosActivity.this)
				+ fileName);
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			// Saved at JPEG quality 75, the same quality used to measure the size in
			// onActivityResult.
			btm.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
			if (mPictureFileList == null) {
				mPictureFileList = new ArrayList<File>();
			}
			// The file is added to the upload list only after the JPEG has been written and closed
			// without an IOException.
			mPictureFileList.add(file);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(QTUploadPhotosActivity.this, "图片保存错误",
					Toast.LENGTH_SHORT).show();
		}

	}

	OnClickListener mPicClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tags the clicked thumbnail with the whole file list before passing it to
			// ImageUtility.
			v.setTag(mPictureFileList);
			ImageUtility.showMessagePicByDrawable(
					QTUploadPhotosActivity.this, v);
		}
	};

	@Override
	public void onClickListener(View v) {

		switch (v.getId()) {
		// 拍照
		case R.id.alert_dialog_btn_capture:
			// The old capture file is deleted first, so the exists() check in onActivityResult
			// finds only a file written by this capture.
			if (mPicFile.exists()) {
				mPicFile.delete();
			}
			imageUri = Uri.fromFile(mPicFile);
			Intent intentCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定照片输出的位置
			intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			startActivityForResult(intentCapture, PHOTO_CAPTURE);
			break;

		// 以下为，从相册获取
		case R.id.alert_dialog_btn_pick:
			// The gallery pick returns a content Uri, which onActivityResult resolves to a file
			// path through MediaStore.
			Intent intentPick = new Intent(Intent.ACTION_PICK, null);
			intentPick.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intentPick, PHOTO_PICK);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from album creation re-registers the popup callback; result 3 clears the
		// choice and reloads albums so checkIndex never points into a stale list.
		if(requestCode == 10){
			QTSelectPicPopup.setClickCallBack(this);
			if(resultCode == 3){
				albumlist.clear();  
				checkIndex = -1;
				RangeText.setText(null);
				loadDate();
			}
		}else{
			// Any non-OK result, including the user cancelling the camera or gallery, shows the
			// failure toast and adds nothing.
			if (resultCode != RESULT_OK) {
				Toast.makeText(QTUploadPhotosActivity.this, "获取照片失败", Toast.LENGTH_LONG)
						.show();
			} else {
				Bitmap btn = null;
				try {
					switch (requestCode) {
					case PHOTO_CAPTURE:
						// If the camera wrote no file, btn stays null and nothing is added, with
						// no message.
						if (mPicFile.exists()) {
							Bitmap temp = BitmapUtil.decodeSampledBitmapFromFile(
									mPicFile.getAbsolutePath(), 400, 600);
							if (temp != null) {
								btn = ImageUtility.zoomBitmapToMaxSize(temp, 600);
							} else {
								Toast.makeText(QTUploadPhotosActivity.this,
										"获取图片失败", Toast.LENGTH_LONG).show();
								return;
							}
						}
						break;
					case PHOTO_PICK:
						// A pick with no data Intent breaks out with btn null, so nothing is
						// added.
						if (data == null) {
							break;
						}
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(selectedImage,
								filePathColumn, null, null, null);
						int columnIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String photoPath = cursor.getString(columnIndex);
						// 700 * 1024 = 716800 bytes is the size limit passed for the compressed
						// copy.
						int size = 700 * 1024;
						// The picked image is compressed into the same temp.jpg name as the camera
						// file before decoding.
						String fileName = FileUtility.getPicCachePath(QTUploadPhotosActivity.this)
								+ IMAGE_NAME;
						BitmapUtil.compressBitmap(photoPath, fileName, size);
						// 400 and 600 are passed as decode dimensions, and 600 as the maximum size
						// for the zoom.
						Bitmap temp = BitmapUtil.decodeSampledBitmapFromFile(
								fileName, 400, 600);
						if (temp != null) {
							btn = ImageUtility.zoomBitmapToMaxSize(temp, 600);
						} else {
							Toast.makeText(QTUploadPhotosActivity.this,
									"获取图片失败", Toast.LENGTH_LONG).show();
							return;
						}
						break;
					default:
						break;
					}
					if (btn != null) {
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						btn.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);

						// The size is measured from the recompressed bytes and truncated to KB;
						// 153700 bytes gives 153700 / 1024 = 150.
						int dataSize = outputStream.toByteArray().length;
						dataSize = dataSize / 1024;
						addPic(btn, dataSize);
					}
				} catch (java.lang.OutOfMemoryError e) {
					e.printStackTrace();
					Toast.makeText(QTUploadPhotosActivity.this,
							"图片太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	// 关闭键盘
	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(QTUploadPhotosActivity.INPUT_METHOD_SERVICE);
		// When no view has focus, getCurrentFocus() returns null and the resulting exception is
		// caught here.
		if (imm.isActive()) {
			try {
				imm.hideSoftInputFromWindow(
						QTUploadPhotosActivity.this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
