/*
 * Loads one page of message history for the logged-in user on a pool thread and reports each
 * outcome through mHandler. run sends a JSON BaseRequest to a query built from the user, page,
 * pageSize, the URL-encoded key and type, then parses the reply into response. Success posts
 * MessageHistoryResultRunnable with state 1, and each failure path goes through postResult with
 * state 0 and a message.
 */
package cn.teltaren.xxt.net.service.navigation.smshistory;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.MessageHistoryListResponse;
import cn.teltaren.xxt.net.service.navigation.smshistory.QTSmshistoryService.ReturnMessageHistoryList;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class MessageHistoryRunnable implements Runnable {
	
	private final DatabaseProvider dp;
	private final Integer page;
	private final Integer pageSize;
	private final String key;
	private final Integer type;
	private final ReturnMessageHistoryList callback;
	MessageHistoryListResponse response;
	
	MessageHistoryRunnable(DatabaseProvider dp,Integer page,Integer pageSize,String key,Integer type,ReturnMessageHistoryList callback){
		this.dp = dp;
		this.page = page;
		this.pageSize = pageSize;
		this.key = key;
		this.type = type;
		this.callback = callback;
		// Starts as an empty response so postResult has a non-null response to read items from
		// when the request fails before any reply is parsed. A reply that fails to parse also
		// leaves this object in place.
		this.response = new MessageHistoryListResponse();
	}

	@Override
	public void run() {			
		
		Gson gson = new Gson();
		String url = null;
		String jsonStr = null ;
		UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
		
		BaseRequest request = new BaseRequest();
		request.setCmd(40302);
		request.setSchoolId(user.getSchoolId());
		request.setUserId(user.getUserId());
		request.setAccountType(user.getAccountType());

		url = String.format("http://203.0.113.10:12121/mobile2/pull/webapp/messagehis/list?schoolId=%d&areaAbb=%s&userId=%d&accountType=%d&page=%d&pageSize=%d&key=%s&type=%d",
				user.getSchoolId(),
				user.getAreaAbb(),
				user.getUserId(),
				user.getAccountType(),
				page,
				pageSize,
				encodeParam(key),
				type);
		
		try {
			jsonStr = Form.doPost(url, gson.toJson(request), true);
		} catch (IOException e) {
			e.printStackTrace();
			postResult("网络出现异常");
			return;
		} catch (Exception e) {
			postResult("网络出现异常");
			return;
		}
		
		if(jsonStr==null){
			postResult("数据获取出现异常");
			return;
		}
		try {
			response = gson.fromJson(jsonStr, MessageHistoryListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			postResult("数据获取出现异常");
			return;
		}	
		if(response.getResultState()==null){
			postResult("网络出现异常");
			return;
		}
		if(response.getResultState()!=1 ){
			postResult("请求失败");
			return;
		}
		
		
		if(callback!=null){
			QTSmshistoryService.mHandler.post(new MessageHistoryResultRunnable(this, callback));
		}
		
		if(response!=null && response.getItems().size()<1){
			return;
		}
	}

	/**
	 * Posts a failure (state 0) with msg. The items come from whatever response holds at that
	 * moment: the initial empty one, or the parsed reply when resultState was not 1.
	 */
	private void postResult(final String msg) {
		QTSmshistoryService.mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(response.getItems(), 0, msg);
			}
		});
	}

	/**
	 * Encodes the value as UTF-8 form data, so "a b&c" becomes "a+b%26c" and cannot break the
	 * query. A null value is returned unchanged, and String.format then writes it as the text
	 * null.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
