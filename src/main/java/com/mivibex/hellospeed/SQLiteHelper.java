/*
 * Defines the local SQLite schema of two tables, one for user details and one for video entries,
 * and creates or rebuilds them through the SQLiteOpenHelper lifecycle. Other classes build their
 * queries and ContentValues from the public table and column constants, so renaming a constant
 * changes the SQL on every side at once.
 */
package com.mivibex.hellospeed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper{
	// Database table
	public static final String TABLE_USERS = "UserDetail_hellospeed";
	public static final String TABLE_VIDEOS = "Videos_hellospeed";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";	
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_MOBILE = "mobileno";
	public static final String COLUMN_DOB = "dob";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_CITY = "city";
	public static final String COLUMN_ZONE = "zone";
	public static final String COLUMN_SUBZONE = "subzone";
	public static final String COLUMN_PINCODE = "pincode";

	// Database tables
		public static final String VIDEOS_ID = "_id";
		public static final String VIDEOS_VIDEOID = "videoid";
		public static final String VIDEOS_TITLE = "title";
		public static final String VIDEOS_DESC = "desc";
		public static final String VIDEOS_DATE = "date";
		public static final String VIDEOS_THUMB = "thumb";
		
	/**
	 * Raising DATABASE_VERSION above 1 makes onUpgrade run on devices that already hold this
	 * database file.
	 */
	private static final String DATABASE_NAME = "hellospeed_version_1.db";
	private static final int DATABASE_VERSION = 1;
 
	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_USERS + "("
			+ COLUMN_ID + " integer primary key autoincrement, " + COLUMN_NAME
			+ " text not null, " + COLUMN_USERID + " text not null, " + COLUMN_MOBILE + " text null, " + COLUMN_EMAIL
			+ " text null, " + COLUMN_DOB
			+ " text null, " + COLUMN_ZONE
            + " text null, " + COLUMN_SUBZONE
            + " text null, " + COLUMN_PINCODE + " text null, " + COLUMN_DATE + " text null, " + COLUMN_STATUS + " text null, " + COLUMN_COUNTRY + " text null, " + COLUMN_CITY + " text null" + ");";
	
	/**
	 * Here _id is a plain integer with no primary key or uniqueness, so the same id can be
	 * inserted more than once.
	 */
	private static final String VIDEOS_CREATE = "create table " + TABLE_VIDEOS + "(" + 
			VIDEOS_ID + " integer, " 
			+ VIDEOS_VIDEOID 
			+ " text not null, " + VIDEOS_TITLE + " text not null, " 
			+ VIDEOS_DESC + " text null, " + VIDEOS_DATE + " text null, " 
			+ VIDEOS_THUMB  + " text null" + ");";
	
 
	public SQLiteHelper(Context context) { 
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file does not yet exist, creating both tables in one pass.
		database.execSQL(DATABASE_CREATE);
		database.execSQL(VIDEOS_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Any version change drops both tables and recreates them empty, so all stored users and
		// videos are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOS);
		onCreate(db);
	}

}
