/*
 * Runs the screen for creating a class photo album. A teacher enters a name and description, picks
 * a class as the visibility range, and attaches up to three pictures from the camera or gallery.
 * Each picture is scaled, shown as a thumbnail, and saved as a JPEG in the picture cache. On
 * submit, the form is validated, the saved files are uploaded, and the returned image URLs are
 * joined into one request that is posted as JSON. The class list is loaded asynchronously into
 * shared fields, and the range button checks its status before it opens the chooser.
 */
package cn.teltaren.xxt.app.navigation.classalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncFileUploader;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.net.response.ImageUploadResponse;
import cn.teltaren.xxt.net.response.NewAlbumResponse;
import cn.teltaren.xxt.net.service.comon.QTBaseService;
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

/**
 * Implements three callbacks: view clicks, the picture-source choice from QTSelectPicPopup, and
 * the result of the posted form, which AsyncFormExecutor delivers.
 */
public class QTCreateAlbumActivity extends Activity implements View.OnClickListener, QTSelectPicPopup.OnClickCallBack,
		AsyncFormExecutor.FromCallback {
	ImageView backBtn;// 返回按钮
	LinearLayout addNewAlbumBtn;// 新建按钮
	EditText albumName;// 名字
	EditText albumDescribe;// 描述
	LinearLayout check_btn;// 选择公开范围按钮
	TextView RangeText;// 公开范围
	ImageView  addPicBtn;// 添加图片按钮
	LinearLayout mPicLayout;

	private Gson mGson = new Gson();
	/**
	 * Built in NewAlbumFunction and filled with photo URLs inside the upload callback, so it must
	 * exist before the upload finishes.
	 */
	private BaseRequest mRequest;
			
	private ProgressDialog mSendingDialog;
	
	/**
	 * Holds the cached JPEG files in the order they were added. The upload reads them in that
	 * order, and all of them are deleted after a successful create.
	 */
	private ArrayList<File> mPictureFileList = new ArrayList<File>();
	
	//存放班级信息
	List<ClassItem> classlist;
	/**
	 * Index into classlist of the chosen class. Submitting is blocked while it is -1, which means
	 * no class has been chosen.
	 */
	int checkIndex;
	/**
	 * Load status of the class list. The range button treats 1 as loaded, 0 as in progress and 2
	 * as failed.
	 */
	int getClassFlag;
	
	// 拍照、相册选图片相关
	private static final int NONE = 0;
	private static final int PHOTO_CAPTURE = 1;// 拍照
	private static final int PHOTO_PICK = 2;// 从相册中选择
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final String IMAGE_NAME = "temp.jpg";
	/**
	 * Static, so it is shared by every instance. initView reassigns it, and the capture and
	 * gallery paths both use the same temp.jpg name.
	 */
	private static File mPicFile;
	private Uri imageUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_create_album);
		
		initView();
		loadDate();
	}

	/**
	 * 初始化控件
	 * */
	private void initView(){
		backBtn = (ImageView)findViewById(R.id.photo_album_new_btn_back);// 返回按钮
		backBtn.setOnClickListener(this);
		addNewAlbumBtn =(LinearLayout)findViewById(R.id.photo_album_new_album_btn);// 新建按钮
		addNewAlbumBtn.setOnClickListener(this);
		albumName = (EditText)findViewById(R.id.photo_album_new_name_edit);// 名字
		albumDescribe = (EditText)findViewById(R.id.photo_album_new_describe_edit);// 描述
		check_btn = (LinearLayout)findViewById(R.id.photo_album_new_range_btn);// 选择公开范围按钮
		check_btn.setOnClickListener(this);
		RangeText = (TextView)findViewById(R.id.photo_album_new_range_text);// 公开范围
		addPicBtn = (ImageView)findViewById(R.id.photo_album_new_add_picture_btn);// 添加图片按钮
		addPicBtn.setOnClickListener(this);
		mPicLayout=(LinearLayout)findViewById(R.id.photo_album_new_layout_picture);// 添加图片layout
		
		// Registers this activity as the popup's static callback, so the camera or gallery choice
		// returns to onClickListener.
		QTSelectPicPopup.setClickCallBack(this);
		
		mPicFile = new File(FileUtility.getPicCachePath(this), IMAGE_NAME);
		
		checkIndex=-1;
		classlist=new ArrayList<ClassItem>();
		getClassFlag=0;
	}

	/**
	 * 加载数据
	 * */
	private void loadDate() {
		// 获取班级列表
		DatabaseProvider dp = new DatabaseProvider(this);
		// The callback appends any returned classes and then stores the signal as getClassFlag.
		// Because of that order, the list is already filled by the time the range button sees a 1.
		QTBaseService.getTeacherClassList(dp,
				new QTBaseService.ReturnClassListCallback() {
					@Override
					public void onResult(int signal, List<ClassItem> list) {
						if (list != null) {
							classlist.addAll(list);
						}
						getClassFlag = signal;
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_album_new_btn_back) {
			closeKeyboard();
			finish();
		} else if(v.getId() == R.id.photo_album_new_range_btn){
			if(getClassFlag == 1){
				/*检测到数据获取成功就弹出消息框*/
				checkMsgBox();
			}else if(getClassFlag == 0){
				Toast.makeText(this, "公开范围获取中", Toast.LENGTH_SHORT).show();
				
			}else if(getClassFlag == 2){
				// 班级数据获取失败状态下，点击重新获取班级数据
				Toast.makeText(this, "公开范围获取失败", Toast.LENGTH_SHORT).show();
				// Resets to 0 before retrying, so further clicks show "in progress" until the new
				// result arrives.
				getClassFlag = 0;
				loadDate();
			}
		}else if(v.getId() == R.id.photo_album_new_add_picture_btn){
			closeKeyboard();
			if(mPicLayout != null){
				// Each attached picture adds one child view. With three thumbnails present, the
				// picker is no longer opened.
				if(mPicLayout.getChildCount() < 3){
					startActivity(new Intent(this,QTSelectPicPopup.class));
				}else{
					Toast.makeText(this, "图片过多", Toast.LENGTH_LONG).show();
				}
			}
		}else if(v.getId() == R.id.photo_album_new_album_btn){
			NewAlbumFunction(v);
		}
	}

	/**
	 * 创建新相册方法
	 * */
	public void NewAlbumFunction(View view){
		// 新建相册功能
		       String nameStr = albumName.getText().toString().trim();// 相册名字
		       String describeStr = albumDescribe.getText().toString().trim();// 相册描述（描述内容不能超过30个字）

		/*
		 * 先上传图片，再提交新建相册请求：cmd、用户id、用户类型、地区、学校id、班级id、相册名、描述、图片地址
		 */
		if (nameStr != null && !nameStr.equals(""))// 相册名不能为空
		{
			if ((nameStr.length()) <= 10) {
				if (describeStr.length() <= 30) {
					if (checkIndex != -1) {// 从此处开始请求服务器获取数据
						
						// Non-cancelable progress dialog. Only the error paths in the upload
						// callback or formResult dismiss it.
						mSendingDialog = ProgressDialog.show(this, null, "相册新建中", true, false);
						mRequest = new BaseRequest();
						
						UserInfo loginUser = ApplicationCache.getLoginUser(this);
						
						mRequest.setCmd(40201);
						mRequest.setUserId(loginUser.getUserId());
						mRequest.setAccountType(loginUser.getAccountType());
						mRequest.setAreaAbb(loginUser.getAreaAbb());
						mRequest.setSchoolId(loginUser.getSchoolId());
						// The album belongs to the class the user chose in checkMsgBox.
						mRequest.setBelongto(classlist.get(checkIndex).getClassId());
						mRequest.setAlbum(nameStr);
						mRequest.setDescription(describeStr);
						
						AsyncFileUploader.FileListUploaderCallBack fileUploaderCallback = new AsyncFileUploader.FileListUploaderCallBack() {
							private boolean isPicturesSended = false;
							private boolean error = false;
							
							@Override
							public void beforeUpload(String url, List<File> file) {
								
							}
							
							@Override
							public void onUpload(String url, File file, String message) {
								
							}
							
							@Override
							public void afterUpload(String url, Map<File, String> responsesStrMap) {
								// The photo list is built only when the callback's URL contains
								// the image-upload path. For any other URL, isPicturesSended stays
								// false and nothing is posted.
								if(url.indexOf("http://203.0.113.10:12121/mobile2/pull/upload/weibopic/")>-1){
									ImageUploadResponse imageUploadResponse;
									String responseStr;
									
									String photos = "", imageUrl = "";
									
									int index = 0;
									
									// For each file in list order, the matching server response
									// must be non-empty, parse as ImageUploadResponse, and have
									// result state 1. The first failure sets error and stops the
									// loop.
									for (File file : mPictureFileList) {
										responseStr = responsesStrMap.get(file);
										
										if(responseStr == null || responseStr.equals("")) {
											Toast.makeText(QTCreateAlbumActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
											error = true;
											break;
										}
										
										try{
											imageUploadResponse = mGson.fromJson(responseStr, ImageUploadResponse.class);
										}catch (JsonSyntaxException e){
											error = true;
											break;
										}
										
										if(imageUploadResponse == null){
											Toast.makeText(QTCreateAlbumActivity.this, responseStr, Toast.LENGTH_SHORT).show();
											error = true;
											break;
										}else if(imageUploadResponse.getResultState() != 1){
											Toast.makeText(QTCreateAlbumActivity.this, imageUploadResponse.getResultMsg(), Toast.LENGTH_SHORT).show();
											error = true;
											break;
										}
										
										imageUrl = imageUploadResponse.getOriginal();
										
										// Joins the original URLs with commas and no trailing
										// separator. For example, uploads returning a and b give
										// "a,b".
										if(index == 0){
											photos += imageUrl;
										}else{
											photos += ("," + imageUrl);
										}
										
										index++;
									}
									
									// Set even when the loop stopped early. The error check below
									// still takes precedence and no request is sent.
									isPicturesSended = true;
									mRequest.setPhotos(photos);
								}
								
								if(error){
									mSendingDialog.dismiss();
									Toast.makeText(QTCreateAlbumActivity.this, "附件上传失败", Toast.LENGTH_SHORT).show();
								}else{
									// Posts the album request only after the pictures have been
									// handled. The activity's hashCode is passed as the request
									// tag so formResult can recognise its own reply.
									synchronized(this){
										if(isPicturesSended){
											AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/html5", mGson.toJson(mRequest), QTCreateAlbumActivity.this.hashCode(), QTCreateAlbumActivity.this);
										}
									}
								}
							}
						};
						
						// Starts the upload. Everything after it, including the final post,
						// happens in the callback above.
						AsyncFileUploader.uploadImages(this, mPictureFileList, "http://203.0.113.10:12121/mobile2/pull/upload/weibopic/", fileUploaderCallback);
						
					} else {
						Toast.makeText(this, "请选择公开范围", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "相册描述不能超过30个字", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "相册名不能超过10个字", Toast.LENGTH_SHORT)
						.show();
			}
		} else {

			Toast.makeText(this, "请输入相册名", Toast.LENGTH_SHORT).show();

		}

	}
	private void checkMsgBox() {
		// Builds the dialog items from classlist in list order, so the chosen item index `which`
		// is also the index in classlist.
		String[] items = new String[classlist.size()];
		int i = 0;
		for(ClassItem classitem:classlist){
			items[i++]=classitem.getClassName();
		}
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(QTCreateAlbumActivity.this);
	  
	    builder.setIcon(R.drawable.ic_launcher);
	    builder.setTitle("请选项想公开的范围");
	    //    设置一个下拉的列表选择项
	    builder.setItems(items, new DialogInterface.OnClickListener() 
	    {
	    public void onClick(DialogInterface dialog, int which)
	    {
	    	// Storing the index is what lets NewAlbumFunction pass its check, and the range label
	    	// shows the chosen class.
	    	checkIndex=which;
	    	RangeText.setText(classlist.get(which).getClassName());
	    }
	    });
	    builder.create().show();

	}
	/** 隐藏系统软件盘 */
	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		if (imm.isActive()) {
			// 如果开启
			try {
				// getCurrentFocus can return no view. The surrounding catch keeps the back and
				// picture buttons working in that case.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// 关闭软键盘
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 点击已添加的图片时查看图片
	 */
	private View.OnClickListener mPicClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Hands the full file list to ImageUtility through the view tag. The index stored in
			// contentDescription says which picture was clicked.
			v.setTag(mPictureFileList);
			ImageUtility.showMessagePicByDrawable(QTCreateAlbumActivity.this, v);
		}
	};
	
	private void addPic(Bitmap bitmap, int picSize) {
		
		View viewItem = LayoutInflater.from(QTCreateAlbumActivity.this).inflate(
						R.layout.qt_item_photo_album_add_pic, null);
				
		ImageView plusImage = (ImageView) viewItem.findViewById(R.id.photo_album_add_img_item);
		plusImage.setImageBitmap(bitmap);
		
		// Records the thumbnail's position before it is added. The first picture gets "0", the
		// second "1".
		viewItem.setContentDescription(mPicLayout.getChildCount()+"");
		
		mPicLayout.addView(viewItem);
		
		viewItem.setOnClickListener(mPicClickListener);
		
		// Names the file after the current time, so each picture gets its own cache file rather
		// than overwriting temp.jpg.
		String imageName = DateUtil.getCurrentTime() + ".jpg";
		File file = new File(FileUtility.getPicCachePath(this)+imageName);
		
		try {
			file.createNewFile();
			
			FileOutputStream fOut = new FileOutputStream(file);
			
			// Writes the bitmap at JPEG quality 75. The file joins mPictureFileList only if the
			// write succeeds; on IOException a toast is shown instead.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
			fOut.flush();
	        fOut.close();
	        
	        if(mPictureFileList == null){
	        	mPictureFileList = new ArrayList<File>();
	        }
	        mPictureFileList.add(file);
	        
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.alert_dialog_btn_capture:
			
			// Deletes any old temp.jpg before launching the camera, so the exists() check in
			// onActivityResult only sees a newly captured photo.
			if (mPicFile.exists()) {
				mPicFile.delete();
			}
			
			imageUri = Uri.fromFile(mPicFile);
			
			// The camera writes to the URI passed as EXTRA_OUTPUT rather than returning data,
			// which is why the capture branch reads mPicFile.
			Intent intentCapture = new Intent("android.media.action.IMAGE_CAPTURE");
			intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intentCapture, PHOTO_CAPTURE);
			break;
		case R.id.alert_dialog_btn_pick:
			
			// Asks the gallery for any image type. The result arrives in onActivityResult as
			// PHOTO_PICK with a content URI.
			Intent intentPick = new Intent(Intent.ACTION_PICK, null);
			intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intentPick, PHOTO_PICK);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any cancelled or failed result, from either the camera or the gallery, ends here with a
		// toast.
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, "获取照片失败", Toast.LENGTH_LONG).show();
			return;
		}
		
		Bitmap photo = null;
		
		try{
			switch (requestCode) {
			case PHOTO_CAPTURE:
				if (mPicFile.exists()) {
					// Decodes a downsampled bitmap sized for 400×600, then scales it so its larger
					// side is at most 600. If the file is missing, photo stays null and nothing is
					// added.
					Bitmap temp = BitmapUtil.decodeSampledBitmapFromFile(mPicFile.getAbsolutePath(), 400, 600);
					if(temp != null){
						photo = ImageUtility.zoomBitmapToMaxSize(temp, 600);
					}else{
						Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
						return;
					}
				}
				break;
			case PHOTO_PICK:
				if (data != null) {
					// 得到图片的全路径 
					Uri uri = data.getData();
					
					//  得到图片的绝对路径
					String[] proj = {MediaStore.Images.Media.DATA}; 
					
					// Resolves the gallery URI to a file path through the DATA column, reading the
					// first row.
					Cursor cursor = managedQuery(uri, proj, null, null, null);  
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
					cursor.moveToFirst();
					
					String sourcePath = cursor.getString(column_index);
					String savePath = FileUtility.getPicCachePath(this) + IMAGE_NAME;
					
					// 700*1024 is 716800 bytes. The picked image is compressed into temp.jpg at
					// that limit before it is decoded like a camera photo.
					int MAX_SIZE = 700*1024;
					BitmapUtil.compressBitmap(sourcePath, savePath, MAX_SIZE);
					Bitmap temp = BitmapUtil.decodeSampledBitmapFromFile(savePath, 400, 600);
					
					if(temp != null){
						photo = ImageUtility.zoomBitmapToMaxSize(temp, 600);
					}else{
						Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				break;
				
			default:
				break;
			}
			
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			Toast.makeText(this, "图片太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
		}
		
		if(photo != null) {
			try{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				byte[] picData = baos.toByteArray();
				// Integer KB, rounded down. For example, 150000 bytes gives 146.
				int picSize = picData.length/1024;

				addPic(photo, picSize);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				Toast.makeText(this, "图片太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void formResult(int what, String message) {
		// Ignores replies tagged with any value other than this activity's hashCode, which
		// NewAlbumFunction used when posting.
		if(what == this.hashCode()){
			if (message == null || message.equals("")) {
				Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
				mSendingDialog.dismiss();
			} else {
				NewAlbumResponse newAlbumResponse = null;
				
				try{
					// A parse failure leaves the response null. The raw message is then shown as a
					// toast and the dialog is dismissed.
					newAlbumResponse = mGson.fromJson(message, NewAlbumResponse.class);
				}catch(JsonSyntaxException e){
					e.printStackTrace();
				}
				
				if(newAlbumResponse == null){
					Toast.makeText(QTCreateAlbumActivity.this, message, Toast.LENGTH_SHORT).show();
					mSendingDialog.dismiss();
				}else{
					
					if (newAlbumResponse.getResultState() == 1) {
						// On success, the cached JPEGs are no longer needed and are deleted before
						// the screen closes.
						for (File file : mPictureFileList) {
							file.delete();
						}
						mSendingDialog.dismiss();
						Toast.makeText(QTCreateAlbumActivity.this, newAlbumResponse.getResultMsg(), Toast.LENGTH_SHORT).show();
						closeKeyboard();
						// Returns result code 3 to the calling activity before finishing.
						setResult(3);
						finish();
					} else {
						Toast.makeText(QTCreateAlbumActivity.this, newAlbumResponse.getResultMsg(), Toast.LENGTH_SHORT).show();
						mSendingDialog.dismiss();
					}
				}
			}
		}
	}
}
