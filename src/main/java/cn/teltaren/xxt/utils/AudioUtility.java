/*
 * Records microphone audio into AMR-NB temp files in the audio cache directory and plays cached
 * files back, reporting each step through AudioStatusListener. A recording runs from
 * recordAudioBegin to recordAudioEnd. The end step measures the file by preparing a MediaPlayer on
 * it, then either reports its whole-second length or deletes it when it is under one second.
 * mStatus and isStopRecord are shared by both steps, so a stop can still land during the prepare
 * callback. The instance playAudio keeps one player and works as a toggle, while the static
 * playAudio starts a separate player on each call.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class AudioUtility {

	private Context mContext;
	private File mRecAudioFile;
	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	private AudioStatusListener mStatusListener;

	private RecordAudioStatus mStatus = RecordAudioStatus.eStop;
	/**
	 * Stays true until the recorder has actually been started; recordAudioEnd only stops and
	 * releases the recorder while this is false.
	 */
	private boolean isStopRecord = true;

	/**
	 * Holds the bare name of the file the instance player is playing, or null when idle; playAudio
	 * compares against it to decide whether a call stops or switches playback.
	 */
	private String mAudioOnPlay = null;
	
	private static final int BIT_RATE = 10240;
	
	private static final String TEMP_FILE_PREFIX = "xxtTemp_";
	private static final String TEMP_FILE_SUFFIX = ".amr";

	public interface AudioStatusListener {

		public void onRecordPrepare();

		public void onRecordStart();

		public void onRecordStop(String fileName, int length);

		public void onRecordError();

		public void onRecordTooShort();

		public void onPlayStart();

		public void onPlayCompletion();
	}

	public static enum RecordAudioStatus {
		ePrepare, eStart, eStop
	}

	public AudioUtility(Context context, AudioStatusListener listener) {
		mContext = context;
		mStatusListener = listener;
	}

	public String getAudioOnPlay() {
		return mAudioOnPlay;
	}

	public void recordAudioBegin() {
		// A new recording is refused only when one was started and not yet ended: a successful
		// begin leaves isStopRecord false and mStatus eStart, and recordAudioEnd resets both.
		if (!isStopRecord && mStatus != RecordAudioStatus.eStop) {
			if (mStatusListener != null) {
				mStatusListener.onRecordError();
			}
			return;
		}
		try {
			// createTempFile puts a unique middle part between prefix and suffix; an IOException
			// here, for example for a missing directory, goes to the catch and reports
			// onRecordError.
			mRecAudioFile = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX, FileUtility.getAudioCacheFile(mContext));
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setAudioEncodingBitRate(BIT_RATE);
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			// Set before prepare so that a recordAudioEnd called from onRecordPrepare can switch
			// it to eStop and keep the recorder from starting.
			mStatus = RecordAudioStatus.ePrepare;
			mMediaRecorder.prepare();
			
			if (mStatusListener != null) {
				mStatusListener.onRecordPrepare();
			}
			
			// Starts only if no stop arrived in the meantime; isStopRecord turns false only here,
			// after start has returned.
			if (mStatus == RecordAudioStatus.ePrepare) {
				mStatus = RecordAudioStatus.eStart;
				mMediaRecorder.start();
				isStopRecord = false;
			}

			if (mStatusListener != null) {
				if (mStatus == RecordAudioStatus.eStart) {
					mStatusListener.onRecordStart();
				} else {
					// Reached when recordAudioEnd ran inside onRecordPrepare, so mStatus is eStop
					// and nothing was recorded.
					mStatusListener.onRecordTooShort();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (mStatusListener != null) {
				mStatusListener.onRecordError();
			}
		}
	}

	public void recordAudioEnd() {
		// Set first and unconditionally, so a stop that lands before the recorder starts still
		// cancels the pending start in recordAudioBegin.
		mStatus = RecordAudioStatus.eStop;
		if (!isStopRecord && null != mMediaRecorder) {
			try {
				// stop throws a RuntimeException when no valid audio was captured, for example
				// right after start; both catches let release and the reset below still run.
				mMediaRecorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			isStopRecord = true;

			if (mStatusListener != null) {
				if (mRecAudioFile == null) {
					mStatusListener.onRecordError();
				} else {
					MediaPlayer mp = new MediaPlayer();
					try {
						mp.setDataSource(mContext, Uri.fromFile(mRecAudioFile));
						mp.prepare();
						// Converts milliseconds to whole seconds by integer division: 1800 ms
						// gives 1 and is reported, while 950 ms gives 0 and the file is deleted as
						// too short.
						int duration = mp.getDuration() / 1000;
						if(duration < 1) {
							if(mRecAudioFile.exists()) {
								mRecAudioFile.delete();
							}
							mStatusListener.onRecordTooShort();
						}else {
							// Only the bare file name is passed on; playAudio and deleteAudio
							// rebuild the full path from getAudioCachePath.
							mStatusListener.onRecordStop(mRecAudioFile.getName(), duration);
						}
						mp.release();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						mStatusListener.onRecordError();
						if(mRecAudioFile.exists()) {
							mRecAudioFile.delete();
						}
					} catch (SecurityException e) {
						e.printStackTrace();
						mStatusListener.onRecordError();
						if(mRecAudioFile.exists()) {
							mRecAudioFile.delete();
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						mStatusListener.onRecordError();
						if(mRecAudioFile.exists()) {
							mRecAudioFile.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
						mStatusListener.onRecordError();
						if(mRecAudioFile.exists()) {
							mRecAudioFile.delete();
						}
					}
				}
			}
		}
	}

	public void playAudio(String fileName) {
		// getAudioCachePath ends in a separator, so the name is appended directly; a missing file
		// returns before current playback is touched.
		File audioFile = new File(FileUtility.getAudioCachePath(mContext) + fileName);
		if (audioFile == null || !audioFile.exists()) {
			return;
		}
		if (mMediaPlayer != null) {
			// Calling again with the file that is already playing stops it: completion is
			// reported, the player is stopped and released, and nothing new starts.
			if (mAudioOnPlay != null && mAudioOnPlay.equals(fileName)) {
				if (mStatusListener != null) {
					mStatusListener.onPlayCompletion();
				}
				mAudioOnPlay = null;
				try {
					mMediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
				return;
			}
			// A different file was requested: the current one is reported complete and shut down,
			// then the new file starts below.
			if (mStatusListener != null) {
				mStatusListener.onPlayCompletion();
			}
			mAudioOnPlay = null;
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		mMediaPlayer = new MediaPlayer();
		boolean prepared = false;
		try {
			mMediaPlayer.setDataSource(mContext, Uri.fromFile(audioFile));
			mMediaPlayer.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If setDataSource or prepare failed, the new player is released and the field nulled, so
		// the next call sees no player.
		if (!prepared) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			return;
		}
		mMediaPlayer.start();
		
		if (mStatusListener != null) {
			mStatusListener.onPlayStart();
		}
		// Recorded after start so that a later call with the same name is treated as a stop.
		mAudioOnPlay = fileName;
		
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				// A natural end of playback reports completion and clears the playing name, so the
				// next call with this file starts it again.
				if (mStatusListener != null) {
					mStatusListener.onPlayCompletion();
				}
				mAudioOnPlay = null;
				mp.stop();
				mp.release();
			}
			
		});
	}
	
	/**
	 * Plays without touching any instance state: each call owns a fresh player that no other
	 * method can stop, and it is released only in its completion callback.
	 */
	public static void playAudio(Context context, String fileName, final AudioStatusListener statusListener) {
		File audioFile = new File(FileUtility.getAudioCachePath(context) + fileName);
		if (audioFile == null || !audioFile.exists()) {
			return;
		}
		
		MediaPlayer localMediaPlayer = new MediaPlayer();
		boolean prepared = false;
		try {
			localMediaPlayer.setDataSource(context, Uri.fromFile(audioFile));
			localMediaPlayer.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!prepared) {
			localMediaPlayer.release();
			return;
		}
		localMediaPlayer.start();
		
		if (statusListener != null) {
			statusListener.onPlayStart();
		}
		
		localMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (statusListener != null) {
					statusListener.onPlayCompletion();
				}
				mp.stop();
				mp.release();
			}
			
		});
		
	}
	
	public static void deleteAudio(Context context, String fileName){
		// Null or empty names are ignored; an empty name would make the path resolve to the audio
		// cache directory itself.
		if(fileName == null || fileName.equals("")){
			return;
		}
		File audioFile = new File(FileUtility.getAudioCachePath(context) + fileName);
		if (audioFile != null && audioFile.exists()) {
			audioFile.delete();
		}
	}
	
}
