/*
 * A teacher assigns homework on this screen: text content, a due date, one class, one subject and
 * at most one picture. onCreate builds the views and starts asynchronous loads of the class and
 * subject lists. Their callbacks fill shared lists and set status flags, and the click handler
 * reads those flags before opening a selection dialog. A picture comes from the camera or the
 * gallery through a popup that calls back into this activity; onActivityResult decodes and scales
 * it, and addPic shows a thumbnail and saves a JPEG to the cached file list. Publishing first
 * uploads that file list, then posts the request as JSON; formResult handles the reply and
 * finishes with result code 3 on success.
 */
package cn.teltaren.xxt.app.navigation.homework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.SubjectItem;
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
import cn.teltaren.xxt.utils.TimeUtility;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity handles its own view clicks. It also receives the popup's camera/gallery choice
 * through onClickListener, and gets the publish reply through formResult.
 */
public class QTAssignHomeworkActivity extends Activity implements View.OnClickListener, QTSelectPicPopup.OnClickCallBack, AsyncFormExecutor.FromCallback{
	
	//返回按钮
    ImageView back_btn;
    //发送按钮
    Button send_btn;
    //取消
    Button cancel_btn;
    //查看附件图片
    TextView bigImage;	
	//截止时间表单和按钮
    TextView finish_time;
	FrameLayout finish_time_btn;
	//作业内容
	EditText homework_content;
	//附件图片按钮和小图
	LinearLayout mPicLayout;
	ImageView get_pic_btn;
    //选择班级/科目按钮
    LinearLayout check_class_btn;
    LinearLayout check_subject_btn;
    TextView class_text;
    TextView subject_text;
    //获取班级/科目标志
    int getClassFlag;
    int getSubFlag;
    /**
     * Both indexes stay -1 until a choice is made in the dialogs. setting_homework refuses to
     * publish while either is -1; otherwise it uses them as positions in classlist and
     * subjectlist.
     */
    int classIndex;	//班级选取标志
    int subjectIndex;	//科目选取标志
    //班级/科目列表
    List<SubjectItem> subjectlist;
    
    /**
     * 设置时间获取的时间
	 */
	private Date date;
	/**
     * 拍照时Uri
     */
    private Uri imageUri;
	/**
	 * 附件图片的图片列表
	 */	
    private ArrayList<File> mPictureFileList;
    /**
     * 显示日期
     */
    String queryDate;
    /**
     * 当前日期 
     */
    Date curDate;
    /**
     * Built fresh on every publish. The upload callback adds the picture fields to it before it is
     * serialized and posted.
     */
    private BaseRequest mRequest;
    private Gson mGson = new Gson();
    /**
     * 发布作业对话框<BR>
     */
    private ProgressDialog mSendingDialog;
    
	/**
	 * 拍照临时图片文件
	 */ 
    private static File mPicFile;  
	/**
     *返回码：没有任何结果
     */
    private static final int NONE = 0; 
	/**
	 * 请求码:拍照
	 */
	private static final int PHOTO_CAPTURE = 1;
	/**
	 * 请求码:相册
	 */
	private static final int PHOTO_PICK = 2;
	/**
     * 临时图片文件名
     */    
    private static final String IMAGE_NAME = "temp.jpg";
	/**
	 * 图片类型
	 */
	private static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * The file list is created here so it exists before any view event or result callback uses it.
	 */
	public QTAssignHomeworkActivity() {
		mPictureFileList = new ArrayList<File>();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_assign_homework);
		// initView must run before the two loads because it creates classlist and subjectlist, and
		// the load callbacks append to them.
		initView();
		loadDateClass();
		loadDateSubject();
	}
	
	
	private void initView(){
		back_btn=(ImageView)findViewById(R.id.setting_homework_btn_back);
		back_btn.setOnClickListener(this);
		cancel_btn=(Button)findViewById(R.id.setting_homework_cancel_btn);
		cancel_btn.setOnClickListener(this);
		send_btn=(Button)findViewById(R.id.setting_homework_release_btn);
		send_btn.setOnClickListener(this);
		// queryDate starts as today in yyyy-MM-dd. Homework published without picking a date is
		// therefore due today.
		curDate = new Date(System.currentTimeMillis());
		String dateString = TimeUtility.format(curDate, "yyyy-MM-dd");
		queryDate=dateString;
		finish_time=(TextView)findViewById(R.id.setting_homework_finish_time);
		finish_time.setText(dateString);
		finish_time_btn=(FrameLayout)findViewById(R.id.setting_homework_time_btn);
		finish_time_btn.setOnClickListener(this);
		homework_content=(EditText)findViewById(R.id.setting_homework_edit_content);
		bigImage=(TextView)findViewById(R.id.setting_homework_see_big_image);
		mPicLayout = (LinearLayout) findViewById(R.id.setting_homework_layout_picture);
		
		get_pic_btn=(ImageView)findViewById(R.id.setting_homework_pic_btn);
		get_pic_btn.setOnClickListener(this);
		// Registers this activity on the popup class statically. The popup started from onClick
		// then reports the tapped button to onClickListener.
		QTSelectPicPopup.setClickCallBack(this);
		mPicFile = new File(FileUtility.getPicCachePath(this), IMAGE_NAME);
		//初始化标志变量/班级/科目列表
		getClassFlag = 0;
		getSubFlag = 0;
		classIndex=-1;
		subjectIndex=-1;
		subjectlist=new ArrayList<SubjectItem>();
		classlist=new ArrayList<ClassItem>();
		//班级/科目选择按钮
		check_class_btn=(LinearLayout)findViewById(R.id.setting_homework_class_btn);
		check_class_btn.setOnClickListener(this);
		check_subject_btn=(LinearLayout)findViewById(R.id.setting_homework_subject_btn);
		check_subject_btn.setOnClickListener(this);
		//班级/科目选择框Text
		class_text=(TextView)findViewById(R.id.setting_homework_class_text);
		subject_text=(TextView)findViewById(R.id.setting_homework_subject_text);
	}
		
	//班级列表
	List<ClassItem> classlist;
	/**
	 * Appends any returned classes to classlist without clearing it, then records flag so onClick
	 * knows whether the list is ready, empty or failed.
	 */
	void loadDateClass() {
		DatabaseProvider dp = new DatabaseProvider(this);
		QTBaseService.getTeacherClassList(dp, new QTBaseService.ReturnClassListCallback() {

			@Override
			public void onResult(int flag, List<ClassItem> list) {
				if (list != null) {
					classlist.addAll(list);
				}
				getClassFlag = flag;
			}
		});
	}

	//科目列表
	void loadDateSubject() {
		DatabaseProvider dp = new DatabaseProvider(this);
		// Same pattern as the class load, except subjectlist is cleared first, so a retry replaces
		// the list instead of extending it.
		QTBaseService.getTeacherSubjectList(dp, new QTBaseService.ReturnSubjectListCallback() {

			@Override
			public void onResult(int flag, List<SubjectItem> list) {
				if (list != null) {
					subjectlist.clear();
					subjectlist.addAll(list);
				}
				getSubFlag = flag;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.setting_homework_btn_back||v.getId() == R.id.setting_homework_cancel_btn){
			// Hides the soft keyboard before finishing so it does not stay on screen after the
			// activity closes.
			closeKeyboard();
			finish();
		}else if(v.getId()==R.id.setting_homework_class_btn){
			// A flag of 1 with an empty list falls through to the "no classes" toast rather than
			// opening an empty dialog.
			if(getClassFlag == 1 && classlist.size() > 0){
				checkClassBox();
			}else if(getClassFlag == 0){
				Toast.makeText(this, "班级列表获取中", Toast.LENGTH_LONG).show();
			}else if(getClassFlag == 1){
				Toast.makeText(this, "没有所带班级", Toast.LENGTH_LONG).show();
			}else if(getClassFlag == 2){
				Toast.makeText(this, "所带班级获取失败", Toast.LENGTH_LONG).show();
				// After a failure the flag goes back to 0 and the load restarts. Until its
				// callback arrives, later taps show the loading toast.
				getClassFlag = 0;
				loadDateClass();
			}
		}else if(v.getId()==R.id.setting_homework_time_btn){//获取截止日期
			select_date();
		}else if(v.getId()==R.id.setting_homework_release_btn){	//发布作业
			setting_homework(v);
		}else if(v.getId()==R.id.setting_homework_subject_btn){
			if(getSubFlag == 1 && subjectlist.size() > 0){
				checkSubjectBox();
			}else if(getSubFlag == 0){
				Toast.makeText(this, "科目列表获取中", Toast.LENGTH_LONG).show();
			}else if(getSubFlag == 1){
				Toast.makeText(this, "没有所带科目", Toast.LENGTH_LONG).show();
			}else if(getSubFlag == 2){
				Toast.makeText(this, "所带科目获取失败", Toast.LENGTH_LONG).show();
				getSubFlag = 0;
				loadDateSubject();
			}
		}else if (v.getId() == R.id.setting_homework_pic_btn) {
			closeKeyboard();
			if (mPicLayout != null) {
				// Limits attachments to one: the picture popup opens only while the thumbnail
				// strip is empty; otherwise a "too many pictures" toast appears.
				if (mPicLayout.getChildCount() < 1) {
					startActivity(new Intent(this, QTSelectPicPopup.class));
				} else {
					Toast.makeText(this, "图片过多", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
    /**
     * <BR>
     * 将照片添加到附件列表环节。 <BR>
     */
    private void addPic(Bitmap bitmap, int secs) {
        // 附件框中添加
        View layout = LayoutInflater.from(this).inflate(R.layout.qt_item_message_add_pic, null);
        ImageView img = (ImageView)layout.findViewById(R.id.message_add_attachment_item_img);
        img.setImageBitmap(bitmap);
        TextView txt = (TextView)layout.findViewById(R.id.message_add_attachment_item_txt);
        txt.setText(secs + "k");
        // 添加标识图片位置Tag
        layout.setContentDescription(mPicLayout.getChildCount() + "");
        mPicLayout.addView(layout);
        layout.setOnClickListener(mPicClickListener);
        // 将位图写入文件
        String fileName = DateUtil.getCurrentTime() + ".jpg";
        File file = new File(FileUtility.getPicCachePath(this) + fileName);
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);                
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.flush();
            out.close();
            if (mPictureFileList == null) {
                mPictureFileList = new ArrayList<File>();
            }
            mPictureFileList.add(file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片保存错误", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 附件图片按钮事件监听器 <BR>
     */
    private View.OnClickListener mPicClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            v.setTag(mPictureFileList);
            ImageUtility.showMessagePicByDrawable(QTAssignHomeworkActivity.this, v);
        }
    };
	/**
	 * 弹出Dialog选择窗口点击事件
	 */
	@Override
	public void onClickListener(View v) {
		// Capture deletes any old temp file and asks the camera app to write to that file's Uri.
		// Pick opens the gallery filtered to image types. Both report back to onActivityResult
		// with their request code.
		switch (v.getId()) {
		case R.id.alert_dialog_btn_capture:
			if (mPicFile.exists()) {
				mPicFile.delete();
			}
			imageUri = Uri.fromFile(mPicFile);
			Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intentCapture, PHOTO_CAPTURE);
			break;
		case R.id.alert_dialog_btn_pick:
			Intent intentPick = new Intent(Intent.ACTION_PICK, null);
			intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intentPick, PHOTO_PICK);
			break;
		}
	}
    /**
     *<BR>
     * 根据所选位图的URI路径，解析成BITMAP。 <BR> 
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, including a user cancel, only shows a failure toast.
        // super.onActivityResult is then skipped.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "获取照片失败", Toast.LENGTH_LONG).show();
        } else {
        	Bitmap bitmap = null;
        	try {
	            switch (requestCode) {
	            case PHOTO_CAPTURE: // 拍照
	                if (mPicFile.exists()) {
	                    // Decodes a sampled copy bounded by 400 by 600, then scales it down to at
	                    // most 600. If the temp file does not exist, bitmap stays null and nothing
	                    // is attached.
	                    bitmap = BitmapUtil.decodeSampledBitmapFromFile(mPicFile.getPath(), 400, 600);
	                    if (bitmap != null) {
	                        bitmap = ImageUtility.zoomBitmapToMaxSize(bitmap, 600);
	                    } else {
	                        Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
	                        return;
	                    } 
	                }
	                break;
	
	            case PHOTO_PICK: // 图库
	                if (data != null) {
	                    // 得到图片的绝对路径
	                    Uri originalUri = data.getData();
	                    String[] proj = {MediaStore.Images.Media.DATA};
	                    // Resolves the chosen content Uri to a file path through the media store
	                    // DATA column of the first row.
	                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
	                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                    cursor.moveToFirst();
	                    // 最终图片路径为
	                    String sourcePath = cursor.getString(column_index);
	                    String savePath = FileUtility.getPicCachePath(this) + IMAGE_NAME;
	                    // The source image is compressed into the shared temp.jpg in the cache
	                    // with a limit of 1024 * 700 = 716800. It is then decoded and scaled like
	                    // a camera photo.
	                    int maxSize = 1024 * 700;
	                	BitmapUtil.compressBitmap(sourcePath, savePath, maxSize);
	                	bitmap = BitmapUtil.decodeSampledBitmapFromFile(savePath, 400, 600);
	                    if (bitmap != null) {
	                        bitmap = ImageUtility.zoomBitmapToMaxSize(bitmap, 600);
	                    } else {
	                        Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
	                        return;
	                    }
	                }
	                break;
	            }
        	
                if (bitmap != null) {
                    // 存入输出映射流
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();                
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    // The JPEG is re-encoded only to measure it for the label. Integer division
                    // truncates: 153900 bytes / 1024 gives 150, shown as "150k".
                    int size = baos.toByteArray().length/1024;
                    // 添加附件缩略图到列表
                    addPic(bitmap, size);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(this, "图片太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


	/**
	 * 发布作业
	 * @param view
	 */
	private void setting_homework(View view){
		String content = homework_content.getText().toString();
		// Checks run in this order: content may be empty only when a picture is attached, then a
		// class must be chosen, then a subject.
		if((content == null || content.equals("")) && (mPictureFileList == null || mPictureFileList.isEmpty())){
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		}else if(classIndex==-1){
			Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
		}else if(subjectIndex==-1){
			Toast.makeText(this, "请选择课程", Toast.LENGTH_SHORT).show();
		}else{
			mSendingDialog = ProgressDialog.show(QTAssignHomeworkActivity.this, null, "作业发布中", true, false);
			// The progress dialog can be dismissed with the back key but not by touching outside
			// it.
			mSendingDialog.setCancelable(true);
			mSendingDialog.setCanceledOnTouchOutside(false);
			
	        mRequest = new BaseRequest();
	        UserInfo loginUser = ApplicationCache.getLoginUser(this);
	        // The command code is sent as-is. User id, account type and school come from the
	        // cached login user, which must be present here.
	        mRequest.setCmd(40301);
	        mRequest.setUserId(loginUser.getUserId());
	        mRequest.setAccountType(loginUser.getAccountType());
	        mRequest.setSchoolId(loginUser.getSchoolId());
	        // Class and subject fields are filled only when their lists are non-empty. The indexes
	        // come from dialogs built from these same lists, so they point at existing entries.
	        if(classlist.size()>0){
	        	mRequest.setClassId(classlist.get(classIndex).getClassId());
	        	mRequest.setClassName(classlist.get(classIndex).getClassName());
	        }
	        if(subjectlist.size()>0){
		        mRequest.setSubjectId(subjectlist.get(subjectIndex).getSubjectId());
		        mRequest.setSubject(subjectlist.get(subjectIndex).getSubjectName());
	        }	        
	        // queryDate holds today or the date most recently picked in select_date.
	        mRequest.setDateTime(queryDate);
	        mRequest.setContent(homework_content.getText().toString());
	        // 图片上传结果回执
			AsyncFileUploader.FileListUploaderCallBack fileUploaderCallback = new AsyncFileUploader.FileListUploaderCallBack() {
				// Per-publish state. isPicturesSended marks that the upload responses were
				// processed; error blocks the final post.
				private boolean isPicturesSended = false;
				private boolean error = false;
				
				@Override
				public void beforeUpload(String url, List<File> file) {					
				}
	
				@Override
				public void onUpload(String url,File file,String response) {					
				}
				@Override
				public void afterUpload(String url,Map<File,String> responsesStrMap) {					
					// Only responses for the homework picture upload address are processed. For
					// each saved file, the response is parsed as ImageUploadResponse, and the loop
					// stops with error set when a response is empty, unparseable, null or has a
					// result state other than 1. Each success overwrites original and thumb on the
					// request, so with several files the last one would win.
					if(url.indexOf("http://203.0.113.10:12121/mobile2/pull/upload/homeworkpic/") > -1){
						List<File> uploadFileList = new ArrayList<File>();
						for (File file : mPictureFileList) {
							String responseStr = responsesStrMap.get(file);
							ImageUploadResponse response;
							if(responseStr == null || responseStr.equals("")){
	                    		Toast.makeText(QTAssignHomeworkActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
								error = true;
								break;
							}else{
								try{
									response = mGson.fromJson(responseStr, ImageUploadResponse.class);
								}catch(JsonSyntaxException e){
									error = true;
									break;
								}
		                        if (response == null) {
		                    		Toast.makeText(QTAssignHomeworkActivity.this, responseStr, Toast.LENGTH_SHORT).show();
									error = true;
									break;
		                        } else {
		                            if (response.getResultState() != 1) {
			                    		Toast.makeText(QTAssignHomeworkActivity.this, response.getResultMsg(), Toast.LENGTH_SHORT).show();
										error = true;
										break;
		                            }
		                        }
		                        mRequest.setOriginal(response.getOriginal());
		                        mRequest.setThumb(response.getThumb());
							}
						}
						// This is set even when the loop broke, but error is checked first below,
						// so no post happens in that case.
						isPicturesSended = true;
					}
					// On failure the dialog closes and the user stays on the screen with content
					// and picture intact, free to publish again.
					if(error){
						// 发送失败
						mSendingDialog.dismiss();
	            		Toast.makeText(QTAssignHomeworkActivity.this, "附件上传失败", Toast.LENGTH_SHORT).show();						
					}else{
						synchronized (this) {
							if (isPicturesSended) {
								// 图片上传完毕,发送Message
								AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/html5", mGson.toJson(mRequest), QTAssignHomeworkActivity.this.hashCode(), QTAssignHomeworkActivity.this);							
							}
						}
					}
				}
			};
			// The request is posted only from afterUpload. Publishing without a picture therefore
			// relies on uploadImages calling afterUpload for an empty list as well.
			AsyncFileUploader.uploadImages(this, mPictureFileList, "http://203.0.113.10:12121/mobile2/pull/upload/homeworkpic/", fileUploaderCallback);
		}
	}


	/*选择截止时间*/
	public void select_date(){
		// The picker always opens on today, not on a previously chosen date.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener setting = new DatePickerDialog.OnDateSetListener() {
            
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                date = new Date();
                // The day is set to 1 before the year and month so they cannot roll over. For
                // example, if today is the 31st, setMonth(1) would make February 31, which Date
                // normalises into March. Starting from day 1 keeps February, and the chosen day is
                // applied last. setYear takes the year minus 1900.
                date.setDate(1);
                date.setYear(year-1900);
                date.setMonth(monthOfYear);
                date.setDate(dayOfMonth);
                String dateString = TimeUtility.format(date, "yyyy-MM-dd");
                finish_time.setText(dateString);
                // Only queryDate is sent with the request, so this string is what decides the due
                // date.
                queryDate=dateString;
            }
        };
        
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, setting, year, month, day);
        datePickerDialog.show();
	}
	
	/*班级选框*/
	private void checkClassBox(){
		// Names are filled in list order, so the dialog's which argument is also the index into
		// classlist.
		String[] items = new String[classlist.size()];
		int i=0;
		for(ClassItem item : classlist){
			items[i++]=item.getClassName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("请选择发布作业的班级");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the position; setting_homework later reads the class id and name at this
				// index.
				classIndex=which;
				class_text.setText(classlist.get(which).getClassName());
			}
		});
		builder.create().show();
	}
	/*科目选框*/
	private void checkSubjectBox(){
		// Same construction as the class dialog: item order matches subjectlist, so which is its
		// index.
		String[] items = new String[subjectlist.size()];
		int i=0;
		for(SubjectItem item : subjectlist){
			items[i++]=item.getSubjectName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("请选择发布作业的课程");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				subjectIndex=which;
				subject_text.setText(subjectlist.get(which).getSubjectName());
			}
		});
		builder.create().show();
	}
	
	/**<BR>
     * 关闭软键盘。 <BR>
     */
    public void closeKeyboard() {
        // Hides the keyboard from the focused view's window. If no view has focus, getCurrentFocus
        // returns null and the resulting exception is caught and only logged.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            try {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void formResult(int what, String responseStr) {
		// Replies whose id differs from this activity's hashCode, the id given to executePost, are
		// ignored.
		if(what == hashCode()){
			// An empty reply closes the dialog but keeps the screen open, so the user can publish
			// again.
			if(responseStr == null || responseStr.equals("")){
        		Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
				mSendingDialog.dismiss();
			}else{
				SendMessageResponse response = null;
	            try {
	                // A parse failure leaves response null, and the raw reply text is then shown
	                // as the toast.
	                response = mGson.fromJson(responseStr, SendMessageResponse.class);
	            } catch (JsonSyntaxException e) {
	                e.printStackTrace();
	            }
                if (response == null) {
            		Toast.makeText(this, responseStr, Toast.LENGTH_SHORT).show();
    				mSendingDialog.dismiss();
                    return;
                } else {
                    if (response.getResultState() != 1) {
                		Toast.makeText(this, response.getResultMsg(), Toast.LENGTH_SHORT).show();
        				mSendingDialog.dismiss();
                        return;
                    }
                }
                // 发送成功
                // 删除原有文件
                for (File file : mPictureFileList) {
                    file.delete();
                }
        		Toast.makeText(this, "作业布置成功" , Toast.LENGTH_SHORT).show();
                mSendingDialog.dismiss();
                closeKeyboard();
                // Result code 3 tells the calling screen that homework was published.
                setResult(3);
                finish();
			}
		}
	
	}
	
}
