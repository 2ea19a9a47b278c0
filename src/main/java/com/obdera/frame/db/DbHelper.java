/*
 * Wraps the one writable SQLiteDatabase the app keeps. init must run before any getInstance call,
 * because getInstance only returns what init stored and gives null before that. Every query and
 * write method passes straight through to that same connection, so work done through them joins
 * whatever transaction a caller has opened on getDatabase().
 */
package com.obdera.frame.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: a singleton around the single open SQLiteDatabase. The parsers open a
 * transaction on getDatabase() and the DAOs write through the same connection inside it.
 */
public class DbHelper {

	/**
	 * Null until init runs. Both static methods lock on the class, so a reader never sees a
	 * half-made helper.
	 */
	private static DbHelper instance = null;

	private final SQLiteDatabase database;

	private DbHelper(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens the helper's writable database and keeps it for every later getInstance() call.
	 */
	public static synchronized void init(SQLiteOpenHelper helper) {
		// Calling init again replaces the singleton with a helper for the new database, and anyone
		// still holding the old instance keeps using the old connection.
		instance = new DbHelper(helper.getWritableDatabase());
	}

	public static synchronized DbHelper getInstance() {
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		database.execSQL(sql, bindArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return database.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return database.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return database.delete(table, whereClause, whereArgs);
	}
}
