/*
 * Stores and reads SMS template detail rows in the TEMPLATEDETAIL table, keyed to the user who was
 * logged in when the DAO was built. The constructor reads that user id once, and every statement
 * binds it as BELONG_USER_ID. Write methods run inside a provider transaction; on an exception
 * they print the stack trace and return false. Read methods step through a Cursor and turn each
 * row into an item via pack. Inserts start the use count at zero, update writes the caller's
 * count, and MsgUseAdd adds one to it, which findAll relies on to list the most-used templates
 * first.
 */
package cn.teltaren.xxt.db.dao;

import android.database.Cursor;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.SmsTemplateDetailItem;

import java.util.ArrayList;
import java.util.List;

public class SmsTemplateDetailDao {

    // 插入
  private final String SQL_INSERT = "INSERT OR REPLACE INTO [TEMPLATEDETAIL]([MSG_ID],[MSG_INFO],[MSG_TYPE],[DATETIME],[BELONG_USER_ID],[MSG_USE_NUM]) VALUES(?,?,?,?,?,?) ;"
            ;

    // 清空数据
    private final String SQL_CLEAR = "DELETE FROM [TEMPLATEDETAIL] WHERE [BELONG_USER_ID]=? ;";

    // 查找所有
    private final String  SQL_FIND_ALL = "SELECT [MSG_ID],[MSG_INFO],[MSG_TYPE],[MSG_USE_NUM] FROM [TEMPLATEDETAIL] WHERE [BELONG_USER_ID]=? ORDER BY [MSG_USE_NUM] DESC;";

    // 根据ID查询
    private final String  SQL_FIND_BY_ID = "SELECT [MSG_ID],[MSG_INFO],[MSG_TYPE],[MSG_USE_NUM] FROM [TEMPLATEDETAIL] WHERE [MSG_ID]=? AND [BELONG_USER_ID]=? ORDER BY [MSG_USE_NUM] DESC;";

    // 查询最大时间
    private final String SQL_FIND_MAX_TIME = "SELECT MAX (DATETIME) AS [DATETIME] FROM [TEMPLATEDETAIL] WHERE [BELONG_USER_ID]=?;";

    //更新使用数量
    private final String SQL_UPDATE_DETAIL_ITEM= "UPDATE [TEMPLATEDETAIL] SET [MSG_USE_NUM] = [MSG_USE_NUM] + 1 WHERE [BELONG_USER_ID] = ? and [MSG_ID] = ?;";
    /**
     * Fixed at construction, so a DAO kept across a login change still reads and writes the
     * earlier user's rows.
     */
    private int userId;
    private DatabaseProvider mDatabaseProvider;

    public SmsTemplateDetailDao(DatabaseProvider databseProvider) {
        this.mDatabaseProvider = databseProvider;
        userId = ApplicationCache.getLoginUser(this.mDatabaseProvider.getContext()).getUserId();
    }

    /**
     * 插入数据
     *
     * @Title: insert
     */
    public boolean insert(SmsTemplateDetailItem item) {
        boolean result = false;
        mDatabaseProvider.beginTransaction();
        try {
            // The last argument is the use count; because of OR REPLACE, re-inserting a template
            // that already exists resets its count to 0 (for example, 7 becomes 0).
            mDatabaseProvider.execSQL(SQL_INSERT, item.getMsgId(),
                    item.getMsgInfo(), item.getMsgType(),
                    item.getDateTime(), userId, 0);
            mDatabaseProvider.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabaseProvider.endTransaction();
        }
        return result;
    }
    /**
     * 更新数据
     *
     * @Title: update
     */
    public boolean update(SmsTemplateDetailItem item) {
        boolean result = false;
        mDatabaseProvider.beginTransaction();
        try {
            // Same statement as insert, but it keeps the item's own use count, and it creates the
            // row if none matches.
            mDatabaseProvider.execSQL(SQL_INSERT, item.getMsgId(),
                    item.getMsgInfo(), item.getMsgType(),
                    item.getDateTime(), userId, item.getMsgUseNum());
            mDatabaseProvider.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabaseProvider.endTransaction();
        }
        return result;
    }
    /**
     * 插入数据
     *
     * @Title: insert
     */
    public boolean insert(List<SmsTemplateDetailItem> list) {
        boolean result = false;
        mDatabaseProvider.beginTransaction();
        try {
            // Every row goes into one transaction: if any execSQL throws, setTransactionSuccessful
            // is skipped and endTransaction discards all of the rows. A null list throws here too
            // and yields false.
            for (SmsTemplateDetailItem item : list) {
                mDatabaseProvider.execSQL(SQL_INSERT, item.getMsgId(),
                        item.getMsgInfo(), item.getMsgType(),
                        item.getDateTime(), userId, 0);
            }
            mDatabaseProvider.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabaseProvider.endTransaction();
        }
        return result;
    }

    /**
     * 清空数据
     *
     * @Title: clear
     */
    public boolean clear() {
        boolean result = false;
        mDatabaseProvider.beginTransaction();
        try {
            mDatabaseProvider.execSQL(SQL_CLEAR, userId);
            mDatabaseProvider.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabaseProvider.endTransaction();
        }
        return result;
    }

    /**
     * 查询所有数据
     *
     * @Title: findAll
     */
    public List<SmsTemplateDetailItem> findAll() {
        List<SmsTemplateDetailItem> list = new ArrayList<SmsTemplateDetailItem>();
        // The user id is passed as a string argument; MSG_USE_NUM DESC puts the templates used
        // most first.
        Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_ALL, userId
                + "");
        while (cursor.moveToNext()) {
            list.add(pack(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 根据ID查询数据
     *
     * @param Id 消息ID
     * @Title: findById
     */
    public SmsTemplateDetailItem findById(int Id) {
        SmsTemplateDetailItem item = null;
        Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_BY_ID, Id + "",
                userId + "");
        // Only the first matching row is read.
        if (cursor.moveToNext())
            item = pack(cursor);
        cursor.close();
        return item;
    }

    /**
     * 查询最大时间
     *
     * @Title: findMaxTime
     */
    public String findMaxTime() {
        String time = "";
        // MAX is an aggregate without GROUP BY, so SQLite returns one row even when the user has
        // no templates; the column is then NULL and getString gives null, not the "" default.
        Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_MAX_TIME, userId + "");
        if (cursor.moveToNext()) {
            time = cursor.getString(cursor.getColumnIndex("DATETIME"));
        }
        cursor.close();
        return time;
    }

    /**
     * 更新 使用次数
     * 执行UPDATE [TEMPLATEDETAIL] SET [MSG_USE_NUM] = [MSG_USE_NUM] + 1 WHERE [BELONG_USER_ID] = ? and [MSG_ID] = ?;
     * @Title: MsgUseAdd
     */
    public void MsgUseAdd(int msgId) {
        // No transaction and no catch, so SQL errors reach the caller. The argument order matches
        // the placeholders (user id, then message id). An unknown msgId changes nothing.
        mDatabaseProvider.execSQL(SQL_UPDATE_DETAIL_ITEM, userId, msgId);
    }
    /**
     * 将cursor数据封装在SmsTemplateDetailItem中
     *
     * @Title: pack
     */
    public SmsTemplateDetailItem pack(Cursor cursor) {
        SmsTemplateDetailItem item = null;
        // Returns null unless the cursor sits on a row. DATETIME is not read, so items from
        // findAll and findById have no date set.
        if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            item = new SmsTemplateDetailItem();
            item.setMsgId(cursor.getInt(cursor.getColumnIndex("MSG_ID")));
            item.setMsgInfo(cursor.getString(cursor.getColumnIndex("MSG_INFO")));
            item.setMsgType(cursor.getInt(cursor.getColumnIndex("MSG_TYPE")));
            item.setMsgUseNum(cursor.getInt(cursor.getColumnIndex("MSG_USE_NUM")));
        }
        return item;
    }
}
