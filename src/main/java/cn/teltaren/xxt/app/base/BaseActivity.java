/*
 * Base for activities that register with XXTApplication when created and unregister when
 * destroyed, and that route the hardware volume keys to the music stream.
 */
package cn.teltaren.xxt.app.base;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.teltaren.xxt.system.XXTApplication;

/**
 * @ClassName: BaseActivity
 * @Description: 使用XXTApplication管理
 */
public abstract class BaseActivity extends Activity
{
	AudioManager audio;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((XXTApplication) getApplication()).addActivity(this);
		// Cached here for onKeyDown, so subclasses must call super.onCreate before volume keys can
		// be handled.
		audio = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		((XXTApplication) getApplication()).removeActivity(this);
	}

	// 设置音量键音量变化的代码
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true marks the volume keys as consumed, so the default volume handling does
		// not also run; any other key returns whatever the superclass returns.
		boolean flag = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
		{
			// FLAG_SHOW_UI shows the system volume panel and FLAG_PLAY_SOUND plays the feedback
			// tone on each step.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);

		}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		{
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);

		}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

}
