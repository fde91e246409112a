/*
 * Sends the home-school circle requests on the inherited worker pool and reports each outcome to
 * the callback as one string. The list, like, comment-list and comment calls all go through post,
 * which puts userParams and the call's own parameters into the URL query and sends an empty body.
 * post then forwards the raw reply text or a network-error message. Deleting a post instead
 * serialises a BaseRequest command to JSON and posts it to a separate URL. It parses the reply and
 * reduces it to a fixed success text, the server's own message or one of several error texts.
 * Every call needs a cached logged-in user, whose fields are read without a null check.
 */
package cn.teltaren.xxt.net.service.homeschoolcircle;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.config.ApplicationConfig;
import cn.teltaren.xxt.config.CMDConfig;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.DeleteHomeSchoolMsgResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

/**
 * 家校圈接口：动态列表、点赞、评论列表、发表评论、删除动态。
 * 回调在主线程收到服务器返回的原文（删除动态收到提示文字）。
 */
public class QTHomeschoolcircleService extends AsyncDatabaseUpdater {

	/**
	 * 获取动态列表
	 * @param type 1.全部 2.教师 3.班级
	 */
	public static void HomeSchoolGetWeibo(final DatabaseProvider dp, final int type, final int page, final int pageSize, final DatabaseUpadterCallback callback) {
		UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
		// type, page and pageSize go into the query unchecked; e.g. type 2, page 1, pageSize 20
		// appends &type=2&page=1&pageSize=20 after the user parameters.
		post(ApplicationConfig.URL_HOMESCHOOL_WEIBO + userParams(user) + "&type=" + type + "&page=" + page + "&pageSize=" + pageSize, "", callback);
	}

	/**
	 * 点赞
	 */
	public static void HomeSchoolWeiboGood(final DatabaseProvider dp, final int weiboId, final DatabaseUpadterCallback callback) {
		UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
		post(ApplicationConfig.URL_HOMESCHOOL_WEIBO_GOOD + userParams(user) + "&weiboId=" + weiboId, "", callback);
	}

	/**
	 * 获取评论列表
	 */
	public static void HomeSchoolGetComment(final DatabaseProvider dp, final long weiboId, final int page, final int pageSize, final DatabaseUpadterCallback callback) {
		UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
		post(ApplicationConfig.URL_HOMESCHOOL_GETCOMMENT + userParams(user) + "&weiboId=" + weiboId + "&page=" + page + "&pageSize=" + pageSize, "", callback);
	}

	/**
	 * 发表评论
	 * @param content 已经过URL编码的评论内容
	 */
	public static void HomeSchoolSendComment(final DatabaseProvider dp, final String weiboId, final String content, final DatabaseUpadterCallback callback) {
		UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
		// content is appended to the URL as given, so an unencoded & or space in it would split or
		// break the query.
		post(ApplicationConfig.URL_HOMESCHOOL_COMMENT + userParams(user) + "&weiboId=" + weiboId + "&content=" + content, "", callback);
	}

	/**
	 * 删除动态，回调收到"话题删除成功"或失败原因
	 */
	public static void DeleteHomeSchoolMsg(final DatabaseProvider dp, final String weiboId, final DatabaseUpadterCallback callback) {
		pool.execute(new Runnable() {
			DeleteHomeSchoolMsgResponse response = null;
			@Override
			public void run() {
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(CMDConfig.HOMESCHOOL_DELETE_MESSAGE);
				request.setUserId(user.getUserId());
				request.setAccountType(user.getAccountType());
				request.setAreaAbb(user.getAreaAbb());
				request.setSchoolId(user.getSchoolId());
				request.setWeiboId(weiboId);
				String responseStr = null;
				try {
					// Here the body is the JSON command, not a query string; an IOException leaves
					// responseStr null, which is reported just below.
					responseStr = Form.doPost(ApplicationConfig.URL_HOME_SCHOOL, gson.toJson(request), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (responseStr == null) {
					runCallBack(callback, "网络出现异常");
					return;
				}
				try {
					response = gson.fromJson(responseStr, DeleteHomeSchoolMsgResponse.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					runCallBack(callback, "获取数据出现异常");
					return;
				}
				// A reply without resultState counts as a failure; any state other than 1 shows
				// the server's resultMsg, which may itself be null.
				if (response == null || response.getResultState() == null) {
					runCallBack(callback, "网络不够给力哦亲！");
				} else if (response.getResultState() != 1) {
					runCallBack(callback, response.getResultMsg());
				} else {
					runCallBack(callback, "话题删除成功");
				}
			}
		});
	}

	/**
	 * Starts with ?, so every URL constant it is appended to must not already carry a query.
	 */
	private static String userParams(UserInfo user) {
		return "?schoolId=" + user.getSchoolId() + "&userId=" + user.getUserId()
				+ "&accountType=" + user.getAccountType() + "&areaAbb=" + user.getAreaAbb();
	}

	/**
	 * 在线程池中提交请求，把返回原文交给回调；没有返回时给出提示文字
	 */
	private static void post(final String url, final String body, final DatabaseUpadterCallback callback) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				String responseStr = null;
				try {
					responseStr = Form.doPost(url, body, true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The callback always runs exactly once, with either the reply text or the error
				// message.
				runCallBack(callback, responseStr == null ? "网络出现异常" : responseStr);
			}
		});
	}
}
