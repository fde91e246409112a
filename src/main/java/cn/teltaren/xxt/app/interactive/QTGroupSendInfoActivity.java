/*
 * Shows the details of one group-sent message: text, time, read and SMS delivery counts, an
 * optional voice clip, and image thumbnails. The message id arrives in the BUNDLE_MSG_ID extra;
 * onResume reloads the message from the database each time, and bindCount fills the views. The
 * voice clip is downloaded to a temporary path, copied into the audio cache, and only then becomes
 * tappable. AudioUtility plays it and reports back through onPlayStart and onPlayCompletion, which
 * drive isPlayAudio and the playing animation. Tapping the count row opens QTMessStatusActivity
 * for the same id.
 */
package cn.teltaren.xxt.app.interactive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.db.dao.MessageInfoDao;
import cn.teltaren.xxt.net.FinalHttp;
import cn.teltaren.xxt.net.http.AjaxCallBack;
import cn.teltaren.xxt.utils.AudioUtility;
import cn.teltaren.xxt.utils.FileUtility;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.ixmera.xxt.fujian.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class QTGroupSendInfoActivity extends Activity implements
		View.OnClickListener, AudioUtility.AudioStatusListener {

	/**
	 * Intent extra key for the message id; it is also forwarded unchanged to QTMessStatusActivity.
	 */
	public static final String BUNDLE_MSG_ID = "BUNDLE_MSG_ID";

	private DisplayImageOptions mOptions;
	private FinalHttp mFinalHttp;
	private AudioUtility mAudioUtility;
	private String mMsgId;
	private MessageInfo mMessageInfo;
	/**
	 * Set while a voice download is running, so that rebinding in onResume does not start a second
	 * download of the same clip.
	 */
	private boolean mAudioDownloading = false;
	AudioManager audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMsgId = getIntent().getStringExtra(BUNDLE_MSG_ID);
		// Thumbnails are cached in memory and on disc by the image loader.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		mAudioUtility = new AudioUtility(this, this);
		mAudioBtnAnimLeft = (AnimationDrawable) getResources().getDrawable(
				R.anim.qt_public_voice_playing_small_anim);
		mFinalHttp = new FinalHttp();
		setContentView(R.layout.qt_group_send_info);
		audio = (AudioManager) this.getSystemService(AUDIO_SERVICE);
	}

	@Override
	protected void onResume() {
		DatabaseProvider db = new DatabaseProvider(this);
		// Reading in onResume rather than onCreate refreshes the counts whenever the user returns,
		// for example from the status screen. The database is closed right after the single
		// lookup.
		mMessageInfo = new MessageInfoDao(db).findGroupMessageById(mMsgId);
		db.closeDatabase();
		bindCount();
		super.onResume();
	}

	/**
	 * Fills every view from mMessageInfo, so it must run after the lookup in onResume. Each count
	 * pair is shown as first/second: 3 unread and 5 read gives "3/5", and SMS counts likewise put
	 * failures before successes.
	 */
	private void bindCount() {
		((TextView) findViewById(R.id.group_send_info_mess_content_txt))
				.setText(mMessageInfo.getContent());
		((TextView) findViewById(R.id.group_send_info_time)).setText(mMessageInfo.getDateTime());
		((TextView) findViewById(R.id.group_send_info_msg_count))
				.setText(new StringBuilder()
						.append(mMessageInfo.getMessageCount().getMsgUnReadCount())
						.append("/").append(mMessageInfo.getMessageCount().getMsgReadCount()).toString());
		((TextView) findViewById(R.id.group_send_info_sms_count))
				.setText(new StringBuilder()
						.append(mMessageInfo.getMessageCount().getSmsUnSuccessCount())
						.append("/").append(mMessageInfo.getMessageCount().getSmsSuccessCount()).toString());
		
		// Only the first audio of the message is shown; if there is none, the audio row is hidden.
		if (mMessageInfo.getAudios().isEmpty()) {
			findViewById(R.id.group_send_info_mess_audio_layout).setVisibility(
					View.GONE);
		} else {
			final View audioView = findViewById(R.id.group_send_info_mess_audio_layout);
			MessageInfo.Audio audio = mMessageInfo.getAudios().get(0);
			((TextView) findViewById(R.id.group_send_info_mess_audio_time))
					.setText(audio.getSeconds()+"\"");
			String url = audio.getUrl();
			// The cache file is named after the last URL segment, so a URL ending in /voice/a1.amr
			// is stored as a1.amr both in the audio cache and, as a temporary file, in the general
			// cache.
			final String audioFileName = url.substring(url.lastIndexOf("/") + 1);
			final String audioFilePath = FileUtility.getAudioCachePath(this)
					+ audioFileName;
			final File audioFile = new File(audioFilePath);
			
			final String audioFileTempPath = FileUtility.getCachePath(this)
					+ audioFileName;
			
			// The tag carries the file name that AudioUtility plays; taps are ignored while a clip
			// is already playing.
			audioView.setTag(audioFileName);
			audioView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag() == null || isPlayAudio)
						return;
					
					String fileNameString = String.valueOf(v.getTag());
					mAudioUtility.playAudio(fileNameString);
				}
			});

			final ProgressBar mPBarLoad = (ProgressBar)findViewById(R.id.group_send_info_loading_progressBar);
			// The row stays unclickable with a spinner until the file is known to be on disk.
			audioView.setClickable(false);
			mPBarLoad.setVisibility(View.VISIBLE);
			
			if (audioFile.exists()) {// 文件已经存在
				mPBarLoad.setVisibility(View.GONE);
				audioView.setClickable(true);
			} else if(!mAudioDownloading){
				// If a download is already running, the spinner stays and the download's onSuccess
				// enables the row later.
				audioDownLoad(url, audioFilePath, audioFileTempPath);
			}
		}

		if (mMessageInfo.getImages().isEmpty()) {
			findViewById(R.id.group_send_info_mess_pic_layout).setVisibility(
					View.GONE);
		} else {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.group_send_info_mess_pic_layout);
			// Cleared first because bindCount runs on every resume and would otherwise add the
			// thumbnails again.
			linearLayout.removeAllViews();
			for (MessageInfo.Image img : mMessageInfo.getImages()) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.qt_item_chatting_mess_pic, null);
				// The content description carries the full-size image URL for mPicClickListener,
				// while the view itself shows the thumbnail.
				view.setContentDescription(img.getOriginal());
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.item_chatting_mess_img);
				ImageLoader.getInstance().displayImage(img.getThumb(),
						mImageView, mOptions, null);
				view.setOnClickListener(mPicClickListener);
				linearLayout.addView(view);
			}
		}

	}
	
	private void audioDownLoad(String url,final String path,final String pathTemp) {
		Log.d("url", url+",\n"+path+",\n"+pathTemp);
		if (mFinalHttp != null) {
			mAudioDownloading = true;
			// Downloads to the temporary path first; the finished file is copied to the audio
			// cache path that bindCount checks, so that path is only written after a completed
			// download.
			mFinalHttp.download(url, pathTemp,true, new AjaxCallBack<File>() {
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					mAudioDownloading = false;
					// The temporary file is removed only when a failure message is given; the flag
					// is cleared either way, so a later resume can retry.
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
					mAudioDownloading = false;
					// The temporary file is deleted only if the copy succeeded, but the row is
					// enabled in both cases.
					if (FileUtility.copyFile(t, new File(path),true)){
						t.delete();
					}
					findViewById(R.id.group_send_info_loading_progressBar).setVisibility(View.GONE);
					findViewById(R.id.group_send_info_mess_audio_layout).setClickable(true);
					super.onSuccess(t);
				}
			});
		}
	}

	private View.OnClickListener mPicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Thumbnails without a stored URL do nothing when tapped.
			if (v.getContentDescription() != null)
				ImageUtility.showPicByUrl(QTGroupSendInfoActivity.this, v
						.getContentDescription().toString());
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_send_info_btn_back:
			finish();
			break;
		case R.id.group_send_info_count_row:
			Intent intent = new Intent(this, QTMessStatusActivity.class);
			intent.putExtra(BUNDLE_MSG_ID, mMsgId);
			startActivity(intent);
			break;
		}
	}

	private boolean isPlayAudio = false;
	private AnimationDrawable mAudioBtnAnimLeft;

	/**
	 * The recording callbacks of AudioStatusListener are left empty; this screen only plays audio.
	 */
	@Override
	public void onRecordPrepare() {
	}

	@Override
	public void onRecordStart() {
	}

	@Override
	public void onRecordStop(String recAudioFileName, int duration) {
	}

	@Override
	public void onRecordError() {
	}

	@Override
	public void onRecordTooShort() {
	}

	@Override
	public void onPlayStart() {
		// Marks playback so the audio row ignores taps, and swaps the icon for the running
		// animation.
		isPlayAudio = true;
		((ImageView) findViewById(R.id.group_send_info_mess_audio))
				.setImageDrawable(mAudioBtnAnimLeft);
		mAudioBtnAnimLeft.start();
	}

	@Override
	public void onPlayCompletion() {
		// Clears the flag so the clip can be played again, and restores the static icon.
		isPlayAudio = false;
		mAudioBtnAnimLeft.stop();
		((ImageView) findViewById(R.id.group_send_info_mess_audio))
				.setImageResource(R.drawable.public_voice_playing_small_f1);
	}
	
	 @Override    
	 public boolean onKeyDown(int keyCode, KeyEvent event){     
    	 // Volume keys change the STREAM_MUSIC volume with sound and on-screen feedback, and are
    	 // consumed by returning true; any other key goes to the default handling.
    	 boolean isTt = true;  
    	 switch(keyCode){  
    	 case KeyEvent.KEYCODE_VOLUME_UP:   
    		 audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND|AudioManager.FLAG_SHOW_UI);  
    		 break;      
    	 case KeyEvent.KEYCODE_VOLUME_DOWN:  
    		 audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND|AudioManager.FLAG_SHOW_UI);  
    		 break;            		  
    	 default:  
    		 isTt = super.onKeyDown(keyCode, event);  
    	 }  
    	 return isTt;  
    	 }  
	
}
