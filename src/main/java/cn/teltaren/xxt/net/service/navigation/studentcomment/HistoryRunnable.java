/*
 * Fetches one page of a student's comment history on a worker thread and delivers it through
 * QTStudentcommentService.mHandler as a HistoryResultRunnable. The student, user, paging and type
 * values all go into the query string. The JSON body carries the login user's school, user and
 * account type. A reply is kept only when it parses and its resultState is 1; otherwise
 * postEmptyList replaces the response with an empty list and posts that instead.
 */
package cn.teltaren.xxt.net.service.navigation.studentcomment;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.StuCommentHistoryItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.StuCommentHistoryResponse;
import cn.teltaren.xxt.net.service.navigation.studentcomment.QTStudentcommentService.ReturnStuCommentHistoryCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

class HistoryRunnable implements Runnable {
	private final DatabaseProvider dp;
	private final long studentId;
	private final int page;
	private final int pageSize;
	private final String type;
	private final ReturnStuCommentHistoryCallback callback;
	StuCommentHistoryResponse response;
	
	HistoryRunnable(DatabaseProvider dp, long studentId, int page, int pageSize, String type, ReturnStuCommentHistoryCallback callback){
		this.dp = dp;
		this.studentId = studentId;
		this.page = page;
		this.pageSize = pageSize;
		this.type = type;
		this.callback = callback;
		this.response = null;
	}

	@Override
	public void run() {			
		
		Gson gson = new Gson();
		String url = null;
		String jsonStr = null ;
		UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
		
		BaseRequest request = new BaseRequest();
		
		request.setSchoolId(user.getSchoolId());
		request.setUserId(user.getUserId());
		request.setAccountType(user.getAccountType());

		// Only type is URL-encoded; the numeric fields print as plain digits. A null type becomes
		// the text null through %s.
		url = String.format("http://203.0.113.10:12121/mobile2/pull/webapp/stucomment/single_list?schoolId=%d&studentId=%d&areaAbb=%s&userId=%d&accountType=%d&page=%d&pageSize=%d&type=%s",
				user.getSchoolId(),
				studentId,
				user.getAreaAbb(),
				user.getUserId(),
				user.getAccountType(),
				page,
				pageSize,
				encodeParam(type));
		
		try {
			jsonStr = Form.doPost(url, gson.toJson(request), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(jsonStr==null)
		{
			postEmptyList();
			return;
		}
		try {
			response = gson.fromJson(jsonStr, StuCommentHistoryResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			postEmptyList();
			return;
		}	
		
		// Tested first since comparing a null Integer with 1 below would unbox it and throw.
		if(response.getResultState()==null)
		{
			postEmptyList();
			return;
		}
		if(response.getResultState()!=1)
		{
			postEmptyList();
			return;
		}
		
		if(callback!=null)
		{
			QTStudentcommentService.mHandler.post(new HistoryResultRunnable(this, callback));
		}
		
		if(response!=null && response.getItems().size()<1)
		{
			return;
		}
	}

	/**
	 * Returns null for null, else the UTF-8 form encoding, so "a b&c" becomes "a+b%26c". Every
	 * Java platform must support UTF-8, so the checked exception is rethrown unchecked rather than
	 * handled.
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

	// 请求失败时交给界面一个空列表，界面据此结束等待并清掉旧数据
	private void postEmptyList() {
		response = new StuCommentHistoryResponse();
		response.setItems(new ArrayList<StuCommentHistoryItem>());
		QTStudentcommentService.mHandler.post(new HistoryResultRunnable(this, callback));
	}
}
