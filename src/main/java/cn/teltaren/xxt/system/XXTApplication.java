/*
 * Sets up process-wide state at start: two image loaders, a default crash handler, and a registry
 * of live activities used to finish them on exit or logout. Version data lives in the static
 * Global fields. initGlobal must fill them before checkVersion compares server and local versions
 * and, if they differ, shows a dialog that starts UpdateService. The crash handler is a singleton.
 * Its first uncaught exception writes the stack trace and a logcat dump to a log file, then kills
 * the process.
 */
package cn.teltaren.xxt.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;

import cn.teltaren.xxt.app.interactive.QTNewMessageUpdaterService;
import cn.teltaren.xxt.app.main.QTLoginActivity;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.AsyncImageLoader;
import cn.teltaren.xxt.utils.AbstractNetworkFactory;
import cn.teltaren.xxt.utils.FileUtility;
import cn.teltaren.xxt.utils.TimeUtility;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 程序主应用程序
 */
public class XXTApplication extends Application {

	/**
	 * Filled by addActivity without duplicates and pruned by removeActivity; exit and logout walk
	 * it.
	 */
	private List<Activity> mActivitys = null;

	@Override
	public void onCreate() {
		super.onCreate();
		this.mActivitys = new LinkedList<Activity>();
		AsyncImageLoader.initImageLoader(this);
		MyCrashHandler myCrashHandler = MyCrashHandler.getInstance(this);
		// Installed as the default handler, so an uncaught exception on any thread without its own
		// handler reaches MyCrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(myCrashHandler);
		
		// imageloader 配置 下载图片用这个
		initImageLoader(getApplicationContext());
		
		AsyncDatabaseUpdater.init();
	}
	
	//imageloader 配置 下载图片用这个
	public static void initImageLoader(Context context) {
		// Lower-priority threads, LIFO order so the most recently requested image loads first, and
		// disc cache files named by an MD5 hash of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.enableLogging()
		.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * @Description: 添加Activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// Both branches add, so the net rule is: add unless already present. The first branch only
		// skips the contains check when the list is empty.
		if (this.mActivitys == null || this.mActivitys.size() <= 0) {
			this.mActivitys.add(activity);
		} else if (!this.mActivitys.contains(activity)) {
			this.mActivitys.add(activity);
		}
	}

	/**
	 * @Description:移除Activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		if (this.mActivitys != null && this.mActivitys.size() > 0) {
			if (this.mActivitys.contains(activity)) {
				// Removal matches by equals; entries are otherwise never dropped, not even by exit
				// or logout.
				this.mActivitys.remove(activity);
			}
		}
	}

	/**
	 * @Description: 退出程序
	 */
	public void exit() {
		if (this.mActivitys != null && mActivitys.size() > 0) {
			for (Activity activity : this.mActivitys) {
				activity.finish();
			}
		}
	}

	/**
	 * @Description: 注销
	 */
	public void logout() {
		if (this.mActivitys != null && mActivitys.size() > 0) {
			for (Activity activity : this.mActivitys) {
				// Keeps any login activity alive so the user lands back on it after logout.
				if (!(activity instanceof QTLoginActivity)) {
					activity.finish();
				}
			}
		}
	}

	/**
	 * @Description: 检测升级版本 
	 * @return true 有新版本升级,false 没有新版本
	 */
	public boolean checkVersion(final Context context) {
		Log.d("version", "serverVersion:" + Global.serverVersion
				+ "\nlocalVersion:" + Global.localVersion);
		// Any non-blank server version that differs from the local one counts as an update; it is
		// string inequality, not ordering, so "1.9" against local "2.0" also shows the dialog.
		if (Global.serverVersion != null && !Global.serverVersion.equals("")
				&& !Global.serverVersion.equals(Global.localVersion)) {
			// 版本升级
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("检测到有新版本").setMessage(Global.serverVersionDesc)
					.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent updateIntent = new Intent(context, UpdateService.class);
							updateIntent.putExtra("title","正在下载校讯通" + Global.serverVersion);
							updateIntent.putExtra("url", Global.serverVersionUrl);
							startService(updateIntent);
						}
					});

			// mustUpdate 0 always offers a dismiss button and 2 offers one only off Wi-Fi. Any
			// other value, such as 1, offers none, and with setCancelable(false) the dialog can
			// then only be left through the upgrade button.
			if (Global.mustUpdate == 0) {
				alert.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else if (Global.mustUpdate == 2) {
				if (!AbstractNetworkFactory.isWifiEnabled(context)) {
					alert.setNegativeButton("下次再说",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				}
			}
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Consumes the search key so it does not act on the dialog; other keys get
					// default handling, and back is blocked by setCancelable(false).
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			});
			alert.setCancelable(false);
			alert.create().show();
			// Returns true once the dialog is shown, whatever the user later chooses.
			return true;
		}
		return false;
	}

	/**
	 * @Description: 获取应用程序版本号、版本描述信息
	 * 
	 * @param serverVersion 服务器版本号
	 * @param serverVersionUrl 更新地址
	 * @param serverVersionDesc 更新内容描述
	 * @param mustUpdate 是否强制更新
	 */
	public void initGlobal(String serverVersion, String serverVersionUrl, String serverVersionDesc,
			int mustUpdate) {
		PackageManager pm;
		try {
			// Set before the package lookup, so it is stored even if getPackageInfo throws.
			Global.mustUpdate = mustUpdate;
			pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			Global.localVersion = pi.versionName;
			// Blank arguments leave the previous Global value in place rather than clearing it.
			if (serverVersion != null && !serverVersion.trim().equals("")) {
				Global.serverVersion = serverVersion;
			}
			if (serverVersionUrl != null && !serverVersionUrl.trim().equals("")) {
				Global.serverVersionUrl = serverVersionUrl;
			}
			if (serverVersionDesc != null && !serverVersionDesc.trim().equals("")) {
				Global.serverVersionDesc = serverVersionDesc;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static fields shared by the whole process; checkVersion reports no update until initGlobal
	 * has stored a non-blank serverVersion.
	 */
	public static class Global {
		/** 本地版本号 */
		public static String localVersion = "";
		/** 服务器存在新版本号 */
		public static String serverVersion = "";
		/** 更新地址 */
		public static String serverVersionUrl = "";
		/** 更新内容描述 */
		public static String serverVersionDesc = "";
		/** 是否强制更新 */
		public static int mustUpdate = 0;

	}

	public static class MyCrashHandler implements Thread.UncaughtExceptionHandler {
		/** 程序出现异常次数 */
		private static int count = 0;
		/**
		 * Created once by the synchronized getInstance; later calls return this instance and
		 * ignore their argument.
		 */
		private static MyCrashHandler myCrashHandler = null;

		private Application mApplication = null;

		private MyCrashHandler(Application application) {
			this.mApplication = application;
		}

		public synchronized static MyCrashHandler getInstance(
				XXTApplication application) {
			if (myCrashHandler != null) {
				return myCrashHandler;
			} else {
				myCrashHandler = new MyCrashHandler(application);
				return myCrashHandler;
			}
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Stops the message service first, on every uncaught exception, before any logging.
			mApplication.stopService(new Intent(mApplication,
					QTNewMessageUpdaterService.class));
			System.out.println("程序挂掉了 ");
			// Post-increment: only the first exception (count 0) writes the log and kills the
			// process; later ones only stop the service and print.
			if (XXTApplication.MyCrashHandler.count++ == 0) {

				// 输出错误日志
				String mError = getErrorInfo(ex);
				try {
					File mFile = new File(FileUtility.getSDPath()
							+ "/xxt.temp.log");
					if (!mFile.exists())
						mFile.createNewFile();
					else if (mFile.length() > 200 * 1024) {
						mFile.delete();
						mFile.createNewFile();
					}

					FileWriter fw = new FileWriter(mFile, true);
					fw.append("\n\n\n--------------"
							+ TimeUtility.getNow("yyyy-MM-dd HH:mm:ss")
							+ "--------------\n");
					fw.append(mError + "\n");// 错误信息
					fw.append("\n--------------LogCat------------\n");
					// 输出日志
					Process mLogcatProc = null;
					BufferedReader reader = null;
					String line = null;

					// 获取LogCat日志信息
					mLogcatProc = Runtime.getRuntime().exec(
							new String[] { "logcat", "-d", "*:V" });
					reader = new BufferedReader(new InputStreamReader(
							mLogcatProc.getInputStream()));
					// Copies lines only while the reader reports data ready, flushing after each
					// so a partial dump still reaches the file.
					while (reader.ready()) {
						line = reader.readLine();
						fw.append(line + "\n");
						fw.flush();
					}
					if (fw != null) {
						fw.append("\n--------------LogCat------------\n");
						fw.flush();
					}
					if (reader != null) {
						reader.close();
					}
					if (fw != null) {
						fw.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 杀死进程
				android.os.Process.killProcess(android.os.Process.myPid());

			}

		}

		/**
		 * @Description: 返回异常的错误信息字符串
		 * 
		 * @param e
		 */
		private String getErrorInfo(Throwable e) {
			Writer mWriter = new StringWriter();
			PrintWriter mPrintWriter = new PrintWriter(mWriter);
			// Writes the trace into the string buffer and also to standard error.
			e.printStackTrace(mPrintWriter);
			e.printStackTrace();

			mPrintWriter.close();
			String mErrorInfo = mWriter.toString();
			return mErrorInfo;
		}

	}
}
