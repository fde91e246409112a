/*
 * Sends a class notice for the logged-in user's school on the inherited pool and reports the
 * outcome as a text message through runCallBack. SendNotice builds every argument into the query
 * string, posts an empty body, and parses the reply as SmsTemplateTitleResponse. A transport
 * error, a null reply and malformed JSON each send a fixed message. A result state other than 1
 * forwards the server's resultMsg, and 1 sends a success message.
 */
package cn.teltaren.xxt.net.service.navigation.classnotice;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.SmsTemplateTitleResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QTClassnoticeService extends AsyncDatabaseUpdater {

	public static void SendNotice(DatabaseProvider dp,final String startDate,final String endDate,final Integer classId,final String title,final String content,final DatabaseUpadterCallback callback) {
		pool.execute(new Runnable() {
			SmsTemplateTitleResponse response = null;
			@Override
			public void run() {
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				// The dates, title and content go through encodeParam because spaces, '&' or
				// non-ASCII text would split or corrupt the query; the ids and areaAbb are added
				// as they are.
				String url = 
						"http://203.0.113.10:12121/mobile2/pull/webapp/notice/add?schoolId="+user.getSchoolId()
						+"&startDate="+encodeParam(startDate)
						+"&endDate="+encodeParam(endDate)
						+"&teacherId="+user.getUserId()
						+"&classId="+String.valueOf(classId)
						+"&title="+encodeParam(title)
						+"&content="+encodeParam(content)
						+"&areaAbb="+user.getAreaAbb();
				String responseStr = null;
				try {
					System.out.println(url);
					responseStr = Form.doPost(url, "", true);
				} catch (IOException e) {
					e.printStackTrace();
		                runCallBack(callback, "网络出现异常");
		                return;
		            }catch(Exception e){
		                runCallBack(callback, "网络出现异常");
		                return;
		            }

				if(responseStr==null){
		               runCallBack(callback, "获取数据出现异常");
				}else{
					try{
						response = gson.fromJson(responseStr, SmsTemplateTitleResponse.class);
					}catch(JsonSyntaxException e){
						e.printStackTrace();
						runCallBack(callback, "获取数据出现异常");
						return;
					}
					if(response.getResultState()==null){
						runCallBack(callback, "网络不够给力哦亲！");
					}else if(response.getResultState()!=1){
						    runCallBack(callback, response.getResultMsg());				
					}else{
                        runCallBack(callback, "通知公告发送成功");
					}
				}
			}
		});
	}

	/**
	 * String.valueOf makes a null argument encode as the text "null". Java requires UTF-8 support,
	 * so the fallback that returns the raw text should not run in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
