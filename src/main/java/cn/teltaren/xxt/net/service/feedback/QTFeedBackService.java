/*
 * Sends the logged-in user's feedback to the server on a pool thread and reports the result
 * through the callback. The runnable reads the user from ApplicationCache and copies the user's
 * ids, the content, parentId and serviceId into a BaseRequest. It posts that request as JSON and
 * parses the reply into a BaseResponse. Exactly one runCallBack call follows, with either the
 * server's message or a fixed error text.
 */
package cn.teltaren.xxt.net.service.feedback;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.BaseResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

/**
 * 意见反馈请求...
 *
 */
public class QTFeedBackService extends AsyncDatabaseUpdater {

	/**
	 * 意见反馈
	 */
	public static void feedback(final DatabaseProvider dp, final String content, final int parentId, final int serviceId, final DatabaseUpadterCallback callback){
		pool.execute(new Runnable() {

			@Override
			public void run() {
				// The user is read when the runnable runs, not when feedback is called, so it
				// reflects the cache at that moment.
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				Gson gson = new Gson();
				BaseResponse response = new BaseResponse();
				BaseRequest request = new BaseRequest();
				request.setCmd(10022);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				request.setContent(content);
				request.setParentId(parentId);
				request.setServiceId(serviceId);
				
				// Stays null if doPost throws, which sends the flow to the unknown-error callback
				// below.
				String responseStr = null;
				try {
					responseStr = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/sys", gson.toJson(request), true);
					System.out.println("responseStr: " + responseStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (responseStr == null ) {
					runCallBack(callback, "未知错误...");
				}else{
					try {
						// response starts as an empty BaseResponse, so a JsonSyntaxException
						// leaves that empty object and leads to the null-state message. The null
						// check only catches fromJson returning null, which Gson does for empty
						// input.
						response = gson.fromJson(responseStr, BaseResponse.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (response == null) {
						runCallBack(callback, "json解析失败");
					}else{
						// Any non-null result state, 1 or otherwise, forwards the server's
						// resultMsg unchanged.
						if (response.getResultState() == null) {
							runCallBack(callback, "网络不够给力哦亲！");
						}else if(response.getResultState() == 1){
							runCallBack(callback, response.getResultMsg());
						}else{
							runCallBack(callback, response.getResultMsg());
						}
					}
				}
			}
		});
	}
}
