/*
 * Fetches the logged-in user's class photo album list on the inherited pool and reports it through
 * ReturnAlbumListCallback. getAlbumList puts the user's school, id, account type and area into the
 * query string, asks for page 1 with 10 items, posts an empty body, and parses the reply with Gson
 * into AlbumListResponse. Network errors, a null reply, malformed JSON and any result state other
 * than 1 all report status 2 with null items. Only a state of exactly 1 delivers status 1 and the
 * items, posted through the inherited mHandler.
 */
package cn.teltaren.xxt.net.service.navigation.classalbum;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.AlbumItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.AlbumListResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

public class QTClassalbumService extends AsyncDatabaseUpdater {

	public static void getAlbumList(DatabaseProvider dp, final ReturnAlbumListCallback callback) {
		pool.execute(new Runnable() {

			// Kept as a field of the Runnable rather than a local, because it is assigned after
			// declaration and the posted success Runnable must still read it.
			AlbumListResponse response = null;

			@Override
			public void run() {
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				String url = "http://203.0.113.10:12121/mobile2/pull/webapp/photoAlbum/list";
				url += "?schoolId="+user.getSchoolId()+"&userId="+user.getUserId();
				url += "&accountType="+user.getAccountType()+"&areaAbb="+user.getAreaAbb()+"&page=1&pageSize=10";
				
				String responseStr = null;
				try {
					responseStr = Form.doPost(url, "", true);
				} catch (IOException e) {
					e.printStackTrace();
					callback.onResult(2, null);
					return;
				}

				if(responseStr==null){
	                callback.onResult(2, null);
				}else{
					try{
						response = gson.fromJson(responseStr, AlbumListResponse.class);
					}catch(JsonSyntaxException e){
						e.printStackTrace();
		                callback.onResult(2, null);
						return;
					}
					// A null state means the reply carried no resultState; it is tested first so
					// the unboxing comparison below never sees null.
					if(response.getResultState()==null){
						callback.onResult(2, null);
					}else if(response.getResultState()!=1){
						callback.onResult(2, null);
					}else{
						//数据加载完成
					   if(callback!=null){
						   mHandler.post(new Runnable(){
							@Override
							public void run() {
								callback.onResult(1, response.getItems());
							}
						   });
					   }
					   
						//判断是否需要继续更新数据
						if(response!=null){
							if(response.getItems().size()<1){
								return;
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Status 1 means the list loaded and items holds the parsed entries; status 2 means any
	 * failure, with items null.
	 */
	public interface ReturnAlbumListCallback{
		/**
		 * 返回相册列表
		 * @param status
		 * @param items
		 */
		public void onResult(int status,List<AlbumItem> items);
	}
}
