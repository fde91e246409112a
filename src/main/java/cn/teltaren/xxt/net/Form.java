/*
 * Sends HTTP POST requests and returns the response body as a String. The doPost overloads share
 * one pattern: build an entity (URL-encoded form, raw UTF-8 string, or a multipart file part), log
 * it, and execute it on the client from HttpClientHelper with a BasicResponseHandler. Depending on
 * the overload and the exception type, a failure either comes back as readable text or is
 * rethrown. doPost2 sends the same form encoding through HttpURLConnection instead, building its
 * body with getParameterString. Each call builds its own request objects.
 */
package cn.teltaren.xxt.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class Form {
	public static String JPEG = "image/jpeg";
	public static String GIF = "image/gif";
	public static String PNG = "image/png";
	public static String OCTET_STREAM = "octet-stream";

	/**
	 * 表单提交方式
	 * 
	 * @throws IOException
	 */
	public static String doPost(String URL, Map<String, String> parameters) throws IOException {
		// Encodes the map as an application/x-www-form-urlencoded UTF-8 body, so {a="1 2"} becomes
		// a=1+2. Timeouts and error statuses are returned as text in the result rather than
		// thrown, so callers cannot tell them from a body by type alone. Other caught failures are
		// logged and rethrown.
		String result = null;
		HttpClient client = HttpClientHelper.getHttpClient();
		HttpPost post = new HttpPost(URL);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (String key : parameters.keySet()) {
			list.add(new BasicNameValuePair(key, parameters.get(key)));
		}
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
			HTTP.UTF_8);
			post.setEntity(entity);
			// The form entity is repeatable, so reading its content here for the log does not use
			// up the body that execute later sends. The encoded form has no line breaks, so one
			// readLine shows all of it.
			InputStreamReader inputStreamReader = new InputStreamReader(
					post.getEntity().getContent());
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String readLine = reader.readLine();
			if (readLine != null)
				Log.d("PostParameter", readLine);
			Log.d("Post-Connect", "Connecting...");
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the body for statuses below 300 and throws
			// HttpResponseException otherwise. Any IOException not caught below, such as a refused
			// connection, propagates to the caller.
			result = client.execute(post, responseHandler);
			Log.d("Post-Connect", "Connect done...");
			Log.d("PostResponse", result);
		} catch (SocketTimeoutException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			result = "连接超时...";
		} catch (HttpResponseException e) {
			// HttpResponseException extends ClientProtocolException, so this clause must come
			// before that one; swapping them would not compile.
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			// Gives, for example, "404:Not Found".
			result = e.getStatusCode() + ":" + e.getMessage();
		} catch (UnsupportedEncodingException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			throw e;
		} catch (ClientProtocolException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			throw e;
		} catch (IllegalStateException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			throw e;
		} catch (ConnectTimeoutException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			result = "Connecting Timeout...";
		}
		return result;
	}

	/**
	 * 字符串数据格式的请求
	 * 
	 * @throws IOException
	 */
	public static String doPost(String URL, String string) throws IOException {
		// Sends the string as the raw UTF-8 body. Unlike the other overloads, every caught
		// exception is rethrown after logging, so the caller gets either the re-decoded body or an
		// exception.
		String result = null;
		HttpClient client = HttpClientHelper.getHttpClient();
		HttpPost post = new HttpPost(URL);
		// Built outside the try, so an UnsupportedEncodingException from here skips the logging
		// clauses and propagates directly.
		StringEntity entity = new StringEntity(string, HTTP.UTF_8);
		try {
			post.setEntity(entity);

			Log.d("PostUrl", URL);
			// Logging is skipped for an empty string, and only the first line of a multi-line body
			// is logged.
			if (string != null && !string.equals("")) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						post.getEntity().getContent());
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String readLine = reader.readLine();
				Log.d("PostParameter", readLine);
			}
			Log.d("Post-Connect", "Connecting...");
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = client.execute(post, responseHandler);
			// Turns each char back into one byte and decodes those bytes as UTF-8. This repairs
			// text that was decoded as ISO-8859-1: for example, the three chars from bytes E4 B8
			// AD become the single character 中. Any char above U+00FF cannot map to one byte and
			// becomes '?'.
			result = new String(result.getBytes("ISO-8859-1"), "utf-8");
			Log.d("Post-Connect", "Connect done...");
			Log.d("PostResponse", result);
		} catch (SocketTimeoutException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			throw e;
		} catch (HttpHostConnectException e) {
			// Refused connections are rethrown without logging. HttpHostConnectException is a
			// ConnectException, so no later clause would catch it.
			throw e;
		} catch (HttpResponseException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			throw e;
		} catch (UnsupportedEncodingException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			throw e;
		} catch (ClientProtocolException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			throw e;
		} catch (IllegalStateException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			throw e;
		} catch (ConnectTimeoutException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			throw e;
		} 
		return result;
	}

	public static String doPost(String URL, String string, boolean isCoding) throws IOException {
		// Works like the two-argument string overload, except that isCoding decides whether the
		// body is re-decoded. Timeouts, refused connections and error statuses return Chinese
		// message text instead of throwing.
		String result = null;
		HttpClient client = HttpClientHelper.getHttpClient();
		HttpPost post = new HttpPost(URL);
		StringEntity entity = new StringEntity(string, HTTP.UTF_8);
		try {
			post.setEntity(entity);

			Log.d("PostUrl", URL);
			if (string != null && !string.equals("")) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						post.getEntity().getContent());
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String readLine = reader.readLine();
				Log.d("PostParameter", readLine);
			}
			Log.d("Post-Connect", "Connecting...");
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = client.execute(post, responseHandler);
			// True applies the same ISO-8859-1 to UTF-8 repair as the other overloads. Pass false
			// when the handler's decoding is already correct.
			if (isCoding)
				result = new String(result.getBytes("ISO-8859-1"), "utf-8");
			Log.d("Post-Connect", "Connect done...");
			Log.d("PostResponse", result);
		} catch (SocketTimeoutException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			result = "连接超时...";
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			result = "服务器拒绝访问...";
		} catch (HttpResponseException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			result = e.getStatusCode() + ":" + e.getMessage();
		} catch (UnsupportedEncodingException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			throw e;
		} catch (ClientProtocolException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			throw e;
		} catch (IllegalStateException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			throw e;
		} catch (ConnectTimeoutException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			result = "连接超时...";
		}
		return result;
	}

	@Deprecated
	public static String doPost(String URL, File file, String contentType) throws IOException {
		// Sends the file as one multipart part named "file" and maps failures like doPost(URL,
		// File), but logs no failure details.
		String result = null;
		HttpClient client = HttpClientHelper.getHttpClient();
		HttpPost post = new HttpPost(URL);
		MultipartEntity entity = new MultipartEntity();
		FileBody body = new FileBody(file);
		entity.addPart("file", body);
		try {
			post.setEntity(entity);
			if (file != null) {
				Log.d("PostParameter", file.getName());
			}
			Log.d("Post-Connect", "Connecting...");
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = client.execute(post, responseHandler);
			result = new String(result.getBytes("ISO-8859-1"), "utf-8");
			Log.d("Post-Connect", "Connect done...");
			Log.d("PostResponse", result);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			result = "连接超时...";
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			result = "服务器拒绝访问...";
		} catch (HttpResponseException e) {
			e.printStackTrace();
			result = e.getStatusCode() + ":" + e.getMessage();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw e;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			result = "连接超时...";
		}
		return result;
	}

	public static String doPost(String URL, File file) throws IOException {
		// Has no initial value: every catch either assigns it or rethrows, which is what lets the
		// final return compile.
		String result;
		HttpClient client = HttpClientHelper.getHttpClient();
		HttpPost post = new HttpPost(URL);
		MultipartEntity entity = new MultipartEntity();
		FileBody body = new FileBody(file);
		// The server must read the upload from the multipart field named "file".
		entity.addPart("file", body);
		try {
			post.setEntity(entity);
			if (file != null) {
				Log.d("PostParameter", file.getName());
			}
			Log.d("Post-Connect", "Connecting...");
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = client.execute(post, responseHandler);
			// Applies the same Latin-1 to UTF-8 re-decode as the string overloads, so multibyte
			// replies read correctly only if the handler decoded them as ISO-8859-1.
			result = new String(result.getBytes("ISO-8859-1"), "utf-8");
			Log.d("Post-Connect", "Connect done...");
			Log.d("PostResponse", result);
		} catch (SocketTimeoutException e) {
			Log.d("Post-Faild", "Connect faild...\nURL:" + URL + "\nFile:"
					+ file.getName());
			e.printStackTrace();
			result = "连接超时...";
		} catch (HttpHostConnectException e) {
			Log.d("Post-Faild", "Connect faild...\nURL:" + URL + "\nFile:"
					+ file.getName());
			e.printStackTrace();
			result = "服务器拒绝访问...";
		} catch (HttpResponseException e) {
			Log.d("Post-Faild",
					"Connect faild...\nURL:" + URL + "\nParameter:"
							+ new BufferedReader(new InputStreamReader(post.getEntity().getContent())).readLine());
			e.printStackTrace();
			result = e.getStatusCode() + ":" + e.getMessage();
		} catch (UnsupportedEncodingException e) {
			Log.d("Post-Faild", "Connect faild...\nURL:" + URL + "\nFile:"
					+ file.getName());
			e.printStackTrace();
			throw e;
		} catch (ClientProtocolException e) {
			Log.d("Post-Faild", "Connect faild...\nURL:" + URL + "\nFile:"
					+ file.getName());
			e.printStackTrace();
			throw e;
		} catch (IllegalStateException e) {
			Log.d("Post-Faild", "Connect faild...\nURL:" + URL + "\nFile:"
					+ file.getName());
			e.printStackTrace();
			throw e;
		} catch (ConnectTimeoutException e) {
			Log.d("Post-Faild", "Connect faild...\nURL:" + URL + "\nFile:"
					+ file.getName());
			e.printStackTrace();
			result = "连接超时...";
		}
		return result;
	}

	public static String doPost2(String URL1, Map<String, String> parameters) throws IOException {
		// Returns the concatenated body on status 200, and null on any other status or on a
		// malformed URL. Other IOExceptions from opening, writing or reading propagate to the
		// caller.
		String result = null;
		try {
			URL url = new URL(URL1);
			String param = "";
			// A null or empty map leaves param as "", so an empty body is written rather than the
			// literal "null".
			if (parameters != null && parameters.size() > 0)
				param = getParameterString(parameters);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Only the connect phase is bounded, at 5000 ms.
			connection.setConnectTimeout(5000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", HTTP.UTF_8);
			connection.connect();

			DataOutputStream dos = new DataOutputStream(
					connection.getOutputStream());
			Log.i("Request", param);
			// writeBytes writes the low byte of each char. The values are URL-encoded, so they are
			// ASCII and pass through unchanged.
			dos.writeBytes(param);
			dos.flush();
			dos.close();

			// getResponseCode waits for the status line. The body is read only on exactly 200, so
			// 201 or 204 also return null.
			if (connection.getResponseCode() == 200) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), HTTP.UTF_8));
				result = "";
				String line;
				// Lines are joined without separators, so a multi-line body comes back as one
				// line.
				while ((line = br.readLine()) != null) {
					result += line;
				}
				Log.i("HTML", result);
				br.close();
			} else {
				Log.e("ConnectionError", connection.getResponseCode() + ":"
						+ connection.getResponseMessage());
			}
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getParameterString(Map<String, String> parameters)
			throws UnsupportedEncodingException {
		// Returns null, not "", for a null or empty map, so callers must check first, as doPost2
		// does. Keys are appended as they are; only values are URL-encoded, with spaces becoming
		// +. For example, {a="1 2", b="x"} builds a=1+2&b=x& and then a=1+2&b=x, in the map's
		// iteration order.
		String result = null;
		if (parameters == null || parameters.size() == 0)
			return result;
		result = "";
		for (String key : parameters.keySet()) {
			result += key
					+ "="
					+ URLEncoder.encode(parameters.get(key), HTTP.UTF_8)
					+ "&";
		}

		// Removes the one trailing separator the loop leaves after the last pair; once the map has
		// an entry, this check always holds.
		if (result.endsWith("&")) {
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

}
