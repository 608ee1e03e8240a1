/*
 * Holds one SQLiteOpenHelper for the analytics store, with two tables that share the same eight
 * data columns: one for cached events and one for unfinished ones. getInstance builds it lazily,
 * so the Context given by the first caller is the one kept. loadEvents and loadUnfinishedEvents
 * both go through queryTable, which hands an EntityQueryTask to a background thread; that task
 * later answers through ResultCallback. databaseExists and deleteDatabase work on the database
 * file path directly.
 */
package com.nd.analytics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.common.utils.LogHelper;
import com.nd.paysdk.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 内部本地数据库管理类,采用单例模式
 */
public class AnalyticsDatabase extends SQLiteOpenHelper {

    /**
     * Entries are read by position: createTables and EntityQueryTask both use indexes 0 to 7, so
     * reordering or inserting a name changes which column every index maps to.
     */
    static final List<String> columnNames = new ArrayList<String>();
    static final String DB_NAME = "AnalyticsDB";
    private static final int DB_VERSION = 3;
    static final String TABLE_ANALYTICS = "table_analytics";
    static final String TABLE_ANALYTICS_UNFINISH = "table_analytics_unfinish";

    static {
        columnNames.add("session_id");
        columnNames.add("event_id");
        columnNames.add("identity_code");
        columnNames.add("target");
        columnNames.add("extra");
        columnNames.add("begin_time");
        columnNames.add("end_time");
        columnNames.add("category");
    }

    private static volatile AnalyticsDatabase instance = null;

    Context context = null;

    private AnalyticsDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.context = context;
    }

    private AnalyticsDatabase(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The first check skips locking once the instance is built; the second check, inside the lock,
     * stops two threads that both saw null from creating two helpers. Later calls ignore their
     * context argument.
     */
    public static AnalyticsDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsDatabase.class) {
                if (instance == null) {
                    instance = new AnalyticsDatabase(context);
                }
            }
        }
        return instance;
    }

    public boolean databaseExists() {
        File dbFile = context.getDatabasePath(DB_NAME);
        return dbFile.exists();
    }

    /**
     * A missing file is left alone; the result of delete is not checked.
     */
    public void deleteDatabase() {
        File dbFile = context.getDatabasePath(DB_NAME);
        if (dbFile.exists()) {
            dbFile.delete();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogHelper.debug(context, DB_NAME, "数据库版本更新:" + oldVersion + "->" + newVersion);
    }

    private void createTables(SQLiteDatabase db) {
        // Both tables have the same schema; id comes first, and EntityQueryTask relies on that.
        // Every data column is not null with a default of '' or 0, so fields left out on insert
        // read back as empty strings or zero.
        db.execSQL("create table " + TABLE_ANALYTICS + "(id integer primary key autoincrement," + columnNames.get(0) + " varchar(50) not null default ''," + columnNames.get(1) + " varchar(36) not null default ''," + columnNames.get(2) + " varchar(50) not null default ''," + columnNames.get(3) + " varchar(255) not null default ''," + columnNames.get(4) + " varchar(255) not null default ''," + columnNames.get(5) + " integer not null default '0'," + columnNames.get(6) + " integer not null default '0'," + columnNames.get(7) + " varchar(32) not null default '');");
        db.execSQL("create table " + TABLE_ANALYTICS_UNFINISH + "(id integer primary key autoincrement," + columnNames.get(0) + " varchar(50) not null default ''," + columnNames.get(1) + " varchar(36) not null default ''," + columnNames.get(2) + " varchar(50) not null default ''," + columnNames.get(3) + " varchar(255) not null default ''," + columnNames.get(4) + " varchar(255) not null default ''," + columnNames.get(5) + " integer not null default '0'," + columnNames.get(6) + " integer not null default '0'," + columnNames.get(7) + " varchar(32) not null default '');");
    }

    private void queryTable(String tableName, ResultCallback<List<BaseSingleEntity>> callback) {
        // Returns at once; the callback runs later, posted to the UI thread by EntityQueryTask.
        ThreadUtils.runOnSubThread(new EntityQueryTask(this, callback, tableName));
    }

    /**
     * 读取事件缓存
     */
    public void loadEvents(ResultCallback<List<BaseSingleEntity>> callback) {
        queryTable(TABLE_ANALYTICS, callback);
    }

    /**
     * 读取未完成页面缓存
     */
    public void loadUnfinishedEvents(ResultCallback<List<BaseSingleEntity>> callback) {
        queryTable(TABLE_ANALYTICS_UNFINISH, callback);
    }

    /**
     * EntityQueryTask reports code 2 for an empty table and code 1 when the query throws.
     */
    public interface ResultCallback<T> {
        /**
         * 查询成功回调
         */
        void onSuccess(T t);

        /**
         * 查询失败回调
         *
         * @param errorCode 错误码
         */
        void onError(int errorCode, String errorMessage);
    }
}
