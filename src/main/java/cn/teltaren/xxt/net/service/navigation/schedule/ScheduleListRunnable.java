/*
 * Fetches one class's schedule for a weekday on a pool thread and hands the parsed items back
 * through mHandler. run builds the query from the cached login user plus classId and weekDay,
 * sends an empty body with Form.doPost and parses the reply into response with Gson. Only when
 * resultState is 1 does it post a ScheduleListResultRunnable, which then reads response from this
 * object. An I/O error, a null reply, a parse error or any other state ends run without calling
 * the callback.
 */
package cn.teltaren.xxt.net.service.navigation.schedule;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.ScheduleResponse;
import cn.teltaren.xxt.net.service.navigation.schedule.QTScheduleService.ReturnScheduleListCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

class ScheduleListRunnable implements Runnable {
	private final DatabaseProvider dp;
	private final Integer classId;
	private final int weekDay;
	private final ReturnScheduleListCallback callback;
	/**
	 * Package-private so ScheduleListResultRunnable can read it. run sets it before that runnable
	 * is posted.
	 */
	ScheduleResponse response;
	
	ScheduleListRunnable(DatabaseProvider dp, Integer classId, int weekDay, ReturnScheduleListCallback callback){
		this.dp = dp;
		this.classId = classId;
		this.weekDay = weekDay;
		this.callback = callback;
		this.response = null;
	}

	@Override
	public void run() {			
		
		Gson gson = new Gson();
		String url = null;
		String Jstr = null;
		UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
		
		BaseRequest request = new BaseRequest();
		
		url = String.format("http://203.0.113.10:12121/mobile2/pull/webapp/classcourse/list?schoolId=%d&classId=%d&weekDay=%d&areaAbb=%s&accountType=%d&userId=%d",
				user.getSchoolId(),
				classId,
				weekDay,
				user.getAreaAbb(),
				user.getAccountType(),
				user.getUserId());
		
		try {
			Jstr = Form.doPost(url, "" , true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(Jstr==null)
		{
			return;
		}
		try {
			response = gson.fromJson(Jstr, ScheduleResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}	
		
		if(response.getResultState()==null)
		{
			return;
		}
		if(response.getResultState()!=1)
		{
			return;
		}
		
		
		if(callback!=null)
		{
			QTScheduleService.mHandler.post(new ScheduleListResultRunnable(this, callback));
		}
		
		if(response!=null && response.getItems().size()<1)
		{
			return;
		}
	}

		
	
}
