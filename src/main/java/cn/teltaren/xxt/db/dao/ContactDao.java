/*
 * Stores and reads the current login user's address-book contacts in the CONTACT table through a
 * DatabaseProvider. Every statement is scoped by the user id, which is read once in the
 * constructor. The write methods (three insert overloads and two clear overloads) each wrap their
 * SQL in beginTransaction/endTransaction and report the result as a boolean instead of throwing.
 * The finders run a raw query and turn each cursor row into a Contact through pack. The keyword
 * finders match the keyword as a substring of either the name or the phone.
 */
package cn.teltaren.xxt.db.dao;

import android.database.Cursor;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.utils.TimeUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人数据访问对象
 * 
 * @category 通信录
 * @see Contact
 */
public class ContactDao {

	/**
	 * Thirteen placeholders in column order; every insert fills BELONG_USER_ID with the DAO's user
	 * id and TIMESTAMP with the current time, not with values from the Contact.
	 */
	private final String SQL_INSERT = "INSERT INTO [CONTACT]([LINK_MAN_ID],[LINK_MAN_NAME],[ORG_USER_PIC],[THUMB_AVATAR],[LINK_MAN_TYPE],[REMARKS],[PHONE],[DIAL_REQ],[GROUP_ID],[BELONG_USER_ID],[TIMESTAMP],[CLASS_NAME], [CUSTOMER]) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ;";
	private final String SQL_CLEAR = "DELETE FROM [CONTACT] WHERE [BELONG_USER_ID]=? ;";
	private final String SQL_CLEAR_BY_GROUP = "DELETE FROM [CONTACT] WHERE [GROUP_ID]=? AND [BELONG_USER_ID]=? ;";
	/**
	 * The keyword is bound twice, once for the name and once for the phone; unlike SQL_FIND_ALL,
	 * this query has no ORDER BY, so row order is not fixed.
	 */
	private final String SQL_FIND_BY_GROUP_ID = "SELECT [LINK_MAN_ID],[LINK_MAN_NAME],[ORG_USER_PIC],[THUMB_AVATAR],[LINK_MAN_TYPE],[REMARKS],[PHONE],[DIAL_REQ],[GROUP_ID],[BELONG_USER_ID],[TIMESTAMP],[CLASS_NAME],[CUSTOMER] FROM [CONTACT]"
			+ " WHERE [GROUP_ID]=? AND ([LINK_MAN_NAME] LIKE ? OR [PHONE] LIKE ?) AND [BELONG_USER_ID]=? ;";
	private final String SQL_FIND_ALL = "SELECT [LINK_MAN_ID],[LINK_MAN_NAME],[ORG_USER_PIC],[THUMB_AVATAR],[LINK_MAN_TYPE],[REMARKS],[PHONE],[DIAL_REQ],[GROUP_ID],[BELONG_USER_ID],[TIMESTAMP],[CLASS_NAME],[CUSTOMER] FROM [CONTACT] WHERE ([LINK_MAN_NAME] LIKE ? OR [PHONE] LIKE ?) AND [BELONG_USER_ID]=? ORDER BY [LINK_MAN_NAME] ASC ;";
	private final String SQL_FIND_BY_ID = "SELECT [LINK_MAN_ID],[LINK_MAN_NAME],[ORG_USER_PIC],[THUMB_AVATAR],[LINK_MAN_TYPE],[REMARKS],[PHONE],[DIAL_REQ],[GROUP_ID],[BELONG_USER_ID],[TIMESTAMP],[CLASS_NAME],[CUSTOMER] FROM [CONTACT] "
			+ "WHERE[LINK_MAN_ID]=? AND [BELONG_USER_ID]=? ;";
	
	private DatabaseProvider mDatabaseProvider;
	/**
	 * Read only once when the DAO is built, so a DAO created before the login user changes keeps
	 * reading and writing the earlier user's rows.
	 */
	private int userId;
	
	public ContactDao(DatabaseProvider databaseProvider) {
		super();
		this.mDatabaseProvider = databaseProvider;
		userId = ApplicationCache.getLoginUser(mDatabaseProvider.getContext()).getUserId();
	}
	
	/**
	 * 插入联系人数据
	 * @param item 待插入数据
	 * @return 是否插入成功
	 */
	public boolean insert(Contact item) {
		// Stays false unless execSQL returns normally; an exception skips setTransactionSuccessful
		// and is only printed, while finally still ends the transaction.
		boolean b = false;
		mDatabaseProvider.beginTransaction();
		try {
			mDatabaseProvider.execSQL(
					SQL_INSERT,
					item.getLinkManId(), item.getLinkManName(),
					item.getOrgUserPic(), item.getThumbAvatar(), item.getLinkManType(),
					item.getRemarks(), item.getPhone(),item.getDialReq(),
					item.getGroupId(), userId, TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"), item.getClassName(), item.getIsCustomer());
			mDatabaseProvider.setTransactionSuccessful();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabaseProvider.endTransaction();
		}
		return b;
	}
	/**
	 * 批量插入联系人数据列表
	 * @param list 待插入列表
	 * @return 是否插入成功
	 */
	public boolean insert(List<Contact> list) {
		boolean b = false;
		mDatabaseProvider.beginTransaction();
		try {
			// All rows run inside one transaction that is marked successful only after the loop
			// finishes, so a failing row stops the loop and the method returns false; an empty
			// list still returns true.
			for (Contact item : list) {
				mDatabaseProvider.execSQL(
						SQL_INSERT,
						item.getLinkManId(), item.getLinkManName(),
						item.getOrgUserPic(), item.getThumbAvatar(), item.getLinkManType(),
						item.getRemarks(), item.getPhone(),item.getDialReq(),
						item.getGroupId(), userId, TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"), item.getClassName(), item.getIsCustomer());
			}
			mDatabaseProvider.setTransactionSuccessful();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabaseProvider.endTransaction();
		}
		return b;
	}
	/**
	 * 批量插入联系人数据列表
	 * @param list 待插入列表
	 * @param gourpId 分组id
	 * @return 是否插入成功
	 */
	public boolean insert(List<Contact> list,String gourpId,String className) {
		boolean b = false;
		mDatabaseProvider.beginTransaction();
		try {
			for (Contact item : list) {
				// The gourpId and className arguments replace each item's own group id and class
				// name, so every row in the list is written under the same group.
				mDatabaseProvider.execSQL(
						SQL_INSERT,
						item.getLinkManId(), item.getLinkManName(),
						item.getOrgUserPic(), item.getThumbAvatar(), item.getLinkManType(),
						item.getRemarks(), item.getPhone(),item.getDialReq(),
						gourpId, userId, TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"), className, item.getIsCustomer());
			}
			mDatabaseProvider.setTransactionSuccessful();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabaseProvider.endTransaction();
		}
		return b;
	}
	
	/**
	 * 清空通讯录数据
	 * @return 是否清除成功
	 */
	public boolean clear() {
		boolean b = false;
		mDatabaseProvider.beginTransaction();
		try {
			mDatabaseProvider.execSQL(SQL_CLEAR, userId);
			mDatabaseProvider.setTransactionSuccessful();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabaseProvider.endTransaction();
		}
		return b;
	}
	/**
	 * 清空该分组下的通讯录数据
	 * @param groupId 分组id
	 * @return 是否清除成功
	 */
	public boolean clear(String groupId) {
		boolean b = false;
		mDatabaseProvider.beginTransaction();
		try {
			mDatabaseProvider.execSQL(SQL_CLEAR_BY_GROUP,groupId, userId);
			mDatabaseProvider.setTransactionSuccessful();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabaseProvider.endTransaction();
		}
		return b;
	}
	
	/**
	 * 查询所有联系人数据
	 * @return 所有联系人数据列表
	 */
	public List<Contact> findAll() {
		// Passes an empty keyword, which becomes the pattern "%%"; that matches any non-null name
		// or phone, so rows where both are null are left out.
		return findAll("");
	}
	/**
	 * 按关键字查询所有联系人数据
	 * @param keyword 关键字
	 * @return 搜索联系人数据列表
	 */
	public List<Contact> findAll(String keyword) {
		if (keyword == null) {
			keyword = "";
		}
		List<Contact> list = new ArrayList<Contact>();
		// For keyword "138", both LIKE parameters become "%138%", which matches a name or phone
		// containing 138 anywhere; the user id is bound as text.
		Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_ALL, "%" + keyword + "%","%" + keyword + "%", userId+"");
		while(cursor.moveToNext()) {
			list.add(pack(cursor));
		}
		cursor.close();
		return list;
	}
	/**
	 * 查询该分组下的所有联系人数据
	 * @param groupId 分组id
	 * @return 联系人数据列表
	 */
	public List<Contact> findByGroupId(String groupId) {
		// Passing null relies on the two-argument overload turning it into an empty keyword, which
		// returns the whole group for this user.
		return findByGroupId(groupId,null);
	}
	/**
	 * 查询该分组下的联系人数据
	 * @param groupId 分组id
	 * @param keyword 关键字
	 * @return 搜索的联系人数据列表
	 */
	public List<Contact> findByGroupId(String groupId,String keyword) {
		System.out.println("查找出数据库联系人");
		if (keyword == null) {
			keyword = "";
		}
		List<Contact> list = new ArrayList<Contact>();
		Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_BY_GROUP_ID, groupId,"%" + keyword + "%","%" + keyword + "%", userId+"");
		while(cursor.moveToNext()) {
			list.add(pack(cursor));
		}
		cursor.close();
		return list;
	}
	/**
	 * 按id查询联系人数据
	 * @param id 联系人id
	 * @return 获取的联系人数据
	 */
	public Contact findById(int id) {
		Contact item = null;
		Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_BY_ID, id+"", userId+"");
		// Only the first matching row is used; null is returned when the id has no row for this
		// user.
		if (cursor.moveToNext()) {
			item = pack(cursor);
		}
		cursor.close();
		return item;
	}
	
	/** 打包成一个 Contact 
	 * @param cursor 数据指针
	 * @return 打包后的联系人数据
	 */
	public Contact pack(Cursor cursor) {
		// Expects the cursor to already be on a row and leaves moving and closing it to the
		// caller. Columns are looked up by name, so any query passed in must select them under
		// these names. BELONG_USER_ID and TIMESTAMP are selected by the queries but not copied.
		Contact item = new Contact();
		item.setLinkManId(cursor.getInt(cursor.getColumnIndex("LINK_MAN_ID")));
		item.setLinkManName(cursor.getString(cursor.getColumnIndex("LINK_MAN_NAME")));
		// A null or empty stored name is replaced with the placeholder 未知联系人, so callers get a
		// displayable name.
		if(item.getLinkManName()==null||item.getLinkManName().equals("")){
			item.setLinkManName("未知联系人");
		}
		item.setOrgUserPic(cursor.getString(cursor.getColumnIndex("ORG_USER_PIC")));
		item.setThumbAvatar(cursor.getString(cursor.getColumnIndex("THUMB_AVATAR")));
		item.setLinkManType(cursor.getInt(cursor.getColumnIndex("LINK_MAN_TYPE")));
		item.setRemarks(cursor.getString(cursor.getColumnIndex("REMARKS")));
		item.setPhone(cursor.getString(cursor.getColumnIndex("PHONE")));
		item.setDialReq(cursor.getString(cursor.getColumnIndex("DIAL_REQ")));
		item.setGroupId(cursor.getInt(cursor.getColumnIndex("GROUP_ID")));
		item.setClassName(cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
		item.setIsCustomer(cursor.getInt(cursor.getColumnIndex("CUSTOMER")));
		return item;
	}

}
