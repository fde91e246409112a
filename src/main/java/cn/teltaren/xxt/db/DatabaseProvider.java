/*
 * Wraps one SQLite database file, "XiaoXunTong.db" at version 1, behind a DatabseHelper and keeps
 * at most one open SQLiteDatabase handle in db. openReadableDatabase and openWritableDatabase
 * close any held handle before fetching a new one from the helper. The query, insert, update,
 * delete, execSQL and transaction methods reopen lazily when db is null or closed; the write
 * methods also reopen when the handle is read-only. lock and unlock keep a process-wide owner key
 * in the static mLock, and none of the data methods consult it. Callers close returned cursors
 * themselves and call closeDatabase when finished.
 */
package cn.teltaren.xxt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

/**
 * <p>数据库访问类
 * <p>这里有几点需要注意:
 * <p>1>该类并没有实现单例模式,程序可能同时创建多个该类的实例,对数据库的并发访问需要自己调用lock()函数集合unlock()函数;
 * <p>2>由于仅仅实现了创建和升级,没有实现数据的更新,需要修改数据库的时候请先卸载旧版本在安装新版本;
 * <p>3>如果没有调用setTransactionSuccessful()函数,在endTransaction()之前处于事物中的数据库操作都将被取消;
 * <p>4>在关闭数据库(调用closeDatabase()函数)之前必须调用相应的释放锁操作,最好是在finally中调用;
 * <p>5>如果在打开了数据库以后不需要再对数据库进行操作,最好调用closeDatabase()函数.
 */
public class DatabaseProvider
{
	private static final String TAG = "DatabaseProvider";

	private Context                   mContext;
	private CursorFactory             mCursorFactory;
	private DatabseHelper             mDatabseHelper;
	/**
	 * The handle set by the open methods and read by every data method; closeDatabase sets it back
	 * to null, and the next data method then opens a fresh one.
	 */
	private SQLiteDatabase            db;
	/**
	 * Shared by every instance, because it is static, and touched only while holding the
	 * DatabaseProvider.class monitor; null means no key owns the lock.
	 */
	private static Object             mLock;

	/**
	 * 构造函数
	 * @param context:上下文
	 */
	public DatabaseProvider(Context context)
	{
		// The helper does not open the file here; SQLiteOpenHelper creates or opens it on the
		// first getReadableDatabase or getWritableDatabase call.
		mDatabseHelper = new DatabseHelper(context, //
				"XiaoXunTong.db", null, //
				1);
		// This constructor leaves mCursorFactory null, so getCursorFactory returns null for
		// instances built this way.
		setContext(context);
	}
	
	/**
	 * 构造函数
	 * @param context:上下文
	 * @param factory:母版
	 * <p>如果需要使用Cursor,最好还是使用query(), rawQuery()函数返回的Cursor;
	 */
	public DatabaseProvider(Context context, CursorFactory factory)
	{
		mDatabseHelper = new DatabseHelper(context, //
				"XiaoXunTong.db", factory, //
				1);
		setContext(context);
		// The factory goes to the helper and is also stored here, so getCursorFactory can return
		// it.
		setCursorFactory(factory);
	}
	
	/**
	 * 得到一个可以对数据库进行读操作的SQLiteDatabase
	 * @return 数据库
	 */
	public SQLiteDatabase getReadableDatabase()
	{
		try
		{
			Log.d(TAG, "getReadableDatabase");
			// The handle goes straight to the caller and is not stored in db, so closeDatabase and
			// the lazy-reopen checks never see it.
			return mDatabseHelper.getReadableDatabase();
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "database cannot be opened!");
			ex.printStackTrace();
			// Rethrown after logging, so the caller sees the failure; the open methods instead
			// report it as false.
			throw ex;
		}
	}
	
	/**
	 * 得到一个可以对数据库进行写操作的SQLiteDatabase
	 * @return 数据库
	 */
	public SQLiteDatabase getWritableDatabase()
	{
		try
		{
			Log.d(TAG, "getWritableDatabase");
			return mDatabseHelper.getWritableDatabase();
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "database cannot be opened!");
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * 打开一个可以对数据库进行读操作的SQLiteDatabase
	 * @return 是否成功
	 */
	public boolean openReadableDatabase()
	{
		boolean flag;
		try
		{
			Log.d(TAG, "openReadableDatabase");
			if(db != null)
			{
				// Any handle already held is closed first, so this must only be called when no
				// work is in progress on db.
				closeDatabase();
			}
			db = mDatabseHelper.getReadableDatabase();
			flag = true;
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "database cannot be opened!");
			ex.printStackTrace();
			// On failure db is always null here: either it was null before, or closeDatabase
			// cleared it before the helper threw.
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 打开一个可以对数据库进行写操作的SQLiteDatabase
	 * @return 是否成功
	 */
	public boolean openWritableDatabase()
	{
		boolean flag;
		try
		{
			Log.d(TAG, "openWritableDatabase");
			if(db != null)
			{
				// Same replacement as in openReadableDatabase; this also turns a read-only handle
				// into a writable one for the write methods.
				closeDatabase();
			}
			db = mDatabseHelper.getWritableDatabase();
			flag = true;
		}
		catch(SQLiteException ex)
		{
			Log.e(TAG, "database cannot be opened!");
			ex.printStackTrace();
			flag = false;
		}
		return flag;
	}
	/**
	 * 关闭已经调用openReadableDatabase()或
	 * openWritableDatabase()函数打开的数据库
	 * @return 是否成功
	 * <p>必须在没有操作时调用;
	 * <p>如果没有调用openReadableDatabase()或openWritableDatabase()函数，不需要调用该函数;
	 * <p>如果调用openReadableDatabase()或openWritableDatabase()函数没有调用该函数，将永远不会关闭数据库;
	 */
	public boolean closeDatabase()
	{
		Log.e(TAG, "close database");
		boolean flag = true;
		// Nothing to close returns false, so two calls in a row give true and then false.
		if(db == null)
		{
			Log.e(TAG, "database is null!");
			flag = false;
		}
		else
		{
			db.close();
			// Clearing the field is what makes the next data method reopen instead of using a
			// closed handle.
			db = null;
		}
		return flag;
	}
	
	/**
	 * 打开数据库事物
	 * <p>该函数必须在没有操作时调用;
	 */
	public void beginTransaction()
	{
		Log.d(TAG, "beginTransaction");
		// A closed or missing handle is replaced by a writable one; if that open fails, db stays
		// null.
		if((db == null) || !db.isOpen())
		{
			Log.e(TAG, "database is null or didn't open!");
			openWritableDatabase();
		}
		// The transaction belongs to this particular handle, so setTransactionSuccessful and
		// endTransaction must run on the same handle without a close in between.
		db.beginTransaction();
	}
	
	/**
	 * 设置数据库事物操作成功，将不会回滚操作
	 * <p>该函数必须在数据库处于事物中调用，且必须在endTransaction()函数之前有调用;
	 * <p>该函数必须在没有操作时调用;
	 */
	public void setTransactionSuccessful()
	{
		Log.d(TAG, "setTransactionSuccessful");
		if((db == null) || !db.isOpen())
		{
			Log.e(TAG, "database is null or didn't open!");
			openWritableDatabase();
		}
		db.setTransactionSuccessful();
	}
	
	/**
	 * 关闭数据库事物
	 * 该函数必须在数据库处于事物中调用,
	 * 如果没有调用setTransactionSuccessful()函数,所有操作都将被取消；
	 * <p>该函数必须在没有操作时调用;
	 */
	public void endTransaction()
	{
		Log.d(TAG, "endTransaction");
		if((db == null) || !db.isOpen())
		{
			Log.e(TAG, "database is null or didn't open!");
			openWritableDatabase();
		}
		// Ends the innermost transaction on db; it commits only if setTransactionSuccessful was
		// called since the matching beginTransaction.
		db.endTransaction();
	}

	/**
	 * 查询语句
	 * @param sql:SQL语句
	 * @param selectionArgs:SQL参数
	 * @return 返回SQL记录的Cursor,失败时返回null
	 * <p>该函数可能会自动打开可读数据库;
	 * <p>该函数必须在没有操作时调用;
	 * <p>返回的Cursor可以带参数创建;
	 * <p>返回的Cursor需要自己调用Curosr.close()函数关闭;
	 */
	public Cursor rawQuery(String sql, String... selectionArgs)
	{
		Cursor cursor = null;
		// Queries only need a readable handle, so an open writable handle is kept as is.
		if((db == null) || !db.isOpen())
		{
			Log.e(TAG, "database is null or didn't open!");
			openReadableDatabase();
		}
		try
		{
			// Any exception is logged and swallowed, so a null return is the only failure signal
			// and callers must check for it.
			cursor = db.rawQuery(sql, selectionArgs);
			Log.d(TAG, "query success!");
		}
		catch(Exception ex)
		{
			Log.e(TAG, "query faild!");
			ex.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 查询语句
	 * @param sql:SQL语句
	 * @return 返回SQL记录的Cursor,失败时返回null
	 * <p>该函数可能会自动打开可读数据库;
	 * <p>该函数必须在没有操作时调用;
	 * <p>返回的Cursor需要自己调用Curosr.close()函数关闭;
	 */
	public Cursor rawQuery(String sql)
	{
		Cursor cursor = null;
		if((db == null) || !db.isOpen())
		{
			Log.e(TAG, "database is null or didn't open!");
			openReadableDatabase();
		}
		try
		{
			// A null argument array means the SQL has no ? placeholders to bind.
			cursor = db.rawQuery(sql, null);
			Log.d(TAG, "query success!");
		}
		catch(Exception ex)
		{
			Log.e(TAG, "query faild!");
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 执行SQL语句
	 * @param sql:SQL语句
	 * @param bindArgs:SQL参数
	 * <p>该函数可能会自动打开可写数据库;
	 * <p>该函数必须在没有操作时调用;
	 * <p>参数的类型仅限于Long,Double,String,byte[],null;
	 */
	public void execSQL(String sql, Object... bindArgs)
	{
		// db == null is tested first, so isReadOnly and isOpen are never called on a null handle.
		if((db == null) || db.isReadOnly() || !db.isOpen())
		{
			Log.e(TAG, "database is null or is read only or didn't open!");
			openWritableDatabase();
		}
		try
		{
			db.execSQL(sql, bindArgs);
			Log.d(TAG, "execute success!");
		}
		catch(SQLException ex)
		{
			Log.e(TAG, "execute error!");
			ex.printStackTrace();
			// Unlike rawQuery, SQL errors go back to the caller after logging.
			throw ex;
		}
	}
	
	/**
	 * 执行SQL语句
	 * @param sql:SQL语句
	 * <p>该函数可能会自动打开可写数据库;
	 * <p>该函数必须在没有操作时调用;
	 * <p>不能执行查询,改变数据库,更新数据库,删除数据库的SQL语句;
	 */
	public void execSQL(String sql) throws SQLException
	{
		if((db == null) || db.isReadOnly() || !db.isOpen())
		{
			Log.e(TAG, "database is null or is read only or didn't open!");
			openWritableDatabase();
		}
		try
		{
			db.execSQL(sql);
			Log.d(TAG, "execute success!");
		}
		catch(SQLException ex)
		{
			Log.e(TAG, "execute error!");
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * 查询语句
	 * @param table:表名
	 * @param selection:查询条件
	 * @param columns:查询的列
	 * @param selectionArgs:查询条件
	 * @param groupBy:查询条件
	 * @param having:查询条件
	 * @param orderBy:排列方式
	 * @param limit:显示限制
	 * @return 返回数据库查询得到的Cursor
	 * <p>该函数可能会自动打开可读数据库;
	 * <p>该函数必须在没有操作时调用;
	 * <p>返回的Cursor需要自己调用Curosr.close()函数关闭;
	 */
	public Cursor query(String table, //
			String[] columns, //
			String selection, //
			String[] selectionArgs, //
			String groupBy, //
			String having, //
			String orderBy, //
			String limit)
	{
		if((db == null) || !db.isOpen())
		{
			Log.e(TAG, "database is null or didn't open!");
			openReadableDatabase();
		}
		// No exception handling here: SQLite errors from the query reach the caller directly.
		Cursor cursor = db.query(table, //
				columns, //
				selection, //
				selectionArgs, //
				groupBy, //
				having, //
				orderBy, //
				limit);
		Log.d(TAG, "query success!");
		return cursor;
	}
	
	/**
	 * 查询语句
	 * @param table:表名
	 * @param selection:查询条件
	 * @param columns:查询的列
	 * @param selectionArgs:查询条件
	 * @param groupBy:查询条件
	 * @param having:查询条件
	 * @param limit:显示限制
	 * @return 返回数据库查询得到的Cursor
	 * <p>该函数可能会自动打开可读数据库;
	 * <p>该函数必须在没有操作时调用;
	 * <p>返回的Cursor需要自己调用Curosr.close()函数关闭;
	 */
	public Cursor query(String table, //
			String[] columns, //
			String selection, //
			String[] selectionArgs, //
			String groupBy, //
			String having, //
			String limit)
	{
		// Each shorter overload fills the missing clauses with null. For example, query("T", "10")
		// becomes query("T", null, null, null, null, null, null, "10"): all columns of T, no
		// filter, grouping or order, limit 10.
		return query(table, //
				columns, //
				selection, //
				selectionArgs, //
				groupBy, //
				having, //
				null, //
				limit);
	}
	
	/**
	 * 查询语句
	 * @param table:表名
	 * @param columns:查询的列
	 * @param selection:查询条件
	 * @param selectionArgs:查询条件
	 * @param limit:显示限制
	 * @return 返回数据库查询得到的Cursor
	 * <p>该函数可能会自动打开可读数据库;
	 * <p>该函数必须在没有操作时调用;
	 * <p>返回的Cursor需要自己调用Curosr.close()函数关闭;
	 */
	public Cursor query(String table, //
			String[] columns, //
			String selection, //
			String[] selectionArgs, //
			String limit)
	{
		return query(table, //
				columns, //
				selection, //
				selectionArgs, //
				null, //
				null, //
				null, //
				limit);
	}
	
	/**
	 * 查询语句
	 * @param table:表名
	 * @param columns:查询的列
	 * @param limit:显示限制
	 * @return 返回数据库查询得到的Cursor
	 * <p>该函数可能会自动打开可读数据库;
	 * <p>该函数必须在没有操作时调用;
	 * <p>返回的Cursor需要自己调用Curosr.close()函数关闭;
	 */
	public Cursor query(String table, //
			String[] columns, //
			String limit)
	{
		return query(table, //
				columns, //
				null, //
				null, //
				null, //
				null, //
				null, //
				limit);
	}
	
	/**
	 * 查询语句
	 * @param table:表名
	 * @param limit:显示限制
	 * @return 返回数据库查询得到的Cursor
	 * <p>该函数可能会自动打开可读数据库;
	 * <p>该函数必须在没有操作时调用;
	 * <p>返回的Cursor需要自己调用Curosr.close()函数关闭;
	 */
	public Cursor query(String table, //
			String limit)
	{
		return query(table, //
				null, //
				null, //
				null, //
				null, //
				null, //
				null, //
				limit);
	}
	
	/**
	 * 插入语句
	 * @param table:表名
	 * @param nullColumnHack:数据为空时填入NULL的列名
	 * @param values:向表中插入数据
	 * @return 插入成功后的id,失败时返回-1
	 * <p>该函数可能会自动打开可写数据库;
	 * <p>该函数必须在没有操作时调用;
	 */
	public long insert(String table, //
			String nullColumnHack, //
			ContentValues values)
	{
		if((db == null) || db.isReadOnly() || !db.isOpen())
		{
			Log.e(TAG, "database is null or is read only or didn't open!");
			openWritableDatabase();
		}
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long flag = db.insert(table, //
				nullColumnHack, //
				values);
		Log.d(TAG, "insert success!");
		return flag;
	}
	
	/**
	 * 插入语句
	 * @param table:表名
	 * @param values:向表中插入数据
	 * @return 插入成功后的id,失败时返回-1
	 * <p>该函数可能会自动打开可写数据库;
	 * <p>该函数必须在没有操作时调用;
	 */
	public long insert(String table, //
			ContentValues values)
	{
		if((db == null) || db.isReadOnly() || !db.isOpen())
		{
			Log.e(TAG, "database is null or is read only or didn't open!");
			openWritableDatabase();
		}
		// No nullColumnHack is passed, so an empty values set gives SQLite an INSERT with no
		// columns.
		long flag = db.insert(table, //
				null, //
				values);
		Log.d(TAG, "insert success!");
		return flag;
	}
	
	/**
	 * 插入语句
	 * @param sql:插入语句
	 * @return 插入成功后的id,失败时返回-1
	 * <p>该函数可能会自动打开可写数据库;
	 * <p>该函数必须在没有操作时调用;
	 */
	public long insert(String sql)
	{
		long rowID = -1;
		if((db == null) || db.isReadOnly() || !db.isOpen())
		{
			Log.e(TAG, "database is null or is read only or didn't open!");
			openWritableDatabase();
		}
		try
		{
			// The SQL is compiled as a statement and run with executeInsert, which yields the new
			// row id; an SQLException leaves the initial -1 as the result.
			SQLiteStatement statement = db.compileStatement(sql);
			rowID = statement.executeInsert();
			Log.d(TAG, "insert success!");
		}
		catch(SQLException ex)
		{
			Log.e(TAG, "insert error!");
			ex.printStackTrace();
		}
		return rowID;
	}
	
	/**
	 * 更新数据库
	 * @param table:表名
	 * @param values:更新的数据
	 * @param whereClause:更新条件
	 * @param whereArgs:更新条件
	 * @return 更新的行数
	 * <p>该函数可能会自动打开可写数据库;
	 * <p>该函数必须在没有操作时调用;
	 */
	public int update(String table, //
			ContentValues values, //
			String whereClause, //
			String[] whereArgs)
	{
		if((db == null) || db.isReadOnly() || !db.isOpen())
		{
			Log.e(TAG, "database is null or is read only or didn't open!");
			openWritableDatabase();
		}
		// Returns how many rows matched whereClause and were changed.
		int flag = db.update(table, //
				values, //
				whereClause, //
				whereArgs);
		Log.d(TAG, "update success!");
		return flag;
	}
	
	/**
	 * 删除数据库中的数据
	 * @param table:表名
	 * @param whereClause:删除条件
	 * @param whereArgs:删除条件
	 * @return 删除的行数
	 * <p>该函数可能会自动打开可写数据库;
	 * <p>该函数必须在没有操作时调用;
	 */
	public int delete(String table, //
			String whereClause, //
			String[] whereArgs)
	{
		if((db == null) || db.isReadOnly() || !db.isOpen())
		{
			Log.e(TAG, "database is null or is read only or didn't open!");
			openWritableDatabase();
		}
		// Per SQLiteDatabase.delete, a null whereClause removes every row of the table; the result
		// is the count removed.
		int flag = db.delete(table, //
				whereClause, //
				whereArgs);
		Log.d(TAG, "delete success!");
		return flag;
	}
	
	/**
	 * 判断数据库是否锁住
	 * @return 是否锁住
	 */
	public boolean isLock()
	{
		Log.d(TAG, "database lock or not !");
		boolean flag;
		if(db == null)
		{
			flag = false;
		}
		else
		{
			// Reports SQLite's own connection lock for the calling thread, which is independent of
			// the mLock key used by lock and unlock.
			flag = db.isDbLockedByCurrentThread();
		}
		return flag;
	}
	
	/**
	 * 锁住数据库
	 * @param lock:键值
	 * @return 是否锁住
	 * <p>键值要在同一对数据库操作过程中要相同，否则数据库无法锁住
	 * <p>例如Object lock = new Object(); 这个lock就是键值,
	 * <p>在锁住和解锁同一个数据时就需要使用这个键值;
	 * <p>在同一键值中调用是可以重复锁住数据.
	 */
	public boolean lock(Object lock)
	{
		boolean flag = true;
		synchronized(DatabaseProvider.class)
		{
			// Keys are compared with equals, so locking again with the same key succeeds without
			// counting. For example, lock(a), lock(a), unlock(a) leaves mLock null.
			if((mLock != null) && !mLock.equals(lock))
			{
				Log.e(TAG, "lock error! database is lokded by" + mLock + "!");
				flag = false;
			}
			else
			{
				Log.d(TAG, "database locked by " + lock + " !");
				// Passing null while unlocked returns true but leaves mLock null, so a later
				// unlock(null) returns false.
				mLock = lock;
			}
		}
		return flag;
	}
	
	/**
	 * 解锁数据库
	 * @param lock:键值
	 * @return 是否解锁
	 * <p>键值要在所以解锁之前使用过得键值,否则不会解锁数据库;
	 * <p>例如Object lock = new Object(); 这个lock就是键值,
	 * <p>在锁住和解锁同一个数据时就需要使用这个键值;
	 */
	public boolean unlock(Object lock)
	{
		boolean flag = false;
		synchronized(DatabaseProvider.class)
		{
			// Only the key that currently holds the lock clears it; any other key, or an unlocked
			// state, returns false and changes nothing.
			if((mLock != null) && mLock.equals(lock))
			{
				Log.d(TAG, "database unlock by " + lock + " !");
				mLock = null;
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * @return 返回SQLiteOpenHelper类
	 */
	public DatabseHelper getDatabaseHelper()
	{
		// Handles obtained from this helper directly are not tracked in db.
		return mDatabseHelper;
	}

	/**
	 * @return 返回上下文
	 */
	public Context getContext()
	{
		return mContext;
	}

	/**
	 * @param context:上下文
	 */
	public void setContext(Context context)
	{
		// Only the stored field changes; the helper keeps the context it received at construction.
		mContext = context;
	}

	/**
	 * @return 返回母版
	 */
	public CursorFactory getCursorFactory()
	{
		return mCursorFactory;
	}

	/**
	 * @param factory:母版
	 */
	public void setCursorFactory(CursorFactory factory)
	{
		// The helper was built with its factory in the constructor, so setting a new one here does
		// not change the cursors the database creates.
		this.mCursorFactory = factory;
	}
}
