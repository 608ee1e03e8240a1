/*
 * Creates and migrates the local orderinfo table, keyed by orderSerial, which holds purchase data
 * and pay state per order. The schema is at version 2: onCreate builds it with extraInfo, and
 * onUpgrade adds that column to a version 1 table. SQL errors in both are caught and only logged.
 */
package com.nd.paysdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.paysdk.utils.DebugMode;

public class OrderDbHelper extends SQLiteOpenHelper {
	
	private final static String TAG = OrderDbHelper.class.getSimpleName();

	private static final String DB_NAME = "ndpaydb";

	private final static int VERSION_1 = 1;

	private final static int VERSION_2 = 2;

	public final static String TABLE_NAME = "orderinfo";

	public OrderDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION_2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("create table if not exists " + TABLE_NAME + " ("
					+ "orderSerial varchar(50) primary key,"
					+ "cooOrderSerial varchar(50),"
					+ "purchaseData text,"
					+ "purchaseSign text,"
					+ "appKey varchar(50),"
					+ "checkUrl varchar(300),"
					+ "publicKey text,"
					+ "payState integer,"
					+ "extraInfo text)");

			DebugMode.logDebug(TAG, "onCreate success");
		} catch (Exception e) {
			e.printStackTrace();
			DebugMode.logDebug(TAG, "onCreate faild " + e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from version 1 to 2 is handled; any other version pair leaves the table as
		// it is.
		if (oldVersion == VERSION_1 && newVersion == VERSION_2) {
			try {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN extraInfo text");
			DebugMode.logDebug(TAG, "新增extraInfo字段成功");
			} catch (Exception e) {
				DebugMode.logDebug(TAG, "新增extraInfo字段失败："+e.getMessage());
			}
			
		}
	}

}
