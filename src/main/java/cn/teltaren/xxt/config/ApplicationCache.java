/*
 * Keeps the logged-in user and other session values in static fields, and saves the user field by
 * field in the default SharedPreferences. getLoginUser fills the static user from preferences when
 * it is empty, starts QTNewMessageUpdaterService at that moment, and returns clones. setLoginUser
 * writes every field, or clears them all for null, before replacing the static user. isLogined
 * goes through getLoginUser, so it can trigger that load. The user list and account string live
 * only in memory.
 */
package cn.teltaren.xxt.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.teltaren.xxt.app.interactive.QTNewMessageUpdaterService;
import cn.teltaren.xxt.db.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ApplicationCache {

	/**
	 * Null means not loaded yet or logged out; getLoginUser then checks preferences.
	 */
	private static UserInfo LoginUser;
	
	/**
	 * Stored by reference, so later changes to the caller's list show through the getter.
	 */
	private static List<UserInfo> UserListCache;

	/**
	 * Memory only; it has no link to the persisted LOGIN_ACCOUNT key.
	 */
	private static String account;

	public static void setUserListCache(List<UserInfo> userList){
		UserListCache = userList;
	}
	
	/**
	 * Returns a shallow copy, so callers may add or remove entries freely, but the UserInfo
	 * objects are the cached ones. Returns null, not an empty list, when nothing was set.
	 */
	public static List<UserInfo> getUserListCache(){
		List<UserInfo> result = null;
		if(UserListCache != null){
			result = new ArrayList<UserInfo>();
			result.addAll(UserListCache);
		}
		return result;
	}
	public static String getAccount() {
		return account;
	}

	public static void setAccount(String account) {
		ApplicationCache.account = account;
	}

	private static final String TAG = "ApplicationCache";

	// 用户数据缓存字段常量 开始
	private static final String LOGIN_USER_ID = "LOGIN_USER_ID";
	/**
	 * Keys shared by setLoginUser and getLoginUser; a field round-trips only if both use the same
	 * key.
	 */
	private static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
	private static final String LOGIN_USER_NAME = "LOGIN_USER_NAME";
	private static final String LOGIN_ORG_USER_PIC = "LOGIN_ORG_USER_PIC";
	private static final String LOGIN_THUMB_AVATAR = "LOGIN_THUMB_AVATAR";
	private static final String LOGIN_SCHOOL_NAME = "LOGIN_SCHOOL_NAME";
	private static final String LOGIN_SCHOOL_ID = "LOGIN_SCHOOL_ID";
	private static final String LOGIN_AREA_ABB = "LOGIN_AREA_ABB";
	private static final String LOGIN_ACCOUNT_TYPE = "LOGIN_ACCOUNT_TYPE";
	private static final String LOGIN_EXTEND_PAGE_URL = "LOGIN_EXTEND_PAGE_URL";

	/**
	 * 获取当前登录用户
	 * 
	 * @param context
	 * @return
	 */
	public static UserInfo getLoginUser(Context context) {
		UserInfo loginUser = null;
		try {
			if (LoginUser == null) {
				SharedPreferences setting = PreferenceManager
						.getDefaultSharedPreferences(context);
				// Id 0 is the logged-out marker written by setLoginUser(null). For example, after
				// a process restart with id 42 stored, the user is rebuilt here.
				int userId = setting.getInt(LOGIN_USER_ID, 0);
				if (userId != 0) {
					LoginUser = new UserInfo();
					LoginUser.setUserId(setting.getInt(LOGIN_USER_ID, 0));
					LoginUser.setAccount(setting.getString(LOGIN_ACCOUNT, null));
					LoginUser.setUserName(setting.getString(LOGIN_USER_NAME,
							null));
					LoginUser.setOrgUserPic(setting.getString(
							LOGIN_ORG_USER_PIC, null));
					LoginUser.setThumbAvatar(setting.getString(
							LOGIN_THUMB_AVATAR, null));
					LoginUser.setSchoolId(setting.getInt(LOGIN_SCHOOL_ID, 0));
					LoginUser.setSchoolName(setting.getString(
							LOGIN_SCHOOL_NAME, null));
					LoginUser.setAreaAbb(setting.getString(LOGIN_AREA_ABB, null));
					LoginUser.setAccountType(setting.getInt(LOGIN_ACCOUNT_TYPE, 0));
					LoginUser.setExtendPageURL(setting.getString(LOGIN_EXTEND_PAGE_URL, null));
					
					LoginUser.setAccount(setting.getString(LOGIN_ACCOUNT, null));
				}

				// Runs only on this load path; once LoginUser is set, later calls skip the block
				// and do not start the service again.
				if (LoginUser != null) {
					context.startService(new Intent(context,
							QTNewMessageUpdaterService.class));
				}

			}

			if (LoginUser != null) {
				// A clone keeps callers from changing the cached user through the result. If
				// cloning fails the method returns null, which isLogined reads as logged out.
				loginUser = LoginUser.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			loginUser = null;
		}

		return loginUser;
	}

	/**
	 * 设置当前登录用户
	 * 
	 * @param context
	 * @param loginUser
	 */
	public static void setLoginUser(Context context, UserInfo loginUser) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();

		// Id 0 and null fields make the next getLoginUser return null.
		if (loginUser == null) {
			editor.putInt(LOGIN_USER_ID, 0);
			editor.putString(LOGIN_ACCOUNT, null);
			editor.putString(LOGIN_USER_NAME, null);
			editor.putString(LOGIN_ORG_USER_PIC, null);
			editor.putString(LOGIN_THUMB_AVATAR, null);
			editor.putString(LOGIN_SCHOOL_NAME, null);
			editor.putInt(LOGIN_SCHOOL_ID, 0);
			editor.putString(LOGIN_AREA_ABB, null);
			editor.putInt(LOGIN_ACCOUNT_TYPE, 0);
			editor.putString(LOGIN_EXTEND_PAGE_URL, null);
			
			// getLoginUser does not read stu_sequence back.
			editor.putString("stu_sequence", null);
		} else {
			editor.putInt(LOGIN_USER_ID, loginUser.getUserId());
			editor.putString(LOGIN_ACCOUNT, loginUser.getAccount());
			editor.putString(LOGIN_USER_NAME, loginUser.getUserName());
			editor.putString(LOGIN_ORG_USER_PIC, loginUser.getOrgUserPic());
			editor.putString(LOGIN_THUMB_AVATAR, loginUser.getThumbAvatar());
			editor.putString(LOGIN_SCHOOL_NAME, loginUser.getSchoolName());
			editor.putInt(LOGIN_SCHOOL_ID, loginUser.getSchoolId());
			editor.putString(LOGIN_AREA_ABB, loginUser.getAreaAbb());
			editor.putInt(LOGIN_ACCOUNT_TYPE, loginUser.getAccountType());
			editor.putString(LOGIN_EXTEND_PAGE_URL, loginUser.getExtendPageURL());

			
			if(loginUser.getStuSequence()!=null){
				editor.putString("stu_sequence", loginUser.getStuSequence());
			}else{
				editor.putString("stu_sequence", null);
			}
		}
		// commit() writes synchronously, so the values are stored before the static user changes.
		editor.commit();

		// Keeps the caller's object, not a clone; since LoginUser is now set, getLoginUser will
		// not start the service for this user.
		LoginUser = loginUser;
	}

	/**
	 * 判断是否已登录
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLogined(Context context) {
		// May load from preferences, start the service and make a clone just to test for null.
		return getLoginUser(context) != null;
	}

	/**
	 * Dereferences LoginUser directly without loading it, so a prior getLoginUser or setLoginUser
	 * must have left it non-null.
	 */
	public static void printLoginUser() {
		Log.v(TAG, "当前用户信息");
		Log.v(TAG,
				"****************************************************************************");
		Log.v(TAG, "LOGIN_USER_ID:" + LoginUser.getUserId());
		Log.v(TAG, "LOGIN_USER_NAME:" + LoginUser.getUserName());
		Log.v(TAG, "LOGIN_ORG_USER_PIC:" + LoginUser.getOrgUserPic());
		Log.v(TAG, "LOGIN_THUMB_AVATAR:" + LoginUser.getThumbAvatar());
		Log.v(TAG, "LOGIN_SCHOOL_NAME:" + LoginUser.getSchoolName());
		Log.v(TAG, "LOGIN_SCHOOL_ID:" + LoginUser.getSchoolId());
		Log.v(TAG, "LOGIN_AREA_ABB:" + LoginUser.getAreaAbb());
		Log.v(TAG, "LOGIN_ACCOUNT_TYPE:" + LoginUser.getAccountType());
		Log.v(TAG, "LOGIN_EXTEND_PAGE_URL:" + LoginUser.getExtendPageURL());
		Log.v(TAG,
				"****************************************************************************");
		Log.v(TAG, "当前用户信息");
	}

}
