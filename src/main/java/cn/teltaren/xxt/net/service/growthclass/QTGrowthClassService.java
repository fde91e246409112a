/*
 * Client for the growth-class video service. userLogin stores a session (sid and access token) in
 * the default SharedPreferences, and every other request reads that session back through
 * getUserInfo. Each request is built and posted on the shared pool, with the app secret and the
 * stored token each hashed by MD5Util together with the same current timestamp. A reply with code
 * 0 goes to the caller's Handler as a Message whose what is one of the G_C_*_SUCCESS values and
 * whose obj is the parsed response. Connection errors, parse errors and non-zero codes go to
 * runCallBack with a fixed failure text instead.
 */
package cn.teltaren.xxt.net.service.growthclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import cn.teltaren.xxt.db.bean.GCLiveVideoTop;
import cn.teltaren.xxt.db.bean.GrowthClassRequest;
import cn.teltaren.xxt.db.bean.GrowthClassUser;
import cn.teltaren.xxt.db.bean.VideoRequest;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.GCLessonItemsResponse;
import cn.teltaren.xxt.net.response.GCLiveVideoItemsResponse;
import cn.teltaren.xxt.net.response.GCSubjectResponse;
import cn.teltaren.xxt.net.response.GrowthClassLoginResponse;
import cn.teltaren.xxt.net.response.LiveVideoDetailResponse;
import cn.teltaren.xxt.net.response.MicroVideoDetailResponse;
import cn.teltaren.xxt.utils.MD5Util;
import cn.teltaren.xxt.utils.SortListData;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QTGrowthClassService extends AsyncDatabaseUpdater {
	
	/**
	 * Never sent directly: each request sends the MD5 of this value joined with that request's
	 * timestamp.
	 */
	public static String APP_SECRET = "YOUR_APP_SECRET";
	/**
	 * Sent unhashed as the account on login only.
	 */
	public static String ACCOUNT		= "10000000000";
	public static String APP_KEY        = "YOUR_APP_KEY";
	
	public static final class ErrorCode{
		public static final int AUTHENTICATION_FAIL = -2;
	}
	

	/**
	 * 保存用户信息(sid，access_token)
	 * @param context
	 * @param access_token
	 * @param sid
	 */
	public static void saveUserInfo(Context context,String access_token,String sid){
		// Both keys are written in one editor, and commit() writes synchronously on the calling
		// thread, which in userLogin is a pool thread.
		SharedPreferences mSharedPrefrences = PreferenceManager.getDefaultSharedPreferences(context);
		mSharedPrefrences.edit().putString("access_token", access_token).putString("sid", sid).commit();
	}
	
	/**
	 * 得到用户信息(sid，access_token)
	 * @param context
	 * @return
	 */
	public static GrowthClassUser getUserInfo(Context context){
		// Absent keys give empty strings and -1 for the family id. saveUserInfo writes only
		// access_token and sid, so LOGIN_USER_ID and stu_sequence come from keys set elsewhere.
		GrowthClassUser user = new GrowthClassUser();
		SharedPreferences mSharedPrefrences = PreferenceManager.getDefaultSharedPreferences(context);
		user.setAccess_token(mSharedPrefrences.getString("access_token", ""));
		user.setSid(mSharedPrefrences.getString("sid", ""));
		user.setSfamily_id(mSharedPrefrences.getInt("LOGIN_USER_ID", -1));
		user.setStu_sequence(mSharedPrefrences.getString("stu_sequence", ""));
		return user;
	}
	
	/**
	 * 登陆
	 * @param context
	 */
	public static void userLogin(final Context context){
		pool.execute(new Runnable() {
			@Override
			public void run() {
				GrowthClassRequest request = new GrowthClassRequest();
				// This one value is both sent in clear and hashed into app_secret, so both fields
				// always agree.
				long timestamp = System.currentTimeMillis();
				request.setAccount(ACCOUNT);
				request.setTimestamp(timestamp);
				request.setApp_secret(MD5Util.MD5(APP_SECRET + timestamp));
				Gson gson = new Gson();
				System.out.println(gson.toJson(request));
				String responseStr;
				try {
					
					responseStr = Form.doPost("http://m.52ku.com/m/user/login.json", gson.toJson(request), false);
					System.out.println("responseStr: " + responseStr);
				} catch (IOException e1) {
					System.out.println("连接失败...");
					e1.printStackTrace();
					// A failed login returns with no callback and leaves the stored session as it
					// was, so later requests sign with the old token or an empty one. With an
					// empty token at timestamp 1000, the signed token is MD5 of "1000".
					return;
				}
				GrowthClassLoginResponse response;
				try {
					response = gson.fromJson(responseStr, GrowthClassLoginResponse.class);
				} catch (JsonSyntaxException e) {
					System.out.println("json解析失败");
					e.printStackTrace();
					return;
				}
				System.out.println(gson.toJson(response));
				// Only code 0 replaces the stored sid and token. Any other code, or a null parse
				// result, keeps the previous session.
				if (response != null && response.getCode() == 0) {
					saveUserInfo(context, response.getData().getAccess_token(), response.getData().getSid());
					System.out.println("保存access_token成功!");
				}
			}
		});
	}
	/**
	 * 请求科目
	 * @param context
	 * @param mHandler
	 * @param callBack
	 */
	public static int G_C_SUBJECT_SUCCESS          = 1;
	/**
	 * Fetches the subject list. On code 0 the filtered GCSubjectResponse goes to mHandler with
	 * what set to G_C_SUBJECT_SUCCESS; every failure path calls the callback once and returns.
	 */
	public static void requestSubject(final Context context,final Handler mHandler,final DatabaseUpadterCallback callBack){
		pool.execute(new Runnable() {
			
			@Override
			public void run() {
				GrowthClassUser user = getUserInfo(context);
				GrowthClassRequest request = new GrowthClassRequest();
				long timestamp = System.currentTimeMillis();
				request.setTimestamp(timestamp);
				request.setApp_secret(MD5Util.MD5(APP_SECRET+timestamp));
				request.setSid(user.getSid());
				// The stored token itself is never sent; the server receives MD5(token +
				// timestamp) alongside the plain timestamp.
				request.setAccess_token(MD5Util.MD5(user.getAccess_token() + timestamp));
				Gson gson = new Gson();
				System.out.println(gson.toJson(request));
				String responseStr;
				try {
					responseStr = Form.doPost("http://m.52ku.com/m/subject/items.json", gson.toJson(request), false);
					System.out.println("responseStr: " + responseStr);
				} catch (IOException e) {
					System.out.println("连接失败...");
					runCallBack(callBack, "请求失败...");
					e.printStackTrace();
					return;
				}
				GCSubjectResponse response;
				try {
					response = gson.fromJson(responseStr, GCSubjectResponse.class);
				} catch (JsonSyntaxException e) {
					System.out.println("json解析失败");
					runCallBack(callBack, "请求失败...");
					e.printStackTrace();
					return;
				}
				System.out.println(gson.toJson(response));
				if (response != null && response.getCode() == 0) {
					System.out.println("请求成功...");
					// Filtering runs on the worker thread before posting, so the handler only sees
					// the already-filtered object.
					response.filterSubject();
					Message msg = new Message();
					msg.what = G_C_SUBJECT_SUCCESS;
					msg.obj = response;
					// sendMessage queues the message on the handler's looper thread, so success is
					// handled there. Failures never reach the handler and only go through
					// runCallBack.
					mHandler.sendMessage(msg);
				}else{
					runCallBack(callBack, "请求失败...");
				}
			}
		});
	
	}
	
	/**
	 * 请求直播
	 * @param context
	 * @param mHandler
	 */
	public static int G_C_LIVE_VIDEO_ITEMS_SUCCESS          = 2;
	/**
	 * Same signing and delivery as requestSubject, but for the live video list, with what set to
	 * G_C_LIVE_VIDEO_ITEMS_SUCCESS and no post-processing of the data.
	 */
	public static void requestLiveVideoItems(final Context context,final Handler mHandler,final DatabaseUpadterCallback callback){
		pool.execute(new Runnable() {
			@Override
			public void run() {
				GrowthClassUser user = getUserInfo(context);
				GrowthClassRequest request = new GrowthClassRequest();
				long timestamp = System.currentTimeMillis();
				request.setTimestamp(timestamp);
				request.setApp_secret(MD5Util.MD5(APP_SECRET + timestamp));
				request.setSid(user.getSid());
				request.setAccess_token(MD5Util.MD5(user.getAccess_token() + timestamp));
				Gson gson = new Gson();
				System.out.println(gson.toJson(request));
				String responseStr;
				try {
					responseStr = Form.doPost("http://m.52ku.com/m/livevideo/items.json", gson.toJson(request), false);
				} catch (IOException e) {
					System.out.println("连接失败...");
					runCallBack(callback, "请求失败...");
					e.printStackTrace();
					return;
				}
				GCLiveVideoItemsResponse response;
				try {
					response = gson.fromJson(responseStr, GCLiveVideoItemsResponse.class);
					System.out.println(gson.toJson(response));
				} catch (JsonSyntaxException e) {
					System.out.println("json解析失敗...");
					runCallBack(callback, "请求失败...");
					e.printStackTrace();
					return;
				}
				if (response != null && response.getCode() == 0) {
					Message msg = new Message();
					msg.what = G_C_LIVE_VIDEO_ITEMS_SUCCESS;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}else{
					runCallBack(callback, "请求失败....");
				}
			}
		});
	
	}
	
	/**
	 * 请求单科的章节...
	 * @param context
	 * @param mHandler
	 * @param subject_sid
	 */
	public static int G_C_LESSON_ITEMS_SUCCESS          = 3;
	/**
	 * Like requestSubject but adds subject_sid to the request, so the lesson list is for that one
	 * subject.
	 */
	public static void requestLessonItems(final Context context,final Handler mHandler,final  String subject_sid,final DatabaseUpadterCallback callback){
		pool.execute(new Runnable() {
			@Override
			public void run() {
				GrowthClassUser user = getUserInfo(context);
				GrowthClassRequest request = new GrowthClassRequest();
				long timestamp = System.currentTimeMillis();
				request.setTimestamp(timestamp);
				request.setApp_secret(MD5Util.MD5(APP_SECRET+timestamp));
				request.setSid(user.getSid());
				request.setAccess_token(MD5Util.MD5(user.getAccess_token() + timestamp));
				request.setSubject_sid(subject_sid);
				Gson gson = new Gson();
				System.out.println(gson.toJson(request));
				String responseStr;
				try {
					responseStr = Form.doPost("http://m.52ku.com/m/lesson/items.json", gson.toJson(request), false);
					System.out.println(responseStr);
				} catch (IOException e) {
					System.out.println("连接失败...");
					runCallBack(callback, "请求失败...");
					e.printStackTrace();
					return;
				}
				GCLessonItemsResponse response;
				try {
					response = gson.fromJson(responseStr, GCLessonItemsResponse.class);
				} catch (JsonSyntaxException e) {
					System.out.println("json解析失敗...");
					runCallBack(callback, "请求失败...");
					e.printStackTrace();
					return;
				}
				
				if (response != null && response.getCode() == 0) {
					// The data list is replaced by SortListData.sortList applied to sortIndex of
					// the same list. The handler therefore receives the list as those helpers
					// return it, not necessarily in server order.
					response.setData(SortListData.sortList(SortListData.sortIndex(response.getData()), response.getData()));
					Message msg = new Message();
					msg.what = G_C_LESSON_ITEMS_SUCCESS;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}else{
					runCallBack(callback, "请求失败....");
				}
			}
		});
		
	}
	
	/**
	 * The five success codes 1 to 5 are distinct, so one Handler can tell every request type apart
	 * by what.
	 */
	public static int G_C_LESSON_DETAIL_SUCCESS          = 4;
	/**
	 * 请求具体的视频
	 * @param context 
	 * @param uid
	 * @param mHandler
	 */
	public static void requestLessonDetailWithRight(final Context context,final int uid,final Handler mHandler,final DatabaseUpadterCallback callback){
		// Uses VideoRequest rather than GrowthClassRequest and also sends the stored family id and
		// student sequence. Without those preference keys, these are -1 and an empty string.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				GrowthClassUser user = getUserInfo(context);
				VideoRequest request = new VideoRequest();
				long timestamp = System.currentTimeMillis();
				request.setTimestamp(timestamp);
				request.setApp_secret(MD5Util.MD5(APP_SECRET+timestamp));
				request.setAccess_token(MD5Util.MD5(user.getAccess_token() +timestamp));
				request.setUid(uid);
				request.setSfamily_id(user.getSfamily_id());
				request.setStu_sequence(user.getStu_sequence());
				request.setSid(user.getSid());
				Gson gson = new Gson();
				System.out.println(gson.toJson(request));
				String responseStr;
				try {
					responseStr = Form.doPost("http://m.52ku.com/m/lesson/detail_with_right.json", gson.toJson(request), false);
					System.out.println(responseStr);
				} catch (IOException e) {
					System.out.println("连接失败...");
					runCallBack(callback, "请求失败...");
					e.printStackTrace();
					return;
				}
				MicroVideoDetailResponse response;
				try {
					response = gson.fromJson(responseStr, MicroVideoDetailResponse.class);
				} catch (JsonSyntaxException e) {
					System.out.println("json解析失敗...");
					runCallBack(callback, "请求失败...");
					e.printStackTrace();
					return;
				} 
				if (response != null && response.getCode() == 0) {
					Message msg = new Message();
					msg.what = G_C_LESSON_DETAIL_SUCCESS;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}else{
					runCallBack(callback, "请求失败....");
				}
			}
		});
	}
	
	public static int G_C_LIVE_VIDEO_DETAIL_SUCCESS = 5;
	/**
	 * Fetches one live video's detail by uid, signed like the other requests but without family id
	 * or student sequence, and delivers a reordered LiveVideoDetailResponse.
	 */
	public static void requestLiveVideoDetail(final Context context,final int uid,final Handler handler,final DatabaseUpadterCallback callback){
		pool.execute(new Runnable() {
			
			@Override
			public void run() {
				GrowthClassUser user = getUserInfo(context);
				VideoRequest request = new VideoRequest();
				long timestamp = System.currentTimeMillis();
				request.setTimestamp(timestamp);
				request.setApp_secret(MD5Util.MD5(APP_SECRET+timestamp));
				request.setAccess_token(MD5Util.MD5(user.getAccess_token()+timestamp));
				request.setUid(uid);
				request.setSid(user.getSid());
				Gson gson = new Gson();
				System.out.println(gson.toJson(request));
				String responseStr;
				try {
					responseStr = Form.doPost("http://m.52ku.com/m/livevideo/detail.json", gson.toJson(request), false);
					System.out.println(responseStr);
				} catch (IOException e) {
					System.out.println("连接失败...");
					runCallBack(callback, "请求失败...");
					e.printStackTrace();
					return;
				}
				LiveVideoDetailResponse response;
				try {
					response = gson.fromJson(responseStr, LiveVideoDetailResponse.class);
					System.out.println(gson.toJson(response));
				} catch (JsonSyntaxException e) {
					System.out.println("json解析失敗...");
					runCallBack(callback, "请求失败...");
					e.printStackTrace();
					return;
				}
				
				if (response != null && response.getCode() == 0) {
					// Any exception while moving the top entry is caught, so the response is still
					// posted, possibly with its items unchanged.
					try {
						// 把置顶视频放在列表首位
						List<GCLiveVideoTop> items = response.getData().getItems();
						// A null item list becomes a new list, so with top t the result is just
						// [t].
						if (items == null) {
							items = new ArrayList<GCLiveVideoTop>();
						}
						// Inserting at index 0 shifts the existing entries: items [a, b] with top
						// t become [t, a, b].
						items.add(0, response.getData().getTop());
						response.getData().setItems(items);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached whether or not the reordering succeeded, so the handler always gets
					// the response on code 0.
					Message msg = new Message();
					msg.what = G_C_LIVE_VIDEO_DETAIL_SUCCESS;
					msg.obj = response;
					handler.sendMessage(msg);
				}else{
					runCallBack(callback, "请求失败....");
				}
			}
		});
		
	}
	
}
