/*
 * Lets a user write one message to many recipients and send it with optional pictures and a voice
 * clip. The chosen recipients come from the static GROUP_SELECET_LIST, which is shown as a summary
 * in onResume and turned into group ids and contact ids when sending. Pictures from the camera or
 * gallery, and one recorded audio clip, are saved as cache files and also shown as thumbnails in
 * the attachment strip. Sending uploads the audio and picture lists at the same time through one
 * shared callback. Only after both uploads finish without error is the combined form posted, and
 * formResult stores the sent message locally and closes the screen.
 */
package cn.teltaren.xxt.app.interactive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.app.popup.QTAudioPopup;
import cn.teltaren.xxt.app.popup.QTSelectPicPopup;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.db.bean.MessageCount;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.MessageInfoDao;
import cn.teltaren.xxt.net.AsyncFileUploader;
import cn.teltaren.xxt.net.AsyncFormExecutor;
import cn.teltaren.xxt.net.response.AudioUploadResponse;
import cn.teltaren.xxt.net.response.ImageUploadResponse;
import cn.teltaren.xxt.net.response.SendMessageResponse;
import cn.teltaren.xxt.utils.AudioUtility;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 发送群发消息
 */
public class QTSendGroupMessageActivity extends Activity implements QTSelectPicPopup.OnClickCallBack,
        AudioUtility.AudioStatusListener, AsyncFormExecutor.FromCallback {

    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult; NONE is
     * not used by any shown call.
     */
    private final static int NONE = 0;
    private final static int PHOTO_CAPTURE = 1;// 拍照
    private final static int PHOTO_PICK = 2;// 相册选择
    private static final int GET_TEMPLATE = 3;
    private TextView messageCountText;
    private EditText text_content;
    private HorizontalScrollView attachmentView;
    private LinearLayout mPicLayout;
    private LinearLayout mAudioLayout;
    private LinearLayout mBtnRecordAudio;
    private AudioUtility mAudioUtility;
    private ProgressDialog mSendingDialog;
    private View mRecAudioDialog;
    private ImageView mRecAudioDialogImg;
    private TextView mRecAudioDialogTxt;
    private Toast mRecAudioShortToast;
    private AudioClickListener mAudioClickListener;
    private AnimationDrawable mBtnSendBg;
    private AnimationDrawable mRecAudioImgAnim;
    private AnimationDrawable mAudioBtnAnim;
    /**
     * Built in onClick when sending and filled in further by the upload callback (audios, images).
     * formResult later reads its content and attachments to build the local MessageInfo record.
     */
    private BaseRequest mRequest;
    /**
     * Starts at 0 in onCreate and is replaced by the "sms_id" extra when a template is picked, so
     * a message typed by hand is sent with template id 0.
     */
    private Integer templateId;
    private String templateStr;
    private static final String IMAGE_NAME = "temp.jpg";
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private Uri imageUri;
    /**
     * Static target file for the camera intent; onClickListener deletes any old copy before each
     * capture, and onActivityResult decodes it.
     */
    private static File mPicFile;
    private Toast toast;
    private static final int PICTURE_MAX_SIZE = 600;// 图片最大限制
    /**
     * Used by onKeyDown so the volume keys adjust the music stream.
     */
    AudioManager audio;
    /**
     * 选中的接收人数据
     */
    public static List<ContactSelecter> GROUP_SELECET_LIST;

    /**
     * setContentView triggers onContentChanged, which binds mBtnSendBg, mBtnRecordAudio and the
     * other views. So the calls on those fields below depend on setContentView coming first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.qt_send_group_message);

        // Fixed path the camera writes into, so every capture overwrites the same temp.jpg in the
        // picture cache.
        mPicFile = new File(FileUtility.getPicCachePath(QTSendGroupMessageActivity.this), IMAGE_NAME);

        mBtnSendBg.setOneShot(false);

        QTSelectPicPopup.setClickCallBack(this);
        mAudioUtility = new AudioUtility(this, this);
        final Toast notSupportToast = Toast.makeText(QTSendGroupMessageActivity.this, "不支持多语音", Toast.LENGTH_SHORT);
       
        // Press-and-hold recording: pressing starts a recording and lifting ends it, and
        // AudioUtility reports back through the onRecord callbacks of this activity.
        mBtnRecordAudio.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Only one voice attachment is allowed; while mAudioLayout holds a child, every
            	// touch shows the toast and no recording starts.
            	if(mAudioLayout.getChildCount() >= 1){
            		//不支持发送多语音
            		
            		notSupportToast.show();
            		
            	}else{
            		// Masking with ACTION_MASK drops the pointer-index bits, so multi-touch
            		// variants are still matched by action type.
            		switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // isAudioBtnTouch stops a second recordAudioBegin while a press is
                            // already being handled; it is cleared again on ACTION_UP.
                            if (!isAudioBtnTouch) {
                                mAudioUtility.recordAudioBegin();
                                isAudioBtnTouch = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            mAudioUtility.recordAudioEnd();
                            isAudioBtnTouch = false;
                            break;
                    }
            	}
                // Returning false leaves the touch unconsumed, so the view's default handling
                // still runs.
                return false;
            }
        });
        
        text_content = ((EditText) this.findViewById(R.id.message_add_edit_content));
        // Reset here so that sending without a template always sends id 0 and no earlier text.
        templateId = 0;
        templateStr = "";
        messageCountText = (TextView) this.findViewById(R.id.message_word_count);
        // Counter shows how many of the 250 allowed characters are left; the watcher keeps it
        // updated.
        messageCountText.setText("250");
        toast = Toast.makeText(QTSendGroupMessageActivity.this, "最多输入140个字符", Toast.LENGTH_SHORT);
        setTextChangedListener();
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    }

	/**
	 * Enforces the 250-character limit by undoing any edit that goes past it, rather than blocking
	 * input.
	 */
	private void setTextChangedListener() {
		text_content.addTextChangedListener(new TextWatcher() {
            String oldContent = "";

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the text before each change, so afterTextChanged can restore it if the
                // new text is too long.
                oldContent = s.toString();
            }

            public void afterTextChanged(Editable s) {
            	// Remaining = 250 − length. For example, 240 characters show "10", while 251
            	// characters give −1 and take the else branch.
            	int count = 250-s.length();
            	if(count >= 0){
            		messageCountText.setText(count+"");
            	}else {
            		// Putting back the old text fires the watcher again; the old text is within
            		// the limit, so that second pass only updates the counter.
            		text_content.setText(oldContent);
					toast.show();
            	}
            }
        });
	}

    /**
     * Runs during setContentView in onCreate, so views and animations are bound before onCreate
     * uses them.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Animation drawables are loaded once and reused: one for the send button, one for the
        // recording overlay and one for the voice button while playing.
        mBtnSendBg = (AnimationDrawable) this.getResources().getDrawable(R.anim.qt_public_bar_btn_send_anim);
        mRecAudioImgAnim = (AnimationDrawable) this.getResources().getDrawable(R.anim.qt_record_audio_dialog_anim);
        mAudioBtnAnim = (AnimationDrawable) this.getResources().getDrawable(R.anim.qt_public_voice_playing_small_anim);

        attachmentView = (HorizontalScrollView) this.findViewById(R.id.message_add_scroll_attachment);
        mPicLayout = (LinearLayout) this.findViewById(R.id.message_add_layout_picture);
        mAudioLayout = (LinearLayout) this.findViewById(R.id.message_add_layout_voice);
        mBtnRecordAudio = (LinearLayout) this.findViewById(R.id.message_add_btn_voice);

        mAudioClickListener = new AudioClickListener();

        // The recording overlay is its own window, added straight to the WindowManager, so it can
        // float over the layout. It starts invisible and is shown by onRecordPrepare and
        // onRecordStart.
        mRecAudioDialog = LayoutInflater.from(this).inflate(R.layout.qt_record_audio_dialog, null);
        mRecAudioDialogImg = (ImageView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_img);
        mRecAudioDialogTxt = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_txt);
        mRecAudioDialog.setVisibility(View.INVISIBLE);
        // NOT_FOCUSABLE and NOT_TOUCHABLE let touches go through the overlay to the record button
        // under it, so the ACTION_UP that ends a recording still arrives.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).addView(mRecAudioDialog, params);
    }

    /**
     * The picture cases produce a bitmap that is then measured and attached by the shared block
     * after the switch. The template case only fills in the text and templateId.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        String fileName = "";
        String newFileName = "";
        try {
            switch (requestCode) {
                case PHOTO_CAPTURE:
                    // The camera wrote to mPicFile through EXTRA_OUTPUT. It is decoded with
                    // sampling at 400×600 and then scaled to at most PICTURE_MAX_SIZE (600).
                    if (mPicFile.exists()) {
                        bitmap = BitmapUtil.decodeSampledBitmapFromFile(mPicFile.getAbsolutePath(), 400, 600);
                        if (bitmap != null) {
                            bitmap = ImageUtility.zoomBitmapToMaxSize(bitmap, PICTURE_MAX_SIZE);
                        } else {
                            Toast.makeText(QTSendGroupMessageActivity.this, "获取图片失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    break;
                case PHOTO_PICK:
                    // The gallery returns a content Uri. Its DATA column gives the file path,
                    // which is compressed into the cache before decoding.
                    if (data != null) {
                        Uri uri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // managedQuery ties the cursor to the activity's lifecycle, so it is not
                        // closed here.
                        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
                        int actual_image_column_index = actualimagecursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        fileName = actualimagecursor.getString(actual_image_column_index);
                        newFileName = FileUtility.getPicCachePath(QTSendGroupMessageActivity.this) + IMAGE_NAME;
                       // 700 × 1024 = 716,800 is passed as the size argument to compressBitmap.
                       int size =  1024*700;
                         BitmapUtil.compressBitmap(fileName, newFileName, size);
                        bitmap = BitmapUtil.decodeSampledBitmapFromFile(newFileName, 400, 600);
                        if (bitmap != null) {
                            bitmap = ImageUtility.zoomBitmapToMaxSize(bitmap, PICTURE_MAX_SIZE);
                        } else {
                            Toast.makeText(QTSendGroupMessageActivity.this, "获取图片失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    break;
                // The template picker returns "sms_text" and "sms_id" extras; the text replaces
                // the edit box contents, which passes through the length watcher.
                case GET_TEMPLATE:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String sms_text = bundle.getString("sms_text");
                            text_content.setText(sms_text);
                            templateId = bundle.getInt("sms_id");
                        }
                    }
                    break;
            }
            // The size shown on the thumbnail is the JPEG size at quality 75 in whole KB. For
            // example, 153,600 bytes gives 153,600 / 1024 = 150, shown as "150k".
            if (bitmap != null) {
                int size = 0;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    byte[] b = baos.toByteArray();
                    size = b.length / 1024;
                    baos.close();
                    addPic(bitmap, size);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(QTSendGroupMessageActivity.this, "照片添加失败", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(QTSendGroupMessageActivity.this, "图片太大，内存溢出了，请重新选择", Toast.LENGTH_LONG).show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new centred custom toast each time it is called, showing the "too short" image and
     * the given message; used by onRecordError and onRecordTooShort.
     */
    private void intiRecToast(int resid) {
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

    /**
     * Hides the keyboard first. Then, if there is any text, picture or voice attachment, it asks
     * for confirmation before deleting the cached attachment files and leaving.
     */
    @Override
    public void onBackPressed() {

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus can return null when no view has focus; the catch absorbs the exception
        // that follows.
        if (imm.isActive()) {
            try {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Anything typed or attached counts as unsaved work and brings up the confirmation dialog;
        // Cancel (null listener) just dismisses it.
        if (mPicLayout.getChildCount() > 0
                || mAudioLayout.getChildCount() > 0
                || !(((EditText) this.findViewById(R.id.message_add_edit_content)).getText()
                .toString().equals(""))) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.message_add_back_alert_context)
                    .setTitle(R.string.message_add_back_alert_title)
                    .setNegativeButton(R.string.message_add_cancel, null)
                    .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Cached files are deleted only once the user confirms, so cancelling
                            // keeps the attachments intact.
                            if (mAudioFileList != null && !mAudioFileList.isEmpty()) {
                                for (File file : mAudioFileList) {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                            if (mPictureFileList != null && !mPictureFileList.isEmpty()) {
                                for (File file : mPictureFileList) {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }

                            QTSendGroupMessageActivity.this.finish();
                        }
                    }).show();
        } else {

            // With nothing entered the lists are normally empty, but any leftover files are still
            // deleted before the default back handling finishes the activity.
            if (mAudioFileList != null && !mAudioFileList.isEmpty()) {
                for (File file : mAudioFileList) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            if (mPictureFileList != null && !mPictureFileList.isEmpty()) {
                for (File file : mPictureFileList) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            super.onBackPressed();
        }
    }

    /**
     * Click handler for the layout's buttons; the send case does validation, builds the request
     * and starts both uploads.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.message_add_btn_back:
                this.onBackPressed();
                break;
            case R.id.message_add_btn_send:
                // The recipient field is filled only by onResume, so empty text means no recipient
                // was selected.
                if (((TextView) this.findViewById(R.id.message_add_edit_person)).getText()
                        .toString().equals("")) {
                    Toast.makeText(QTSendGroupMessageActivity.this, "接收人不能为空", Toast.LENGTH_SHORT).show();
                }
                else if (((EditText) this.findViewById(R.id.message_add_edit_content)).getText().toString() != null && !"".equals((((EditText) this.findViewById(R.id.message_add_edit_content)).getText().toString().trim())) || mAudioFileList != null && !mAudioFileList.isEmpty() || mPictureFileList != null && !mPictureFileList.isEmpty()) {
                	
                	// Modal progress dialog that stays up until formResult or an upload error
                	// dismisses it; back can cancel it, touching outside cannot.
                	mSendingDialog = ProgressDialog.show(QTSendGroupMessageActivity.this, null,
                            "消息发送中", true, false);
                	mSendingDialog.setCancelable(true);
                	mSendingDialog.setCanceledOnTouchOutside(false);
                    // The request carries the logged-in user's ids, the template id and the raw
                    // text; attachments are added later by the upload callback.
                    mRequest = new BaseRequest();
                    UserInfo userInfo = ApplicationCache.getLoginUser(QTSendGroupMessageActivity.this);
                    mRequest.setCmd(20102);
                    mRequest.setUserId(userInfo.getUserId());
                    mRequest.setAccountType(userInfo.getAccountType());
                    mRequest.setAreaAbb(userInfo.getAreaAbb());
                    mRequest.setSchoolId(userInfo.getSchoolId());
                    mRequest.setTemplateId(templateId);
                    mRequest.setContent(((EditText) this.findViewById(R.id.message_add_edit_content)).getText().toString());

                    // A fully selected group is sent as one group id and type; a partial selection
                    // is sent as single contact ids, so a contact never appears in both lists for
                    // the same group.
                    ArrayList<ContactGroup> contactGroups = new ArrayList<>();
                    ArrayList<Contact> contacts = new ArrayList<>();
                    // Assumes GROUP_SELECET_LIST is not null here; it is cleared only in
                    // onDestroy.
                    for (ContactSelecter s : GROUP_SELECET_LIST) {
                        if (s.isSelectedAll()) {
                            ContactGroup contactGroup = new ContactGroup();
                            contactGroup.setGroupId(s.getGroup().getGroupId());
                            contactGroup.setGroupType(s.getGroup().getGroupType());
                            contactGroups.add(contactGroup);
                        } else {
                            if (s.getSelectedContacts() != null) {
                                for (Contact each : s.getSelectedContacts()) {
                                    Contact contact = new Contact();
                                    contact.setLinkManId(each.getLinkManId());
                                    contact.setLinkManType(each.getLinkManType());
                                    contacts.add(contact);
                                }
                            }
                        }
                    }
                    mRequest.setGroupIdsItem(contactGroups);
                    mRequest.setSendeeIdsItem(contacts);
                    
                    // One callback instance is shared by both uploads. Its flags record which
                    // upload has finished and whether either failed, so the final post waits for
                    // both.
                    AsyncFileUploader.FileListUploaderCallBack mUploaderCallBack = new AsyncFileUploader.FileListUploaderCallBack() {

                        private boolean isAudiosSended = false;
                        private boolean isPicturesSended = false;
                        private boolean error = false;
 

                        @Override
                        public void beforeUpload(String uploadUrl, List<File> fileList) {

                        }

                        @Override
                        public void onUpload(String uploadUrl, File file, String responseStr) {

                        }

                        @Override
                        public void afterUpload(String uploadUrl, Map<File, String> responseStrMap) {
                            // Uploads are told apart by their URL: this branch handles the audio
                            // endpoint, the else-if the message-picture endpoint.
                            if (uploadUrl.indexOf("http://203.0.113.10:12121/mobile2/pull/upload/audio/") > -1) {
                                ArrayList<MessageInfo.Audio> audios = new ArrayList<>();
                                for (File file : mAudioFileList) {
                                    String responseStr = responseStrMap.get(file);
                                    // A missing or empty response for any file, bad JSON, a null
                                    // parse or resultState other than 1 sets error and stops the
                                    // loop. Later files in the list are then not added.
                                    if (responseStr == null || responseStr.equals("")) {
                                        Toast.makeText(QTSendGroupMessageActivity.this, "请求失败...",
                                                Toast.LENGTH_SHORT).show();
                                        error = true;
                                        break;
                                    }
                                    AudioUploadResponse response;
                                    try {
                                        response = mGson.fromJson(responseStr, AudioUploadResponse.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        Toast.makeText(QTSendGroupMessageActivity.this, "网络不够给力哦亲！", Toast.LENGTH_SHORT)
                                                .show();
                                        error = true;
                                        break;
                                    }
                                    if (response == null) {
                                        Toast.makeText(QTSendGroupMessageActivity.this, "网络不够给力哦亲！", Toast.LENGTH_SHORT)
                                                .show();
                                        error = true;
                                        break;
                                    }
                                    // resultState 1 is the only accepted success value; otherwise
                                    // the server's resultMsg is shown.
                                    if (response.getResultState() != 1) {
                                        Toast.makeText(QTSendGroupMessageActivity.this, response.getResultMsg(),
                                                Toast.LENGTH_SHORT).show();
                                        error = true;
                                        break;
                                    }
                                    MessageInfo.Audio audio = new MessageInfo.Audio();
                                    audio.setUrl(response.getAudio());
                                    // The duration is not stored with the file, so it is read back
                                    // from the attachment view. The view is found by the button's
                                    // contentDescription (the file name), and its label is parsed:
                                    // "7\"" becomes 7.
                                    int seconds = 0;
                                    View childView;
                                    for (int i = 0; i < mAudioLayout.getChildCount(); i++) {
                                        childView = mAudioLayout.getChildAt(i);
                                        String contentDescription = String.valueOf(childView.findViewById(
                                                R.id.message_add_attachment_item_audio_btn)
                                                .getContentDescription());
                                        if (contentDescription.equals(file.getName())) {
                                            seconds = Integer.valueOf(((TextView) (childView
                                                    .findViewById(R.id.message_add_attachment_item_txt))).getText().toString()
                                                    .replace("\"", ""));
                                        }
                                    }
                                    audio.setSeconds(seconds);
                                    audios.add(audio);
                                }
                                // Set even when the loop stopped on an error; error is checked
                                // first below, so the combined post is still skipped.
                                isAudiosSended = true;
                                mRequest.setAudios(audios);
                            } else if (uploadUrl.indexOf("http://203.0.113.10:12121/mobile2/pull/upload/msgpic/") > -1) {
                                ArrayList<MessageInfo.Image> images = new ArrayList<>();
                                for (File file : mPictureFileList) {
                                    String responseStr = responseStrMap.get(file);
                                    if (responseStr == null || responseStr.equals("")) {
                                        Toast.makeText(QTSendGroupMessageActivity.this, "请求失败...",
                                                Toast.LENGTH_SHORT).show();
                                        error = true;
                                        break;
                                    }
                                    ImageUploadResponse response;
                                    try {
                                        response = mGson.fromJson(responseStr, ImageUploadResponse.class);
                                    } catch (JsonSyntaxException e) {
                                        Toast.makeText(QTSendGroupMessageActivity.this, "网络不够给力哦亲！", Toast.LENGTH_SHORT)
                                                .show();
                                        error = true;
                                        break;
                                    }
                                    if (response == null) {
                                        Toast.makeText(QTSendGroupMessageActivity.this, "网络不够给力哦亲！", Toast.LENGTH_SHORT)
                                                .show();
                                        error = true;
                                        break;
                                    }
                                    if (response.getResultState() != 1) {
                                        Toast.makeText(QTSendGroupMessageActivity.this, response.getResultMsg(),
                                                Toast.LENGTH_SHORT).show();
                                        error = true;
                                        break;
                                    }
                                    MessageInfo.Image image = new MessageInfo.Image();
                                    image.setOriginal(response.getOriginal());
                                    image.setThumb(response.getThumb());
                                    images.add(image);
                                }
                                isPicturesSended = true;
                                mRequest.setImages(images);
                            }
                            // Either upload failing dismisses the dialog. The other upload may
                            // still complete later, but because error stays true on this shared
                            // callback, no post is made.
                            if (error) {
                                mSendingDialog.dismiss();
                                Toast.makeText(QTSendGroupMessageActivity.this, "附件上传失败", Toast.LENGTH_SHORT).show();
                            } else {
                                // The form is posted only when both the picture and audio
                                // callbacks have run. The result comes back to formResult tagged
                                // with this activity's hashCode.
                                synchronized (this) {
                                    if (isPicturesSended && isAudiosSended) {
                                        AsyncFormExecutor.executePost("http://203.0.113.10:12121/mobile2/pull/combine/jxhd",
                                                mGson.toJson(mRequest), QTSendGroupMessageActivity.this.hashCode(), QTSendGroupMessageActivity.this);
                                    }
                                }
                            }
                        }
                    };

                    // Both uploads are started at once with the same callback; the order in which
                    // they complete does not matter because of the two flags.
                    AsyncFileUploader.uploadAudios(this, mAudioFileList, mUploaderCallBack);
                    AsyncFileUploader.uploadImages(this, mPictureFileList, "http://203.0.113.10:12121/mobile2/pull/upload/msgpic/",
                            mUploaderCallBack);
                } else {
                    Toast.makeText(QTSendGroupMessageActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                }

                break;
            // The edit button and the recipient field both open the group chooser; the new
            // selection is picked up in onResume when this screen returns.
            case R.id.message_add_edit_btn:
            case R.id.message_add_edit_person:
                Intent it = new Intent();
                it.setClass(QTSendGroupMessageActivity.this, QTGroupChoiceActivity.class);
                startActivity(it);

                break;
            case R.id.message_add_btn_picture:
                if (mPicLayout != null) {
                    // Allows at most four pictures: with 0–3 attached the chooser opens, and a
                    // fifth attempt shows the toast.
                    if (mPicLayout.getChildCount() < 4) {
                        startActivity(new Intent(this, QTSelectPicPopup.class));
                    } else {
                        Toast.makeText(this, "图片过多", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.message_add_btn_module:
                Intent intent2 = new Intent();
                intent2.setClass(QTSendGroupMessageActivity.this, QTSelectSmsTemplateActivity.class);
                // The result comes back to onActivityResult under GET_TEMPLATE.
                startActivityForResult(intent2, GET_TEMPLATE);
                break;
        }

    }

    /**
     * Callback from QTSelectPicPopup, registered statically in onCreate. It starts either the
     * camera or the gallery picker for a result.
     */
    @Override
    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.alert_dialog_btn_capture:

                // The old temp.jpg is deleted so that the exists() check in onActivityResult only
                // passes if the camera writes a new file.
                if (mPicFile.exists()) {
                    mPicFile.delete();
                }
                // A file Uri is passed as EXTRA_OUTPUT so the full-size image is written to
                // mPicFile instead of being returned in the result intent.
                imageUri = Uri.fromFile(mPicFile);
                Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intentCapture, PHOTO_CAPTURE);
                break;
            case R.id.alert_dialog_btn_pick:
                Intent intentPick = new Intent(Intent.ACTION_PICK, null);
                intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                startActivityForResult(intentPick, PHOTO_PICK);
                break;
        }
    }

    /**
     * Passes the whole picture file list as the view's tag so the viewer can use the full list for
     * the tapped thumbnail.
     */
    private View.OnClickListener mPicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            view.setTag(mPictureFileList);
            ImageUtility.showMessagePicByDrawable(QTSendGroupMessageActivity.this, view);
        }
    };

    /**
     * Handles taps on the voice attachment: a tap opens QTAudioPopup, whose play or delete choice
     * comes back to onClickListener here.
     */
    private class AudioClickListener implements View.OnClickListener, QTAudioPopup.OnClickCallBack {

        private ImageView imageView;
        /**
         * Set when playback is asked for and cleared through playCompletion; while it is true,
         * taps do not open the popup.
         */
        boolean isPlaying = false;

        public ImageView getImageView() {
            return imageView;
        }

        public void playCompletion() {
            this.isPlaying = false;
        }

        /**
         * Stores the tapped button so the popup result, onPlayStart and onPlayCompletion can all
         * reach it. The popup callback is registered statically before the popup starts.
         */
        @Override
        public void onClick(View view) {
            if (!isPlaying) {
                imageView = (ImageView) view;
                QTAudioPopup.setClickCallBack(this);
                startActivity(new Intent(QTSendGroupMessageActivity.this, QTAudioPopup.class));
            }

        }

        @Override
        public void onClickListener(View view) {
            switch (view.getId()) {
                case R.id.alert_dialog_btn_play:
                    if (mAudioUtility != null) {
                        isPlaying = true;
                        mAudioUtility.playAudio(imageView.getContentDescription().toString());
                    }
                    break;
                case R.id.alert_dialog_btn_delete:
                    // Removes and deletes every file whose name matches the button's
                    // contentDescription, which addAudio set to the recording's file name.
                    Iterator<File> iterator = mAudioFileList.iterator();
                    while (iterator.hasNext()) {
                        File file = iterator.next();
                        if (file.getName().equals(imageView.getContentDescription())) {
                            iterator.remove();
                            file.delete();
                        }
                    }
                    AudioUtility.deleteAudio(QTSendGroupMessageActivity.this, imageView.getContentDescription()
                            .toString());

                    // Clears the whole voice strip, which matches the one-voice limit and allows
                    // recording again.
                    mAudioLayout.removeAllViews();
                    break;
            }
        }
    }

    /**
     * Saves the bitmap as a timestamp-named JPEG at quality 75, adds it to mPictureFileList, and
     * shows a 100×100 thumbnail with its size label.
     */
    private void addPic(Bitmap bitmap, int size) {
        // 保存照片
        String fileName = DateUtil.getCurrentTime() + ".jpg";
        // The thumbnail is still added when saving fails, so the strip can show a picture that is
        // not in the upload list.
        File file = new File(FileUtility.getPicCachePath(QTSendGroupMessageActivity.this) + fileName);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.flush();
            fos.close();
            // mPictureFileList is set when declared, so this branch only matters if the list is
            // ever set to null.
            if (mPictureFileList == null) {
                mPictureFileList = new ArrayList<File>();
            }
            mPictureFileList.add(file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(QTSendGroupMessageActivity.this, "图片保存错误", Toast.LENGTH_SHORT).show();
        }

        // 照片添加到附件
        View layout = LayoutInflater.from(this).inflate(R.layout.qt_item_message_add_pic, null);
        ImageView img = (ImageView) layout.findViewById(R.id.message_add_attachment_item_img);
        // The thumbnail has to be made before the next line recycles the source bitmap; the bitmap
        // cannot be drawn after that.
        img.setImageBitmap(ImageUtility.zoomBitmapByFitCenter(bitmap, 100, 100));
        bitmap.recycle();
        TextView txt = (TextView) layout.findViewById(R.id.message_add_attachment_item_txt);
        txt.setText(size + "k");
        // The content description holds the thumbnail's position, set before adding: the first
        // picture gets "0", the second "1".
        layout.setContentDescription(mPicLayout.getChildCount() + "");
        mPicLayout.addView(layout);
        if (attachmentView.getVisibility() == View.GONE) {
            attachmentView.setVisibility(View.VISIBLE);
        }

        layout.setOnClickListener(mPicClickListener);
    }

    /**
     * Adds the voice attachment view and records the matching cache file; called from onRecordStop
     * once a recording is long enough.
     */
    private void addAudio(String recAudioFileName, int duration) {
        View layout = LayoutInflater.from(QTSendGroupMessageActivity.this).inflate(
                R.layout.qt_item_message_add_audio, null);
        ImageView img = (ImageView) layout.findViewById(R.id.message_add_attachment_item_audio_btn);
        // The file name is kept on the button so that playback, deletion and the duration lookup
        // during upload can all find this recording.
        img.setContentDescription(recAudioFileName);
        img.setOnClickListener(mAudioClickListener);
        TextView txt = (TextView) layout.findViewById(R.id.message_add_attachment_item_txt);
        // The label is the duration followed by a double quote; afterUpload strips that character
        // to parse the number back.
        txt.setText(duration + "\"");
        mAudioLayout.addView(layout);
        if (attachmentView.getVisibility() == View.GONE) {
            attachmentView.setVisibility(View.VISIBLE);
        }
        // The path is the audio cache directory joined with the name AudioUtility reported, which
        // is where the recording was saved.
        File recAudioFile = new File(FileUtility.getAudioCachePath(QTSendGroupMessageActivity.this) + recAudioFileName);
        if (mAudioFileList == null) {
            mAudioFileList = new ArrayList<File>();
        }
        mAudioFileList.add(recAudioFile);

    }

    /**
     * Rebuilds the recipient summary each time the screen returns, so a new choice in the group
     * chooser shows up at once. An empty summary sets the field to null, which the send check
     * treats as no recipient.
     */
    @Override
    protected void onResume() {
        if (GROUP_SELECET_LIST != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("接收人：");
            for (ContactSelecter s : GROUP_SELECET_LIST) {
                // Fully selected groups are listed by group name, partial ones by each selected
                // contact's name, each followed by a separator.
                if (s.getSelectedCount() > 0) {
                    if (s.isSelectedAll()) {
                        sb.append(s.getGroup().getGroupName() + "；");
                    } else {
                        for (Contact ct : s.getSelectedContacts()) {
                            sb.append(ct.getLinkManName() + "；");
                        }
                    }
                }
                // Stops after the group whose entries take the summary past 100 characters. One
                // group with many contacts can still go well beyond that.
                if (sb.length() > 100) {
                    break;
                }
            }
            // Only the prefix means nothing was added, and the field is cleared.
            if (!sb.toString().equals("接收人：")) {
                ((TextView) findViewById(R.id.message_add_edit_person)).setText(sb);
            } else {
                ((TextView) findViewById(R.id.message_add_edit_person)).setText(null);
            }
        }
        super.onResume();
    }

    /**
     * Stops the send button animation while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBtnSendBg != null) {
            mBtnSendBg.stop();
        }
    }

    /**
     * The overlay window has to be removed before the activity goes away. Clearing the static
     * selection means the next send screen starts with no recipients.
     */
    @Override
    protected void onDestroy() {
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).removeView(mRecAudioDialog);
        GROUP_SELECET_LIST = null;
        super.onDestroy();
    }

    /**
     * AudioUtility callbacks drive the overlay: prepare shows a still image, start runs the
     * animation, and stop, error or too-short hides it again.
     */
    @Override
    public void onRecordPrepare() {
        mRecAudioDialog.setVisibility(View.VISIBLE);
        mRecAudioDialogImg.setImageResource(R.drawable.record_audio_start00);
        mRecAudioDialogTxt.setText(R.string.record_audio_dialog_prepare);
    }

    /**
     * Only this callback starts mRecAudioImgAnim; the stop, error and too-short callbacks stop it.
     */
    @Override
    public void onRecordStart() {
        mRecAudioDialog.setVisibility(View.VISIBLE);
        mRecAudioDialogImg.setImageDrawable(mRecAudioImgAnim);
        mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
        mRecAudioImgAnim.start();
    }

    /**
     * Only a finished recording becomes an attachment; error and too-short just hide the overlay
     * and show a toast.
     */
    @Override
    public void onRecordStop(String recAudioFileName, int duration) {
        mRecAudioImgAnim.stop();
        mRecAudioDialog.setVisibility(View.INVISIBLE);
        addAudio(recAudioFileName, duration);
    }

    /**
     * The toast view is built again on each call, so the message matches this failure.
     */
    @Override
    public void onRecordError() {
        mRecAudioImgAnim.stop();
        mRecAudioDialog.setVisibility(View.INVISIBLE);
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

    /**
     * Shared with the touch listener in onCreate so that repeated ACTION_DOWN events do not start
     * a second recording.
     */
    boolean isAudioBtnTouch = false;

    /**
     * Uses the button stored by AudioClickListener.onClick; playback is only started from that
     * listener's popup, so the button is set by then.
     */
    @Override
    public void onPlayStart() {
        mAudioClickListener.getImageView().setImageDrawable(mAudioBtnAnim);
        mAudioBtnAnim.start();
    }

    /**
     * Restores the still icon and clears isPlaying so the button can be tapped again.
     */
    @Override
    public void onPlayCompletion() {
        mAudioClickListener.getImageView().setImageResource(R.drawable.public_voice_playing_small_f1);
        mAudioClickListener.playCompletion();
        mAudioBtnAnim.stop();
    }

    /**
     * The two lists are set when declared, before onCreate runs, so they start out empty rather
     * than null. They hold the cache files uploaded on send and deleted on success or on leaving.
     */
    private Gson mGson = new Gson();
    private ArrayList<File> mAudioFileList = new ArrayList<File>();
    private ArrayList<File> mPictureFileList = new ArrayList<File>();

    /**
     * Result of the combined form post; CallerId is checked against this activity's hashCode so
     * results from other callers are ignored.
     */
    @Override
    public void formResult(int CallerId, String str) {
        // Every path inside this branch dismisses mSendingDialog, so the dialog never stays up
        // once a response for this activity arrives.
        if (CallerId == QTSendGroupMessageActivity.this.hashCode()) {
            if (str != null && !str.equals("")) {
            	SendMessageResponse response;
                try {
                    response = mGson.fromJson(str, SendMessageResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.makeText(QTSendGroupMessageActivity.this, "网络不够给力哦亲！", Toast.LENGTH_SHORT).show();
                    mSendingDialog.dismiss();
                    return;
                }
                if (response == null) {
                    Toast.makeText(QTSendGroupMessageActivity.this, "网络不够给力哦亲！", Toast.LENGTH_SHORT).show();
                    mSendingDialog.dismiss();
                } else {
                	
                	// resultState 1 means sent. The message, its attachments and the delivery and
                	// read counts from the response are saved locally before the cached files are
                	// deleted.
                	if(response.getResultState() == 1) {
                		DatabaseProvider helper = new DatabaseProvider(QTSendGroupMessageActivity.this);
	                	MessageInfoDao dao = new MessageInfoDao(helper);
	                	MessageInfo messageInfo = new MessageInfo();
	                	messageInfo.setMsgId(response.getMsgId());
	                	messageInfo.setAudios(mRequest.getAudios());
	                	messageInfo.setImages(mRequest.getImages());
	                	messageInfo.setContent(mRequest.getContent());
	                	messageInfo.setDateTime(TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"));
              
	                	MessageCount messageCount = new MessageCount();
	                	messageCount.setMsgId(response.getMsgId());
	                	messageCount.setSmsUnSuccessCount(response.getSmsUnSuccessCount());
	                	messageCount.setSmsSuccessCount(response.getSmsSuccessCount());
	                	messageCount.setMsgReadCount(response.getMsgReadCount());
	                	messageCount.setMsgUnReadCount(response.getMsgUnReadCount());
	                	messageInfo.setMessageCount(messageCount);
	                	
	                	// Stored through MessageInfoDao with the extra argument 1.
	                	dao.insert(messageInfo,1);
	                	for (File file : mPictureFileList) {
                            file.delete();
	                	}
                        for (File file : mAudioFileList) {
                            file.delete();
                        }

	                	mSendingDialog.dismiss();
	                	QTSendGroupMessageActivity.this.finish();
                        // Called after finish so the main screen shows tab 0 when this activity
                        // closes.
                        QTMainActivity.changeTab(0);
                	}else{
                		Toast.makeText(QTSendGroupMessageActivity.this, response.getResultMsg(), Toast.LENGTH_SHORT).show();
                		mSendingDialog.dismiss();
                	}
                }
            } else {
                Toast.makeText(QTSendGroupMessageActivity.this, "请求失败...", Toast.LENGTH_SHORT).show();
                mSendingDialog.dismiss();
            }
        }
    }

	/**
	 * Volume keys change the music stream and consume the event, so voice playback volume is
	 * adjusted whatever stream the system would otherwise pick. All other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// FLAG_SHOW_UI shows the system volume panel and FLAG_PLAY_SOUND plays the feedback sound
		// at the new level.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			result = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);

			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
