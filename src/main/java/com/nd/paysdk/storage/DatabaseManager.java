/*
 * Shares one SQLiteDatabase across callers by counting opens: the first open gets it from the
 * helper set by init, and the last close closes it. Every open must be paired with exactly one
 * close.
 */
package com.nd.paysdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库打开原则
 * 1 仅打开一个SQLiteDatabase实例
 * 2 执行每条SQL命令前打开，执行完毕立即关闭
 * 
 */
public class DatabaseManager {
	
	private static volatile DatabaseManager instance;
	private static volatile OrderDbHelper helper;
	
	/**
	 * Counts outstanding opens across both open methods; whichever method brings it to 1 decides
	 * how the shared instance was obtained.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	private SQLiteDatabase database;
	
	public synchronized static DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}
	
	public synchronized void init(Context context) {
		if (helper == null) {
			helper = new OrderDbHelper(context);
		}
	}
	
	public synchronized OrderDbHelper getHelper() {
		return helper;
	}
	
	public synchronized SQLiteDatabase openReadableDatabase() {
		if (openCount.incrementAndGet() == 1) {
			// 当前第一次打开时，打开数据库；后续无需打开
			if (helper != null) {
				database = helper.getReadableDatabase();
			}
		}
		// Returns null when init has not yet set a helper.
		return database;
	}
	
	public synchronized SQLiteDatabase openWritableDatabase() {
		if (openCount.incrementAndGet() == 1) {
			// 当前第一次打开时，打开数据库；后续无需打开
			if (helper != null) {
				database = helper.getWritableDatabase();
			}
		}
		return database;
	}
	
	public synchronized void close() {
		if (openCount.decrementAndGet() == 0) {
			database.close();
		}
	}
}
