/*
 * Static read and write operations on the orderinfo table. Each method borrows the shared database
 * from DatabaseManager, runs its statement in a try block and releases the database in finally, so
 * failures are logged rather than thrown. Paid orders are written by updatePaid, which falls back
 * to insert when no row matches, and read back through findOrder and listPaidOrders.
 */
package com.nd.paysdk.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.paysdk.handler.NotifyRequest;
import com.nd.paysdk.utils.DebugMode;

import java.util.ArrayList;
import java.util.List;

public class OrderManager {

	private final static String TAG = "OrderManager";

	/**
	 * Projection used by both queries; readOrder looks columns up by name, so their order here
	 * does not matter.
	 */
	private static final String[] COLUMNS = { "orderSerial", "cooOrderSerial", "purchaseData", "purchaseSign",
			"appKey", "checkUrl", "publicKey", "payState", "extraInfo" };

	public static void insert(OrderInfo info) {
		SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
		if (db != null) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("orderSerial", info.getOrderSerial());
				cv.put("cooOrderSerial", info.getCooOrderSerial());
				cv.put("purchaseData", info
						.getPurchaseData());
				cv.put("purchaseSign", info
						.getPurchaseSign());
				// OrderInfo carries no appKey or publicKey, so these columns are always stored
				// empty.
				cv.put("appKey", "");
				cv.put("checkUrl", info
						.getCheckUrl());
				cv.put("publicKey", "");
				cv.put("payState", info.getPayState());
				cv.put("extraInfo", (info.getExtraInfo() != null ? info.getExtraInfo() : ""));
				// With orderSerial as primary key, a duplicate makes db.insert return -1 instead
				// of throwing, and the log then shows flag=-1.
				long flag = db.insert(OrderDbHelper.TABLE_NAME, "", cv);
				DebugMode.logDebug(TAG, "insert->succes,flag="+flag);
			} catch(Exception e) {
				e.printStackTrace();
				DebugMode.logDebug(TAG, "insert->failed,ex="+e.getMessage());
			} finally {
				DatabaseManager.getInstance().close();
			}
		} else {
			DebugMode.logDebug(TAG, "insert->failed,db is null");
		}
	}

	/**
	 * Returns the row for orderSerial, or null if none exists, the database is unavailable or the
	 * query fails.
	 */
	public static OrderInfo findOrder(String orderSerial) {
		SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
		OrderInfo order = null;
		if (db != null) {
			try {
				String where = "orderSerial=?";
				String[] whereVals = { orderSerial };
				Cursor cur = db.query(OrderDbHelper.TABLE_NAME, COLUMNS, 
						where, 
						whereVals, null, null, null, null);
				// orderSerial is the primary key, so at most one row matches.
				if (cur.moveToLast()) {
					order = readOrder(cur);
					DebugMode.logDebug(TAG, "getOrderItem->orderSerial="+order.getOrderSerial());
				}
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
				DebugMode.logDebug(TAG, "getOrderItem->failed,ex="+e.getMessage());
			} finally {
				DatabaseManager.getInstance().close();
			}
		} else {
			DebugMode.logDebug(TAG, "getOrderItem->failed,db is null");
		}
		return order;
	}

	/**
	 * Updates purchase fields and state of the row for orderSerial, inserting a new row when none
	 * exists.
	 */
	public static void updatePaid(String cooOrderSerial, String orderSerial,
			String purchaseData, String purchaseSign, int payState) {
		SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
		if (db != null) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("cooOrderSerial",
						cooOrderSerial);
				cv.put("purchaseData", purchaseData);
				cv.put("purchaseSign", purchaseSign);
				cv.put("payState", payState);
				String where = "orderSerial=?";
				String[] whereVals = { orderSerial };
				long flag = db.update(OrderDbHelper.TABLE_NAME, cv, where,
						whereVals);
				DebugMode.logDebug(TAG, "updatePaid->succes,flag="+flag);
				// update returns the number of changed rows; 0 means no row had this orderSerial,
				// so one is created with the current notify URL and empty extraInfo.
				if (flag <= 0) {
					OrderInfo oinfo = new OrderInfo();
					oinfo.setOrderSerial(orderSerial);
					oinfo.setCooOrderSerial(cooOrderSerial);
					oinfo.setPurchaseData(purchaseData);
					oinfo.setPurchaseSign(purchaseSign);
					oinfo.setPayState(payState);
					oinfo.setCheckUrl(NotifyRequest.getNotifyUrl());
					oinfo.setExtraInfo("");
					// insert opens again while this method still holds the database: the count
					// goes from 1 to 2, insert's close drops it to 1, and this method's finally
					// closes it at 0.
					insert(oinfo);
				}
			}  catch (Exception e) {
				e.printStackTrace();
				DebugMode.logDebug(TAG, "updatePaid->failed,ex="+e.getMessage());
			}  finally {
				DatabaseManager.getInstance().close();
			}
		} else {
			DebugMode.logDebug(TAG, "updatePaid->failed,db is null");
		}
	}

	/**
	 * Removes the row for orderSerial; a missing row just logs flag=0.
	 */
	public static void delete(String orderSerial) {
		SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
		if (db != null) {
			try {
				String where = "orderSerial=?";
				String[] whereVals = { orderSerial };
				long flag = db.delete(OrderDbHelper.TABLE_NAME, where, whereVals);
				DebugMode.logDebug(TAG, "delete->succes,flag="+flag);
			} catch (Exception e) {
				e.printStackTrace();
				DebugMode.logDebug(TAG, "delete->failed,ex="+e.getMessage());
			} finally {
				DatabaseManager.getInstance().close();
			}
		} else {
			DebugMode.logDebug(TAG, "delete->failed,db is null");
		}
	}
	
	/**
	 * Collects every row whose payState is STATE_PAID; the list is empty, never null, when nothing
	 * matches or the query fails.
	 */
	public static List<OrderInfo> listPaidOrders() {
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
		if (db != null) {
			try {
				String where = "payState"
						+ "=?";
				// Bound as the string "1"; SQLite applies the column's integer affinity, so it
				// matches rows storing 1.
				String[] whereVals = { String.valueOf(OrderInfo.STATE_PAID) };
				Cursor cur = db.query(OrderDbHelper.TABLE_NAME, COLUMNS, where,
						whereVals, null, null, null, null);
				if (cur.moveToFirst()) {
					do {
						OrderInfo item = readOrder(cur);
						list.add(item);
					} while (cur.moveToNext());
				}
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
				DebugMode.logDebug(TAG, "getListPaid->failed,ex="+e.getMessage());
			} finally {
				DatabaseManager.getInstance().close();
			}
		} else {
			DebugMode.logDebug(TAG, "getListPaid->failed,db is null");
		}
		DebugMode.logDebug(TAG, "getListPaid->size="+list.size());
		return list;
	}

	/**
	 * Copies the cursor's current row into a new OrderInfo; appKey and publicKey are queried but
	 * not read.
	 */
	private static OrderInfo readOrder(Cursor cur) {
		OrderInfo order = new OrderInfo();
		order.setOrderSerial(cur.getString(cur.getColumnIndex("orderSerial")));
		order.setCooOrderSerial(cur.getString(cur.getColumnIndex("cooOrderSerial")));
		order.setPurchaseData(cur.getString(cur.getColumnIndex("purchaseData")));
		order.setPurchaseSign(cur.getString(cur.getColumnIndex("purchaseSign")));
		order.setCheckUrl(cur.getString(cur.getColumnIndex("checkUrl")));
		order.setPayState(cur.getInt(cur.getColumnIndex("payState")));
		order.setExtraInfo(cur.getString(cur.getColumnIndex("extraInfo")));
		return order;
	}
}
