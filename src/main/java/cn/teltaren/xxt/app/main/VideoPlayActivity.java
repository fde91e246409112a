/*
 * A screen that plays one video URI taken from the launching intent, with the stock playback
 * controls. It closes itself when playback ends or fails.
 */
package cn.teltaren.xxt.app.main;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import cn.ixmera.xxt.fujian.R;

/**
 * 视频播放: 播放 extra "src" 给出的视频地址, 播完或出错时关闭
 */
public class VideoPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// Returning true marks the error as handled. VideoView then shows no dialog of its own and
		// does not call the completion listener, so the toast and finish here are the only
		// reaction.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPlayActivity.this, "视频无法播放", Toast.LENGTH_SHORT).show();
				finish();
				return true;
			}
		});
		// The launching intent must carry a "src" string extra, because Uri.parse of null throws.
		// Both listeners are registered before this line so they are in place before loading
		// starts.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("src")));
		videoView.requestFocus();
		videoView.start();
	}
}
