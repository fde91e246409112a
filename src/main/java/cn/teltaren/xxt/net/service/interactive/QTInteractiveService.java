/*
 * Runs background tasks on the inherited pool that sync home-school messages and SMS templates
 * with the server. Each task reads the logged-in user from ApplicationCache, posts a JSON
 * BaseRequest with a command code to one endpoint and parses the reply with Gson. It then reports
 * through runCallBack: null means success, and a string gives the failure message. Database writes
 * happen between dp.lock(this) and dp.unlock(this), and the task polls every 10 ms until the lock
 * is granted. After messages change, the code checks which activity is at the top of the front
 * task and sends refresh messages to the static handlers of QTMainActivity,
 * QTHomeSchoolInteractive and QTChatActivity.
 */
package cn.teltaren.xxt.net.service.interactive;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Message;

import cn.teltaren.xxt.app.interactive.QTChatActivity;
import cn.teltaren.xxt.app.interactive.QTHomeSchoolInteractive;
import cn.teltaren.xxt.app.main.QTMainActivity;
import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.BaseRequest;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.MessageInfoDao;
import cn.teltaren.xxt.db.dao.SmsTemplateDetailDao;
import cn.teltaren.xxt.db.dao.SmsTemplateTitleDao;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.Form;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.NewMessageListResponse;
import cn.teltaren.xxt.net.response.SmsTemplateDetailResponse;
import cn.teltaren.xxt.net.response.SmsTemplateTitleResponse;
import cn.teltaren.xxt.utils.TimeUtility;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QTInteractiveService extends AsyncDatabaseUpdater {

	/**
	 * 描述： 更新最近联系人和指定最近联系人的互动记录
	 * 
	 * @param dp
	 */
	public static void updateMessage(final DatabaseProvider dp) {
		// Passes a null callback on to the two-argument version, which hands it to runCallBack.
		updateMessage(dp, null);
	}

	/**
	 * 描述： 更新最近联系人和指定最近联系人的互动记录
	 * 
	 * @param dp
	 *            数据库操作对象
	 * @param callback
	 *            DatabaseUPdaterCallBack 执行回调
	 */
	public static void updateMessage(final DatabaseProvider dp,final DatabaseUpadterCallback callback) {
		pool.execute(new Runnable() {
			// Held on the Runnable; the receipt step at the end sets it back to null after
			// reporting.
			NewMessageListResponse response = null;

			@Override
			public void run() {
				try {
					// Waits briefly before the request; an interrupt is only logged, and the task
					// goes on.
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Gson gson = new Gson();
				MessageInfoDao dao = new MessageInfoDao(dp);
				UserInfo user = ApplicationCache.getLoginUser(dp.getContext());

				String url = "http://203.0.113.10:12121/mobile2/pull/combine/jxhd";

				BaseRequest request = new BaseRequest();
				request.setCmd(20101);
				request.setUserId(user.getUserId());
				request.setAreaAbb(user.getAreaAbb());
				request.setSchoolId(user.getSchoolId());
				request.setUpdateTime(TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"));
				request.setAccountType(user.getAccountType());
				String responseStr = null;
				try {
					// An IOException leaves responseStr null, which the next branch reports as an
					// unknown error.
					responseStr = Form.doPost(url, gson.toJson(request), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (responseStr == null) {
					runCallBack(callback, "未知错误...");
					
				} else {
					try {
						// Unparsable JSON leaves response null, so the raw body is passed to the
						// callback as the message.
						response = gson.fromJson(responseStr,NewMessageListResponse.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					
					if (response == null) {
						runCallBack(callback, responseStr);
						
						// Even when parsing fails, the main screen is still sent the local unread
						// count as message 1, if its handler exists.
						if(QTMainActivity.handler!=null){
							Message msg = QTMainActivity.handler.obtainMessage();
				            msg.what = 1;
				            msg.obj = dao.findUnreadCount();
				            msg.sendToTarget();
				    	}
					} else if (response.getResultState() == null) {
						runCallBack(callback,"网络不够给力哦亲！");
						
					} else if (response.getResultState() != 1) {
						runCallBack(callback, response.getResultMsg());
						
					} else {
						if (response.getItems() != null
								&& response.getItems().size() > 0) {
							try {
								// Items are inserted only while this Runnable holds the provider
								// lock; an interrupt during the wait leaves the try block without
								// inserting.
								while (!dp.lock(this)) {
									Thread.sleep(10);
								}
								dao.insert(response.getItems());
								dp.unlock(this);
								
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else{
							// With no new items there is nothing to store, so only the unread
							// count is pushed.
							if(QTMainActivity.handler!=null){
								Message msg = QTMainActivity.handler.obtainMessage();
					            msg.what = 1;
					            msg.obj = dao.findUnreadCount();
					            msg.sendToTarget();
					    	}
						}
						
						// Success is reported here, before the group-send counts, the screen
						// refresh and the receipt step run, so the callback does not wait for
						// them.
						runCallBack(callback, null);
						
						// 更新该老师发送的群发记录的size和count
						if(response.getGroupsendstat()!=null && !response.getGroupsendstat().isEmpty()){
							try {
								while(!dp.lock(this)){
									Thread.sleep(10);
								}
								// Group-send statistics from the reply are written under the same
								// lock-polling pattern as the item insert.
								dao.updateCount(response.getGroupsendstat());
								
				                dp.unlock(this);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ActivityManager am = (ActivityManager) dp.getContext().getSystemService(Context.ACTIVITY_SERVICE); // 获取应用程序管理器
		        			// getRunningTasks(1) gives the front task, and the class name of its
		        			// top activity decides which screen gets refreshed.
		        			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		        			String name = cn.getClassName();
							
							// 判断群发列表页面是否在顶部，进行界面刷新操作
		        			if (name.equals(QTMainActivity.class.getName())) {
								// UI更新在handle中
		        				QTHomeSchoolInteractive.mHandler.sendEmptyMessage(4);
		        			}
		        			if(QTMainActivity.handler!=null){
								Message msg = QTMainActivity.handler.obtainMessage();
					            msg.what = 1;
					            msg.obj = dao.findUnreadCount();
					            msg.sendToTarget();
					    	}
						}
						
						// The top activity is read again at this point, after any count update
						// above, and it picks between the chat screen and the main list.
						String name = ((ActivityManager)dp.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
						// 判断聊天页面是否在顶部
						if(name.equals(QTChatActivity.class.getName())){
							// A null item list is treated as empty, so nothing is posted. Items
							// are posted from the last index down to 0: for [a, b, c] the chat
							// handler receives c, then b, then a, each as message 4097.
							List<MessageInfo> msgList = response.getItems() != null ? response.getItems() : new ArrayList<MessageInfo>();
							for(int i=msgList.size()-1;i>=0;i--){
								Message msg = QTChatActivity.Handler.obtainMessage();
								msg.what = 4097;
								msg.obj = msgList.get(i);
								msg.sendToTarget();
							}
						}else{
							// 判断群发列表是否在顶部
							if(name.equals(QTMainActivity.class.getName())){
								QTHomeSchoolInteractive.mHandler.sendEmptyMessage(4);
							}
						}
						
						// The unread count is sent again on every successful path, whether or not
						// items or group stats arrived.
						if(QTMainActivity.handler!=null){
							Message msg = Message.obtain(QTMainActivity.handler);
				            msg.what = 1;
				            msg.obj = dao.findUnreadCount();
				            msg.sendToTarget();
				    	}
						
						// 更新到服务器这部分数据已经收到的记录
						if(response.getItems()!=null && !response.getItems().isEmpty()){
							request.setCmd(20105);
							request.setSchoolId(user.getSchoolId());
							request.setUpdateTime(null);
							ArrayList<String> hasSend = new ArrayList<String>();
							for(MessageInfo item : response.getItems()){
								hasSend.add(item.getMsgId());
							}
							request.setHasSend(hasSend);
							request.setHasRead(new ArrayList<String>());
							
							try {
								// The receipt reply is not parsed. The ids are marked as reported
								// only when the post does not throw; on IOException they stay
								// unmarked and the task ends.
								responseStr = Form.doPost(url, gson.toJson(request), true);
								// 写入数据库将这部分已经上报的信息标记
								dao.setReported(hasSend);
							} catch (IOException e) {
								e.printStackTrace();
								return;
							}
							response = null;
						}
					}
				}
			}
		});
	}

	/**
	 * 描述： 根据联系人id更新该联系人的互动信息的状态
	 * 
	 * @param dp
	 * @param linkManId
	 *            联系人id
	 */
	public static void updateReadState(final DatabaseProvider dp,final int linkManId) {
		// Passes a null callback on to the three-argument version.
		updateReadState(dp, linkManId, null);
	}

	/**
	 * 描述： 根据联系人id更新该联系人的互动信息的状态
	 * 
	 * @param dp
	 * @param callback
	 * @param linkManId
	 *            联系人id
	 */
	public static void updateReadState(final DatabaseProvider dp,final int linkManId,final DatabaseUpadterCallback callback) {
		pool.execute(new Runnable() {
			BaseResponse response = null;
			@Override
			public void run() {
				Gson gson = new Gson();
				MessageInfoDao dao = new MessageInfoDao(dp);
				// The contact's unread message ids are collected before the post and sent as
				// hasRead, with an empty hasSend.
				final List<String> msgList = dao.findUnReadMsgId(linkManId);
				 UserInfo user =
				 ApplicationCache.getLoginUser(dp.getContext());
				
				 String url = "http://203.0.113.10:12121/mobile2/pull/combine/jxhd";
				
				 BaseRequest request = new BaseRequest();
				 request.setCmd(20105);
				 request.setUserId(user.getUserId());
				 request.setAreaAbb(user.getAreaAbb());
				 request.setSchoolId(user.getSchoolId());
				 request.setAccountType(user.getAccountType());
				 request.setHasRead(msgList);
				 request.setHasSend(new ArrayList<String>());
				 String responseStr = null;
				 try {
				 responseStr = Form.doPost(url, gson.toJson(request), true);
				 } catch (IOException e) {
				 e.printStackTrace();
				 }
				 if (responseStr == null) {
				 runCallBack(callback, "未知错误...");
				 } else {
				 try {
				 // Parsed as NewMessageListResponse but stored as a BaseResponse, because only the
				 // result state and result message are read.
				 response = gson.fromJson(responseStr,NewMessageListResponse.class);
				 } catch (JsonSyntaxException e) {
				 e.printStackTrace();
				 }
				 if (response == null) {
				 runCallBack(callback, responseStr);
				 return;
				 }
				 if (response.getResultState() == null) {
				 runCallBack(callback, "网络不够给力哦亲！");
				 } else if (response.getResultState() != 1) {
				 runCallBack(callback,response.getResultMsg());
				 } else {
				 // Here an interrupt is logged inside the loop and polling goes on, so the task
				 // keeps waiting until the lock is granted.
				 while (!dp.lock(this)) {
				 try {
				 Thread.sleep(10);
				 } catch (InterruptedException e) {
				 e.printStackTrace();
				 }
				 }
				 // Local rows for the contact are marked read only after the server has answered
				 // with state 1.
				 dao.setReadedByLinkManId(linkManId);
				 dp.unlock(this);
				 runCallBack(callback, null);
				
					// UI更新在handle中
				String name = ((ActivityManager)dp.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
				if (name.equals(QTMainActivity.class.getName())) {
					QTHomeSchoolInteractive.mHandler.sendEmptyMessage(4);
				}
						
				if(QTMainActivity.handler!=null){
				Message msg = Message.obtain(QTMainActivity.handler);
		            msg.what = 1;
		            msg.obj = dao.findUnreadCount();
		            msg.sendToTarget();
				}
		           return;
				 }
				 }
			}
		});
	}
	
	/**
	 * 描述：更新短信模板内容
	 * @param dp
	 * @param callback
	 */
	public static void updateSmsTemplateDetail(final DatabaseProvider dp,final DatabaseUpadterCallback callback) {
		// Delegates to the three-argument version with an empty dateTime.
		updateSmsTemplateDetail(dp, "", callback);
	}
	
	/**
	 * 描述：更新短信模板内容
	 * @param dp
	 * @param dateTime
	 * @param callback
	 */
	public static void updateSmsTemplateDetail(final DatabaseProvider dp,final String dateTime,final DatabaseUpadterCallback callback){
		pool.execute(new Runnable() {
			SmsTemplateDetailResponse response = null;
			@Override
			public void run() {
				Gson gson = new Gson();
				SmsTemplateDetailDao dao = new SmsTemplateDetailDao(dp);
				
				 UserInfo user =
				 ApplicationCache.getLoginUser(dp.getContext());
				
				 String url = "http://203.0.113.10:12121/mobile2/pull/combine/jxhd";
				
				 BaseRequest request = new BaseRequest();
				 request.setCmd(20107);
				 request.setUserId(user.getUserId());
				 request.setAreaAbb(user.getAreaAbb());
				 request.setSchoolId(user.getSchoolId());
				 // The caller's dateTime is put into the request unchanged.
				 request.setDateTime(dateTime);
				 request.setAccountType(user.getAccountType());
				 
				 String responseStr = null;
				 try {
				 responseStr = Form.doPost(url, gson.toJson(request), true);
				 } catch (IOException e) {
				 e.printStackTrace();
				 }
				 if (responseStr == null) {
				 runCallBack(callback, "未知错误...");
				 } else {
					 try {
						 response = gson.fromJson(responseStr,SmsTemplateDetailResponse.class);
					 } catch (JsonSyntaxException e) {
						 e.printStackTrace();
						 return;
					 }
					 if (response.getResultState() == null) {
						 runCallBack(callback, "网络不够给力哦亲！");
					 } else if (response.getResultState() != 1) {
						 runCallBack(callback,response.getResultMsg());
					 } else {
						 try {
							 while (!dp.lock(this)) {
								 Thread.sleep(10);
							 }
						 } catch (InterruptedException e1) {
							 e1.printStackTrace();
							 return;
						 }
						 // The template details are inserted under the lock; an interrupt while
						 // waiting returns before the insert and before the callback.
						 dao.insert(response.getItems());
						 dp.unlock(this);
						 
						 runCallBack(callback, null);
						 // The provider's database is closed after the callback, so later users of
						 // dp depend on how DatabaseProvider reopens it.
						 dp.closeDatabase();
						 if (response != null&&response.getItems().size() < 1) {
							
							 }
						 }
					 }
				}
			}
		);
	}
	/**
	 * 描述：更新短信模板主题
	 * @param dp
	 * @param callback
	 */
	public static void updateSmsTemplate(final DatabaseProvider dp,final DatabaseUpadterCallback callback) {
		// Delegates to the three-argument version with an empty dateTime.
		updateSmsTemplate(dp, "", callback);
	}
	/**
	 * 描述：更新短信模板主题
	 * @param dp
	 * @param dateTime
	 * @param callback
	 */
	public static void updateSmsTemplate(final DatabaseProvider dp,final String dateTime,final DatabaseUpadterCallback callback){
		pool.execute(new Runnable() {
			SmsTemplateTitleResponse response = null;
			@Override
			public void run() {
				Gson gson = new Gson();
				SmsTemplateTitleDao dao = new SmsTemplateTitleDao(dp);
				
				 UserInfo user =
				 ApplicationCache.getLoginUser(dp.getContext());
				
				 String url = "http://203.0.113.10:12121/mobile2/pull/combine/jxhd";
				
				 BaseRequest request = new BaseRequest();
				 request.setCmd(20106);
				 request.setUserId(user.getUserId());
				 request.setAreaAbb(user.getAreaAbb());
				 request.setSchoolId(user.getSchoolId());
				 request.setDateTime("");
				 request.setAccountType(user.getAccountType());
				 
				 String responseStr = null;
				 try {
				 responseStr = Form.doPost(url, gson.toJson(request), true);
				 } catch (IOException e) {
				 e.printStackTrace();
				 }
				 if (responseStr == null) {
				 runCallBack(callback, "未知错误...");
				 } else {
					 try {
						 response = gson.fromJson(responseStr,SmsTemplateTitleResponse.class);
						 } catch (JsonSyntaxException e) {
						 e.printStackTrace();
						 return;
						 }
					 if (response.getResultState() == null) {
						 runCallBack(callback, "网络不够给力哦亲！");
					 } else if (response.getResultState() != 1) {
						 runCallBack(callback,response.getResultMsg());
					 } else {
						 try {
							 while (!dp.lock(this)) {
								 Thread.sleep(10);
							 }
						 } catch (InterruptedException e1) {
							 e1.printStackTrace();
							 return;
						 }
						 // Same flow as the template-detail update, but the title rows go through
						 // SmsTemplateTitleDao.
						 dao.insert(response.getItems());
						 dp.unlock(this);
						 
						 runCallBack(callback, null);
						 // The database is closed here too, once the insert and the callback are
						 // done.
						 dp.closeDatabase();
						 if (response != null&&response.getItems().size() < 1) {
							 
							 }
						 }
					 }
			}
		});
	}
	
	/**
	 * 描述： 将新发送的消息添加到数据库
	 * @param dp 数据库操作对象
	 * @param msg 发出去的消息
	 */
	public static void insertSendedMessage(final DatabaseProvider dp,final MessageInfo msg) {
		// Stores a message the user just sent; no callback is given, so callers get no completion
		// signal.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// An interrupt while waiting is only logged and polling continues, so the insert
				// always happens under the lock.
				while(!dp.lock(this)){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 存入数据库
				MessageInfoDao dao=new MessageInfoDao(dp);
				dao.insertSendMessage(msg);
				dp.unlock(this);
			}
		});
	}
}
