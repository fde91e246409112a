/*
 * Requests CTD meal data for the logged-in user on the inherited pool. GetCtdMeal differs from the
 * query-string services: it serialises a BaseRequest holding a command code and the user's school,
 * id and account type into a JSON body. It posts that body to the combine address endpoint and
 * parses the reply as CTDMealResponse. The outcome is reported as text through runCallBack.
 */
package cn.teltaren.xxt.net.service.navigation.ctd;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.CTDMealResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public class QTCtdService extends AsyncDatabaseUpdater {
	public static void GetCtdMeal(DatabaseProvider dp,final DatabaseUpadterCallback callback) {
		pool.execute(new Runnable(){
			CTDMealResponse response=null;
			@Override
			public void run() {
				Gson gson=new Gson();
				UserInfo user=ApplicationCache.getLoginUser(dp.getContext());
    	        // The request fields are filled from the cached login user, so a user must be
    	        // logged in before this runs.
    	        BaseRequest request = new BaseRequest();
    	        request.setCmd(30105);
    	        request.setSchoolId(user.getSchoolId());
    	        request.setUserId(user.getUserId());
    	        request.setAccountType(user.getAccountType());
    	        String responseStr=null;
    	        try {
    	        	responseStr=Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/address", gson.toJson(request), true);
				} catch (IOException e) {
					e.printStackTrace();
					runCallBack(callback,"网络出现异常");
					return;
				}catch(Exception e){
	                runCallBack(callback, "网络出现异常");
	                return;
	            }
    	        if(responseStr==null){
    	        	runCallBack(callback,"未知错误...");
    	        }else{
    	        	try {
    	        		response=gson.fromJson(responseStr,CTDMealResponse.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						return;
					}
    	        	// A null state is checked first, because the comparison with 1 that follows
    	        	// would unbox it.
    	        	if(response.getResultState()==null){
    	        		runCallBack(callback,"网络不够给力哦亲！");
    	        	}else if(response.getResultState()!=1){
    	        		runCallBack(callback,response.getResultMsg());
    	        	}else{
    	        		// On success the callback receives the raw JSON string, not the parsed
    	        		// CTDMealResponse, so the caller has to parse it again to read the meal
    	        		// data.
    	        		runCallBack(callback,responseStr);
    	        	}
    	        }
			}
		});
	}
}
