/*
 * Uploads files asynchronously on a five-thread pool, appending the logged-in user's id and
 * account type to the URL as path segments. The many overloads funnel into uploadFile, which
 * handles one file per task, or uploadFiles, which handles a whole list in one task. Workers call
 * Form.doPost and then post callback notifications to one shared Handler, so for a given task they
 * arrive on its thread in the order they were posted.
 */
package cn.teltaren.xxt.net;

import android.content.Context;
import android.os.Handler;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncFileUploader {
	public interface FileUploaderCallBack {
		public void beforeUpload(File file);
		public void afterUpload(File file, String responseStr);
	}
	
	public interface FileListUploaderCallBack {
		public void beforeUpload(String url, List<File> files);
		public void afterUpload(String url, Map<File, String > responseStrs);
		public void onUpload(String url, File file, String response);
	}

	/**
	 * At most five upload tasks run at once; further ones queue.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Created when the class is first loaded, so it binds to that thread's Looper; every callback
	 * here runs on that thread.
	 */
	final static Handler mHandler = new Handler();
	
	@Deprecated
	public static void uploadJpegImage(Context context, File file, String URL) {
		uploadJpegImage(context, file, URL, null);
	}
	
	@Deprecated
	public static void uploadJpegImage(final Context context, File file, final String URL, FileUploaderCallBack callback) {
		uploadFile(context, URL, file, Form.JPEG, callback);
	}
	
	@Deprecated
	public static void uploadPngImage(Context context, File file, String URL) {
		uploadPngImage(context, file, URL, null);
	}
	
	@Deprecated
	public static void uploadPngImage(final Context context, File file, final String URL, FileUploaderCallBack callback) {
		uploadFile(context, URL, file, Form.PNG, callback);
	}
	
	
	public static void uploadImage(Context context, File file, String URL) {
		uploadImage(context, file, URL, null);
	}
	
	public static void uploadImage(final Context context, File file, final String URL, FileUploaderCallBack callback) {
		uploadFile(context, URL, file, callback);
	}
	
	public static void uploadImages(Context context, String URL, List<File> fileList) {
		uploadImages(context, fileList, URL, null);
	}
	
	public static void uploadImages(final Context context, List<File> fileList, final String URL, FileListUploaderCallBack callback) {
		uploadFiles(context, URL, fileList, callback);
	}
	
	public static void uploadAudio(Context context, File file) {
		uploadAudio(context, file, null);
	}
	
	public static void uploadAudio(final Context context, File file, FileUploaderCallBack callback) {
		// Audio goes to a fixed endpoint; uploadFile adds the user id and account type after it.
		uploadFile(context, "http://203.0.113.10:12121/mobile2/pull/upload/audio/", file, callback);
	}
	
	public static void uploadAudios(Context context, List<File> fileList) {
		uploadAudios(context, fileList, null);
	}

	public static void uploadAudios(final Context context, List<File> fileList, FileListUploaderCallBack callback) {
		uploadFiles(context, "http://203.0.113.10:12121/mobile2/pull/upload/audio/", fileList, callback);
	}
	
	@Deprecated
	public static void uploadFile(Context context, final String url, final File file, final String contentType) {
		uploadFile(context, url, file, contentType, null);
	}
	
	@Deprecated
	public static void uploadFile(final Context context, final String url, final File file, final String contentType, final FileUploaderCallBack callback) {
		// A null file does nothing and gives no callback; a missing file throws on the caller's
		// thread before any task is queued.
		if (file != null) {
			if (!file.exists()) {
				throw new NullPointerException("File (" + file.getName() + ") not exists.");
			} else {
				pool.execute(new Runnable() {
					// Kept as a field rather than a local so the posted afterUpload Runnable can
					// read the value assigned later.
					String responseStr = null;
					@Override
					public void run() {
						
						UserInfo userInfo = ApplicationCache.getLoginUser(context);
						
						if (callback != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.beforeUpload(file);
								}
							});
						}
						try {
							// For example, a url ending "/audio/" with user id 42 and account type
							// 1 posts to ".../audio/42/1".
							responseStr = Form.doPost(url + userInfo.getUserId() + "/" + userInfo.getAccountType(), file, contentType);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (responseStr != null && responseStr.length() > 0) {
						}
						// Posted after beforeUpload to the same Handler, so the two callbacks
						// arrive in that order.
						if (callback != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.afterUpload(file, responseStr);
								}
							});
						}
					}
				});
			}
		}
	}
	
	/**
	 * 用户ID和账号类型以"/"分隔拼接在url之后
	 */
	public static void uploadFile(final Context context, final String url, final File file, final FileUploaderCallBack callback) {
		if (file != null) {
			if (!file.exists()) {
				throw new NullPointerException("File (" + file.getName() + ") not exists.");
			} else {
				pool.execute(new Runnable() {
					String responseStr = null;
					@Override
					public void run() {
						// The login user is read on the worker thread, after the task starts.
						UserInfo userInfo = ApplicationCache.getLoginUser(context);
						if (callback != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.beforeUpload(file);
								}
							});
						}
						try {
							// Same URL rule as the other uploadFile, but Form.doPost is called
							// without a content type.
							responseStr = Form.doPost(url + userInfo.getUserId() + "/" + userInfo.getAccountType(), file);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (responseStr != null && responseStr.length() > 0) {
						}
						if (callback != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.afterUpload(file, responseStr);
								}
							});
						}
					}
				});
			}
		}
	}
	
	/**
	 * 注意: 回调方放在一个线程中执行
	 */
	public static void uploadFiles(Context context, final String url, List<File> fileList, final FileListUploaderCallBack callback) {
		// A null list does nothing; an empty list makes no request and just posts beforeUpload and
		// then afterUpload with a null map.
		if (fileList != null) {
			if (fileList.isEmpty()) {
				if (callback != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.beforeUpload(url, fileList);
							callback.afterUpload(url, null);
						}
					});
				}
			} else {
				pool.execute(new Runnable() {
					// Field initializer runs when the Runnable is built, so here the login user is
					// read on the calling thread, not the worker.
					UserInfo userInfo = ApplicationCache.getLoginUser(context);
					String responseStr = null;
					@Override
					public void run() {
						if (callback != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.beforeUpload(url, fileList);
								}
							});
						}
						// Keyed by File, so a file listed twice keeps only its last response.
						Map<File, String> rets = new HashMap<File, String>();
						// Files go up one after another inside this single task, so a list
						// occupies one pool thread no matter its size.
						for (final File file : fileList) {
							// Reset for each file so a failed upload records null instead of the
							// previous file's response.
							responseStr = null;
							try {
								responseStr = Form.doPost(url + userInfo.getUserId() + "/" + userInfo.getAccountType(), file);
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (responseStr != null && responseStr.length() > 0) {
							}
							if (callback != null) {
								// Copied to a final local because responseStr is overwritten by
								// the next iteration before the posted Runnable may run.
								final String response = responseStr;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										callback.onUpload(url, file, response);
									}
								});
							}
							// Failed uploads are stored too, with a null value, so the map has an
							// entry for every distinct file.
							rets.put(file, responseStr);
						}
						if (callback != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// The worker stops touching rets after the loop, so the
									// Handler thread reads a finished map.
									callback.afterUpload(url, rets);
								}
							});
						}
					}
				});
			}
		}
	}
}
