/*
 * Creates the app's SQLite file at schema version 1 with two tables: channel, keyed by channel id,
 * and content, keyed by content id and type together. onUpgrade has no body.
 */
package com.selrimex.raynews.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the news channels and the items already read.
 */
public class SQLHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "raynews.db";
	public static final String TABLE_CHANNEL = "channel";
	public static final String TABLE_CONTENT = "content";

	public SQLHelper(Context context) {
		// Version 1; a higher number here would make existing databases go through onUpgrade.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (id INTEGER PRIMARY KEY, name TEXT,"
				+ " orderId INTEGER, selected INTEGER)");
		// The compound key allows the same contentId once per type, and lets a replace overwrite
		// the earlier row for the same pair.
		db.execSQL("CREATE TABLE " + TABLE_CONTENT + " (contentId INTEGER, type TEXT, name TEXT,"
				+ " img TEXT, description TEXT, view INTEGER, PRIMARY KEY (contentId, type))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
