/*
 * Keeps the current login user's contact groups in the CONTACT_GROUP table, in the same way as
 * ContactDao. The user id is read once in the constructor and bound into every statement. Writes
 * run inside a transaction and return a boolean instead of throwing. Reads map each cursor row to
 * a ContactGroup through pack. Groups can be looked up by type, by id, or all at once for the
 * user.
 */
package cn.teltaren.xxt.db.dao;

import android.database.Cursor;
import android.util.Log;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.utils.TimeUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录分组信息数据访问对象
 * 
 * @category 通信录
 * @see ContactGroup
 */
public class ContactGroupDao {

	/**
	 * BELONG_USER_ID and TIMESTAMP come from the DAO (the user id, and the current time formatted
	 * as yyyy-MM-dd HH:mm:ss), not from the ContactGroup.
	 */
	private final String SQL_INSERT = "INSERT INTO [CONTACT_GROUP]([GROUP_ID],[GROUP_NAME],[GROUP_TYPE],[BELONG_USER_ID],[TIMESTAMP]) VALUES(?,?,?,?,?) ;";
	private final String SQL_CLEAR = "DELETE FROM [CONTACT_GROUP] WHERE [BELONG_USER_ID]=? ;";
	private final String SQL_FIND_ALL = "SELECT [GROUP_ID],[GROUP_NAME],[GROUP_TYPE] FROM [CONTACT_GROUP] WHERE [BELONG_USER_ID]=? ;";
	/**
	 * Same text as SQL_FIND_TEACHER, so findParentGroup and findTeacherGroup return the same rows
	 * for the same groupType.
	 */
	private final String SQL_FIND_PARENT = "SELECT [GROUP_ID],[GROUP_NAME],[GROUP_TYPE] FROM [CONTACT_GROUP] WHERE [GROUP_TYPE]=? AND [BELONG_USER_ID]=? ;";
	private final String SQL_FIND_TEACHER = "SELECT [GROUP_ID],[GROUP_NAME],[GROUP_TYPE] FROM [CONTACT_GROUP] WHERE [GROUP_TYPE]=? AND [BELONG_USER_ID]=? ;";
	private final String SQL_FIND_BY_ID = "SELECT [GROUP_ID],[GROUP_NAME],[GROUP_TYPE] FROM [CONTACT_GROUP] WHERE [GROUP_ID]=? AND [BELONG_USER_ID]=? ;";

	private DatabaseProvider mDatabaseProvider;
	/**
	 * Fixed at construction; a DAO created before the login user changes keeps using the earlier
	 * id.
	 */
	private int userId;
	
	public ContactGroupDao(DatabaseProvider databseProvider) {
		super();
		this.mDatabaseProvider = databseProvider;
		userId = ApplicationCache.getLoginUser(databseProvider.getContext()).getUserId();
	}
	
	/**
	 * 插入联系人分组数据
	 * @param item 待插入数据
	 * @return 是否插入成功
	 */
	public boolean insert(ContactGroup item) {
		boolean b = false;
		mDatabaseProvider.beginTransaction();
		try {
			mDatabaseProvider.execSQL(
					SQL_INSERT,
					item.getGroupId(), item.getGroupName(),
					item.getGroupType(), userId, TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"));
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
	 * 批量插入联系人分组列表数据
	 * @param list 待插入的分组列表数据
	 * @return 是否插入成功
	 */
	public boolean insert(List<ContactGroup> list) {
		boolean b = false;
		mDatabaseProvider.beginTransaction();
		try {
			// All groups share one transaction that is marked successful only after the loop, so a
			// failing insert stops the loop and the method returns false.
			for (ContactGroup item : list) {
				Log.e("insert group", item.getGroupName());
				mDatabaseProvider.execSQL(
						SQL_INSERT,
						item.getGroupId(), item.getGroupName(),
						item.getGroupType(), userId, TimeUtility.getNow("yyyy-MM-dd HH:mm:ss"));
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
	 * 清空联系人分组信息
	 * @return 是否清空成功
	 */
	public boolean clear() {
		boolean b = false;
		mDatabaseProvider.beginTransaction();
		try {
			// Removes only this user's groups; this statement leaves the CONTACT rows that carry
			// those group ids untouched.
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
	 * 查找某一类型的联系人分组列表数据
	 * @param groupType 分组类型
	 * @return 获取的分组列表数据
	 */
	public List<ContactGroup> findParentGroup(Integer groupType) {
		List<ContactGroup> list = new ArrayList<ContactGroup>();
		// Both values are bound as text; a null groupType becomes the string "null".
		String[] s = {""+groupType,userId+""};
		Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_PARENT, s);
		while(cursor.moveToNext()) {
			list.add(pack(cursor));
		}
		cursor.close();
		System.out.println("list分组数："+list.size());
		return list;
	}
	
	/**
	 * 获取所有老师分组列表
	 * @param groupType 老师分组类型
	 * @return 获取的老师分组列表数据
	 */
	public List<ContactGroup> findTeacherGroup(Integer groupType){
		List<ContactGroup> list = new ArrayList<ContactGroup>();
		// Differs from findParentGroup only in passing the arguments directly instead of through
		// an array, and in not printing the count.
		Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_TEACHER, groupType+"", userId+"");
		while(cursor.moveToNext()) {
			list.add(pack(cursor));
		}
		cursor.close();
		return list;
		
	}
	/**
	 * 获取所有通讯录分组列表数据
	 * @return 通讯录所有分组列表
	 */
	public List<ContactGroup> findAll(){
		List<ContactGroup> list = new ArrayList<ContactGroup>();
		Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_ALL, userId+"");
		while(cursor.moveToNext()) {
			list.add(pack(cursor));
		}
		cursor.close();
		System.out.println("list通讯录分组："+list.size());
		return list;
	}
	/**
	 * 获取该id下的分组数据
	 * @param id 分组id
	 * @return 获取的分组数据
	 */
	public ContactGroup findById(int id){
		ContactGroup item = null;
		Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_BY_ID, id+"", userId+"");
		// Only the first row is used; returns null when no group with this id belongs to the user.
		if (cursor.moveToNext()) {
			item = pack(cursor);
		}
		cursor.close();
		return item;
	}
	/**
	 * 从当前指针行打包成一个 ContactGroup，指针无效时返回 null
	 */
	public ContactGroup pack(Cursor cursor){
		ContactGroup item = null;
		// Returns null when the cursor is null or not on a row; the finders here call it only
		// after moveToNext succeeded, so their lists hold no nulls. Columns are found by name, so
		// a query must select GROUP_ID, GROUP_NAME and GROUP_TYPE.
		if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
			item = new ContactGroup();
			item.setGroupId(cursor.getString(cursor.getColumnIndex("GROUP_ID")));
			item.setGroupName(cursor.getString(cursor.getColumnIndex("GROUP_NAME")));
			item.setGroupType(cursor.getInt(cursor.getColumnIndex("GROUP_TYPE")));
		}
		return item;
	}
}
