/*
 * Fetches the hot-activity list as a task on the inherited pool. It builds a request from the
 * logged-in user, posts it as JSON and parses the reply with Gson. A parsed, non-null response is
 * first posted to the given Handler as message 1. The callback then gets code 2 with either null
 * or the item list. On every path shown the callback runs exactly once, and every failure passes a
 * null list.
 */
package cn.teltaren.xxt.net.service.hotactivities;

import android.os.Handler;
import android.os.Message;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.HotActivities;
import cn.teltaren.xxt.db.bean.HotActivitiesRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.HotActivitiesResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

public class QTHotActivitiesService extends AsyncDatabaseUpdater {
	/**
	 * 描述：    获取热点导航的活动列表
	 * @param dp
	 */
	public static void HotActivitiesGetActivities(final DatabaseProvider dp,final ReturnHotActivitiesListCallback callback,final Handler mHandler) {
		
		// The work runs as a pool task, so this method returns before the request is made, and
		// both the callback and the handler are reached from that task.
		pool.execute(new Runnable() {
			// Kept on the Runnable so the result-state checks after the parse block can still read
			// it.
			HotActivitiesResponse response = null;
			@Override
			public void run() {
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());

				String url = "http://203.0.113.10:12121/mobile2/pull/combine/html5";
				
				HotActivitiesRequest request = new HotActivitiesRequest();
				request.setCmd(40501);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
			
				String responseStr = null;
				try {
				    System.out.println(url);
					responseStr = Form.doPost(url, gson.toJson(request), true);
				} catch (IOException e) {
					e.printStackTrace();
					callback.onResult(2, null);
					return;
				}catch(Exception e){
					callback.onResult(2, null);
					return;
				}
				if (responseStr == null) {
					callback.onResult(2, null);
				} else {
					try {
						response = gson.fromJson(responseStr,HotActivitiesResponse.class);
						if (response == null) {
							callback.onResult(2, null);
							return;
						}
						
						// The handler gets the whole response before its result state is checked,
						// so a receiver of message 1 can see a response whose state is missing or
						// not 1.
						Message msg=new Message();
						msg.what=1;
						msg.obj=response;
						
						mHandler.sendMessage(msg);
						
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						callback.onResult(2, null);
						return;
					}
					
					if (response.getResultState() == null) {
						callback.onResult(2, null);
						
					} else if (response.getResultState() != 1) {
						callback.onResult(2, null);
					} else {
						
						// Success uses the same code 2 as the failures, so callers cannot tell
						// them apart by code; this is the only branch that can pass a non-null
						// list.
						callback.onResult(2,response.getItems());
					}
				}
			}
		});
	}
	
	/**
	 * 热点活动列表回调接口
	 */
	public interface ReturnHotActivitiesListCallback{
	    public void onResult(int resultCode,List<HotActivities> list);
	}
	
}
