package cn.teltaren.xxt.app.interactive;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.dao.MessageInfoDao;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.interactive.QTInteractiveService;
import cn.teltaren.xxt.utils.AbstractNetworkFactory;
import cn.ixmera.xxt.fujian.R;

import java.util.Timer;
import java.util.TimerTask;

public class QTNewMessageUpdaterService extends Service implements
		AsyncDatabaseUpdater.DatabaseUpadterCallback {

	public static final int NOTIFICATION_NEW_MESSAGE = 0x00001001;

	private DatabaseProvider mDatabaseProvider;
	private MessageInfoDao mMessageInfoDao;

	private Timer mBackgroupTimer;
	private TimerTask mTimerTask;

	private static boolean IsReturnHome = false;
	private static int UnreadCount = 0;

	@Override
	public void onCreate() {

		System.out.println("Service create");

		mBackgroupTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {

				if (ApplicationCache
						.getLoginUser(QTNewMessageUpdaterService.this) != null) {
					if (mDatabaseProvider == null)
						mDatabaseProvider = new DatabaseProvider(
								QTNewMessageUpdaterService.this);
					if (mMessageInfoDao == null)
						mMessageInfoDao = new MessageInfoDao(mDatabaseProvider);

					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					ActivityManager.RunningTaskInfo taskinfo = am.getRunningTasks(2).get(0);

					// 应用不在前台时延迟更新
					if (!taskinfo.topActivity.getPackageName().equals(
							getPackageName())) {
						try {
							Thread.sleep(20000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (AbstractNetworkFactory
							.isNetworkAvailable(QTNewMessageUpdaterService.this)) {
						QTInteractiveService.updateMessage(mDatabaseProvider,
								QTNewMessageUpdaterService.this);
					}
				}
			}
		};

		mBackgroupTimer.scheduleAtFixedRate(mTimerTask, 100, 40000);

		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {

		System.out.println("Service Bind");

		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		System.out.println("Service Unbind");

		return true;
	}

	@Override
	public void onDestroy() {

		System.out.println("Service Stop.");
		if (mBackgroupTimer != null) {
			mBackgroupTimer.cancel();
		}
		if (mDatabaseProvider != null) {
			mDatabaseProvider.closeDatabase();
		}

		// 仍处于登录状态时重新启动服务
		if (ApplicationCache.isLogined(QTNewMessageUpdaterService.this)) {
			Intent intent = new Intent();
			intent.setClass(this, QTNewMessageUpdaterService.class);
			this.startService(intent);
		}

		super.onDestroy();
	}

	public static synchronized void SetReturnHome(boolean isReturnHome) {
		IsReturnHome = isReturnHome;
		if (!isReturnHome) {
			UnreadCount = 0;
		}
	}

	public static boolean IsReturnHome() {
		return IsReturnHome;
	}

	@Override
	public void onResult(String string) {
		if (ApplicationCache.getLoginUser(this) != null) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo taskinfo = am.getRunningTasks(2).get(0);

			if (!taskinfo.topActivity.getPackageName()
					.equals(getPackageName())) {
				int tempCount = mMessageInfoDao.findUnreadCount();
				if (tempCount > UnreadCount) {
					UnreadCount = tempCount;

					if (UnreadCount > 0) {
						NotificationManager notificationManager = (NotificationManager) mDatabaseProvider
								.getContext().getSystemService(
										Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification(
								R.drawable.ic_launcher, getResources()
										.getString(R.string.has_unread_message),
								System.currentTimeMillis());
						notification.defaults = Notification.DEFAULT_ALL;

						Intent i = new Intent(mDatabaseProvider.getContext(),
								QTMainActivity.class);

						SetReturnHome(true);

						PendingIntent intent = PendingIntent.getActivity(this,
								0, i, 0);
						notification.setLatestEventInfo(
								this,
								getResources()
										.getString(
												R.string.has_n_unread_message)
										.replace("?",
												String.valueOf(UnreadCount)),
								getResources().getString(
										R.string.click_to_open_application),
								intent);

						notificationManager.notify(
								NOTIFICATION_NEW_MESSAGE, notification);
					}
				}
			}
		}
	}
}
