/*
 * Drives click-to-dial calling for the logged-in user: checking the teacher's business status,
 * placing a call, hanging up and paging through call history. Each is a JSON BaseRequest posted to
 * one shared endpoint and told apart by cmd, 70001 to 70004. Every method runs on the inherited
 * worker pool, builds the request from the ApplicationCache user and parses the reply with Gson.
 * Failures that carry a text go to runCallBack, while successes of call, hang-up and history are
 * sent as Message objects to the Handler the caller passes in. An IOException during the post ends
 * the task with neither.
 */
package cn.teltaren.xxt.net.service.dial;

import android.os.Handler;
import android.os.Message;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.CheckHistroyContactResponse;
import cn.teltaren.xxt.net.response.CheckTeacherBusinessResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

/**
 * The constants below are msg.what values: makeACall sends MAKE_A_CALL_SUCCESS, hangUp
 * HANG_UP_SUCCESS and checkCallHistory CHECK_HISTROY_SUCCESS, so a receiving handler switches on
 * them to learn which request finished.
 */
public class QTDialNumberService extends AsyncDatabaseUpdater {
	
	// 拨打或挂断电话成功
	public final static int DIAL_OR_HUNG_UP_SUCCESS = 0x0;
	// 查询业务状态成功
	public final static int CHECK_STATUS_SUCCESS = 0x1;
	// 订阅业务成功
	public final static int ORDER_SUCCESS = 0x2;
	// 拨号成功
	public final static int MAKE_A_CALL_SUCCESS = 0x3;
	// 挂断电话成功
	public final static int HANG_UP_SUCCESS = 0x4;
	// 拨打历史查询成功
	public final static int CHECK_HISTROY_SUCCESS = 0x5;
	// 接通后计时器开始计时以及计时到点
	public final static int CALL_TIMER = 0x6;
	
	/**
	 * Holds the last parsed checkTeacherBusiness reply as shared static state written from a pool
	 * thread; it stays null before the first reply and afterwards keeps whichever reply arrived
	 * last.
	 */
	public static CheckTeacherBusinessResponse statusResponse = null;

	/**
	 * 拨打电话之前查询购买业务接口
	 * */
	public static void checkTeacherBusiness(final DatabaseProvider dp,
			final DatabaseUpadterCallback callback) {
		pool.execute(new Runnable() {
			public void run() {
				Gson gson = new Gson();
				UserInfo user = ApplicationCache
						.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(70001);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				String responseStr = null;
				try {
					responseStr = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/ctd", gson.toJson(request),
							true);
					System.out.println("查询：" + responseStr);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				try {
					statusResponse = gson.fromJson(responseStr,
							CheckTeacherBusinessResponse.class);
				} catch (JsonSyntaxException e) {
					runCallBack(callback, "json解析失败");
					e.printStackTrace();
					return;
				}

				// Only a null resultState is reported; for any other state nothing is posted, and
				// the caller learns the status by reading statusResponse.
				if (statusResponse.getResultState() == null) {
					runCallBack(callback, "网络不够给力哦亲！");
				}
			}
		});
	}

	/**
	 * 云呼叫思拨打电话接口
	 * */
	public static void makeACall(final DatabaseProvider dp,
			final DatabaseUpadterCallback callback, final long linkId,
			final String phone, final int type, final Handler mHandler) {
		pool.execute(new Runnable() {
			public void run() {
				Gson gson = new Gson();
				BaseResponse response = new BaseResponse();
				UserInfo user = ApplicationCache
						.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(70003);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				request.setLinkId(linkId);
				request.setType(type);
				request.setPhone(phone);
				String responseStr = null;
				try {
					responseStr = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/ctd", gson.toJson(request),
							true);
					System.out.println("拨号:" + responseStr);
				} catch (IOException e) {
					e.printStackTrace();

					return;
				}
				
				try {
					response = gson.fromJson(responseStr,
							BaseResponse.class);
				} catch (JsonSyntaxException e) {
					runCallBack(callback, "json解析失败");
					e.printStackTrace();
					return;
				}
				// Here success is resultState 0, unlike checkCallHistory, which needs 1; for
				// example a state of 0 sends what 3 with the whole response as obj, while a state
				// of 5 passes the server's resultMsg to runCallBack.
				if (response.getResultState() == null) {
					runCallBack(callback, "网络不够给力哦亲！");
				} else if (response.getResultState() == 0) {
					
					Message msg = new Message();
					msg.obj = response;
					msg.what = MAKE_A_CALL_SUCCESS;
					// The Handler parameter shadows the inherited mHandler, so the message goes to
					// the caller's handler, which must be non-null.
					mHandler.sendMessage(msg);
					
				} else {
					runCallBack(callback, response.getResultMsg());
				}
			}
		});
	}

	/**
	 * 挂断电话
	 * */
	public static void hangUp(final DatabaseProvider dp,
			final DatabaseUpadterCallback callback, final long linkId,
			final String phone, final int type, final Handler mHandler) {
		pool.execute(new Runnable() {
			public void run() {
				Gson gson = new Gson();
				BaseResponse response = new BaseResponse();
				UserInfo user = ApplicationCache
						.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(70004);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				request.setLinkId(linkId);
				request.setType(type);
				request.setPhone(phone);
				String responseStr = null;
				try {
					responseStr = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/ctd", gson.toJson(request),
							true);
					System.out.println(responseStr);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				try {
					response = gson.fromJson(responseStr,
							BaseResponse.class);
				} catch (JsonSyntaxException e) {
					runCallBack(callback, "json解析失败");
					e.printStackTrace();
					return;
				}
				// Same three-way outcome as makeACall, with HANG_UP_SUCCESS (4) as what on
				// success.
				if (response.getResultState() == null) {
					runCallBack(callback, "网络不够给力哦亲！");
				} else if (response.getResultState() == 0) {
					
					
					Message msg = new Message();
					msg.obj = response;
					msg.what = HANG_UP_SUCCESS;
					mHandler.sendMessage(msg);
						
					
				} else {
					runCallBack(callback, response.getResultMsg());
				}
			}
		});
	}

	/**
	 * 拨打历史查询接口
	 * */
	public static void checkCallHistory(final DatabaseProvider dp,
			final Handler mHandler, final DatabaseUpadterCallback callback,
			final int page) {
		pool.execute(new Runnable() {
			public void run() {
				CheckHistroyContactResponse response = new CheckHistroyContactResponse();
				Gson gson = new Gson();
				UserInfo user = ApplicationCache
						.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(70002);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				// page is passed through as given and selects which slice of history the server
				// returns.
				request.setPage(page);
				String responseStr = null;
				try {
					responseStr = Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/ctd", gson.toJson(request),
							true);
					System.out.println(responseStr);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				try {
					response = gson.fromJson(responseStr,
							CheckHistroyContactResponse.class);
				} catch (JsonSyntaxException e) {
					runCallBack(callback, "json解析失败");
					e.printStackTrace();
					return;
				}

				// History succeeds only on resultState 1; a non-null state other than 1 produces
				// neither a message nor a callback, so the caller's handler never hears back.
				if (response.getResultState() == null) {
					runCallBack(callback, "网络不够给力哦亲！");
				} else if (response.getResultState() == 1) {
					
						Message msg = new Message();
						msg.obj = response;
						msg.what = CHECK_HISTROY_SUCCESS;
						mHandler.sendMessage(msg);
						
				}
			}
		});
	}

}
