/*
 * Fetches teaching video data from the server: the home page, grades and subjects, video lists,
 * video details and comment lists, and posts a comment. Each public method queues one task on the
 * inherited pool. The task reads the logged-in user from ApplicationCache, fills a BaseRequest
 * with a command number and that user's ids, posts it as JSON and parses the reply with Gson.
 * Success goes to the caller's Handler as a Message whose what is one of the constants below and
 * whose obj is the parsed response, while every failure reaches the callback as text;
 * updateComment alone takes no Handler and reports everything through the callback.
 */
package cn.teltaren.xxt.net.service.teachingvideo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.SubItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.CommentListResponse;
import cn.teltaren.xxt.net.response.TeachingVideoDetailRespoonse;
import cn.teltaren.xxt.net.response.TeachingVideoGradeResponse;
import cn.teltaren.xxt.net.response.TeachingVideoHomeResponse;
import cn.teltaren.xxt.net.response.TeachingVideoListResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**  
 * 教学视频相关
 *
 */
public class QTTeachingVideoService extends AsyncDatabaseUpdater {

	/**
	 *  教学视频首页 
	 */
	public static final int TEACHING_VIDEO_SUCCESS = 1;
	/**
	 *  年级和科目
	 */
	public static final int TEACHING_VIDEO_GRADE_SUCCESS = 2;	
	/**
	 *  教学视频列表
	 */
	public static final int TEACHING_VIDEO_List_SUCCESS = 3;	
	/**
	 * 教学视频详情
	 */
	public static final int TEACHING_VIDEO_DETAIL_SUCCESS = 4;
	/**
	 * 评论列表
	 */
	public static final int TEACHING_VIDEO_COMMENT_LIST_SUCCESS = 5;
	
	 
		
	
	/**
	 * 教学视频首页 
	 */
	public static void UpdateTeachingVideo(final DatabaseProvider dp,
			final DatabaseUpadterCallback callback,final Handler mHandler ,final int gradeBank) {
		
		pool.execute(new Runnable() {
			
			
			// Pre-filled with an empty instance, so a JsonSyntaxException leaves that object in
			// place and the null check below only sees a null returned by fromJson.
			TeachingVideoHomeResponse response = new TeachingVideoHomeResponse();
			@Override
			public void run() {
				String responseStr = null;
				Gson gson = new Gson();
				// The user is looked up when the task runs on the pool, not when the method is
				// called, so every request carries whoever is logged in at that moment.
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(60001);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				request.setGradeBank(gradeBank);

				try {
					responseStr = Form.doPost(
							"http://203.0.113.10:12121/mobile2/pull/combine/jxsp",
							gson.toJson(request), true);
					System.out.println("responseStr: " + responseStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A null body covers both a caught IOException and a null from doPost; both end in
				// the same generic message.
				if (responseStr == null) {
					runCallBack(callback, "未知错误...");
					return;

				} else {

					try {
						response = gson.fromJson(responseStr,TeachingVideoHomeResponse.class);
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
							// State 1 is the only value treated as success; any other state passes
							// the server's message to the callback.
							if (response.getResultState().intValue() == 1) {
								
								System.out.println("json:"+gson.toJson(response));
								
								// 只保留含有视频的科目
								List<SubItem> subItems=new ArrayList<SubItem>();
								// Example: with three subjects whose video lists hold 4, 0 and 2
								// items, only the first and third are kept.
								for(SubItem subItem:response.getSubItems()){
									if(!subItem.getVideoItems().isEmpty())
										subItems.add(subItem);
									
								}
								System.out.println(subItems.size());
								// The filtered list replaces the one on the response that becomes
								// msg.obj, so the Handler only ever sees subjects that have
								// videos.
								response.setSubItems(subItems);
								
								Message msg = new Message();
								msg.obj = response;
						        msg.what = TEACHING_VIDEO_SUCCESS;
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
	
	
	
	

	/**
	 *  年级和科目
	 */
	public static void updateGrade(final DatabaseProvider dp,
			final DatabaseUpadterCallback callback,final Handler mHandler) {
		
		pool.execute(new Runnable() {
			
			TeachingVideoGradeResponse response;
			@Override
			public void run() {
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(60002);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				
				String responseStr = null;
				System.out.println(gson.toJson(request));
				// Unlike the other tasks, this one returns straight after a connection error with
				// its own message, and a JsonSyntaxException also ends at once with the
				// parse-failure message.
				try {
					responseStr = Form.doPost(
							"http://203.0.113.10:12121/mobile2/pull/combine/jxsp",
							gson.toJson(request), true);
					System.out.println(responseStr);
				} catch (IOException e) {
					runCallBack(callback, "连接服务器失败");
					e.printStackTrace();
					return;
				}

				// If doPost returns null without throwing, Gson's fromJson gives null for a null
				// string, so the response == null branch reports it as a parse failure.
				try {
					response = gson.fromJson(responseStr,
							TeachingVideoGradeResponse.class);
				} catch (JsonSyntaxException e) {
					runCallBack(callback, "json解析失败");
					e.printStackTrace();
					return;
				}

				// The same three outcomes as the other tasks, written as one chain: no parsed
				// object, no result state, or state 1 versus any other.
				if (response == null) {
					runCallBack(callback, "json解析失败");
				} else if (response.getResultState() == null) {
					runCallBack(callback, "网络不够给力哦亲！");
				} else {
					if (response.getResultState().intValue() == 1) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = TEACHING_VIDEO_GRADE_SUCCESS;
						mHandler.sendMessage(msg);
					} else {
						runCallBack(callback, response.getResultMsg());
						return;
					}
				}
				
			}
		});
		
	}
	
	/**
	 *  教学视频列表
	 */
	public static void updateTeachingVideoList(final DatabaseProvider dp,
			final DatabaseUpadterCallback callback,final Handler mHandler,final int gradeBank,
			final int subjectId,final int source,final int mTeacherPage,final int mSubjectPage) {
		
		pool.execute(new Runnable() {
			
			
			// Starts null, so here a parse exception does land in the parse-failure branch, unlike
			// UpdateTeachingVideo.
			TeachingVideoListResponse response = null;
			@Override
			public void run() {
				String responseStr = null;
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				// source picks the query: non-zero sends the source command with mTeacherPage and
				// ignores subjectId, gradeBank and mSubjectPage; zero sends the subject and grade
				// command with mSubjectPage and ignores mTeacherPage. Example: source 2 with
				// mTeacherPage 3 asks for page 3 of source 2.
				if(source != 0){
					//按来源分页
					request.setCmd(60005);
					request.setSource(source);
					request.setPage(mTeacherPage);
				}else{
					//按科目和年级分页
					request.setCmd(60003);
					request.setSubjectId(subjectId);
					request.setGradeBank(gradeBank);
					request.setPage(mSubjectPage);
				}
				// Set after the branch, so both commands carry the user's fields.
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				
				System.out.println(gson.toJson(request));
				try {
					responseStr = Form.doPost(
							"http://203.0.113.10:12121/mobile2/pull/combine/jxsp",
							gson.toJson(request), true);
					System.out.println(responseStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (responseStr == null) {
					runCallBack(callback, "未知错误...");
					return;

				} else {

					try {
						response = gson.fromJson(responseStr,TeachingVideoListResponse.class);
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
								System.out.println("成功");
								Message msg = new Message();
								msg.obj = response;
						        msg.what = TEACHING_VIDEO_List_SUCCESS;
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
	
	/**
	 * 教学视频详情 数据
	 */
	public static void updateTeachingVideoDetail(final DatabaseProvider dp,
			final DatabaseUpadterCallback callback,final Handler mHandler,final int videoId) {
		
		pool.execute(new Runnable() {
			
			
			TeachingVideoDetailRespoonse response = null;
			@Override
			public void run() {
				String responseStr = null;
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(60004);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				// Besides the user's fields, videoId is the only input; it is sent as given with
				// no check here.
				request.setVideoId(videoId);
				

				try {
					responseStr = Form.doPost(
							"http://203.0.113.10:12121/mobile2/pull/combine/jxsp",
							gson.toJson(request), true);
					System.out.println("视频明细:"+responseStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (responseStr == null) {
					runCallBack(callback, "未知错误...");
					return;

				} else {

					try {
						response = gson.fromJson(responseStr,TeachingVideoDetailRespoonse.class);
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
								System.out.println("成功");
								Message msg = new Message();
								msg.obj = response;
						        msg.what = TEACHING_VIDEO_DETAIL_SUCCESS;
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
	
	/**
	 * 评论列表
	 */
	public static void updateCommentList(final DatabaseProvider dp,final int videoId,
			final int page,final DatabaseUpadterCallback callback,final Handler mHandler) {
		
		pool.execute(new Runnable() {
			
			
			CommentListResponse response = null;
			@Override
			public void run() {
				String responseStr = null;
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(60008);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				request.setVideoId(videoId);
				// page goes to the server unchecked, so paging bounds are not kept on this side.
				request.setPage(page);

				try {
					responseStr = Form.doPost(
							"http://203.0.113.10:12121/mobile2/pull/combine/jxsp",
							gson.toJson(request), true);
					System.out.println(responseStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (responseStr == null) {
					runCallBack(callback, "未知错误...");
					return;

				} else {

					try {
						response = gson.fromJson(responseStr,CommentListResponse.class);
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
								System.out.println("成功");
								Message msg = new Message();
								msg.obj = response;
						        msg.what = TEACHING_VIDEO_COMMENT_LIST_SUCCESS;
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
	
	/**
	 * 评论
	 */
	public static void updateComment(final DatabaseProvider dp,final int videoId,
			final int score,final String content,final DatabaseUpadterCallback callback) {
		
		pool.execute(new Runnable() {
			
			
			BaseResponse response = null;
			@Override
			public void run() {
				String responseStr = null;
				Gson gson = new Gson();
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());
				BaseRequest request = new BaseRequest();
				request.setCmd(60007);
				request.setUserId(user.getUserId());
				request.setSchoolId(user.getSchoolId());
				request.setAreaAbb(user.getAreaAbb());
				request.setAccountType(user.getAccountType());
				request.setVideoId(videoId);
				request.setScore(score);
				request.setContent(content);
				// The comment also carries the user's name, and score and content are sent as
				// given, with no range or length check here.
				request.setUserName(user.getUserName());

				try {
					responseStr = Form.doPost(
							"http://203.0.113.10:12121/mobile2/pull/combine/jxsp",
							gson.toJson(request), true);
					System.out.println("responseStr : "+responseStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (responseStr == null) {
					runCallBack(callback, "未知错误...");
					return;

				} else {

					try {
						response = gson.fromJson(responseStr,BaseResponse.class);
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
							// The state's value is not compared here: any non-null state ends in
							// this branch, and an empty or null message is replaced by the fixed
							// success text, so the caller sees the server's message whenever one
							// is sent.
							if(TextUtils.isEmpty( response.getResultMsg())){
								runCallBack(callback, "评论成功!");
							}
							else{
								runCallBack(callback,  response.getResultMsg());
							}				
	
						}
					}

				}
				
			}
		});
	}
	
}
