/*
 * Public entry points for student comments. The three list methods each queue a dedicated runnable
 * on the inherited pool and return immediately. Those runnables call back through mHandler with
 * comment-list, student-list or history items, and only on resultState 1. sendStuComments instead
 * builds its request inline and reports through the inherited runCallBack.
 */
package cn.teltaren.xxt.net.service.navigation.studentcomment;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.StuCommentCommentListItem;
import cn.teltaren.xxt.db.bean.StuCommentHistoryItem;
import cn.teltaren.xxt.db.bean.StuCommentStuListItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.SmsTemplateTitleResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

/**
 * 学生点评
 */
public class QTStudentcommentService extends AsyncDatabaseUpdater {

	public static interface ReturnStuCommentCommentListCallback
	{
		public abstract void onResult(List<StuCommentCommentListItem> list);
	}
	public static interface ReturnStuCommentStuListCallback
	{
		public abstract void onResult(List<StuCommentStuListItem> list);
	}
	public static interface ReturnStuCommentHistoryCallback
	{
		public abstract void onResult(List<StuCommentHistoryItem> list);
	}
	
	
	public static void getStuCommentsCommentList(final DatabaseProvider dp, final Integer classId, final ReturnStuCommentCommentListCallback callback)
	{
		pool.execute(new CommentListRunnable(dp, classId, callback));
	}
	public static void getStuCommentsStuList(final DatabaseProvider dp, final Integer classId, final ReturnStuCommentStuListCallback callback)
	{
		pool.execute(new StuListRunnable(dp, classId, callback));
	}
	/**
	 * Takes type before page and pageSize, while the HistoryRunnable constructor expects page,
	 * pageSize, type. The call below reorders them.
	 */
	public static void getStuCommentsHistory(final DatabaseProvider dp, final long studentId, final String type, final int page, final int pageSize, final ReturnStuCommentHistoryCallback callback)
	{
		pool.execute(new HistoryRunnable(dp, studentId, page, pageSize, type, callback));
	}
	
	
	/**
	 * Sends one comment with rank and flag for the students in studentIdsStr. Every field, areaAbb
	 * included, goes in the JSON body, and the URL carries no query. The callback gets a fixed
	 * message when no reply arrives or resultState is missing, and the server's resultMsg when
	 * resultState is not 1. On success it gets the whole reply JSON, so callers must tell a
	 * message from a reply. A reply that fails to parse returns without calling it.
	 */
	public static void sendStuComments(final DatabaseProvider dp, final String studentIdsStr,final String comment,final int rank,final int flag,final DatabaseUpadterCallback callback)
	{
		pool.execute(new Runnable() 
		{
			SmsTemplateTitleResponse response = null;

			@Override
			public void run() 
			{			
				Gson gson = new Gson();
				String url = null;
				String jsonStr = null ;
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				
				BaseRequest request = new BaseRequest();
				request.setCmd(40401);
				request.setSchoolId(user.getSchoolId());
				request.setUserId(user.getUserId());
				request.setAccountType(user.getAccountType());
				request.setAreaAbb(user.getAreaAbb());// 添加地区标识
				request.setComment(comment);
				request.setStudentIdsStr(studentIdsStr);
				request.setRank(rank);
				request.setFlag(flag);
				
				url="http://203.0.113.10:12121/mobile2/pull/combine/html5/40401";
				
			
				try {
					jsonStr = Form.doPost(url, gson.toJson(request), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(jsonStr==null)
				{
					runCallBack(callback, "未知错误...");
					return;
				}
				
				try
				{
					response = gson.fromJson(jsonStr, SmsTemplateTitleResponse.class);
				}
				catch(JsonSyntaxException e)
				{
					e.printStackTrace();
					return;
				}	
				
				if(response.getResultState()==null)
				{
					runCallBack(callback, "网络不够给力哦亲！");
					return;
				}
				if(response.getResultState()!=1)
				{
					runCallBack(callback, response.getResultMsg());
					return;
				}
				
				runCallBack(callback, jsonStr);
			}
		});
	}
}
