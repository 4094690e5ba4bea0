/*
 * Wraps SQLiteHelper with insert methods for the users and videos tables. Callers must call open
 * before createUser or addVideos, since both write through the database field that open assigns.
 * close releases the helper's connection afterwards.
 */
package com.mivibex.hellospeed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ScansDataSource {
	// Database fields
		private SQLiteDatabase database;
		private SQLiteHelper dbHelper; 

		public ScansDataSource(Context context) {
			dbHelper = new SQLiteHelper(context); 
		}
		
		public void open() throws SQLException {
			database = dbHelper.getWritableDatabase();
		}

		public void close() {
			dbHelper.close();
		}
		
		/**
		 * Inserts one user row from the given strings. SQLiteDatabase.insert signals a rejected
		 * row, such as one with a null name or userid, by returning -1 instead of throwing.
		 */
		public void createUser(String name, String mobile,String userid, String email, String dob, String country,String city,String pincode,String zone, String subzone, String status){
			ContentValues values = new ContentValues();
			
		    values.put(SQLiteHelper.COLUMN_NAME, name);
		    values.put(SQLiteHelper.COLUMN_MOBILE, mobile);
		    values.put(SQLiteHelper.COLUMN_USERID, userid);
		    values.put(SQLiteHelper.COLUMN_EMAIL,email);
		    values.put(SQLiteHelper.COLUMN_DOB,dob);
		    values.put(SQLiteHelper.COLUMN_COUNTRY, country);
		    values.put(SQLiteHelper.COLUMN_CITY, city);
		    values.put(SQLiteHelper.COLUMN_PINCODE, pincode); 
		    values.put(SQLiteHelper.COLUMN_ZONE, zone);
		    values.put(SQLiteHelper.COLUMN_SUBZONE, subzone);		
		    values.put(SQLiteHelper.COLUMN_STATUS, status);
		    database.insert(dbHelper.TABLE_USERS, null, values);
		    
		    Cursor cursor = database.rawQuery("SELECT * FROM "
                    + dbHelper.TABLE_USERS, null);
		    cursor.moveToFirst();
		    cursor.close();

		  }


		/**
		 * The id string goes into an integer column; SQLite type affinity stores numeric text such
		 * as "42" as the integer 42.
		 */
		public void addVideos(String id, String videoid, String title, String desc, String date, String thumb) {
			ContentValues values = new ContentValues();
			 values.put(dbHelper.VIDEOS_ID, id);
			 values.put(dbHelper.VIDEOS_VIDEOID, videoid);
			 values.put(dbHelper.VIDEOS_TITLE, title);
			 values.put(dbHelper.VIDEOS_DESC,desc);
			 values.put(dbHelper.VIDEOS_DATE,date);
			 values.put(dbHelper.VIDEOS_THUMB, thumb);
			
			database.insert(dbHelper.TABLE_VIDEOS, null, values);

		
		}
}
