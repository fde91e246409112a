/*
 * Fetches the logged-in teacher's class list and subject list from the server on the inherited
 * worker pool and parses the JSON replies with Gson. Each request reads the user from
 * ApplicationCache, posts, parses, and then hands the outcome to the caller's callback through the
 * inherited mHandler, so onResult runs on that handler's thread, not the pool thread. Result code
 * 1 carries the parsed items. Code 2 with a null list stands for every failure: I/O, an empty
 * body, bad JSON, or a server state other than 1.
 */
package cn.teltaren.xxt.net.service.comon;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.SubjectItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.ClassListResponse;
import cn.teltaren.xxt.net.response.SubjectListResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

public class QTBaseService extends AsyncDatabaseUpdater {

	
	public interface ReturnClassListCallback {

		public void onResult(int resultCode, List<ClassItem> item);
	}
	public interface ReturnSubjectListCallback {
		
		public void onResult(int resultCode, List<SubjectItem> item);
	}
	
	
	public static void getTeacherClassList(final DatabaseProvider dp,final ReturnClassListCallback callback){
		pool.execute(new Runnable() {
			// Kept as a field of the Runnable rather than a local so that the inner Runnable
			// posted to mHandler can read it after it is assigned below.
			ClassListResponse response = null;
			@Override
			public void run() {
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				
				// The school and teacher ids travel as query parameters, so the POST body is
				// empty.
				String url = "http://203.0.113.10:12121/mobile2/pull/webapp/base/tea/class_list?schoolId="+user.getSchoolId()+"&teacherId="+user.getUserId();
				String responseStr = null;
				try {
					responseStr = Form.doPost(url, "", true);
				} catch (IOException e) {
					e.printStackTrace();
					postClassListFailure(callback);
					return;
				}
				if(responseStr==null){
					postClassListFailure(callback);
				}else{
					try {
						response = gson.fromJson(responseStr, ClassListResponse.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						postClassListFailure(callback);
						return;
					}
					// Only resultState 1 counts as success; a missing state or any other value,
					// such as 0, reports code 2.
					if(response.getResultState()==null){
						postClassListFailure(callback);
					}else if(response.getResultState()!=1){
						postClassListFailure(callback);
					}else{
						if(callback!=null){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onResult(1, response.getItems());
								}
							});
						}
						if (response != null) {
							if (response.getItems().size() < 1) {
								
							}
						}
					}
				}
			}
		});
	}
	/**
	 * Shared failure path: with a null callback nothing is posted; otherwise onResult(2, null)
	 * runs later on mHandler, so callers must check the code before using the list.
	 */
	private static void postClassListFailure(final ReturnClassListCallback callback){
		if(callback==null){
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(2, null);
			}
		});
	}
	/**
	 * Same flow as getTeacherClassList, except the user's identity and account type go in a JSON
	 * BaseRequest body with cmd 40302 instead of the query string.
	 */
	public static void getTeacherSubjectList(final DatabaseProvider dp,final ReturnSubjectListCallback callback){
		pool.execute(new Runnable() {
			SubjectListResponse response = null;
			@Override
			public void run() {
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				
				BaseRequest request = new BaseRequest();
				request.setCmd(40302);
				request.setSchoolId(user.getSchoolId());
				request.setUserId(user.getUserId());
				request.setAccountType(user.getAccountType());
				String responseStr = null;
				try {
					responseStr = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/html5/40302", gson.toJson(request), true);
				} catch (IOException e) {
					e.printStackTrace();
					postSubjectListFailure(callback);
					return;
				}
				if(responseStr==null){
					postSubjectListFailure(callback);
				}else{
					try {
						response = gson.fromJson(responseStr, SubjectListResponse.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						postSubjectListFailure(callback);
						return;
					}
					if(response.getResultState()==null){
						postSubjectListFailure(callback);
					}else if(response.getResultState()!=1){
						postSubjectListFailure(callback);
					}else{
						if(callback!=null){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onResult(1, response.getItems());
								}
							});
						}
						if (response != null) {
							if (response.getItems().size() < 1) {
								
							}
						}
					}
				}
			}
		});
	}
	/**
	 * Mirrors postClassListFailure for subject callbacks: it does nothing on a null callback, else
	 * posts onResult(2, null) to mHandler.
	 */
	private static void postSubjectListFailure(final ReturnSubjectListCallback callback){
		if(callback==null){
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(2, null);
			}
		});
	}
	
}
