/*
 * Stores and reads SMS template title rows in the TEMPLATETITLE table for the user who was logged
 * in when the DAO was created. The user id is read once in the constructor and bound as
 * BELONG_USER_ID in every statement. The two insert methods and clear wrap their statements in a
 * provider transaction and return false after printing any exception. findAll, findById and
 * findMaxTime step through a Cursor and map rows through pack.
 */
package cn.teltaren.xxt.db.dao;

import android.database.Cursor;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.SmsTemplateTitleItem;

import java.util.ArrayList;
import java.util.List;

public class SmsTemplateTitleDao {

    // 插入
    private final String SQL_INSERT = "INSERT OR REPLACE INTO [TEMPLATETITLE]([TITLE_ID],[TITLE_NAME],[TITLE_TYPE],[DATETIME],[BELONG_USER_ID]) VALUES(?,?,?,?,?) ;";

    // 清空数据
    private final String SQL_CLEAR = "DELETE FROM [TEMPLATETITLE] WHERE [BELONG_USER_ID]=? ;";

    // 查找所有
    private final String  SQL_FIND_ALL = "SELECT [TITLE_ID],[TITLE_NAME],[TITLE_TYPE] FROM [TEMPLATETITLE] WHERE [BELONG_USER_ID]=?;";

    // 根据ID查询
    private final String  SQL_FIND_BY_ID = "SELECT [TITLE_ID],[TITLE_NAME],[TITLE_TYPE] FROM [TEMPLATETITLE] WHERE [TITLE_ID]=? AND [BELONG_USER_ID]=?;";


    // 查询最大时间
    private final String SQL_FIND_MAX_TIME = "SELECT MAX (DATETIME) AS [DATETIME] FROM [TEMPLATETITLE] WHERE [BELONG_USER_ID]=?;";

    /**
     * Set only in the constructor, so it does not follow later login changes.
     */
    private int userId;
    private DatabaseProvider mDatabaseProvider;

    public SmsTemplateTitleDao(DatabaseProvider databseProvider) {
        this.mDatabaseProvider = databseProvider;
        userId = ApplicationCache.getLoginUser(this.mDatabaseProvider.getContext()).getUserId();
    }

    /**
     * 插入数据
     *
     * @Title: insert
     */
    public boolean insert(SmsTemplateTitleItem item) {
        boolean result = false;
        mDatabaseProvider.beginTransaction();
        try {
            // With OR REPLACE, inserting a title that conflicts with an existing unique key
            // overwrites that row; no separate update method is needed.
            mDatabaseProvider.execSQL(SQL_INSERT, item.getTitleId(),
                    item.getTitleName(), item.getTitleType(),
                    item.getDateTime(), userId);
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
    public boolean insert(List<SmsTemplateTitleItem> list) {
        boolean result = false;
        mDatabaseProvider.beginTransaction();
        try {
            // All titles share one transaction, so a failure on any item rolls back every earlier
            // insert in this call and the method returns false.
            for (SmsTemplateTitleItem item : list) {
                mDatabaseProvider.execSQL(SQL_INSERT, item.getTitleId(),
                        item.getTitleName(), item.getTitleType(),
                        item.getDateTime(), userId);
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
    public List<SmsTemplateTitleItem> findAll() {
        List<SmsTemplateTitleItem> list = new ArrayList<SmsTemplateTitleItem>();
        // There is no ORDER BY, so the order of titles is whatever SQLite returns.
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
     * @param Id 标题ID
     * @Title: findById
     */
    public SmsTemplateTitleItem findById(int Id) {
        SmsTemplateTitleItem item = null;
        Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_BY_ID, Id + "",
                userId + "");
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
        Cursor cursor = mDatabaseProvider.rawQuery(SQL_FIND_MAX_TIME, userId + "");
        // The MAX aggregate always yields one row; for a user with no titles its value is NULL, so
        // the result is null rather than the "" default.
        if (cursor.moveToNext()) {
            time = cursor.getString(cursor.getColumnIndex("DATETIME"));
        }
        cursor.close();
        return time;
    }
    /**
     * 将cursor数据封装在SmsTemplateTitleItem中
     *
     * @Title: pack
     */
    public SmsTemplateTitleItem pack(Cursor cursor) {
        SmsTemplateTitleItem item = null;
        // Returns null when the cursor is not on a row. DATETIME is not copied into the item.
        if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            item = new SmsTemplateTitleItem();
            item.setTitleId(cursor.getInt(cursor.getColumnIndex("TITLE_ID")));
            item.setTitleName(cursor.getString(cursor.getColumnIndex("TITLE_NAME")));
            item.setTitleType(cursor.getInt(cursor.getColumnIndex("TITLE_TYPE")));
        }
        return item;
    }
}
