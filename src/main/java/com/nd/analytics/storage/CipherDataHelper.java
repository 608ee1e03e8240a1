/*
 * Keeps analytics events in an SQLCipher-encrypted database with two tables of the same shape:
 * table_analytics for finished events and table_analytics_unfinish for unfinished ones.
 * insertRecords and insertUnfinished put entities on a concurrent queue and start a
 * PendingQueueRunner on a worker thread, while insertOne writes one entity and folds its
 * type-specific fields into a JSON string. queryFinished and queryUnfinished read up to 200 rows
 * back and rebuild typed entities from the event id, keeping each row id in the entity's
 * timestamp. deleteFinished and deleteUnfinished then remove exactly those rows. getInstance loads
 * the native libraries and picks the database file before anything else runs, and most reads and
 * writes lock the instance.
 */
package com.nd.analytics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.AnalyticsEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.RegisterEntity;
import com.nd.analytics.sdk.core.AnalyticsManager;
import com.nd.common.utils.LogUtils;
import com.nd.common.utils.SPSecuredUtils;
import com.nd.paysdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared SQLCipher open helper, reached only through getInstance because both constructors
 * are private.
 */
public class CipherDataHelper extends SQLiteOpenHelper {

    /**
     * Result hook for deleteUnfinishedByEvent, which passes null to onSuccess and error code 1
     * with the exception message to onFailure.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(int errorCode, String detailMessage);
    }

    /**
     * Column names of both tables, in a fixed order. createTables, queryRecords and insertOne look
     * them up by position, so reordering this list changes the schema and every read and write
     * together.
     */
    private static final List<String> COLUMN_NAMES = new ArrayList<>();

    static {
        COLUMN_NAMES.add("session_id");//会话id
        COLUMN_NAMES.add("event_id");//事件类型
        COLUMN_NAMES.add("identity_code");
        COLUMN_NAMES.add("target");//事件目标
        COLUMN_NAMES.add("extra");//扩展字段
        COLUMN_NAMES.add("begin_time");//事件开始时间
        COLUMN_NAMES.add("end_time");//事件结束时间
        COLUMN_NAMES.add("category");//事件归类
        COLUMN_NAMES.add("extra_new");//新的扩展字段
    }

    /**
     * Shared by getInstance and loadSqlCipherLibs under the class lock, so the native libraries
     * are loaded at most once per process.
     */
    private static boolean libsLoaded;
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built helper published by
     * another thread.
     */
    private static volatile CipherDataHelper instance;
    /**
     * Cached key string, filled lazily by getPassword.
     */
    private String password;
    Context context;

    /**
     * Characters of the database key; getPassword turns them into the string handed to SQLCipher
     * on every open.
     */
    private final char[] PASSWORD_CHARS = "REPLACE_WITH_DB_KEY".toCharArray();

    /**
     * Schema version 4 is what makes SQLiteOpenHelper call onUpgrade for older files.
     */
    private CipherDataHelper(Context context, String dbName) {
        this(context, dbName, null, 4);
    }

    private CipherDataHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
        this.context = context;
    }

    /**
     * Opening with the key may run onCreate or onUpgrade first if the file is new or older than
     * version 4.
     */
    private SQLiteDatabase openReadDb() {
        return this.getReadableDatabase(this.getPassword());
    }

    /**
     * Synchronized so concurrent first opens build the key string only once; later calls return
     * the cached value.
     */
    private synchronized String getPassword() {
        if (!TextUtils.isEmpty(this.password)) {
            return this.password;
        } else {
            this.password = new String(this.PASSWORD_CHARS);
            return this.password;
        }
    }

    private SQLiteDatabase openWriteDb() {
        return this.getWritableDatabase(this.getPassword());
    }

    /**
     * Writes waiting to be applied, tagged with their target table by enqueue; the queue is
     * thread-safe, so callers on any thread may add to it.
     */
    ConcurrentLinkedQueue<EventRecord> pendingQueue = new ConcurrentLinkedQueue<>();


    /**
     * Set by enqueue before it starts the runner, so that while it is true further enqueue calls
     * only add to the queue and start no second runner.
     */
    boolean flushing = false;

    /**
     * Hands an UnfinishedFlushCallback bound to this helper to AnalyticsDatabase's
     * unfinished-event loader.
     */
    final void scheduleUpload() {
        AnalyticsDatabase.getInstance(context).loadUnfinishedEvents(new UnfinishedFlushCallback(this));
    }

    /**
     * Loads through AnalyticsDatabase only when its databaseExists check passes; otherwise it does
     * nothing.
     */
    public void uploadPending() {
        if (AnalyticsDatabase.getInstance(context).databaseExists()) {
            AnalyticsDatabase.getInstance(context).loadEvents(new FlushCallback(this));
        }
    }


    /**
     * Runs only when the encrypted file is first created: both tables are built, then
     * uploadPending is called.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        uploadPending();
    }

    /**
     * Both start true; queryRecords clears the matching flag when a select returns no rows, and
     * queryFinished or queryUnfinished then skip the select and return null.
     */
    boolean hasRecords = true;
    boolean hasUnfinishedRecords = true;

    /**
     * Databases older than version 4 gain the extra_new column in both tables. A failing ALTER is
     * logged and swallowed, so the open still succeeds, and if the first ALTER fails the second is
     * not run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.debug(context, "NdAnalytics", "数据库版本更新:" + oldVersion + "->" + newVersion);
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE table_analytics ADD COLUMN extra_new text not null default ''");
                db.execSQL("ALTER TABLE table_analytics_unfinish ADD COLUMN extra_new text not null default ''");
                LogUtils.debug(context, "NdAnalytics", "新增extra_new字段成功");

            } catch (Exception e) {
                LogUtils.error(context, "NdAnalytics", e.getMessage());
            }
        }
    }

    /**
     * Same once-only guard as getInstance, on the same class lock, so calling both loads the
     * libraries a single time.
     */
    public void loadSqlCipherLibs() {
        synchronized (CipherDataHelper.class) {
            if (!libsLoaded) {
                SQLiteDatabase.loadLibs(this.context);
                LogUtils.debug(context, "NdAnalytics", "SQLiteDatabase.loadLibs init");
                libsLoaded = true;
            }
        }
    }

    /**
     * Wraps one entity in a list so single and batch inserts go through the same enqueue path.
     */
    public void insertUnfinished(AnalyticsEntity entity) {
        List<AnalyticsEntity> entities = new ArrayList<>();
        entities.add(entity);
        this.insertUnfinished(entities);
    }

    /**
     * The entities must carry the row ids that queryUnfinished stored in their timestamps.
     */
    public void deleteUnfinished(List<BaseSingleEntity> entities) {
        this.deleteRecords("table_analytics_unfinish", entities);
    }

    /**
     * Double-checked lazy creation. The database name comes from secured preferences with a
     * default, and a test open with the key decides whether that file is kept.
     */
    public static CipherDataHelper getInstance(Context ctx) {
        if (instance == null) {
            synchronized (CipherDataHelper.class) {
                if (!libsLoaded) {
                    SQLiteDatabase.loadLibs(ctx);
                    LogUtils.debug(ctx, "NdAnalytics", "AnalyticsCipherDataHelper.getInstance SQLiteDatabase.loadLibs");
                    libsLoaded = true;
                }

                if (instance == null) {
                    // The stored name lets a later process reuse whichever file was chosen on an
                    // earlier run.
                    String dbName = SPSecuredUtils.getString(ctx, "nd_analytics_shared", "db_name", "AnalyticsCipherDB", false);
                    LogUtils.debug(ctx, "NdAnalytics", "AnalyticsCipherDataHelper dbName:" + dbName);
                    CipherDataHelper helper = new CipherDataHelper(ctx, dbName);
                    SQLiteDatabase db = null;

                    // The test open may throw when the file cannot be opened with this key; the
                    // exception is printed and db stays null.
                    try {
                        db = helper.openReadDb();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On a failed open, a helper for a separate file is used instead and its name
                    // is saved, so later launches go straight to it. The new file is not opened
                    // here; that happens on the first read or write.
                    if (db == null) {
                        helper = new CipherDataHelper(ctx, "AnalyticsCipherDB_new");
                        LogUtils.debug(ctx, "NdAnalytics", "AnalyticsCipherDataHelper dbName:AnalyticsCipherDB_new");
                        SPSecuredUtils.putString(ctx, "nd_analytics_shared", "db_name", "AnalyticsCipherDB_new");
                    }

                    // Published only after the choice of file is made, so other threads never see
                    // the helper that failed the test open.
                    instance = helper;
                }
            }
        }

        return instance;
    }

    /**
     * Adds rows to the unfinished table by way of the pending queue rather than writing at once.
     */
    public void insertUnfinished(List<AnalyticsEntity> entities) {
        this.enqueue("table_analytics_unfinish", entities);
    }

    /**
     * Deletes by SQLite rowid, taken from each entity's timestamp field, which queryRecords and
     * insertOne fill with the row id. A null or empty list does nothing, and a failed delete is
     * only printed.
     */
    private void deleteRecords(String table, List<BaseSingleEntity> entities) {
        if (entities != null && entities.size() > 0) {
            String rowIds = "";

            for (BaseSingleEntity entity : entities) {
                if (rowIds.length() > 0) {
                    rowIds = rowIds + ",";
                }
                // For timestamps 5, 7 and 9 the loop yields "5,7,9", giving "delete from
                // table_analytics where rowid in(5,7,9)".
                rowIds = rowIds + entity.getTimestamp();
            }

            String sql = "delete from " + table + " where rowid in(" + rowIds + ")";
            LogUtils.debug(context, "NdAnalytics", "sqlDel=" + sql);
            synchronized (this) {
                try {
                    SQLiteDatabase db = this.openWriteDb();
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same rowid rule as deleteUnfinished, applied to the finished table.
     */
    public void deleteFinished(List<BaseSingleEntity> entities) {
        this.deleteRecords("table_analytics", entities);
    }

    /**
     * Reads the oldest 200 rows by id and rebuilds an entity for each. It returns null when the
     * table is empty or the query itself fails. A row that throws while being rebuilt is logged
     * and skipped, and the rest are still returned.
     */
    private List<BaseSingleEntity> queryRecords(String tab) {
        synchronized (this) {
            // rowid is selected first so column 0 holds it, ahead of the table's own columns from
            // "*".
            String sql = "select rowid, * from " + tab + " order by id asc limit 0," + 200 + ";";
            LogUtils.debug(this.context, "NdAnalytics", "sql=" + sql);
            List<BaseSingleEntity> entities = null;
            Cursor sqliteCursor = null;
            try {
                sqliteCursor = this.openReadDb().rawQuery(sql, new String[]{});
                // An empty result clears the table's has-records flag so later queryFinished or
                // queryUnfinished calls skip the select.
                if (sqliteCursor == null || sqliteCursor.getCount() <= 0) {
                    if ("table_analytics".equals(tab)) {
                        this.hasRecords = false;
                    } else if ("table_analytics_unfinish".equals(tab)) {
                        this.hasUnfinishedRecords = false;
                    }
                    return null;
                }

                LogUtils.debug(this.context, "NdAnalytics", "getCount=" + (sqliteCursor != null ? sqliteCursor.getCount() : 0));
                entities = new ArrayList<>();
                // Column indexes are looked up by name once, before the loop, and reused for every
                // row.
                int idxSessionId = sqliteCursor.getColumnIndex(COLUMN_NAMES.get(0));
                int idxEventId = sqliteCursor.getColumnIndex(COLUMN_NAMES.get(1));
                int idxIdentityCode = sqliteCursor.getColumnIndex(COLUMN_NAMES.get(2));
                int idxTarget = sqliteCursor.getColumnIndex(COLUMN_NAMES.get(3));
                int idxExtra = sqliteCursor.getColumnIndex(COLUMN_NAMES.get(4));
                int idxBeginTime = sqliteCursor.getColumnIndex(COLUMN_NAMES.get(5));
                int idxEndTime = sqliteCursor.getColumnIndex(COLUMN_NAMES.get(6));
                int idxCategory = sqliteCursor.getColumnIndex(COLUMN_NAMES.get(7));
                int idxExtraNew = sqliteCursor.getColumnIndex(COLUMN_NAMES.get(8));

                while (sqliteCursor.moveToNext()) {
                    try {
                        // Row id from column 0; it becomes the entity's timestamp so the delete
                        // methods can target this row.
                        long recordId = sqliteCursor.getLong(0);
                        String sessionId = sqliteCursor.getString(idxSessionId);
                        String eventId = sqliteCursor.getString(idxEventId);
                        String target = sqliteCursor.getString(idxTarget);
                        String extra = sqliteCursor.getString(idxExtra);
                        String category = sqliteCursor.getString(idxCategory);
                        String identityCode = sqliteCursor.getString(idxIdentityCode);
                        long beginTime = sqliteCursor.getLong(idxBeginTime);
                        String extraNew = sqliteCursor.getString(idxExtraNew);// 为了兼容更新
                        // insertOne writes an empty extra column and puts the JSON into extra_new,
                        // so for those rows this fallback is where the JSON comes from. Rows whose
                        // extra column is filled keep it.
                        if (TextUtils.isEmpty(extra)) {
                            extra = extraNew;
                        }
                        BaseSingleEntity entity = null;
                        String record = "", separator = ",";
                        // Builds a key=value dump of every column only for the debug log; rowid in
                        // column 0 is read as an int.
                        for (int i = 0; i < sqliteCursor.getColumnCount(); ++i) {
                            String key = sqliteCursor.getColumnName(i);
                            String value;
                            if (i == 0) {
                                value = String.valueOf(sqliteCursor.getInt(i));
                            } else {
                                value = sqliteCursor.getString(i);
                            }
                            record += key + "=" + value + separator;
                        }
                        LogUtils.debug(this.context, "NdAnalytics", "record:" + record);
                        // insertOne stores a null category as the text "null", so it is turned
                        // back into null here.
                        if (TextUtils.equals("null", category)) {
                            category = null;
                        }
                        // Missing session or identity codes fall back to the current values in
                        // ConstantParam.
                        if (TextUtils.isEmpty(sessionId)) {
                            sessionId = ConstantParam.sessionId;
                        }
                        if (TextUtils.isEmpty(identityCode)) {
                            identityCode = ConstantParam.identityCode;
                        }
                        // Unparsable JSON is replaced by an empty object, so every optX call below
                        // returns its default instead of throwing.
                        JSONObject json = null;
                        try {
                            json = new JSONObject(extra);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            json = new JSONObject();
                        }

                        // The stored event id picks the entity class. An id with no case leaves
                        // entity null and the row is logged and dropped, and a null id throws
                        // inside the row's try, so only that row is lost.
                        switch (eventId) {
                            case "error":
                                entity = new ExceptionEntity();
                                ((ExceptionEntity) entity).setFilePath(target);
                                ((ExceptionEntity) entity).setErrorType(json.optInt("errorType", Constant.ERROR_TYPE_EXCEPTION));
                                ((ExceptionEntity) entity).setExternalSdkVersion(json.optString("extSdk"));
                                ((ExceptionEntity) entity).setLogLevel(json.optInt("logLevel", 0));
                                break;
                            case "page_view":
                                entity = new PageViewEntity();
                                long endTime = sqliteCursor.getLong(idxEndTime);
                                ((PageViewEntity) entity).setTarget(target);
                                ((PageViewEntity) entity).setEndTime(endTime);
                                ((PageViewEntity) entity).setDuration(json.optLong("duration", 0L));
                                break;
                            case "first_open":
                                entity = new CustomEntity();
                                ((CustomEntity) entity).setTarget("sdk_first_open");
                                ((CustomEntity) entity).setEventName("首次打开");
                                entity.setCategory("启动");
                                break;
                            case "session_start":
                                entity = new CustomEntity();
                                ((CustomEntity) entity).setTarget("sdk_start_session");
                                ((CustomEntity) entity).setEventName("开始会话");
                                entity.setCategory("会话");
                                break;
                            case "session_end":
                                entity = new CustomEntity();
                                ((CustomEntity) entity).setTarget("sdk_end_session");
                                ((CustomEntity) entity).setEventName("结束会话");
                                entity.setCategory("会话");
                                break;
                            case "login_user":
                                entity = new LoginEntity();
                                ((LoginEntity) entity).setTarget(target);
                                break;
                            case "reg_user":
                                entity = new RegisterEntity();
                                ((RegisterEntity) entity).setTarget(target);
                                ((RegisterEntity) entity).setSource(json.optString("source", ""));
                                break;
                            case "in_app_purchase":
                                entity = new PurchaseEntity();
                                ((PurchaseEntity) entity).setTarget(target);
                                ((PurchaseEntity) entity).setUserId(json.optString("userId", ""));
                                ((PurchaseEntity) entity).setPurchaseType(json.optString("purchaseType", ""));
                                ((PurchaseEntity) entity).setAmount(json.optString("amount", "0"));
                                break;
                            case "standard_event":
                            case "advanced_event":
                            case "log_event":
                                entity = new CustomEntity();
                                ((CustomEntity) entity).setTarget(target);
                                ((CustomEntity) entity).setEventName(json.optString("eventName", ""));
                                break;
                        }
                        // Fields shared by every event type are set after the switch, whatever the
                        // concrete class.
                        if (entity != null) {
                            entity.setTimestamp(recordId);
                            entity.setEventId(eventId);
                            entity.setSessionId(sessionId);
                            entity.setIdentityCode(identityCode);
                            entity.setEventTime(beginTime);
                            entity.setAppId(ConstantParam.app_id);
                            // These three types keep the fixed category set in the switch; all
                            // others take the stored category.
                            if (!"first_open".equals(eventId)
                                    && !"session_start".equals(eventId)
                                    && !"session_end".equals(eventId)) {
                                entity.setCategory(category);
                            }
                            // The caller's own extra payload was saved under the "extra" key of
                            // the JSON, with "{}" when it is absent.
                            extra = json.optString("extra", "{}");
                            entity.setExtra(extra);
                            entity.setExternalSdkSessionId(json.optString("extSid", ""));
                            entities.add(entity);
                        } else {
                            LogUtils.debug(this.context, "NdAnalytics", "entity is null, eventId=" + eventId);
                        }
                    } catch (Exception e) {
                        LogUtils.error(this.context, "NdAnalytics", e.getMessage());
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                LogUtils.error(this.context, "NdAnalytics", e.getMessage());
                e.printStackTrace();
                entities = null;
            } finally {
                if (sqliteCursor != null) {
                    sqliteCursor.close();
                }
            }
            return entities;
        }
    }

    /**
     * Both tables get the same columns and defaults, which lets queryRecords and insertOne serve
     * either table by name. The id column autoincrements and fixes the read order.
     */
    private void createTables(SQLiteDatabase db) {
        String sql = "create table table_analytics(id integer primary key autoincrement," + COLUMN_NAMES.get(0) + " varchar(50) not null default ''," + COLUMN_NAMES.get(1) + " varchar(36) not null default ''," + COLUMN_NAMES.get(2) + " varchar(50) not null default ''," + COLUMN_NAMES.get(3) + " varchar(255) not null default ''," + COLUMN_NAMES.get(4) + " varchar(255) not null default '',"
                + COLUMN_NAMES.get(5) + " integer not null default '0'," + COLUMN_NAMES.get(6) + " integer not null default '0'," + COLUMN_NAMES.get(7) + " varchar(32) not null default ''," + COLUMN_NAMES.get(8) + " text not null default '');";
        db.execSQL(sql);
        sql = "create table table_analytics_unfinish(id integer primary key autoincrement,"
                + COLUMN_NAMES.get(0) + " varchar(50) not null default ''," + COLUMN_NAMES.get(1) + " varchar(36) not null default ''," + COLUMN_NAMES.get(2) + " varchar(50) not null default ''," + COLUMN_NAMES.get(3) + " varchar(255) not null default ''," + COLUMN_NAMES.get(4) + " varchar(255) not null default '',"
                + COLUMN_NAMES.get(5) + " integer not null default '0'," + COLUMN_NAMES.get(6) + " integer not null default '0'," + COLUMN_NAMES.get(7) + " varchar(32) not null default ''," + COLUMN_NAMES.get(8) + " text not null default '');";
        db.execSQL(sql);
    }

    /**
     * Wraps one entity in a list for the finished-table queue.
     */
    public void insertRecord(AnalyticsEntity entity) {
        List<AnalyticsEntity> entities = new ArrayList<>();
        entities.add(entity);
        this.insertRecords(entities);
    }

    /**
     * Queues writes for the finished table; nothing is written on the calling thread.
     */
    public void insertRecords(List<AnalyticsEntity> entities) {
        this.enqueue("table_analytics", entities);
    }

    /**
     * Writes one entity to the given table and returns 0 when the row is stored or 1 when the
     * insert fails. It assumes the entity's class matches its event id, since the switch casts by
     * id. An id with no case keeps an empty target and end time 0.
     */
    int insertOne(String table, BaseSingleEntity entity) {
        String eventId = entity.getEventId();
        String category = "";
        String target = "";
        long endTime = 0L;
        // Type-specific fields are gathered here and saved as one JSON string, the same keys
        // queryRecords reads back with optX.
        Map<String, Object> extraFields = new HashMap<>();
        extraFields.put("extra", entity.getExtra());
        switch (eventId) {
            case "page_view":
                PageViewEntity pageViewEntity = (PageViewEntity) entity;
                target = pageViewEntity.getTarget();
                endTime = pageViewEntity.getEndTime();
                extraFields.put("duration", pageViewEntity.getDuration());
                break;
            case "in_app_purchase":
                PurchaseEntity purchaseEntity = (PurchaseEntity) entity;
                target = purchaseEntity.getTarget();
                extraFields.put("userId", purchaseEntity.getUserId());
                extraFields.put("purchaseType", purchaseEntity.getPurchaseType());
                extraFields.put("amount", purchaseEntity.getAmount());
                break;
            case "reg_user":
                RegisterEntity registerEntity = (RegisterEntity) entity;
                target = registerEntity.getTarget();
                extraFields.put("source", registerEntity.getSource());
                break;
            case "login_user":
                LoginEntity loginEntity = (LoginEntity) entity;
                target = loginEntity.getTarget();
                break;
            case "error":
                ExceptionEntity exceptionEntity = (ExceptionEntity) entity;
                target = exceptionEntity.getFilePath();
                extraFields.put("errorType", exceptionEntity.getErrorType());
                extraFields.put("extSdk", exceptionEntity.getExternalSdkVersion());
                extraFields.put("logLevel", exceptionEntity.getLogLevel());
                break;
            case "standard_event":
            case "advanced_event":
            case "log_event":
                CustomEntity customEntity = (CustomEntity) entity;
                target = customEntity.getTarget();
                extraFields.put("eventName", customEntity.getEventName());
                break;
        }

        extraFields.put("extSid", entity.getExternalSdkSessionId());
        // For a page view with duration 1500 and no external session this gives JSON holding
        // extra, duration 1500 and extSid, in HashMap order.
        String extra = new JSONObject(extraFields).toString();
        String sessionId = entity.getSessionId();
        String identityCode = entity.getIdentityCode();
        long beginTime = entity.getEventTime();
        category = entity.getCategory();
        // Stored as the text "null" so queryRecords can tell a missing category from an empty one.
        if (category == null) {
            category = "null";
        }

        synchronized (this) {
            Cursor sqliteCursor = null;
            int result;
            try {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_NAMES.get(0), this.emptyIfNull(sessionId));
                cv.put(COLUMN_NAMES.get(1), this.emptyIfNull(eventId));
                cv.put(COLUMN_NAMES.get(2), this.emptyIfNull(identityCode));
                cv.put(COLUMN_NAMES.get(3), this.emptyIfNull(target));
                // The extra column is left empty and the JSON goes into extra_new instead;
                // queryRecords reads extra_new when extra is empty.
                cv.put(COLUMN_NAMES.get(4), "");
                cv.put(COLUMN_NAMES.get(5), beginTime);
                cv.put(COLUMN_NAMES.get(6), endTime);
                cv.put(COLUMN_NAMES.get(7), this.emptyIfNull(category));
                cv.put(COLUMN_NAMES.get(8), this.emptyIfNull(extra));
                SQLiteDatabase db = this.openWriteDb();
                // insertOrThrow returns the new rowid or throws, so a failed insert reaches the
                // outer catch and reports code 1.
                long id = db.insertOrThrow(table, null, cv);
                // Keeping the rowid in the timestamp lets the delete methods remove this row
                // later.
                entity.setTimestamp(id);
                LogUtils.debug(this.context, "NdAnalytics", "table=" + table + ",recordId=" + entity.getTimestamp());
                int count;
                // The listener is told 0 as soon as the row is inserted, before the count query
                // runs.
                if (entity != null && entity.isEnabled() && entity.getInsertListener() != null) {
                    entity.getInsertListener().onError(0, null);
                }

                try {
                    // Counts rows to decide whether to push an early upload.
                    sqliteCursor = this.openReadDb().rawQuery("select count(id) from " + table, null);
                    sqliteCursor.moveToFirst();
                    count = sqliteCursor.getInt(0);
                    LogUtils.debug(this.context, "NdAnalytics", "table=" + table + ",count=" + count);
                    // Twenty or more stored rows trigger AnalyticsManager's quick upload.
                    if (count >= 20) {
                        AnalyticsManager.getInstance().quickUploadEvent(this.context);
                    }

                    result = 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The row is already inserted and the listener told so; only the count failed.
                    result = 0;
                } finally {
                    if (sqliteCursor != null) {
                        sqliteCursor.close();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Code 1 tells the listener the row was not stored; it is told only when the
                // entity is enabled and has a listener.
                if (entity != null && entity.isEnabled() && entity.getInsertListener() != null) {
                    entity.getInsertListener().onError(1, null);
                }
                result = 1;
            } finally {
                if (sqliteCursor != null) {
                    sqliteCursor.close();
                }

            }

            return result;
        }
    }

    /**
     * Queues one EventRecord per entity, then starts the background runner unless one is already
     * flagged as running.
     */
    private void enqueue(String table, List<AnalyticsEntity> entities) {
        for (AnalyticsEntity entity : entities) {
            EventRecord record = new EventRecord(table, entity);
            pendingQueue.offer(record);

        }

        // Later callers only add to the queue while flushing is true.
        if (flushing) {
            return;
        }

        flushing = true;
        ThreadUtils.runOnSubThread(new PendingQueueRunner(this));
    }

    /**
     * Turns null and "" into "" to satisfy the tables' not-null columns.
     */
    private String emptyIfNull(String obj) {
        return TextUtils.isEmpty(obj) ? "" : obj;
    }

    /**
     * Removes every unfinished row with the given event id. The callback runs while this instance
     * is still locked, and a null callback is allowed.
     */
    public void deleteUnfinishedByEvent(String eventId, Callback<Void> callback) {
        synchronized (this) {
            String sql;
            try {
                sql = "delete from table_analytics_unfinish where event_id=?;";
                LogUtils.debug(this.context, "NdAnalytics", "deleteUnFinishEventByEventType sql:" + sql);
                SQLiteDatabase db = this.openWriteDb();
                // The event id is bound as a parameter rather than joined into the SQL text.
                db.execSQL(sql, new Object[]{eventId});
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailure(1, e.getMessage());
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Returns null without querying once an earlier query found the finished table empty.
     */
    public List<BaseSingleEntity> queryFinished() {
        if (!this.hasRecords) {
            LogUtils.info(this.context, "NdAnalytics", "table_analytics表中没有数据不做sql查询");
            return null;
        } else {
            return this.queryRecords("table_analytics");
        }
    }

    /**
     * Same skip rule as queryFinished, using the unfinished-table flag.
     */
    public List<BaseSingleEntity> queryUnfinished() {
        if (!this.hasUnfinishedRecords) {
            LogUtils.info(this.context, "NdAnalytics", "table_analytics_unfinish表中没有数据不做sql查询");
            return null;
        } else {
            return this.queryRecords("table_analytics_unfinish");
        }
    }


}
