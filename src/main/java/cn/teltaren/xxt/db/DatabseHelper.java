package cn.teltaren.xxt.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * <p>数据库创建、升级的类
 * <p>数据库更新后要修改相应的版本号
 */
public class DatabseHelper extends SQLiteOpenHelper
{
	/**创建数据库的SQL语句*/
	private final String[] SQL_CREATE = 
		{
			"CREATE TABLE [CONTACT] ("
				+ "[LINK_MAN_ID] INTEGER NOT NULL, "				//联系人ID
				+ "[LINK_MAN_NAME] TEXT , "				//联系人名字全称
				+ "[ORG_USER_PIC] TEXT, "				//原联系人头像URL
				+ "[THUMB_AVATAR] TEXT, "				//联系人头像缩略图地址
				+ "[LINK_MAN_TYPE] INTEGER, "			//联系人类型（家长,教师,班级，机构...）
				+ "[REMARKS] TEXT, "					//联系人备注名字
				+ "[PHONE] TEXT, "						//联系电话
				+ "[DIAL_REQ] TEXT, "					//联系人拨打电话备注（如教师培养弟子的时间）
				+ "[GROUP_ID] INTEGER NOT NULL, "					//联系人所属组ID
				+ "[BELONG_USER_ID] INTEGER NOT NULL, "	//用户ID
				+ "[TIMESTAMP] TIMESTAMP NOT NULL, "		//最后修改时间
				+ "[CLASS_NAME] TEXT, "		//班级名称,如果该联系人是老师则附带此项
				+ "[CUSTOMER] INTEGER NOT NULL);",		//是否被删除
			"CREATE TABLE [CONTACT_GROUP] ("
				+ " [GROUP_ID] TEXT NOT NULL, "			//分组ID
				+ "[GROUP_NAME] TEXT NOT NULL, "		//分组名称
				+ "[GROUP_TYPE] INTEGER NOT NULL, "		//分组类型（家长,教师,班级，机构...）
				+ "[BELONG_USER_ID] INTEGER NOT NULL, "	//用户ID
				+ "[TIMESTAMP] TIMESTAMP NOT NULL);",	//最后修改时间
			"CREATE TABLE [MESSAGE_INFO] ("
				 + "[MSG_ID] TEXT, "					//消息ID
				 + "[MSG_MODE] INTEGER NOT NULL, "		//消息模式
				 + "[LINK_MAN_ID] INTEGER, "		//消息接收者ID
				 + "[LINK_MAN_TYPE] INTEGER, "		//联系人类型（家长,教师,班级，机构...）
				 + "[ORG_USER_PIC] TEXT, "				//原联系人头像URL
				 + "[THUMB_AVATAR] TEXT, "				//联系人头像缩略图地址
			     + "[LINK_MAN_NAME] TEXT, "				//消息接收者
			     + "[CONTENT] TEXT, "					//消息内容
			     + "[IS_GROUP_SEND] INTEGER, "			//是否是群发  0否 1是
			     + "[IMAGES] TEXT, "					//消息中的图片链接
			     + "[AUDIOS] TEXT, "					//消息中的音频链接
			     + "[DATE_TIME] TIMESTAMP NOT NULL, "		//发送时间
				 + "[SMS_UNSUCCESS_COUNT] INTEGER, "	//接收失败数
				 + "[SMS_SUCCESS_COUNT] INTEGER, "		//接收成功数
				 + "[MSG_UNREAD_COUNT] INTEGER, "		//未读数
				 + "[MSG_READ_COUNT] INTEGER, "	//已读数
				 + "[BELONG_USER_ID] INTEGER NOT NULL, "	//用户ID
				 + "[TIMESTAMP] TIMESTAMP NOT NULL, "		//最后修改时间,这里就是插入时间
				 + "[IS_REPORTED] INTEGER, "	//是否已经同步
				 + "[IS_READED] INTEGER, "	//是否已读
				 + "[IS_SENDED] INTEGER, "	//是否已发送
				 + "[GROUP_FLAG] TEXT);",	//群唯一标识
			"CREATE TABLE [TEMPLATETITLE] ("
				 + "[TITLE_ID] INTEGER PRIMARY KEY, "	//模板标题id
			     + "[TITLE_NAME] TEXT , "						//模板标题名字
			     + "[TITLE_TYPE] INTEGER, "					// 标题类型（0 = 系统默认 ，1= 用户组）
			     + "[DATETIME] TEXT , "					//添加时间
			     + "[BELONG_USER_ID] INTEGER NOT NULL"
			     +");",
		    "CREATE TABLE [TEMPLATEDETAIL] ("
			     + "[MSG_ID] INTEGER PRIMARY KEY, "	//模板详细内容id
			     + "[MSG_INFO] TEXT , "						//模板详细内容名字
			     + "[MSG_TYPE] INTEGER, "					// 内容类型（0 = 系统默认 ，1= 用户组）
			     + "[DATETIME] TEXT , "					//添加时间
			     + "[MSG_USE_NUM] INTEGER ,"
			     + "[BELONG_USER_ID] INTEGER NOT NULL "
			     + ");",
		};
	
	/**升级数据库的SQL语句*/
	private final String[] SQL_UPGRADE = 
		{
			"DROP TABLE IF EXISTS [CONTACT];",
			"DROP TABLE IF EXISTS [CONTACT_GROUP];",
			"DROP TABLE IF EXISTS [MESSAGE_INFO];",
			"DROP TABLE IF EXISTS [TEMPLATETITLE];",
			"DROP TABLE IF EXISTS [TEMPLATEDETAIL];",
			"CREATE TABLE [CONTACT] ("
				+ "[LINK_MAN_ID] INTEGER NOT NULL, "	//联系人ID
				+ "[LINK_MAN_NAME] TEXT , "				//联系人名字全称	
				+ "[ORG_USER_PIC] TEXT, "				//原联系人头像URL
				+ "[THUMB_AVATAR] TEXT, "				//联系人头像缩略图地址
				+ "[LINK_MAN_TYPE] INTEGER, "			//联系人类型	（家长,教师,班级，机构...）
				+ "[REMARKS] TEXT, "					//联系人备注名字			
				+ "[PHONE] TEXT, "						//联系电话
				+ "[DIAL_REQ] TEXT, "					//联系人拨打电话备注（如教师培养弟子的时间）				
				+ "[GROUP_ID] INTEGER NOT NULL, "				//联系人所属组ID
				+ "[BELONG_USER_ID] INTEGER NOT NULL, "	 //用户ID
				+ "[TIMESTAMP] TIMESTAMP NOT NULL,"		//最后修改时间
				+ "[CLASS_NAME] TEXT, "		//班级名称,如果该联系人是老师则附带此项
				+ "[CUSTOMER] INTEGER NOT NULL);",		//是否被删除
			"CREATE TABLE [CONTACT_GROUP] ("
				+ " [GROUP_ID] TEXT NOT NULL, "			//分组ID
				+ "[GROUP_NAME] TEXT NOT NULL, "		//分组名称
				+ "[GROUP_TYPE] INTEGER NOT NULL, "		//分组类型（家长,教师,班级，机构...）
				+ "[BELONG_USER_ID] INTEGER NOT NULL, "	//用户ID
				+ "[TIMESTAMP] TIMESTAMP NOT NULL);",	//最后修改时间
			"CREATE TABLE [MESSAGE_INFO] ("
				 + "[MSG_ID] TEXT, "					//消息ID
				 + "[MSG_MODE] INTEGER NOT NULL, "		//消息模式
				 + "[LINK_MAN_ID] INTEGER, "		//消息接收者ID
				 + "[LINK_MAN_TYPE] INTEGER, "		//联系人类型（家长,教师,班级，机构...）
				 + "[ORG_USER_PIC] TEXT, "				//原联系人头像URL
				 + "[THUMB_AVATAR] TEXT, "				//联系人头像缩略图地址
			     + "[LINK_MAN_NAME] TEXT, "				//消息接收者
			     + "[CONTENT] TEXT, "					//消息内容
			     + "[IS_GROUP_SEND] INTEGER, "			//是否为群发 0否  1是
			     + "[IMAGES] TEXT, "					//消息中的图片
			     + "[AUDIOS] TEXT, "					//消息中的音频
			     + "[DATE_TIME] TIMESTAMP NOT NULL, "		//发送时间
				 + "[SMS_UNSUCCESS_COUNT] INTEGER, "	//接收失败数
				 + "[SMS_SUCCESS_COUNT] INTEGER, "		//接收成功数
				 + "[MSG_UNREAD_COUNT] INTEGER, "		//未读数
				 + "[MSG_READ_COUNT] INTEGER, "	//已读数
				 + "[BELONG_USER_ID] INTEGER NOT NULL, "	//用户ID
				 + "[TIMESTAMP] TIMESTAMP NOT NULL, "		//最后修改时间,这里就是插入时间
				 + "[IS_REPORTED] INTEGER, "	//是否已经同步
				 + "[IS_READED] INTEGER, "	//是否已读
				 + "[IS_SENDED] INTEGER, "	//是否已发送
				 + "[GROUP_FLAG] TEXT);",	//群唯一标识
			"CREATE TABLE [TEMPLATETITLE] ("
				 + "[TITLE_ID] INTEGER PRIMARY KEY, "	//模板标题id
			     + "[TITLE_NAME] TEXT , "						//模板标题名字
			     + "[TITLE_TYPE] INTEGER, "					// 标题类型（0 = 系统默认 ，1= 用户组）
			     + "[DATETIME] TEXT, "					//添加时间
			     + "[BELONG_USER_ID] INTEGER NOT NULL"
			     + ");",
		    "CREATE TABLE [TEMPLATEDETAIL] ("
			     + "[MSG_ID] INTEGER PRIMARY KEY, "	//模板详细内容id
			     + "[MSG_INFO] TEXT , "						//模板详细内容名字
			     + "[MSG_TYPE] INTEGER, "					// 内容类型（0 = 系统默认 ，1= 用户组）
			     + "[DATETIME] TEXT , "					//添加时间
			     + "[MSG_USE_NUM] INTEGER, "
			     + "[BELONG_USER_ID] INTEGER NOT NULL"
			     + ");",
		};

	private Context                   mContext;
	private String                    mDatabseeName;
	private CursorFactory             mCursorFactory;
	private int                       mVersion;

	/**
	 * 构造函数
	 * @param context:上下文
	 * @param name:数据库名字
	 * @param factory:母版
	 * @param version:数据库版本号
	 */
	public DatabseHelper(Context context, String name, CursorFactory factory, int version)
	{
	  //必须通过super调用父类(SQLiteOpenHelper)的构造函数
		super(context, name, factory, version);
		mContext = context;
		mDatabseeName = name;
		mCursorFactory = factory;
		mVersion = version;
	}
	
	/**
	 * 创建数据库
	 * @param db:数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// A null database is rejected before any transaction is started.
		if(db == null)
		{
			throw new NullPointerException();
		}
		// All create statements run in one transaction. On a SQLException nothing is marked
		// successful, so endTransaction rolls back every table made so far and none of the five
		// remains.
		db.beginTransaction();
		try
		{
			for(String sql:SQL_CREATE)
			{
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		}
		catch(SQLException ex)
		{
			// The error is logged and not rethrown, so onCreate returns normally even when no
			// table was created.
			Log.e("DatabaseCreater", "Datebase create error.");
			ex.printStackTrace();
		}
		finally
		{
			// endTransaction sits in finally so the transaction is closed even when an uncaught
			// RuntimeException leaves the loop.
			db.endTransaction();
		}
	}
	
	/**
	 * 升级数据库:删除所有表后重新创建
	 * @param db:数据库
	 * @param oldVersion:旧版本号
	 * @param newVersion:新版本号 
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// oldVersion and newVersion are ignored. Any upgrade drops all five tables and recreates
		// them, so every stored row is lost.
		if(db == null)
		{
			throw new NullPointerException();
		}
		db.beginTransaction();
		try
		{
			// The DROP statements come first in SQL_UPGRADE because the CREATE statements have no
			// IF NOT EXISTS and would fail on a table that still exists. After an upgrade, as on a
			// fresh install, TEMPLATETITLE.TITLE_ID and TEMPLATEDETAIL.MSG_ID are INTEGER PRIMARY
			// KEY columns and so unique row ids. Keep
			// SQL_CREATE and SQL_UPGRADE in step when editing a table.
			for(String sql:SQL_UPGRADE)
			{
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		}
		catch(SQLException ex)
		{
			// The error is logged and not rethrown. The drops are rolled back with everything
			// else, so the old tables and their rows stay as they were.
			Log.e("DatabaseUpgrade", "Datebase upgrade error.");
			ex.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}
}
