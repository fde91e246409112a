/*
 * Downloads an update package from the URL in the start intent to a fixed file under
 * FileUtility.getSDPath(), shows progress in a custom notification, and opens the package
 * installer when the download finishes. onStartCommand builds the target path, deletes any old
 * file, posts the notification and hands off to apkDownLoad. The download callbacks then rewrite
 * that same notification under id 0. A static flag is set by progress callbacks and cleared on
 * success or failure. While it is set, further start commands are ignored.
 */
package cn.teltaren.xxt.system;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.teltaren.xxt.net.FinalHttp;
import cn.teltaren.xxt.net.http.AjaxCallBack;
import cn.teltaren.xxt.utils.FileUtility;
import cn.ixmera.xxt.fujian.R;

import java.io.File;
import java.io.IOException;

/**
 * @Description: 更新服务
 */
public class UpdateService extends Service {

	/**
	 * Built as the storage root plus the app name plus ".apk", so every download overwrites the
	 * same file.
	 */
	private String mUpdateFilePath = null;
	private NotificationManager mUpdateNotificationManager = null;
	/**
	 * One Notification object is reused by every callback; each notify under id 0 replaces the
	 * previous display.
	 */
	private Notification mUpdateNotification = null;
	private FinalHttp mFinalHttp;
	private String mTitle; // 通知的标题
	private String mUrl; // 新版本地址
	/**
	 * Static, so it outlives a stopped service instance and is shared by any later one.
	 */
	private static boolean isDownLoad = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mFinalHttp = new FinalHttp();
	}
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding yields no interface.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system can deliver when it restarts the service, starts no
		// download.
		if (intent != null) {
			if (!isDownLoad) {
				mTitle = intent.getStringExtra("title");
				mUrl = intent.getStringExtra("url");
				try {
					mUpdateFilePath = FileUtility.getSDPath() + File.separator
							+ this.getResources().getString(R.string.app_name)
							+ ".apk";
				} catch (Resources.NotFoundException e) {
					Toast.makeText(getApplicationContext(),
							"SD卡连接失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
					// On either failure no download is started; only the toast tells the user.
					return super.onStartCommand(intent, flags, startId);
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(),
							"创建文件失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
					return super.onStartCommand(intent, flags, startId);
				}
				File updateFile = new File(mUpdateFilePath);
				// Removes a stale or partial file so the download starts from an empty target.
				if (updateFile != null && updateFile.exists()) {
					updateFile.delete();
				}
				mUpdateNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				mUpdateNotification = new Notification();
				mUpdateNotification.icon = R.drawable.ic_launcher;
				mUpdateNotification.tickerText = "开始下载";
				mUpdateNotification.contentView = new RemoteViews(getPackageName(),R.layout.qt_update_notification);
				// An empty intent, so tapping the notification does nothing until onSuccess swaps
				// in the install intent.
				PendingIntent updatePendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
				mUpdateNotification.contentIntent = updatePendingIntent;
				mUpdateNotificationManager.notify(0, mUpdateNotification);
				apkDownLoad(mUrl, mUpdateFilePath);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	

	/**
	 * @Description: 下载新版本,下载完成后提示安装
	 * @param url 下载地址
	 * @param path 保存路径
	 */ 
	private void apkDownLoad(String url, final String path) {
		 if (mFinalHttp != null) {
			 mFinalHttp.download(url, path,true, new AjaxCallBack<File>() {
				 
				 @Override
				 public void onLoading(long count, long current) {
					 isDownLoad = true;
					 // Multiplies before dividing so integer math keeps precision: 512 of 2048
					 // bytes gives 51200/2048 = 25, whereas 512/2048*100 would give 0.
					 int progress = (int)((current * 100) / count);
					 String progressStr = progress + "%" ;
					 mUpdateNotification.contentView.setTextViewText(R.id.update_notification_title,new StringBuilder(String.valueOf(mTitle)).append("-").append(progressStr).toString());
					 mUpdateNotification.contentView.setProgressBar(R.id.update_notification_progress,100, progress, false);
					 mUpdateNotificationManager.notify(0, mUpdateNotification);
					 super.onLoading(count, current);
				 }
				 
				 @Override
				 public void onFailure(Throwable t, String strMsg) {
					 // The partial file is deleted only when a message accompanies the failure.
					 if (strMsg != null) {
							File updateFile = new File(path);
							if (updateFile != null
									&& updateFile.exists()) {
								updateFile.delete();
							}
						}
					 // Clearing the flag lets the next start command retry the download.
					 isDownLoad = false;
					mUpdateNotification.contentView.setTextViewText(R.id.update_notification_title,
							new StringBuilder(String.valueOf(mTitle)).append("-").append("下载失败").toString());
					mUpdateNotificationManager.notify(0, mUpdateNotification);
					 super.onFailure(t, strMsg);
				 }
				 
				 @Override
				 public void onSuccess(File file) {
					 isDownLoad = false;
					 Uri fileUri = Uri.fromFile(file);
					 Intent installIntent = new Intent(Intent.ACTION_VIEW);
					 installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 installIntent.setDataAndType(fileUri,"application/vnd.android.package-archive");
					 // The installer opens immediately, and the same intent is also attached to
					 // the notification so a later tap reopens it.
					 startActivity(installIntent);
					 PendingIntent updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
					 mUpdateNotification.defaults = Notification.DEFAULT_SOUND;
					 mUpdateNotification.contentView.setTextViewText(R.id.update_notification_title,"下载完成,点击安装。");
					 mUpdateNotification.contentIntent = updatePendingIntent;
					 mUpdateNotificationManager.notify(0, mUpdateNotification);
					 // Only success stops the service; after a failure it keeps running with the
					 // failure text shown.
					 stopSelf();
					 super.onSuccess(file);
				 }
			 });
		 }
	}
	
}
