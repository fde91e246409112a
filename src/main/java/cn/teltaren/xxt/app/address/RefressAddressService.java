/*
 * A started service that downloads a zipped address book from the "downloadUrl" extra, unzips it
 * to JSON, parses it into ContactGroup records and stores them through QTAddressService.insertDao.
 * The static isDownloadLoading flag lets only one download run at a time, and start requests that
 * arrive while it is set are stopped at once. DownloadZipTask opens the target file in
 * onPreExecute, downloads and parses in doInBackground, then in onPostExecute clears the flags,
 * broadcasts "cn.teltaren.address.update" with the result and savePath, and schedules the zip for
 * deletion. It then stops the service using the start id it was created with.
 */
package cn.teltaren.xxt.app.address;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.exception.Net404Exception;
import cn.teltaren.xxt.net.service.address.QTAddressService;
import cn.teltaren.xxt.utils.StoreUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通讯录下载通讯录压缩包主服务类，处理完成之后会自行销毁
 */
public class RefressAddressService extends Service {
    /**
	 * 是否正在下载通讯录压缩包
	 */
	public static boolean isDownloadLoading = false;
	private DatabaseProvider mDatabaseProvider;
	private Context mContext;
	private String downloadUrl;
	private String zipName;
	@Override
	public void onCreate() {
		super.onCreate();
		// Created once per service instance and then used from the task's background thread in
		// insertDao.
		mDatabaseProvider = new DatabaseProvider(this);
		Log.i("RefressAddressService","RefressAddressService 服务已启动");
		mContext = this;
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//下载url
		downloadUrl = intent == null ? null : intent.getStringExtra("downloadUrl");
		if(downloadUrl == null){
			stopSelf(startId);
			return super.onStartCommand(intent, flags, startId);
		}else{
			Log.i("RefressAddressService", "downloadUrl = "+downloadUrl);
			zipName = intent.getStringExtra("zipName");
			//服务没在下载程序,则下载
			if (!isDownloadLoading) {
				isDownloadLoading = true;
				// The startId is kept so the task can stop the service for this start once it
				// finishes.
				DownloadZipTask task = new DownloadZipTask(downloadUrl ,zipName,startId);
				task.execute();
			} else {
				//服务正在下载程序,结束服务
				Log.i("RefressAddressService", "正在下载通讯录联系人");
				stopSelf(startId);
			}
			return super.onStartCommand(intent, flags, startId);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("RefressAddressService","RefressAddressService 服务已关闭");
	}
	
	/**
	 * 下载通讯录压缩包异步任务
	 */
	private class DownloadZipTask extends AsyncTask<Void, Integer, Boolean> {

		private final static String TAG = "DownloadZipTask";
		// 文件存放路径
		private String savePath;
		// 下载文件大小
		private int downloadSize;
		// 文件总大小
		private long zipSize;
		// 文件输出流
		private FileOutputStream outputStream;
		// 初始化是否成功
		private boolean initialize = false;
		// 下载地址
		private String downloadUrl;
		// 压缩包文件
		private File zipFile;
		//压缩包名称
		private String zipName;
		
		private int taskId;
		
		public DownloadZipTask(String downloadUrl ,String zipName,int startId) {
			this.downloadUrl = downloadUrl;
			this.zipName = zipName;
			this.taskId = startId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On the SD card the file is the cache path plus "/" plus zipName, with no suffix.
			// Otherwise it is zipName + ".zip" in the app's files directory. Any old file at that
			// path is deleted before the stream opens.
			try {
				//SD卡可用则缓存到SD卡，否则缓存到应用内部存储
				if (StoreUtil.hasSDCard()) {
					savePath = StoreUtil.getAddressZipCachePath() + "/" + zipName;
					zipFile = new File(savePath);
					if (zipFile.exists()) {
						zipFile.delete();
					}
					outputStream = new FileOutputStream(zipFile);
				} else {
					zipFile = mContext.getFileStreamPath(zipName+".zip");
					savePath = zipFile.getPath();
					Log.i(TAG,"savePath = "+savePath);
					//如果已存在，删除
					if (zipFile.exists()) {
						zipFile.delete();
					}
					outputStream = new FileOutputStream(zipFile);
				}
				Log.i(TAG,"savePath = "+savePath);
				if (outputStream == null) {
					Log.e(TAG,"outputStream == null");
					initialize = false;
				}
				Log.i(TAG,"正在下载通讯录联系人");
				initialize = true;

			} catch (Exception e) {
				initialize = false;
				Log.e(TAG,"下载通讯录初始化错误");
				UIUtil.showToast(mContext, "网络连接失败");
				e.printStackTrace();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// 初始化失败 返回false
			if (!initialize) {
				return false;
			}
			Log.i(TAG,"开始下载  通讯录");
			boolean reusult = false;
			try {
				long result = downloadzip();
				Object json = null;
				// 如果下载失败，返回false
				if (result != zipSize) {
					return false;
				}
				// Unzip returns an Object, which is cast to String for Gson below.
				json = QTAddressService.Unzip(savePath);
				System.out.println("通讯录:" + json);
				Gson gson = new Gson();
				// 通讯录列表解析
				List<ContactGroup> contactGroupList = new ArrayList<ContactGroup>();
				try {
					contactGroupList = gson.fromJson((String) json,
							new TypeToken<List<ContactGroup>>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					Log.e(TAG,"json解析错误");
					e.printStackTrace();
					return false;
				}

				// An empty or null list skips the insert but still counts as success.
				if (contactGroupList != null && contactGroupList.size() > 0) {
					QTAddressService.insertDao(mDatabaseProvider, contactGroupList);
				}
				reusult = true;
			} catch (Exception e) {
				Log.e(TAG,"下载出现通讯录出现异常 ");
				return reusult = false;
			}
			return reusult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The flags are cleared before the broadcast, so a receiver reacting to it can start a
			// new download.
			isDownloadLoading = false;
			if (result) {
				Log.i(TAG,"通讯录zip下载成功");
			} else {
				Log.i(TAG,"通讯录zip下载失败");
			}
			final Intent intent = new Intent();
			intent.setAction("cn.teltaren.address.update");
			intent.putExtra("isDownloadAddressZipSuccess", result); // 这里表示下载通讯录压缩包是否成功.
			intent.putExtra("savePath", savePath);
			QTAddressService.isLoadingAddress = false;
			sendBroadcast(intent);
			//删除地址下载缓存压缩包延迟任务
			final TimerTask deleteTask = new TimerTask() {
				
				@Override
				public void run() {
					if(zipFile!=null&&zipFile.exists()){
						zipFile.delete();
					}
				}
			};
			//延迟15分钟删除
			new Timer().schedule(deleteTask, 15*60*1000);
			stopSelf(taskId);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i(TAG,"onProgressUpdate() 当前进度 = " + values[0]+"%");
		}

		/**
		 * Tries to connect up to 10 times, then streams the whole body into outputStream in one
		 * pass and checks the file length. It returns zipSize on a match and -1 otherwise.
		 */
		private long downloadzip() throws Exception{
			HttpURLConnection httpConnection = null;
			InputStream is = null;
			int count = 0;
			try {
				int connectCount = 0;
				while (true) {
					connectCount++;
					boolean flag = false;
					try {
						Log.i("RefressAddressService2","downloadUrl = "+downloadUrl);
						URL url = new URL(downloadUrl);
						httpConnection = (HttpURLConnection) url
								.openConnection();
						httpConnection.setRequestProperty("User-Agent",
								"PacificHttpClient"); // 设置User-Agent
						// The Range header is sent only when some bytes have already been written
						// in this task.
						if (downloadSize > 0) {
							httpConnection.setRequestProperty("RANGE", "bytes="
									+ downloadSize + "-"); // 设置断点续传的开始位置

						}
						httpConnection.setConnectTimeout(10000);
						httpConnection.setReadTimeout(20000);
						httpConnection.setUseCaches(false);
						// On a 404, attempts 1 to 9 sleep for 20000 ms and try again. On attempt
						// 10 the loop falls through with flag false and throws Net404Exception.
						if (httpConnection.getResponseCode() == 404) {
							Log.e(TAG,"服务端zip文件尚未生成，5秒后进行第"+connectCount+"次重新连接");
							flag = false;
							if(connectCount<10){
								// 间隔一段时间重新连接
								Thread.sleep(20000);
								continue;
							}
						} else {
							// getContentLength returns -1 when the length is unknown. That case
							// retries after 5000 ms under the same 10-attempt limit.
							zipSize = httpConnection.getContentLength();
							if (zipSize == -1) {
								Log.e(TAG,"服务端zip文件zipSize = -1，5秒后进行第"+connectCount+"次重新连接");
								flag = false;
								if(connectCount<10){
									// 间隔一段时间重新连接
									Thread.sleep(5000);
									continue;
								}
							} else {
								flag = true;
							}

						}
						
						if (!flag) {
							// 抛出404异常
							throw new Net404Exception("404错误");
						}else{
							is = httpConnection.getInputStream();
							byte[] buffer = new byte[5*1024];
							int offset = 0;
	
							// 读取数据
							while ((offset = is.read(buffer)) > 0) {
								outputStream.write(buffer, 0, offset);
								downloadSize += offset;
								// Progress as a whole percent, used only for the log. For example,
								// 1024 of 4096 bytes gives 25.
								int c = (int) (downloadSize * 100 / zipSize);
								Log.i(TAG,zipName+" 已经加载:" + c+ "% zipSize = "+zipSize+" downloadSize = "+downloadSize);
							}
							// Leaves the retry loop after the first full read, whatever the byte
							// count.
							break;
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				}

			} catch (Throwable e) {
				throw e;
			} finally {
				if(httpConnection!=null){
					httpConnection.disconnect();
				}
				
				if(is!=null){
					is.close();
				}

				// The output stream is flushed, closed and set to null on every exit path, so the
				// file length checked below reflects everything written.
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
					outputStream = null;
				}
			}

			// Success means the saved file has exactly Content-Length bytes. A short or overlong
			// file gives -1, which doInBackground treats as a failure.
			if (zipFile.exists() && zipFile.length() == zipSize) {
				Log.i(TAG,zipName + "下载完毕");
				count = (int) zipSize;
			} else {
				count = -1;
			}
			// 返回已经下载成功的大小
			return count;
		}
	}



}
