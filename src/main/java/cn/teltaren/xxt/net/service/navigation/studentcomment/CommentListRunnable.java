/*
 * Fetches a class's comment list on a worker thread and hands the result to
 * QTStudentcommentService.mHandler inside a CommentListResultRunnable. run() builds a request from
 * the cached login user, posts it, parses the JSON reply into the response field, and keeps it
 * only when resultState is 1. Every failure path instead posts an empty list through
 * postEmptyList. The result runnable is given this object, so the response field is set before
 * each post.
 */
package cn.teltaren.xxt.net.service.navigation.studentcomment;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.StuCommentCommentListItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.StuCommentCommentListResponse;
import cn.teltaren.xxt.net.service.navigation.studentcomment.QTStudentcommentService.ReturnStuCommentCommentListCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;

class CommentListRunnable implements Runnable {
	private final DatabaseProvider dp;
	private final Integer classId;
	private final ReturnStuCommentCommentListCallback callback;
	/**
	 * Package-visible so the posted result runnable can reach the parsed or empty reply; it stays
	 * null until run() reaches a post.
	 */
	StuCommentCommentListResponse response;
	
	CommentListRunnable(DatabaseProvider dp, Integer classId, ReturnStuCommentCommentListCallback callback){
		this.dp = dp;
		this.classId = classId;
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

		url = String.format("http://203.0.113.10:12121/mobile2/pull/webapp/stucomment/comment_list?schoolId=%d&classId=%d&areaAbb=%s",
				user.getSchoolId(),
				classId,
				user.getAreaAbb());
		
		try {
			// An IOException leaves jsonStr null, which the check below turns into an empty list.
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
			response = gson.fromJson(jsonStr, StuCommentCommentListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			postEmptyList();
			return;
		}	
		// Tested first because comparing a null Integer with 1 below would unbox it and throw
		// NullPointerException.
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
			QTStudentcommentService.mHandler.post(new CommentListResultRunnable(this, callback));
		}
		
		if(response!=null && response.getItems().size()<1)
		{
			return;
		}
	}		

	// 请求失败时交给界面一个空列表，界面据此结束等待并清掉旧数据
	private void postEmptyList() {
		response = new StuCommentCommentListResponse();
		response.setItems(new ArrayList<StuCommentCommentListItem>());
		QTStudentcommentService.mHandler.post(new CommentListResultRunnable(this, callback));
	}
}
