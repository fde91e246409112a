/*
 * Stores and reads chat messages for the logged-in user in the MESSAGE_INFO table through a
 * DatabaseProvider, using parameterised SQL held in string constants. Write methods wrap their
 * statements in one transaction, set the success mark only after every statement returns, and on
 * an exception print the stack trace and return false. Read methods run one query, map rows
 * through packInfo or packCount, and close the cursor before returning. Image and audio lists are
 * kept as JSON text, written by Gson.toJson and read back with the two TypeToken types held in
 * fields. User-scoped statements bind the userId captured once in the constructor.
 */
package cn.teltaren.xxt.db.dao;

import android.database.Cursor;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.MessageCount;
import cn.teltaren.xxt.db.bean.MessageInfo;
import cn.teltaren.xxt.utils.TimeUtility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * An instance keeps no row state: only the provider, the user id and the two reusable list types,
 * so one instance can serve many calls for the same user.
 */
public class MessageInfoDao {

	/** 数据库提供器 */
	private DatabaseProvider mDatabaseProvider;
	
	/** 当前用户 */
	private int userId;

	public MessageInfoDao(DatabaseProvider databaseProvider) {
		mDatabaseProvider = databaseProvider;
		// The user id is read once here and never refreshed, so a DAO built before a user change
		// keeps scoping inserts and queries to the earlier user; getUserId is called directly on
		// what getLoginUser returns.
		userId = ApplicationCache.getLoginUser(databaseProvider.getContext()).getUserId();
	}

	/** SQL语句-新增消息 */
	//@formatter:off
	private final String SQL_INSERT = "INSERT INTO [MESSAGE_INFO]" +
			"([MSG_ID],[MSG_MODE],[LINK_MAN_ID],[LINK_MAN_TYPE],[ORG_USER_PIC],[THUMB_AVATAR]," +
			"[LINK_MAN_NAME],[CONTENT],[IS_GROUP_SEND],[IMAGES],[AUDIOS],[DATE_TIME],[SMS_UNSUCCESS_COUNT]," +
			"[SMS_SUCCESS_COUNT],[MSG_UNREAD_COUNT],[MSG_READ_COUNT],[BELONG_USER_ID],[TIMESTAMP],[IS_REPORTED],[IS_READED],[IS_SENDED],[GROUP_FLAG])" +
			" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,0,0,?) ;";
	//@formatter:on
	/** SQL语句-新增发送的消息（空MSG_ID） */
	//@formatter:off
	private final String SQL_INSERT_SEND_MESSAGE = "INSERT INTO [MESSAGE_INFO]"
			+ "([MSG_MODE],[LINK_MAN_ID],[LINK_MAN_TYPE],[ORG_USER_PIC],[THUMB_AVATAR],"
			+ "[LINK_MAN_NAME],[CONTENT],[IMAGES],[AUDIOS],[DATE_TIME]," + "[BELONG_USER_ID],[TIMESTAMP],"
			+ "[IS_REPORTED],[IS_READED],[IS_SENDED],[IS_GROUP_SEND])"
			+ " VALUES(0,?,?,?,?,?,?,?,?,?" + ",?,?," + "1,1,0,0) ;";
	//@formatter:on
	
	/** SQL语句-设置为已回报 */
	private final String SQL_SET_REPORTED = "UPDATE [MESSAGE_INFO] SET [IS_REPORTED]=1 WHERE [MSG_ID]=?";
	
	/** SQL语句-设置为已读 */
	private final String SQL_SET_READED = "UPDATE [MESSAGE_INFO] SET [IS_READED]=1 WHERE [MSG_ID]=? AND [IS_READED]=0 ;";
	
	/** SQL语句-设置为已读-根据联系人ID */
	private final String SQL_SET_READED_BY_LIN_MAN_ID = "UPDATE [MESSAGE_INFO] SET [IS_READED]=1 WHERE [LINK_MAN_ID]=? AND [BELONG_USER_ID]=? AND [IS_READED]=0 AND [MSG_ID] IS NOT NULL ;";
	
	/** SQL语句-修改计数 */
	private final String SQL_UPDATE_COUNT = "UPDATE [MESSAGE_INFO] SET [SMS_UNSUCCESS_COUNT]=?,[SMS_SUCCESS_COUNT]=?,[MSG_UNREAD_COUNT]=?,[MSG_READ_COUNT]=?,[TIMESTAMP]=? WHERE [MSG_ID]=? ;";
	
	/** SQL语句-查询消息分组 */
	private final String SQL_FIND_MESSAGE_GROUP = "SELECT *,SUM(CASE WHEN [IS_READED]==0 THEN 1 ELSE 0 END) AS [UNREADED_COUNT] FROM (SELECT * FROM [MESSAGE_INFO] WHERE [BELONG_USER_ID]=? ORDER BY [DATE_TIME] ASC) GROUP BY [LINK_MAN_ID],[GROUP_FLAG] ORDER BY [DATE_TIME] DESC LIMIT ?,? ;";
	
	/** SQL语句-查询消息未读数量 */
	private final String SQL_FIND_UNREADED_COUNT = "SELECT COUNT([IS_READED]) AS [UNREADED_COUNT] FROM [MESSAGE_INFO] WHERE [LINK_MAN_ID]=? AND [BELONG_USER_ID]=? AND [IS_READED]=0 GROUP BY [LINK_MAN_ID] ;";
	
	/** SQL语句-查询消息未读总数量 */
	private final String SQL_FIND_ALL_UNREADED_COUNT = "SELECT COUNT([IS_READED]) AS [UNREADED_COUNT] FROM [MESSAGE_INFO] WHERE [BELONG_USER_ID]=? AND [IS_READED]=0 AND [LINK_MAN_ID] IS NOT NULL ;";
	
	/** SQL语句-查询消息列表-根据联系人ID */
	private final String SQL_FIND_MESSAGE_LIST_BY_LINK_MAN_ID = "SELECT * FROM(SELECT [MSG_ID],[LINK_MAN_ID],[LINK_MAN_TYPE],[ORG_USER_PIC],[THUMB_AVATAR],[CONTENT],[IMAGES],[AUDIOS],[DATE_TIME],[IS_REPORTED],[IS_READED],[IS_GROUP_SEND] FROM [MESSAGE_INFO] WHERE [LINK_MAN_ID]=? AND [BELONG_USER_ID]=? ORDER BY [DATE_TIME] DESC LIMIT ?,?) ORDER BY [DATE_TIME] ASC ;";
	
	/** SQL语句-获取消息-根据群发消息ID */
	private final String SQL_FIND_GROUP_MESSAGE_BY_ID = "SELECT [MSG_ID],[CONTENT],[IMAGES],[AUDIOS],[DATE_TIME],[SMS_UNSUCCESS_COUNT],[SMS_SUCCESS_COUNT],[MSG_UNREAD_COUNT],[MSG_READ_COUNT] FROM [MESSAGE_INFO] WHERE [MSG_ID]=? ;";
	
	/** SQL语句-获取消息计数-根据群发消息ID */
	private final String SQL_FIND_COUNT_BY_ID = "SELECT [MSG_ID],[SMS_UNSUCCESS_COUNT],[SMS_SUCCESS_COUNT],[MSG_UNREAD_COUNT],[MSG_READ_COUNT] FROM [MESSAGE_INFO] WHERE [MSG_ID]=? ;";
	
	/** SQL语句-获取指定联系人的全部未读消息ID */
	private final String FIND_UNREAD_MSG_ID_BY = "SELECT [MSG_ID] FROM [MESSAGE_INFO] WHERE [LINK_MAN_ID]=? AND [BELONG_USER_ID]=? AND [IS_READED]=0 ;";

	/** SQL语句-删除联系人对话-根据联系人ID */
	private final String SQL_DELETE_DIALOG_BY_LINK_MAN_ID = "DELETE FROM [MESSAGE_INFO] WHERE [LINK_MAN_ID]=? AND [BELONG_USER_ID]=? ;";
	
	/** SQL语句-删除短信-根据消息ID */
	private final String SQL_DELETE_MESSAGE_BY_MSG_ID = "DELETE FROM [MESSAGE_INFO] WHERE [MSG_ID]=? ;";
	
	/** SQL语句-是否存在 */
	private final String SQL_IS_EXIST_BY_MSG_ID = "SELECT * FROM [MESSAGE_INFO] WHERE [MSG_ID]=?;";
	
	/** 附件集合类型-音频 */
	private Type mAudioListType = new TypeToken<ArrayList<MessageInfo.Audio>>(){}.getType();
	
	/** 附件集合类型-图片 */
	private Type mImageListType = new TypeToken<ArrayList<MessageInfo.Image>>(){}.getType();
	
	/**
	 * 新增消息
	 * @param item
	 * @return
	 */
	public boolean insert(MessageInfo item, int msgMode) {
		// A fresh Gson per call serialises the image and audio lists; a null list becomes the JSON
		// text "null", which packInfo later parses back to null.
		Gson gson = new Gson();
		// 启用事务
		mDatabaseProvider.beginTransaction();
		try {
			// A message whose ID is already stored is not inserted again, though the count update
			// below still runs. A null or empty ID makes isExist return false, so such items are
			// always inserted.
			if(!isExist(item.getMsgId())) {
				// The last argument fills GROUP_FLAG: mode 1 stores the current time in
				// milliseconds, any other mode stores null. findMessageGroup groups by LINK_MAN_ID
				// and GROUP_FLAG, and GROUP BY treats nulls as equal, so mode-0 messages with one
				// contact collapse into one conversation entry, while each mode-1 message gets its
				// own flag value and normally its own entry. IS_REPORTED, IS_READED and IS_SENDED
				// are written as literal 0 by the statement.
				mDatabaseProvider.execSQL(
						SQL_INSERT,
						item.getMsgId(), 
						msgMode, // 消息模式
						item.getLinkManId(), 
						item.getLinkMandType(),
						item.getOrgUserPic(),
						item.getThumbAvatar(),
						item.getLinkManName(), 
						item.getContent(), 
						item.getIsGroupSend(), 
						gson.toJson(item.getImages()),
						gson.toJson(item.getAudios()), 
						item.getDateTime(), 
						0, // 失败数量
						0, // 成功数量
						0, // 未读数量
						0, // 已读数量
						userId, // 所属用户
						TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"), 
						msgMode == 1 ? System.currentTimeMillis() : null);
			}
			
			// Counters are applied only when the attached MessageCount has a non-empty ID; the
			// update matches that ID, not this item's own, and overwrites the four counters and
			// TIMESTAMP. getMessageCount() must return an object or this line throws.
			if (item.getMessageCount().getMsgId() != null && !item.getMessageCount().getMsgId().equals("")) {
				mDatabaseProvider.execSQL(
						SQL_UPDATE_COUNT,
						item.getMessageCount().getSmsUnSuccessCount(),
						item.getMessageCount().getSmsSuccessCount(), 
						item.getMessageCount().getMsgUnReadCount(), 
						item.getMessageCount().getMsgReadCount(),
						TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"), 
						item.getMessageCount().getMsgId());
			}

			// 标记事务执行成功
			mDatabaseProvider.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			// Any failure, including one from isExist or Gson, lands here with the success mark
			// skipped, so the finally block ends the transaction without it.
			e.printStackTrace();
			return false;
		} finally {
			// 结束事务
			mDatabaseProvider.endTransaction();
		}
	}
	
	/**
	 * 新增消息
	 * @param item
	 * @return
	 */
	public boolean insert(MessageInfo item) {
		// Mode 0 leaves GROUP_FLAG null, so the message joins the contact's shared conversation
		// group.
		return insert(item, 0);
	}
	
	/**
	 * 新增消息列表
	 * @param list
	 * @return
	 */
	public boolean insert(List<MessageInfo> list) {
		return insert(list, 0);
	}
	
	/**
	 * 新增消息列表
	 * @param list
	 * @param msgMode 消息模式
	 * @return
	 */
	public boolean insert(List<MessageInfo> list, int msgMode) {
		Gson gson = new Gson();
		// 启用事务
		mDatabaseProvider.beginTransaction();
		try {
			// All items share one transaction: an exception on any item skips the success mark for
			// the whole batch, not just that item. An empty list runs no statement and returns
			// true.
			for (MessageInfo item : list) {
				// Mode 1 items read the clock separately, but items inserted within the same
				// millisecond get equal GROUP_FLAG values and so fall into one group.
				if(!isExist(item.getMsgId())) {
					mDatabaseProvider.execSQL(
							SQL_INSERT,
							item.getMsgId(), 
							msgMode,
							item.getLinkManId(), 
							item.getLinkMandType(),
							item.getOrgUserPic(),
							item.getThumbAvatar(),
							item.getLinkManName(), 
							item.getContent(), 
							item.getIsGroupSend(),
							gson.toJson(item.getImages()),
							gson.toJson(item.getAudios()), 
							item.getDateTime(), 
							0, 
							0, 
							0, 
							0, 
							userId, 
							TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"),
							msgMode == 1 ? System.currentTimeMillis() : null);
				}
				
				// Runs per item in list order, with the same non-empty ID rule as the single
				// insert.
				if (item.getMessageCount().getMsgId() != null && !item.getMessageCount().getMsgId().equals("")) {
					mDatabaseProvider.execSQL(
							SQL_UPDATE_COUNT,
							item.getMessageCount().getSmsUnSuccessCount(),
							item.getMessageCount().getSmsSuccessCount(), 
							item.getMessageCount().getMsgUnReadCount(), 
							item.getMessageCount().getMsgReadCount(), 
							TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"), 
							item.getMessageCount().getMsgId());
				}
			}
			// 标记事务执行成功
			mDatabaseProvider.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// 结束事务
			mDatabaseProvider.endTransaction();
		}
	}

	/**
	 * 新增发送的消息（MSG_ID为空）
	 * @param item
	 * @return
	 */
	public boolean insertSendMessage(MessageInfo item) {
		Gson gson = new Gson();
		// 启用事务
		mDatabaseProvider.beginTransaction();
		try {
			// The statement fixes MSG_MODE 0, IS_REPORTED 1, IS_READED 1, IS_SENDED 0 and
			// IS_GROUP_SEND 0 and binds no MSG_ID or GROUP_FLAG; the eleven values follow its
			// column list in order. No isExist check is made, so every call adds a row.
			mDatabaseProvider.execSQL(
							SQL_INSERT_SEND_MESSAGE,
							item.getLinkManId(), 
							item.getLinkMandType(),
							item.getOrgUserPic(),
							item.getThumbAvatar(),
							item.getLinkManName(),
							item.getContent(),
							gson.toJson(item.getImages()),
							gson.toJson(item.getAudios()),
							item.getDateTime(),
							userId, // 所属用户
							TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"));
			
			// Same counter rule as in insert: skipped unless the attached count ID is non-empty.
			if (item.getMessageCount().getMsgId() != null && !item.getMessageCount().getMsgId().equals("")) {
				mDatabaseProvider.execSQL(
						SQL_UPDATE_COUNT,
						item.getMessageCount().getSmsUnSuccessCount(),
						item.getMessageCount().getSmsSuccessCount(), 
						item.getMessageCount().getMsgUnReadCount(), 
						item.getMessageCount().getMsgReadCount(), 
						TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"), 
						item.getMessageCount().getMsgId());
			}

			// 标记事务执行成功
			mDatabaseProvider.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// 结束事务
			mDatabaseProvider.endTransaction();
		}
	}
	
	/**
	 * 修改计数
	 * @param item
	 * @return 
	 */
	public boolean updateCount(MessageCount item) {
		// 启用事务
		mDatabaseProvider.beginTransaction();
		try {
			// Overwrites the four counters of the row with this MSG_ID and stamps TIMESTAMP with
			// the local time as yyyy-MM-dd HH:mm:ss; an unknown ID matches no row and still
			// returns true.
			mDatabaseProvider.execSQL(
					SQL_UPDATE_COUNT,
					item.getSmsUnSuccessCount(),
					item.getSmsSuccessCount(), 
					item.getMsgUnReadCount(), 
					item.getMsgReadCount(),
					TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"), 
					item.getMsgId());
			// 标记事务执行成功
			mDatabaseProvider.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// 结束事务
			mDatabaseProvider.endTransaction();
		}
	}

	/**
	 * 修改计数
	 * @param list
	 * @return 
	 */
	public boolean updateCount(List<MessageCount> list) {
		// 启用事务
		mDatabaseProvider.beginTransaction();
		try {
			// One UPDATE per entry inside a single transaction, each reading the clock on its own
			// iteration; any failing entry leaves the whole batch unmarked and returns false.
			for (MessageCount item : list) {
				mDatabaseProvider.execSQL(
						SQL_UPDATE_COUNT, 
						item.getSmsUnSuccessCount(),
						item.getSmsSuccessCount(), 
						item.getMsgUnReadCount(), 
						item.getMsgReadCount(),
						TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"), 
						item.getMsgId());
			}
			// 标记事务执行成功
			mDatabaseProvider.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// 结束事务
			mDatabaseProvider.endTransaction();
		}
	}

	/**
	 * 设置为已读
	 * @param msgId
	 * @return 
	 */
	public boolean setReaded(String msgId) {
		// 启用事务
		mDatabaseProvider.beginTransaction();
		try {
			// The statement also requires IS_READED=0, so repeating the call on a message already
			// read changes nothing and still returns true.
			mDatabaseProvider.execSQL(SQL_SET_READED, msgId);
			// 标记事务执行成功
			mDatabaseProvider.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// 结束事务
			mDatabaseProvider.endTransaction();
		}
	}

	/**
	 * 设置为已读
	 * @param list
	 * @return 
	 */
	public boolean setReaded(List<String> list) {
		// 启用事务
		mDatabaseProvider.beginTransaction();
		try {
			// Each ID is updated on its own inside one shared transaction; findUnReadMsgId returns
			// a list of the shape this method takes.
			for (String msgId : list) {
				mDatabaseProvider.execSQL(SQL_SET_READED, msgId);
			}
			// 标记事务执行成功
			mDatabaseProvider.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// 结束事务
			mDatabaseProvider.endTransaction();
		}
	}
	
	/**
	 * 设置为已读-根据联系人ID
	 * @param linkManId 联系人ID
	 * @return 
	 */
	public boolean setReadedByLinkManId(int linkManId) {
		// 启用事务
		mDatabaseProvider.beginTransaction();
		try {
			// Both IDs are bound as strings; only this user's rows for the contact that are still
			// unread and have a non-null MSG_ID change.
			mDatabaseProvider.execSQL(
					SQL_SET_READED_BY_LIN_MAN_ID, 
					String.valueOf(linkManId), 
					String.valueOf(userId));
			// 标记事务执行成功
			mDatabaseProvider.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// 结束事务
			mDatabaseProvider.endTransaction();
		}
	}
	
	/**
	 * 设置为已回报
	 * @param msgId
	 * @return 
	 */
	public boolean setReported(String msgId) {
		// 启用事务
		mDatabaseProvider.beginTransaction();
		try {
			// No condition on the current IS_REPORTED value, so repeat calls leave the row as it
			// is and return true.
			mDatabaseProvider.execSQL(SQL_SET_REPORTED, msgId);
			// 标记事务执行成功
			mDatabaseProvider.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// 结束事务
			mDatabaseProvider.endTransaction();
		}
	}

	/**
	 * 设置为已回报
	 * @param list
	 * @return 
	 */
	public boolean setReported(List<String> list) {
		// 启用事务
		mDatabaseProvider.beginTransaction();
		try {
			for (String msgId : list) {
				mDatabaseProvider.execSQL(SQL_SET_REPORTED, msgId);
			}
			// 标记事务执行成功
			mDatabaseProvider.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// 结束事务
			mDatabaseProvider.endTransaction();
		}
	}
	
	/**
	 * 查询消息分组</br>
	 * 每页展示15条数据，调用此方法，可按index倍数进行设置。
	 * @param index 当前分页
	 * @return
	 */
	public List<MessageInfo> findMessageGroup(int index){
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		// The bound values are user ID, offset, then a fixed page size of 15. index is used
		// directly as the row offset, so index 0 returns groups 1–15 by newest DATE_TIME, index 15
		// returns groups 16–30, and index 1 would start at the second group. Each row also carries
		// UNREADED_COUNT, the number of rows in its LINK_MAN_ID and GROUP_FLAG group with
		// IS_READED equal to 0.
		Cursor cursor = mDatabaseProvider.rawQuery(
				SQL_FIND_MESSAGE_GROUP, 
				String.valueOf(userId),
				String.valueOf(index),
				"15");
		while (cursor.moveToNext()) {
			list.add(packInfo(cursor));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 查询消息未读数量-根据联系人ID
	 * @param linkManId
	 * @return
	 */
	public int findUnreadCount(int linkManId) {
		int unreadCount = 0;
		// The query groups by LINK_MAN_ID, so a contact with no unread messages yields no row
		// rather than a row holding 0; moveToNext then fails and the preset 0 is returned.
		Cursor cursor = mDatabaseProvider.rawQuery(
				SQL_FIND_UNREADED_COUNT, 
				String.valueOf(linkManId),
				String.valueOf(userId));
		
		if(cursor.moveToNext()) {
			unreadCount = cursor.getInt(cursor.getColumnIndex("UNREADED_COUNT"));
		}
		
		cursor.close();
		return unreadCount;
	}
	
	/**
	 * 查询消息未读总数量
	 * @return
	 */
	public int findUnreadCount() {
		int unreadCount = 0;
		// With no GROUP BY, COUNT yields exactly one row, so this reads 0 when nothing is unread;
		// rows with a null LINK_MAN_ID are not counted.
		Cursor cursor = mDatabaseProvider.rawQuery(
				SQL_FIND_ALL_UNREADED_COUNT, 
				String.valueOf(userId));
		
		if(cursor.moveToNext()) {
			unreadCount = cursor.getInt(cursor.getColumnIndex("UNREADED_COUNT"));
		}
		
		cursor.close();
		return unreadCount;
	}
	
	/**
	 * 查询消息列表</br>
	 * 每页展示15条数据，调用此方法，可按index倍数进行设置。
	 * @param index 当前分页
	 * @return
	 */
	public List<MessageInfo> findMessageByLinkManId(int linkManId, int index){
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		// The inner query takes the 15 newest messages after skipping index rows, and the outer
		// query re-sorts them oldest first. With 40 messages, index 0 gives messages 26–40 in time
		// order and index 15 gives 11–25. IS_READED and IS_REPORTED are selected but packInfo has
		// no branch for them.
		Cursor cursor = mDatabaseProvider.rawQuery(
				SQL_FIND_MESSAGE_LIST_BY_LINK_MAN_ID, 
				String.valueOf(linkManId),
				String.valueOf(userId),
				String.valueOf(index),
				"15");
		while (cursor.moveToNext()) {
			list.add(packInfo(cursor));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据群发消息ID，获取消息
	 * @param msgId
	 * @return
	 */
	public MessageInfo findGroupMessageById(String msgId) {
		MessageInfo info = null;
		Cursor cursor = mDatabaseProvider.rawQuery(
				SQL_FIND_GROUP_MESSAGE_BY_ID, 
				msgId);
		// Only the first matching row is used; null is returned when no row has this ID. The
		// selected counters are copied into the item's MessageCount.
		if(cursor.moveToNext()) {
			info = packInfo(cursor);
		}
		cursor.close();
		return info;
	}
	
	/**
	 * 根据群发消息ID，获取消息计数
	 * @param msgId
	 * @return
	 */
	public MessageCount findCountById(String msgId) {
		MessageCount count = null;
		Cursor cursor = mDatabaseProvider.rawQuery(
				SQL_FIND_COUNT_BY_ID, 
				msgId);
		// Returns null when the ID is not found; otherwise all five selected columns go through
		// packCount.
		if(cursor.moveToNext()) {
			count = packCount(cursor);
		}
		cursor.close();
		return count;
	}
	
	/**
	 * 获取指定联系人的全部未读消息ID
	 * @param linkManId
	 * @return
	 */
	public List<String> findUnReadMsgId(int linkManId){
		List<String> msgIdList = new ArrayList<String>();
		Cursor cursor = mDatabaseProvider.rawQuery(
				FIND_UNREAD_MSG_ID_BY,
				String.valueOf(linkManId),
				String.valueOf(userId));
		while(cursor.moveToNext()){
			// Collects the IDs of this user's unread rows for the contact, in the order the query
			// returns them.
			msgIdList.add(cursor.getString(cursor.getColumnIndex("MSG_ID")));
		}
		cursor.close();
		return msgIdList;
	}
	
	/**
	 * 删除联系人对话-根据联系人ID
	 * @param linkManId 联系人ID
	 * @return
	 */
	public boolean deleteDialogByLinkManId(int linkManId) {
		boolean result = false;
		mDatabaseProvider.beginTransaction();
		try {
			// Both IDs are bound as ints here; every row for the contact belonging to this user is
			// removed, including rows stored without a MSG_ID.
			mDatabaseProvider.execSQL(
					SQL_DELETE_DIALOG_BY_LINK_MAN_ID,
					linkManId,
					userId);
			mDatabaseProvider.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// result turns true only after the success mark, so on an exception both stay unset before
		// the transaction is ended here.
		mDatabaseProvider.endTransaction();
		return result;
	}
	
	/**
	 * 删除短信-根据消息ID
	 * @param msgId 消息ID
	 * @return
	 */
	public boolean deleteMessageByMsgId(String msgId) {
		boolean result = false;
		mDatabaseProvider.beginTransaction();
		try {
			// Matches MSG_ID alone, with no BELONG_USER_ID condition, so the row goes whichever
			// user it was stored for.
			mDatabaseProvider.execSQL(
					SQL_DELETE_MESSAGE_BY_MSG_ID,
					msgId);
			mDatabaseProvider.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDatabaseProvider.endTransaction();
		return result;
	}
	
	/**
	 * 检查指定消息ID是否存在
	 * @param msgId
	 * @return
	 */
	public boolean isExist(String msgId) {
		boolean isExist = false;
		// Null or empty IDs short-circuit to false without a query, which is why insert always
		// stores messages lacking an ID.
		if (msgId != null && !msgId.equals("")) {
			Cursor cursor = mDatabaseProvider.rawQuery(SQL_IS_EXIST_BY_MSG_ID, msgId);
			// Existence is judged by the row count alone; no column is read.
			if (cursor.getCount()>0) {
				isExist = true;
			}
			cursor.close();
		}
		return isExist;
	}
	
	/**
	 * 数据封装
	 * @param cursor
	 * @return
	 */
	public MessageInfo packInfo(Cursor cursor){
		// Maps by walking the cursor's own column names, so any projection works: present columns
		// are copied and the rest keep a new MessageInfo's defaults. Names must match exactly, so
		// an alias or other casing is ignored.
		MessageInfo item = new MessageInfo();
		Gson gson = new Gson();
		
		String[] column = cursor.getColumnNames();
		for (String columnName : column) {
			if (columnName.equals("MSG_ID")) {
				
				item.setMsgId(cursor.getString(cursor.getColumnIndex(columnName)));
				
			} else if (columnName.equals("MSG_MODE")) {
				
				item.setMsgMode(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("LINK_MAN_ID")) {
				
				item.setLinkManId(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("LINK_MAN_TYPE")) {
				
				item.setLinkMandType(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("ORG_USER_PIC")) {
				
				item.setOrgUserPic(cursor.getString(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("THUMB_AVATAR")) {
				
				item.setThumbAvatar(cursor.getString(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("LINK_MAN_NAME")) {
				
				item.setLinkManName(cursor.getString(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("CONTENT")) {
				
				item.setContent(cursor.getString(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("IMAGES")) {
				
				// The stored JSON is parsed with the image list TypeToken; the text "null" from a
				// missing list yields null here.
				item.setImages((List<MessageInfo.Image>)gson.fromJson(
						cursor.getString(cursor.getColumnIndex(columnName)), 
						mImageListType));
				
			}else if (columnName.equals("AUDIOS")) {
				
				item.setAudios((List<MessageInfo.Audio>)gson.fromJson(
						cursor.getString(cursor.getColumnIndex(columnName)), 
						mAudioListType));
				
			}else if (columnName.equals("DATE_TIME")) {
				
				item.setDateTime(cursor.getString(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("SMS_UNSUCCESS_COUNT")) {
				
				// The four counters go into the MessageCount the item holds, not into fields on
				// the item itself; that count object's msgId is not set by this mapping.
				item.getMessageCount().setSmsUnSuccessCount(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("SMS_SUCCESS_COUNT")) {
				
				item.getMessageCount().setSmsSuccessCount(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("MSG_UNREAD_COUNT")) {
				
				item.getMessageCount().setMsgUnReadCount(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("MSG_READ_COUNT")) {
				
				item.getMessageCount().setMsgReadCount(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("UNREADED_COUNT")) {
				
				// Only the grouped query selects UNREADED_COUNT; other queries leave unreadCount
				// at its default.
				item.setUnreadCount(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("IS_GROUP_SEND")) {
				
				item.setIsGroupSend(cursor.getInt(cursor.getColumnIndex(columnName)));
			}
		}
		return item;
	}
	
	/**
	 * 数据封装
	 * @param cursor
	 * @param item
	 * @return
	 */
	public MessageInfo packInfo(Cursor cursor, MessageInfo item){
		// The same mapping applied to a caller-supplied object: fields whose columns are absent
		// keep their current values, so reusing one object across differently shaped queries mixes
		// their values.
		Gson gson = new Gson();
		
		String[] column = cursor.getColumnNames();
		for (String columnName : column) {
			if (columnName.equals("MSG_ID")) {
				
				item.setMsgId(cursor.getString(cursor.getColumnIndex(columnName)));
				
			} else if (columnName.equals("MSG_MODE")) {
				
				item.setMsgMode(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("LINK_MAN_ID")) {
				
				item.setLinkManId(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("LINK_MAN_TYPE")) {
				
				item.setLinkMandType(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("ORG_USER_PIC")) {
				
				item.setOrgUserPic(cursor.getString(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("THUMB_AVATAR")) {
				
				item.setThumbAvatar(cursor.getString(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("LINK_MAN_NAME")) {
				
				item.setLinkManName(cursor.getString(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("CONTENT")) {
				
				item.setContent(cursor.getString(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("IMAGES")) {
				
				item.setImages((List<MessageInfo.Image>)gson.fromJson(
						cursor.getString(cursor.getColumnIndex(columnName)), 
						mImageListType));
				
			}else if (columnName.equals("AUDIOS")) {
				
				item.setAudios((List<MessageInfo.Audio>)gson.fromJson(
						cursor.getString(cursor.getColumnIndex(columnName)), 
						mAudioListType));
				
			}else if (columnName.equals("DATE_TIME")) {
				
				item.setDateTime(cursor.getString(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("SMS_UNSUCCESS_COUNT")) {
				
				item.getMessageCount().setSmsUnSuccessCount(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("SMS_SUCCESS_COUNT")) {
				
				item.getMessageCount().setSmsSuccessCount(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("MSG_UNREAD_COUNT")) {
				
				item.getMessageCount().setMsgUnReadCount(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("MSG_READ_COUNT")) {
				
				item.getMessageCount().setMsgReadCount(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("UNREADED_COUNT")) {
				
				item.setUnreadCount(cursor.getInt(cursor.getColumnIndex(columnName)));
				
			}else if (columnName.equals("IS_GROUP_SEND")) {
				
				item.setIsGroupSend(cursor.getInt(cursor.getColumnIndex(columnName)));
			}
		}
		return item;
	}
	
	/**
	 * 数据封装
	 * @param cursor
	 * @return
	 */
	public MessageCount packCount(Cursor cursor){
		// Unlike packInfo, this looks up five fixed column names, so the cursor must include all
		// of them; findCountById and findGroupMessageById both select them.
		MessageCount item = new MessageCount();
		
		item.setMsgId(cursor.getString(cursor.getColumnIndex("MSG_ID")));
		item.setMsgReadCount(cursor.getInt(cursor.getColumnIndex("MSG_READ_COUNT")));
		item.setMsgUnReadCount(cursor.getInt(cursor.getColumnIndex("MSG_UNREAD_COUNT")));
		item.setSmsUnSuccessCount(cursor.getInt(cursor.getColumnIndex("SMS_UNSUCCESS_COUNT")));
		item.setSmsSuccessCount(cursor.getInt(cursor.getColumnIndex("SMS_SUCCESS_COUNT")));
		
		return item;
	}
	
	/**
	 * 数据封装
	 * @param cursor
	 * @param item
	 * @return
	 */
	public MessageCount packCount(Cursor cursor, MessageCount item){
		
		// Same five lookups, written onto the given object, which is returned for chaining.
		item.setMsgId(cursor.getString(cursor.getColumnIndex("MSG_ID")));
		item.setMsgReadCount(cursor.getInt(cursor.getColumnIndex("MSG_READ_COUNT")));
		item.setMsgUnReadCount(cursor.getInt(cursor.getColumnIndex("MSG_UNREAD_COUNT")));
		item.setSmsUnSuccessCount(cursor.getInt(cursor.getColumnIndex("SMS_UNSUCCESS_COUNT")));
		item.setSmsSuccessCount(cursor.getInt(cursor.getColumnIndex("SMS_SUCCESS_COUNT")));
		
		return item;
	}
}
