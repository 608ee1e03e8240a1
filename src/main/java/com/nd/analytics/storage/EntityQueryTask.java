/*
 * Reads every row of one analytics table on a background thread and turns each row into a typed
 * event entity. run holds the AnalyticsDatabase monitor for the whole read, so queries on the same
 * helper do not overlap. For the normal events table it first deletes session_start rows. It then
 * selects all rows, maps each one by event_id to an entity subclass, and fills in the shared
 * fields. The result list or an error is posted to the UI thread through ResultCallbackRunnable or
 * ErrorCallbackRunnable, which read callback from this task.
 */
package com.nd.analytics.storage;

import android.database.Cursor;
import android.text.TextUtils;

import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.RegisterEntity;
import com.nd.common.utils.LogHelper;
import com.nd.paysdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity查询任务
 */
class EntityQueryTask implements Runnable {

    final AnalyticsDatabase database;
    /**
     * Raw type and possibly null; the callback runnables check for null before calling it.
     */
    final AnalyticsDatabase.ResultCallback callback;
    final String tableName;

    EntityQueryTask(AnalyticsDatabase database, AnalyticsDatabase.ResultCallback callback, String tableName) {
        this.database = database;
        this.callback = callback;
        this.tableName = tableName;
    }

    @Override
    public void run() {
        synchronized (database) {
            // The delete runs only for the normal table. If it fails, the failure is logged and
            // the read still goes ahead.
            if (AnalyticsDatabase.TABLE_ANALYTICS.equals(tableName)) { //如果读取普通表,清除开始事件
                try {
                    String sql = "delete from " + tableName + " where event_id='session_start';";
                    LogHelper.debug(database.context, "AnalyticsDB", "sql=" + sql);
                    database.getWritableDatabase().execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String sql = "select * from " + tableName + ";";
            Cursor cursor = null;
            // Any exception from here on, including one thrown while opening the database, ends in
            // notifyError with code 1. The finally block closes the cursor on every path.
            try {
                cursor = database.getReadableDatabase().rawQuery(sql, new String[]{});
                LogHelper.debug(database.context, "AnalyticsDB", "sql=" + sql);
                LogHelper.debug(database.context, "AnalyticsDB", "getCount=" + (cursor != null ? cursor.getCount() : 0));
                // A table with no rows is reported as error code 2 with "empty data", not as an
                // empty success list.
                if (cursor != null && cursor.getCount() > 0) {
                    List<BaseSingleEntity> list = new ArrayList<BaseSingleEntity>();
                    // Column positions are looked up once. A missing column gives -1, which makes
                    // the getters throw inside the per-row try, so that row is skipped.
                    int idColIndex = cursor.getColumnIndex("id");
                    int sessionColIndex = cursor.getColumnIndex(AnalyticsDatabase.columnNames.get(0));
                    int eventIdColIndex = cursor.getColumnIndex(AnalyticsDatabase.columnNames.get(1));
                    int identityCodeColIndex = cursor.getColumnIndex(AnalyticsDatabase.columnNames.get(2));
                    int targetColIndex = cursor.getColumnIndex(AnalyticsDatabase.columnNames.get(3));
                    int extraColIndex = cursor.getColumnIndex(AnalyticsDatabase.columnNames.get(4));
                    int beginTimeColIndex = cursor.getColumnIndex(AnalyticsDatabase.columnNames.get(5));
                    int endTimeColIndex = cursor.getColumnIndex(AnalyticsDatabase.columnNames.get(6));
                    int categoryColIndex = cursor.getColumnIndex(AnalyticsDatabase.columnNames.get(7));

                    while (cursor.moveToNext()) {
                        // Errors are caught per row: a bad row is logged and dropped, and the loop
                        // goes on. If every row fails, onSuccess still gets an empty list.
                        try {
                            int id = cursor.getInt(idColIndex);
                            String sessionId = cursor.getString(sessionColIndex);
                            String eventId = cursor.getString(eventIdColIndex);
                            String target = cursor.getString(targetColIndex);
                            String extra = cursor.getString(extraColIndex);
                            String category = cursor.getString(categoryColIndex);
                            String identityCode = cursor.getString(identityCodeColIndex);
                            long recordTime = cursor.getLong(beginTimeColIndex);
                            String record = "";

                            // This only builds a debug dump of the row. Column 0 is read as an int
                            // because select * returns id first under the schema in
                            // AnalyticsDatabase.
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                if (i == 0) {
                                    record += cursor.getColumnName(i) + "=" + cursor.getInt(i) + ",";
                                } else {
                                    record += cursor.getColumnName(i) + "=" + cursor.getString(i) + ",";
                                }
                            }
                            LogHelper.debug(database.context, "AnalyticsDB", "record:" + record);

                            // A stored literal text "null" is turned back into a real null
                            // category.
                            if (TextUtils.equals("null", category)) {
                                category = null;
                            }

                            // Empty session or identity values fall back to the current ones in
                            // ConstantParam, so older rows take on the running session's values.
                            if (TextUtils.isEmpty(sessionId)) {
                                sessionId = ConstantParam.sessionId;
                            }
                            if (TextUtils.isEmpty(identityCode)) {
                                identityCode = ConstantParam.identityCode;
                            }

                            JSONObject jsonObject;
                            // extra defaults to '' in the schema, and that is not valid JSON. The
                            // parse then fails and an empty object is used, so every opt call
                            // below returns its default.
                            try {
                                jsonObject = new JSONObject(extra);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                jsonObject = new JSONObject();
                            }

                            BaseSingleEntity entity = null;
                            // Only these six event_id values produce an entity. Any other value,
                            // such as session_start in the unfinished table, leaves entity null
                            // and the row is only logged.
                            switch (eventId) {
                                case "login_user":
                                    LoginEntity loginEntity = new LoginEntity();
                                    entity = loginEntity;
                                    loginEntity.setTarget(target);
                                    break;
                                case "reg_user":
                                    RegisterEntity registerEntity = new RegisterEntity();
                                    entity = registerEntity;
                                    registerEntity.setTarget(target);
                                    registerEntity.setSource(jsonObject.optString("source", ""));
                                    break;
                                case "page_view":
                                    PageViewEntity pageViewEntity = new PageViewEntity();
                                    entity = pageViewEntity;
                                    // For example, a page_view row with end_time 5000 and extra
                                    // {"duration":1200} gives endTime 5000 and duration 1200.
                                    // Without a duration key, duration is 0.
                                    long endTime = cursor.getLong(endTimeColIndex);
                                    pageViewEntity.setTarget(target);
                                    pageViewEntity.setEndTime(endTime);
                                    pageViewEntity.setDuration(jsonObject.optLong("duration", 0));
                                    break;
                                case "in_app_purchase":
                                    PurchaseEntity purchaseEntity = new PurchaseEntity();
                                    entity = purchaseEntity;
                                    purchaseEntity.setTarget(target);
                                    purchaseEntity.setUserId(jsonObject.optString("userId", ""));
                                    purchaseEntity.setPurchaseType(jsonObject.optString("purchaseType", ""));
                                    purchaseEntity.setAmount(jsonObject.optString("amount", "0"));
                                    break;
                                case "advanced_event":
                                    CustomEntity customEntity = new CustomEntity();
                                    entity = customEntity;
                                    customEntity.setTarget(target);
                                    customEntity.setEventName(jsonObject.optString("eventName", ""));
                                    break;
                                case "error":
                                    ExceptionEntity exceptionEntity = new ExceptionEntity();
                                    entity = exceptionEntity;
                                    // For error rows, the target column holds the file path.
                                    exceptionEntity.setFilePath(target);
                                    exceptionEntity.setErrorType(jsonObject.optInt("errorType", Constant.ERROR_TYPE_EXCEPTION));
                                    exceptionEntity.setExternalSdkVersion(jsonObject.optString("extSdk"));
                                    exceptionEntity.setLogLevel(jsonObject.optInt("logLevel", 0));

                                    break;
                                default:
                                    break;
                            }

                            // These fields are set for every type. begin_time becomes the event
                            // time, and the app id is the current one from ConstantParam, not a
                            // stored value. The inner extra and extSid come from the JSON in the
                            // extra column and default to "{}" and "".
                            if (entity != null) {
                                // The row id goes into the timestamp field, as CipherDataHelper does.
                                entity.setTimestamp(id);
                                entity.setEventId(eventId);
                                entity.setSessionId(sessionId);
                                entity.setIdentityCode(identityCode);
                                entity.setEventTime(recordTime);
                                entity.setAppId(ConstantParam.app_id);
                                entity.setCategory(category);
                                entity.setExtra(jsonObject.optString("extra", "{}"));
                                entity.setExternalSdkSessionId(jsonObject.optString("extSid", ""));
                                list.add(entity);
                                LogHelper.debug(database.context, "AnalyticsDB", "add entity eventId=" + eventId);
                            } else {
                                LogHelper.debug(database.context, "AnalyticsDB", "entity is null, eventId=" + eventId);
                            }

                        } catch (Exception e) {
                            LogHelper.error(database.context, "AnalyticsDB", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // Posted even when some rows were skipped.
                    notifyResult(list);
                } else {
                    notifyError(2, "empty data");
                }
            } catch (Exception e) {
                LogHelper.error(database.context, "AnalyticsDB", e.getMessage());
                e.printStackTrace();
                notifyError(1, e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Both notify methods post through ThreadUtils.runOnUiThread, so the callback runs on the UI
     * thread and not on the query thread.
     */
    private void notifyError(int errorCode, String errorMessage) {
        ThreadUtils.runOnUiThread(new ErrorCallbackRunnable(this, errorCode, errorMessage));
    }

    private void notifyResult(List<BaseSingleEntity> list) {
        ThreadUtils.runOnUiThread(new ResultCallbackRunnable(this, list));
    }
}
