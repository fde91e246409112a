/*
 * Downloads a URL to a file on a new background thread for each call. It reports progress, success
 * or failure through an AjaxCallBack, always posted to the main thread through one shared Handler.
 * When resuming, the bytes already on disk are kept only if the server answers 206 Partial
 * Content; otherwise the file is rewritten from the start.
 */
package cn.teltaren.xxt.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.teltaren.xxt.net.http.AjaxCallBack;

/**
 * @Description: 文件下载：后台线程下载到目标路径，进度与结果回调到主线程；isResume 时从已下载的长度续传
 */
public class FinalHttp {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public void download(final String url, final String target, final boolean isResume, final AjaxCallBack<File> callBack) {
		new Thread() {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Example: a 4000-byte partial file with isResume true requests bytes=4000-.
					// With isResume false, or no file on disk, done is 0 and no Range header is
					// sent.
					long done = isResume && file.exists() ? file.length() : 0;
					if (done > 0) {
						conn.setRequestProperty("Range", "bytes=" + done + "-");
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						throw new java.io.IOException(code + ":" + conn.getResponseMessage());
					}
					// A 200 reply means the server ignored the range and sent the whole body. done
					// is reset, so the stream is opened to overwrite rather than append.
					if (code != HttpURLConnection.HTTP_PARTIAL) {
						done = 0;
					}
					// Example: with 4000 bytes kept and a 206 reply of 6000 bytes, count is 10000,
					// and progress starts above 4000.
					final long count = done + conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file, done > 0);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						// A final copy is needed because done keeps changing and the posted
						// Runnable must see its value at this point.
						final long current = done;
						handler.post(new Runnable() {
							public void run() {
								callBack.onLoading(count, current);
							}
						});
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							// Falls back to toString when the exception has no message, so strMsg
							// is never null.
							callBack.onFailure(e, e.getMessage() == null ? e.toString() : e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
