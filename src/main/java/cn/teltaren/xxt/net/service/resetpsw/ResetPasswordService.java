/*
 * Requests a verification code and a password reset from the server, and runs a countdown for the
 * UI. Both network calls fill a BaseRequest, post it as JSON from a task on the inherited pool,
 * and parse the reply into a BaseResponse, reporting failures as text through runCallBack. The
 * reset call reports success through the caller's Handler instead. calculateTime posts countdown
 * ticks to a Handler, so one Handler can receive ticks and the reset result and tell them apart by
 * msg.what.
 */
package cn.teltaren.xxt.net.service.resetpsw;

import android.os.Handler;
import android.os.Message;

import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.BaseResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public class ResetPasswordService extends AsyncDatabaseUpdater {
	
	/** 重置密码*/
	public static final int RESET_PASSWARD_SUCCESS = 1;
	/** 倒计时*/
	public static final int TIME = 2;
	
	/**
	 * Every outcome ends in the callback as text, including success, where the server's own
	 * message is passed on unchanged; no Handler message is ever sent here.
	 */
	public static void getVertifyCode(final int intUserType,final String phone,
			final DatabaseUpadterCallback callback){
		
        pool.execute(new Runnable() {

        	// The runnable starts with an empty response, so a JsonSyntaxException leaves that
        	// instance in place rather than null, and the null check below only sees a null
        	// returned by fromJson itself.
        	BaseResponse response = new BaseResponse();
        	
			@Override
			public void run() {
				String responseStr = null;
				Gson gson = new Gson();
				BaseRequest request = new BaseRequest();
				request.setCmd(10010);
				request.setIntUserType(intUserType);
				request.setMobile(phone);
			
				try {
					responseStr = Form.doPost(
							"http://203.0.113.10:12121/mobile2/pull/combine/sys",
							gson.toJson(request), true);
					System.out.println("responseStr: " + responseStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (responseStr == null) {
					runCallBack(callback, "未知错误...");
					return;
				} else {
					try {
						response = gson.fromJson(responseStr,
								BaseResponse.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (response == null) {
						runCallBack(callback, "json解析失败");
						return;
					} else {
						if (response.getResultState() == null) {
							runCallBack(callback, "网络不够给力哦亲！");
							return;
						} else {
							if (response.getResultState().intValue() == 1) {
								runCallBack(callback, response.getResultMsg());	
								
							} else {
								runCallBack(callback, response.getResultMsg());
								return;
							}
						}
					}

				}
			}
		});
	}
	
	/**
	 * Sends num messages with what TIME, one after each sleep of about a second, each carrying the
	 * remaining count: num 3 gives 2, 1 and 0. A num of zero or less sends nothing, and an
	 * interrupt only cuts that one sleep short while the count still goes down.
	 */
	public static void calculateTime(final int num,final Handler mHandler){
		// 倒计时在自己的线程里，不占用各服务共用的单线程 pool
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int number = num;
				for(;number > 0; ){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					number --;	
					Message msg = new Message();
					msg.what = TIME;
			        msg.obj = number;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	/**
	 * Unlike getVertifyCode, success is posted to mHandler with what RESET_PASSWARD_SUCCESS and
	 * the parsed response as obj, while every failure goes to the callback, so the caller must
	 * listen on both.
	 */
	public static void resetPassward(final String mobile,final int validate,
			final DatabaseUpadterCallback callback,final Handler mHandler){
		
        pool.execute(new Runnable() {

        	BaseResponse response = new BaseResponse();
        	
			@Override
			public void run() {
				String responseStr = null;
				Gson gson = new Gson();
				BaseRequest request = new BaseRequest();
				request.setCmd(10011);
				request.setMobile(mobile);
				request.setValidate(validate);
			
				try {
					responseStr = Form.doPost(
							"http://203.0.113.10:12121/mobile2/pull/combine/sys",
							gson.toJson(request), true);
					System.out.println("responseStr: " + responseStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (responseStr == null) {
					runCallBack(callback, "未知错误...");
					return;
				} else {
					try {
						response = gson.fromJson(responseStr,
								BaseResponse.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (response == null) {
						runCallBack(callback, "json解析失败");
						return;
					} else {
						if (response.getResultState() == null) {
							runCallBack(callback, "网络不够给力哦亲！");
							return;
						} else {
							if (response.getResultState().intValue() == 1) {
								Message msg = new Message();
								msg.what = RESET_PASSWARD_SUCCESS;
						        msg.obj = response;
						        mHandler.sendMessage(msg);
							} else {
								runCallBack(callback, response.getResultMsg());
								return;
							}
						}
					}

				}
			}
		});
	}
	
}
