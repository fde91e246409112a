/*
 * Sends a message to online customer service for the logged-in teacher and reports the outcome as
 * text through runCallBack. OlworkSendMsg runs on the inherited pool. It builds a query from the
 * user's area, id and school, a fixed device value of android, the reply flag and the encoded
 * content. It then posts an empty body and parses the reply as OlworkMsgResponse. Failures map to
 * fixed messages, a state other than 1 forwards resultMsg, and 1 sends a success message.
 */
package cn.teltaren.xxt.net.service.navigation.onlineservice;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.OlworkMsgResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QTOnlineService extends AsyncDatabaseUpdater{
	public static void OlworkSendMsg(final DatabaseProvider dp,final boolean checked,final String content,final DatabaseUpadterCallback callback){
		pool.execute(new Runnable(){
			OlworkMsgResponse response=null;
			@Override
			public void run() {
				Gson gson=new Gson();
				// The checked flag becomes the number isNeedReply expects: true sends
				// isNeedReply=1, false sends isNeedReply=0.
				int ischeck=0;
				if(checked)ischeck=1;
				UserInfo user=ApplicationCache.getLoginUser(dp.getContext());
				// Only content is URL-encoded, since it is the one free-text value; the ids and
				// areaAbb are added as they are.
				String url = 
						"http://203.0.113.10:12121/mobile2/pull/webapp/servicemsg/new?areaAbb="+user.getAreaAbb()+"&teacherId="+user.getUserId()
						+"&schoolId="+user.getSchoolId()+"&device=android"
						+"&isNeedReply="+ischeck+"&content="+encodeParam(content);
				String responseStr = null;
				try {
					System.out.println(url);
					responseStr = Form.doPost(url, "", true);
				} catch (IOException e) {
					e.printStackTrace();
					runCallBack(callback,"网络错误");
					return;
				}catch(Exception e){
	                runCallBack(callback, "网络错误");
	                return;
	            }
				if(responseStr==null){
					runCallBack(callback,"未知错误...");
					}else{
						try{
		                      response=gson.fromJson(responseStr,OlworkMsgResponse.class);
						}catch(JsonSyntaxException e){
							e.printStackTrace();
							runCallBack(callback,"未知错误...");
							return;
						}
						// Testing for null first keeps the comparison with 1 from unboxing a
						// missing state.
						if(response.getResultState()==null){
							runCallBack(callback,"网络不够给力哦亲！");
						}else if(response.getResultState()!=1){
							runCallBack(callback,response.getResultMsg());
						}else{
							runCallBack(callback,"在线客服发送成功");
						}
					}
			}
		});
	}

	/**
	 * A null argument encodes as the text "null". UTF-8 is always available in Java, so the
	 * raw-text fallback should not be reached.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
