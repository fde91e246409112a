/*
 * Lets the signed-in user change their nickname and avatar. The form is filled from the cached
 * login user. The avatar row opens QTSelectPicPopup, whose buttons call back into onClickListener
 * to start the camera or gallery. onActivityResult sends either result through a crop step, and
 * addPic writes the cropped bitmap to a JPEG kept in mProfile. submit posts the nickname form
 * directly, or first uploads mProfile and posts from the upload callback with the returned image
 * URL. formResult matches the reply by this activity's hashCode, saves the updated user to
 * ApplicationCache and finishes with result 3.
 */
package cn.teltaren.xxt.app.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncFileUploader;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.net.AsyncImageLoader;
import cn.teltaren.xxt.net.response.ImageUploadResponse;
import cn.teltaren.xxt.net.response.SettingAccountResponse;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.FileUtility;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QTSettingAccountActivity extends Activity implements View.OnClickListener,
        QTSelectPicPopup.OnClickCallBack, AsyncFormExecutor.FromCallback {
    /**
     * File name of mPicFile in the picture cache; the file is deleted before each camera capture,
     * and the capture intent is never given its path.
     */
    private static final String   IMAGE_NAME        = "temp.jpg";
    private static final String   IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; camera and album
     * results both lead to a CROP_IMAGE request.
     */
    private static final int      FROM_NONE         = 100;
    private static final int      FROM_CAMERA       = 101;
    private static final int      FROM_ALBUM        = 102;
    private static final int      CROP_IMAGE        = 103;
    private Bitmap                personBitmap;
    /**
     * Stays null until a crop result is written by addPic; submit checks it to decide whether to
     * upload an avatar before posting the form.
     */
    private File                  mProfile;
    private static final String   TAG               = "SettingAccountActivity";

    private View                  setting_account_btn_back;
    private TextView              setting_account_btn_submit;
    private LinearLayout          setting_item_layout_01;
    private ImageView             setting_account_profile;

    private EditText              setting_account_nick_name;
    private LinearLayout          setting_account_change_password;

    private Gson                  mGson             = new Gson();
    private ProgressDialog        mSendingDialog;
    private BaseRequest           mRequest;
    private UserInfo              loginUser;
    /**
     * Static, so it is shared by every instance and reassigned on each initView.
     */
    private static File           mPicFile;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_setting_account);
        // Must be loaded before initView, which reads the avatar URL, account type and user name
        // from it.
        loginUser = ApplicationCache.getLoginUser(this);
        initView();
        loadData();
    }

    public void initView() {
        setting_account_btn_back = findViewById(R.id.setting_account_btn_back);
        setting_account_btn_back.setOnClickListener(this);

        setting_account_btn_submit = (TextView) findViewById(R.id.setting_account_btn_submit);
        setting_account_btn_submit.setOnClickListener(this);

        setting_item_layout_01 = (LinearLayout) findViewById(R.id.setting_item_layout_01);
        setting_item_layout_01.setOnClickListener(this);
        // Registers this activity as the popup's static callback, so the popup's capture and pick
        // buttons reach onClickListener even though the popup runs as its own activity.
        QTSelectPicPopup.setClickCallBack(this);
        mPicFile = new File(FileUtility.getPicCachePath(this), IMAGE_NAME);

        setting_account_profile = (ImageView) findViewById(R.id.setting_account_profile);
        Log.v(TAG, "页面初始化时");
        ApplicationCache.printLoginUser();
        
        
        Log.v(TAG, "页面初始化时");
        // Shows the avatar URL currently cached for the user, with the shared avatar display
        // options.
        ImageLoader.getInstance().displayImage(loginUser.getOrgUserPic(),
        		setting_account_profile,
        		ImageUtility.getAvatarDisplayImageOptions());

        setting_account_change_password = (LinearLayout) findViewById(R.id.setting_account_change_password);
        setting_account_change_password.setOnClickListener(this);

        setting_account_nick_name = (EditText) findViewById(R.id.setting_account_nick_name);
        
        LinearLayout ll_name = (LinearLayout) findViewById(R.id.setting_ll_name);
        //账号类型为1的用户   昵称不允许修改
        if(loginUser.getAccountType() ==1){
        	// Turning off focus in touch mode blocks typing, but the name is still filled in below
        	// and sent unchanged by submit.
        	setting_account_nick_name.setFocusableInTouchMode(false);
			ll_name.setBackgroundResource(R.drawable.public_setting_gray_bg);
        }
        // Prefilled with the current name, so submitting without edits resends the same nickname.
        setting_account_nick_name.setText(loginUser.getUserName());

    }

    public void loadData() {

    }

    /**
     * 保存
     */
    public void submit() {
        String _nick_name = setting_account_nick_name.getText().toString();
        // An empty nickname stops before any dialog or request; the text is not trimmed, so a name
        // of only spaces passes.
        if (_nick_name == null || _nick_name.equals("")) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        // Indeterminate and not cancelable, so it stays up until the upload callback or formResult
        // dismisses it.
        mSendingDialog = ProgressDialog.show(this, null, "头像上传中...", true, false);
        // 组装发送
        mRequest = new BaseRequest();
        mRequest.setCmd(10006);
        mRequest.setUserId(loginUser.getUserId());
        mRequest.setAccountType(loginUser.getAccountType());
        mRequest.setAreaAbb(loginUser.getAreaAbb());
        mRequest.setSchoolId(loginUser.getSchoolId());
        mRequest.setUserName(_nick_name);
        // The in-memory user takes the new name before the server answers; it is written to
        // ApplicationCache only on a successful reply in formResult.
        loginUser.setUserName(_nick_name);

        AsyncFileUploader.FileUploaderCallBack fileUploaderCallback = new AsyncFileUploader.FileUploaderCallBack() {

            boolean isPicturesSended = false;
            boolean error            = false;

            public void beforeUpload(File file) {

            }

            // Parse failure dismisses the dialog and returns with no form post. Otherwise the
            // image's original URL goes into mRequest, and the form is posted unless an empty
            // reply set error.
            public void afterUpload(File file, String response) {
                if (response == null || response.equals("")) {
                    Toast.makeText(QTSettingAccountActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
                    error = true;
                }
                ImageUploadResponse imageUploadResponse = null;
                try {
                    imageUploadResponse = mGson.fromJson(response, ImageUploadResponse.class);
                } catch (JsonSyntaxException e) {
                    mSendingDialog.dismiss();
                    return;
                }

                if (response == null) {
                    Toast.makeText(QTSettingAccountActivity.this, "返回为空", Toast.LENGTH_SHORT).show();
                    error = true;
                }
                // Gson returns null for empty input, so imageUrl is null when the reply was empty;
                // error is already set in that case.
                String imageUrl = imageUploadResponse != null ? imageUploadResponse.getOriginal() : null;
                isPicturesSended = true;
                mRequest.setFile(imageUrl);

                if (error) {
                    mSendingDialog.dismiss();
                    Toast.makeText(QTSettingAccountActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Locks the anonymous callback object, not the activity.
                    synchronized (this) {
                        // The activity's hashCode is passed as the request tag, so formResult
                        // accepts only the reply to this post.
                        AsyncFormExecutor.executePost("http://203.0.113.43:12121/mobile2/pull/combine/sys/10006",
                                                      mGson.toJson(mRequest),
                                                      QTSettingAccountActivity.this.hashCode(),
                                                      QTSettingAccountActivity.this);
                    }
                }
            }
        };

        // Both branches end in formResult. With a new avatar the form post is chained inside
        // afterUpload; without one it is sent at once.
        if (mProfile != null) {
            AsyncFileUploader.uploadImage(this, mProfile, "http://203.0.113.43:12121/mobile2/pull/upload/userpic/",
                                          fileUploaderCallback);
        } else {
            AsyncFormExecutor.executePost("http://203.0.113.43:12121/mobile2/pull/combine/sys/10006",
                                          mGson.toJson(mRequest), hashCode(), this);
        }
    }

    public void formResult(int what, String responseStr) {
        // Replies tagged with any other value are ignored.
        if (what == hashCode()) {

            if (responseStr == null || responseStr.equals("")) {
                Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
                mSendingDialog.dismiss();
            } else {
                SettingAccountResponse response = null;
                try {
                    // A JsonSyntaxException leaves response null, which leads to showing the raw
                    // reply text below.
                    response = mGson.fromJson(responseStr, SettingAccountResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (response == null) {
                    Toast.makeText(this, responseStr, Toast.LENGTH_SHORT).show();
                    mSendingDialog.dismiss();
                } else {
                    // Only a resultState of 1 counts as success; any other value shows the server
                    // message and leaves the screen open.
                    if (response.getResultState() != 1) {
                        Toast.makeText(this, response.getResultMsg(), Toast.LENGTH_SHORT).show();
                        mSendingDialog.dismiss();
                    } else {
                        mSendingDialog.dismiss();
                        Toast.makeText(this, response.getResultMsg(), Toast.LENGTH_SHORT).show();
                        KeyboardUtility.closeKeyboard(this);
                        // result返回给调用方
                        this.setResult(3);
                        // 存到本地的loginUser信息
                        if (!TextUtils.isEmpty(response.getOriginal())) {
                            loginUser.setOrgUserPic(response.getOriginal());
                        }
                        // Saves the user with both the new name and any new picture URL.
                        ApplicationCache.setLoginUser(this, loginUser);
                        Log.v(TAG, "提交信息以后");
                        ApplicationCache.printLoginUser();
                        Log.v(TAG, "提交信息以后");
                        if (!TextUtils.isEmpty(loginUser.getOrgUserPic())) {
                            // Clears AsyncImageLoader's cache entry for the avatar URL before the
                            // screen closes.
                            AsyncImageLoader.clearImageFromCache(loginUser.getOrgUserPic());
                        }
                        finish();
                    }
                }
            }

        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_account_btn_back:
                this.finish();
                break;
            case R.id.setting_account_btn_submit:
                submit();
                break;
            case R.id.setting_account_change_password:
                startActivity(new Intent(QTSettingAccountActivity.this, QTSettingAccountChangePasswordActivity.class));
                break;
            case R.id.setting_item_layout_01:
                // 显示选择头像的界面
                startActivity(new Intent(QTSettingAccountActivity.this, QTSelectPicPopup.class));
                break;

        }
    }

    /**
     * resultCode is not checked. A cancelled pick or crop normally arrives with null data and is
     * skipped, and each source result is turned into a crop intent with CROP_IMAGE as its request
     * code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("resultCode = " + resultCode);

        switch (requestCode) {
            case FROM_CAMERA:
                try {
                    if (data != null) {
                        Uri u = data.getData();
                        // The camera result may hold a content URI or only a bitmap in the "data"
                        // extra; either one is handed to the crop intent.
                        if (u == null) {
                            Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                            Intent intent = IntentUtil.getCropImageIntent(bitmap);
                            startActivityForResult(intent, CROP_IMAGE);
                        } else {
                            try {
                                Intent intent = IntentUtil.getCropImageIntent(u);
                                startActivityForResult(intent, CROP_IMAGE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        return;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(this, "头像太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
                }

                break;

            case FROM_ALBUM:
                if (data == null) {
                    break;
                }
                try {
                    Uri uri = data.getData();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // Turns the gallery content URI into a file path through the MediaStore DATA
                    // column, then crops a file URI of that path.
                    Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    String img_path = actualimagecursor.getString(actual_image_column_index);
                    File file = new File(img_path);
                    Uri imag = Uri.fromFile(file);
                    Intent inent = IntentUtil.getCropImageIntent(imag);
                    startActivityForResult(inent, CROP_IMAGE);

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(this, "头像太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
                }

                break;
            case CROP_IMAGE:
                if (data == null) {
                    break;
                }
                try {
                    // The crop activity returns the cropped image as a bitmap in the "data" extra.
                    personBitmap = (Bitmap) data.getParcelableExtra("data");
                    if (personBitmap != null) {
                        
                        System.out.println("------------+++");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        
                        // Compresses at quality 80 only to measure size in whole KB by integer
                        // division, for example 150000 bytes gives 146.
                        personBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        byte[] bs = baos.toByteArray();
                        int size = bs.length / 1024;
                        
                        addPic(personBitmap, size);

                    }
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    Toast.makeText(this, "头像太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
                }

                break;
        }
        // The base class sees every result after the switch, including ones that returned early
        // from a case.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 添加图片
     * 
     * @param bitmap
     */
    private void addPic(Bitmap bitmap, int size) {
        // The preview updates at once, before the file is written.
        setting_account_profile.setImageBitmap(bitmap);
        
        // A time-based name gives each crop its own file in the picture cache.
        String pictureName = DateUtil.getCurrentTime() + ".jpg";
        mProfile = new File(FileUtility.getPicCachePath(this) + pictureName);
        try {
            mProfile.createNewFile();
            FileOutputStream fos = new FileOutputStream(mProfile);
            // Writes at full quality; this file is what submit later uploads.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "头像保存错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
	public void onClickListener(View v) {
		switch (v.getId())
		{
			case R.id.alert_dialog_btn_capture:
				// Removes any stale temp file before capturing.
				if (mPicFile.exists())
					mPicFile.delete();
				Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intentCapture, FROM_CAMERA);
	
				break;
	
			case R.id.alert_dialog_btn_pick:
				Intent intentPick = new Intent(Intent.ACTION_PICK, null);
				intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intentPick, FROM_ALBUM);
				break;
	
			default:
				break;
		}
	}
}
