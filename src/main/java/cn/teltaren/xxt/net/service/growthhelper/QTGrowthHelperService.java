/*
 * Fetches the growth-helper jump address on the shared worker pool. It builds a BaseRequest from
 * the logged-in user, posts it as JSON, signals the handler, then hands the raw reply to the
 * callback. All of this runs off the calling thread, so getJumpUrl returns at once.
 */
package cn.teltaren.xxt.net.service.growthhelper;

import android.os.Handler;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.config.ApplicationConfig;
import cn.teltaren.xxt.config.CMDConfig;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;

import com.google.gson.Gson;

import java.io.IOException;

/**
 * 成长帮手：获取跳转地址
 */
public class QTGrowthHelperService extends AsyncDatabaseUpdater {

	/**
	 * 请求结束后通知handler，回调收到返回原文（网络失败时为null）
	 */
	public static void getJumpUrl(final DatabaseProvider dp, final DatabaseUpadterCallback callback, final Handler handler) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
				// Reads the cached login user. userId, accountType, areaAbb and schoolId are the
				// only fields sent besides cmd.
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(CMDConfig.GROWTH_HELPER_JUMP);
				request.setUserId(user.getUserId());
				request.setAccountType(user.getAccountType());
				request.setAreaAbb(user.getAreaAbb());
				request.setSchoolId(user.getSchoolId());
				String responseStr = null;
				try {
					// An IOException is caught here, which leaves responseStr null for the
					// callback.
					responseStr = Form.doPost(ApplicationConfig.URL_GROWTH_HELPER_JUMP, gson.toJson(request), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent before the callback runs and whether or not the post succeeded, always with
				// what set to 0.
				handler.sendEmptyMessage(0);
				runCallBack(callback, responseStr);
			}
		});
	}
}
