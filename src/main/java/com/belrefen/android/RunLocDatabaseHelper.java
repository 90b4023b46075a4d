/*
 * Stores location fixes in the bwulocation table of its own bwulocation.sqlite database, one row
 * per caller-chosen id. Building the helper opens the database at once, which runs onCreate on
 * first use, so the table exists before InsertorUpdateLocation is called.
 */
package com.belrefen.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

public class RunLocDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "RunLocDatabaseHelper";
	private static final String DB_NAME = "bwulocation.sqlite";
	private static final int VERSION = 1;
	
	private static final String TABLE_BWULOCATION = "bwulocation";
	private static final String COLUMN_TABLE_BWULOCATION_ID = "_id";
	private static final String COLUMN_TIMESTAMP = "timestamp";
	private static final String COLUMN_LATITUDE = "latitude";
	private static final String COLUMN_LONGITUDE = "longitude";
	private static final String COLUMN_ALTITUDE = "altitude";
	private static final String COLUMN_PROVIDER = "provider";
	
	
	SQLiteDatabase db = getWritableDatabase();


	public RunLocDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);

	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("create table if not exists " + TABLE_BWULOCATION + " (" + 
			    COLUMN_TABLE_BWULOCATION_ID + " integer primary key autoincrement," + 
			    COLUMN_TIMESTAMP + " integer," +
			    COLUMN_LATITUDE + " real," +
			    COLUMN_LONGITUDE + " real," + 
			    COLUMN_ALTITUDE + " real," +
			    COLUMN_PROVIDER + " varchar(140))");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	/**
	 * Tries an update first and inserts only when no row has this id. Example: with id 7 the first
	 * call updates 0 rows and inserts _id 7, returning 7; later calls return 1, the updated count,
	 * so the result alone does not say which branch ran.
	 */
	public long InsertorUpdateLocation(Location loc, int id){
		ContentValues cv = new ContentValues();
		// Fix time in milliseconds since the epoch, as Location.getTime reports it.
		cv.put(COLUMN_TIMESTAMP, loc.getTime());
		cv.put(COLUMN_LATITUDE, loc.getLatitude());
		cv.put(COLUMN_LONGITUDE, loc.getLongitude());
		cv.put(COLUMN_ALTITUDE, loc.getAltitude());
		cv.put(COLUMN_PROVIDER, loc.getProvider());
		long updated = getWritableDatabase().update(TABLE_BWULOCATION, cv, COLUMN_TABLE_BWULOCATION_ID + " ='" + id + "'", null);
		if (updated > 0) return updated;
		cv.put(COLUMN_TABLE_BWULOCATION_ID, id); // no row for this id yet
		return getWritableDatabase().insert(TABLE_BWULOCATION, null, cv);
	}
}
