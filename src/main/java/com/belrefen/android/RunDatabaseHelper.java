/*
 * Keeps user profiles in one SQLite table, "bwuser", inside the bwuser.sqlite database, and maps
 * rows to and from BWUser objects. The helper opens a writable handle as soon as it is built, but
 * onCreate adds no table, so CreateTable(1) must run before any insert or query on a new database.
 * Writes go through the insertOrupdateOrdelete methods, which turn a BWUser into ContentValues and
 * pick insert, update or delete by an option number. Reads go through the query methods, whose
 * BWUserCursor turns the current row back into a BWUser. select, UpdateTable and DropTable work on
 * any table by name with SQL built from strings.
 */
package com.belrefen.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class RunDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "RunDatabaseHelper";
	private static final String DB_NAME = "bwuser.sqlite";
	private static final int VERSION = 1;
	
	private static final String TABLE_BWUSER = "bwuser";
	private static final String COLUMN_TABLE_BWUSER_ID = "_id";
	private static final String COLUMN_BWUserName = "bwusername";
	private static final String COLUMN_BWUserEmail = "bwuseremail";
	private static final String COLUMN_BWUserPassword = "bwuserpassword";
	private static final String COLUMN_BWUserLocation = "bwuserlocation";
	private static final String COLUMN_BWUserLatitude = "bwuserlatitude";
	private static final String COLUMN_BWUserLongitude = "bwuserlongitude";
	private static final String COLUMN_BWUserAbout = "bwuserabout";
	private static final String COLUMN_BWUserDistance = "bwuserdistance";
	/**
	 * Both preference columns hold the text "true" or "false", written by String.valueOf and read
	 * back by Boolean.valueOf in getBWUser.
	 */
	private static final String COLUMN_BWUserMenPreference = "bwusermenpreference";
	private static final String COLUMN_BWUserWomenPreference = "bwuserwomenpreference";
	/**
	 * Holds Date.toString text, which getBWUser parses back with a matching pattern.
	 */
	private static final String COLUMN_BWUserDateJoined = "bwuserdatejoined";
	private static final String COLUMN_BWUID = "bwuid";
	private static final String COLUMN_BWUserProfilePictures = "bwuserprofilepictures";  
	private static final String COLUMN_BWUserpictures = "bwuserpictures";
	
	private String BWUserName;
	private UUID BWUID;
	private boolean BWUserWomenPreference, BWUserMenPreference;
	private String BWUserEmail, BWUserPassword, BWUserDistance, BWUserLocation, BWUserAbout;
	private String BWUserpictures, BWUserprofilepictures;

	
	
	/**
	 * Field initializers run after the super constructor, so the helper already knows its file
	 * name and version here, and building it opens or creates bwuser.sqlite at once. The raw-SQL
	 * methods use this handle, while the ContentValues methods call getWritableDatabase again,
	 * which SQLiteOpenHelper serves from the same open database.
	 */
	SQLiteDatabase db = getWritableDatabase();


	public RunDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);

	}
	
	/**
	 * Left empty: the bwuser table is made only by CreateTable(1), so a new database has no table
	 * until that call.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
	}
	
	/**
	 * The IF EXISTS clause turns dropping a missing table into a no-op rather than an error.
	 */
	public void DropTable(String table_name){
		db.execSQL("DROP TABLE IF EXISTS '"+table_name+"'");
	}
	/**
	 * Only option 1 does anything; any other value leaves the database unchanged. IF NOT EXISTS
	 * lets this run on every start without error, and SQLite does not enforce the varchar lengths.
	 */
	public void CreateTable(int option){
		if (option == 1){
			db.execSQL("create table if not exists " + TABLE_BWUSER + " (" + 
					COLUMN_TABLE_BWUSER_ID + " integer primary key autoincrement," + 
				    COLUMN_BWUID + " varchar(140), " +
					COLUMN_BWUserName + " varchar(140)," +
					COLUMN_BWUserEmail + " varchar(140)," +
				    COLUMN_BWUserPassword + " varchar(140)," +
				    COLUMN_BWUserLocation + " varchar(140), " +
				    COLUMN_BWUserLatitude + " real," +
				    COLUMN_BWUserLongitude + " real," + 
				    COLUMN_BWUserAbout + " varchar(140)," +
				    COLUMN_BWUserDateJoined + " varchar(140)," +
				    COLUMN_BWUserDistance + " integer, "+
				    COLUMN_BWUserMenPreference + " varchar(140)," +
					COLUMN_BWUserWomenPreference + " varchar(140)," +
				    COLUMN_BWUserProfilePictures + " varchar(1000)," +
				    COLUMN_BWUserpictures + " varchar(15000))");
			}
	}
	// Returns the first matching value, "" if that value is NULL, or null if nothing matched.
	public String select(String table_name, String query_select_column, String query_search_column, String query_string, int query_int){
		String s = null;
		String query_answer = "";
		// Table and column names are pasted in backticks while the search value is bound through
		// ?, so the value needs no quoting but the names must be plain identifiers.
		String sql = "SELECT `"+query_select_column+"` FROM "+"`"+table_name+"`"+" WHERE `"+query_search_column+"` = ?";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(query_string)});
		// A fresh cursor sits before the first row; on an empty result moveToFirst finds nothing,
		// getCount is 0, and s stays null.
		if (cursor.isBeforeFirst()) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				if (cursor.isNull(cursor.getColumnIndex(query_select_column)) == false) {
					query_answer = cursor.getString(cursor.getColumnIndexOrThrow(query_select_column));
				}
				cursor.close();
				s = query_answer;
			}
		}
		return s;
		
	}
	/**
	 * The SET text and the search value are pasted in as given, so a text value must carry its own
	 * quotes: query_string "'abc'" gives WHERE col='abc', while an unquoted word would be read as
	 * a column name.
	 */
	public void UpdateTable(String table_name, String query_set_columns, String query_search_column, String query_string, int query_int){
		db.execSQL("UPDATE " + table_name + " SET " + query_set_columns + " WHERE " + query_search_column + "=" + query_string);
	}
	
	/**
	 * Inserts one fixed sample profile; only the BWUID and join date come from a new BWUser.
	 * Returns the new _id, or -1 if SQLite rejects the row.
	 */
	public long testinsertBWUser(){
		ContentValues cv = new ContentValues();
		BWUser bwuser = new BWUser();
		cv.put(COLUMN_BWUID, "" + bwuser.getBWUID());
		cv.put(COLUMN_BWUserName, "Testuser");
		cv.put(COLUMN_BWUserEmail, "test.user@mail.example");
		cv.put(COLUMN_BWUserPassword, "Testuser");
		cv.put(COLUMN_BWUserDateJoined, bwuser.getBWUserDateJoined().toString());
		cv.put(COLUMN_BWUserLocation, "brazil");
		cv.put(COLUMN_BWUserLatitude, -35.64771777);
		cv.put(COLUMN_BWUserLongitude, 84.51398821);
		cv.put(COLUMN_BWUserAbout, "Really awesome guy. Nothing more");
		cv.put(COLUMN_BWUserDistance, 5);
		cv.put(COLUMN_BWUserMenPreference, Boolean.TRUE.toString());
		cv.put(COLUMN_BWUserWomenPreference, Boolean.FALSE.toString());
		cv.put(COLUMN_BWUserProfilePictures, "http://www.fb.com/1.jpg");
		cv.put(COLUMN_BWUserpictures, "http://www.fb.com/1.jpg");
		return getWritableDatabase().insert(TABLE_BWUSER, null, cv);
	}
	
	/**
	 * Looks up at most one row by BWUID text; returns null when no row matches or its bwuid is
	 * NULL.
	 */
	public BWUser getresultasBWUser(UUID uuid){
		BWUser bwuser = null;
		BWUserCursor cursor = querywUUID(uuid);
		if (cursor.isBeforeFirst()) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				if (cursor.isNull(cursor.getColumnIndex(COLUMN_BWUID)) == false) {
					bwuser = cursor.getBWUser();
				}
			}
		}
		return bwuser;
	}
	
	/**
	 * The ContentValues are built for every option, so bwuser and its join date must be non-null
	 * even for a delete. Option 1 returns the new _id (or -1), option 2 the count of updated rows,
	 * option 3 the count of deleted rows, anything else 0. For update and delete the row is found
	 * by the uuid argument, not bwuser's own BWUID, so an update can change a row's bwuid.
	 */
	public long insertOrupdateOrdeleteBWUserwBWUID(BWUser bwuser, int option, UUID uuid){
		ContentValues cv = new ContentValues();
		// A null BWUID is stored as the text "null", which UUID.fromString in getBWUser cannot
		// parse.
		cv.put(COLUMN_BWUID, "" + bwuser.getBWUID());
		cv.put(COLUMN_BWUserName, bwuser.getBWUserName());
		cv.put(COLUMN_BWUserEmail, bwuser.getBWUserEmail());
		cv.put(COLUMN_BWUserPassword, bwuser.getBWUserPassword());
		cv.put(COLUMN_BWUserDateJoined, bwuser.getBWUserDateJoined().toString());
		cv.put(COLUMN_BWUserLocation, bwuser.getBWUserLocation());
		cv.put(COLUMN_BWUserLatitude, bwuser.getBWUserLatitude());
		cv.put(COLUMN_BWUserLongitude, bwuser.getBWUserLongitude());
		cv.put(COLUMN_BWUserAbout, bwuser.getBWUserAbout());
		cv.put(COLUMN_BWUserDistance, bwuser.getBWUserDistance());
		cv.put(COLUMN_BWUserMenPreference, String.valueOf(bwuser.isBWUserMenPreference()));
		cv.put(COLUMN_BWUserWomenPreference, String.valueOf(bwuser.isBWUserWomenPreference()));
		cv.put(COLUMN_BWUserProfilePictures, bwuser.getBWUprofilepictures());
		cv.put(COLUMN_BWUserpictures, bwuser.getBWUserpictures());
		if (option == 1){
			return getWritableDatabase().insert(TABLE_BWUSER, null, cv);
		}
		else if (option == 2){
			return getWritableDatabase().update(TABLE_BWUSER, cv, COLUMN_BWUID + " ='" + uuid + "'", null);
		}
		else if (option == 3){
			return getWritableDatabase().delete(TABLE_BWUSER, COLUMN_BWUID + " ='" + uuid + "'", null);
		}
		return 0;
	}
	/**
	 * Same as the BWUID variant but keyed by _id. The id is sent as quoted text, e.g. _id ='5';
	 * SQLite converts it to a number for the integer key column, so it still matches row 5.
	 */
	public long insertOrupdateOrdeleteBWUserwTABLEID(BWUser bwuser, int option, int id){
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_BWUID, "" + bwuser.getBWUID());
		cv.put(COLUMN_BWUserName, bwuser.getBWUserName());
		cv.put(COLUMN_BWUserEmail, bwuser.getBWUserEmail());
		cv.put(COLUMN_BWUserPassword, bwuser.getBWUserPassword());
		cv.put(COLUMN_BWUserDateJoined, bwuser.getBWUserDateJoined().toString());
		cv.put(COLUMN_BWUserLocation, bwuser.getBWUserLocation());
		cv.put(COLUMN_BWUserLatitude, bwuser.getBWUserLatitude());
		cv.put(COLUMN_BWUserLongitude, bwuser.getBWUserLongitude());
		cv.put(COLUMN_BWUserAbout, bwuser.getBWUserAbout());
		cv.put(COLUMN_BWUserDistance, bwuser.getBWUserDistance());
		cv.put(COLUMN_BWUserMenPreference, String.valueOf(bwuser.isBWUserMenPreference()));
		cv.put(COLUMN_BWUserWomenPreference, String.valueOf(bwuser.isBWUserWomenPreference()));
		cv.put(COLUMN_BWUserProfilePictures, bwuser.getBWUprofilepictures());
		cv.put(COLUMN_BWUserpictures, bwuser.getBWUserpictures());
		if (option == 1){
			return getWritableDatabase().insert(TABLE_BWUSER, null, cv);
		}
		else if (option == 2){
			return getWritableDatabase().update(TABLE_BWUSER, cv, COLUMN_TABLE_BWUSER_ID + " ='" + id + "'", null);
		}
		else if (option == 3){
			return getWritableDatabase().delete(TABLE_BWUSER, COLUMN_TABLE_BWUSER_ID + " ='" + id + "'", null);
		}
		return 0;
	}
	/**
	 * Returns every row, lowest _id first; the caller owns the cursor and must close it.
	 */
	public BWUserCursor queryBWUsers(){
		Cursor wrapped = getReadableDatabase().query(TABLE_BWUSER,
				null, null, null, null, null, COLUMN_TABLE_BWUSER_ID+" asc");
		return new BWUserCursor(wrapped);

	}
	
	/**
	 * The UUID is bound as its toString text, the same form the insert methods store, and the "1"
	 * limit keeps at most one row.
	 */
	public BWUserCursor querywUUID(UUID uuid){
		Cursor wrapped = getReadableDatabase().query(TABLE_BWUSER,
				null, COLUMN_BWUID + " = ?", new String[] {String.valueOf(uuid)}, null, null, null, "1");
		return new BWUserCursor(wrapped);

	}
	
	public BWUserCursor querywTABLEID(long id){
		Cursor wrapped = getReadableDatabase().query(TABLE_BWUSER, 
				null, COLUMN_TABLE_BWUSER_ID + " = ?", new String[] {String.valueOf(id)}, null, null, null, "1");	
		return new BWUserCursor(wrapped);
	}
	
	
	/**
	 * Does nothing, so raising VERSION alone would leave an existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
	}
	
	/**
	 * Wraps a bwuser cursor so callers can turn its current row into a BWUser; it never moves the
	 * cursor itself.
	 */
	public static class BWUserCursor extends CursorWrapper {
		
		public BWUserCursor(Cursor c){
			super(c);
		}
		
		public BWUser getBWUser(){
			// Returns null when the cursor is not on a row, so callers must move it first.
			if(isBeforeFirst() || isAfterLast()){
				return null;
			}
			BWUser bwuser = new BWUser();
			int BWUserQueryDatabaseId = getInt(getColumnIndex(COLUMN_TABLE_BWUSER_ID));
			bwuser.setBWUserQueryDatabaseId(BWUserQueryDatabaseId);
			String sbwuid = getString(getColumnIndex(COLUMN_BWUID));
			// Throws IllegalArgumentException if the stored text is not in UUID form.
			UUID bwuid = UUID.fromString(sbwuid);
			bwuser.setBWUID(bwuid);
			String bwusername = getString(getColumnIndex(COLUMN_BWUserName));
			bwuser.setBWUserName(bwusername);
			String bwuseremail = getString(getColumnIndex(COLUMN_BWUserEmail));
			bwuser.setBWUserEmail(bwuseremail);
			String bwuserpassword = getString(getColumnIndex(COLUMN_BWUserPassword));
			bwuser.setBWUserPassword(bwuserpassword);
			String Stringbwuserdatejoined = getString(getColumnIndex(COLUMN_BWUserDateJoined));
			DateFormat dateFormat;
			Date bwuserdatejoined;
			// If the text does not parse, the ParseException is dropped and no join date is set
			// from this row.
			try {
				dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", java.util.Locale.US); // the form Date.toString writes in every locale
				bwuserdatejoined = dateFormat.parse(Stringbwuserdatejoined);
				bwuser.setBWUserDateJoined(bwuserdatejoined);
			} catch (ParseException e) {
			} 
			String bwuserlocation = getString(getColumnIndex(COLUMN_BWUserLocation));
			bwuser.setBWUserLocation(bwuserlocation);
 
			Double bwuserlatitude = getDouble(getColumnIndex(COLUMN_BWUserLatitude));
			bwuser.setBWUserLatitude(bwuserlatitude);
 
			Double bwuserlongitude = getDouble(getColumnIndex(COLUMN_BWUserLongitude));
			bwuser.setBWUserLongitude(bwuserlongitude);

			String bwuserabout = getString(getColumnIndex(COLUMN_BWUserAbout));
			bwuser.setBWUserAbout(bwuserabout);
			
			int bwuserdistance = getInt(getColumnIndex(COLUMN_BWUserDistance));
			bwuser.setBWUserDistance(bwuserdistance);
			
			// Boolean.valueOf gives true only for "true" in any letter case, so NULL or any other
			// text reads as false.
			boolean bwusermenpreference = Boolean.valueOf(getString(getColumnIndex(COLUMN_BWUserMenPreference)));
			bwuser.setBWUserMenPreference(bwusermenpreference);
			
			boolean bwuserwomenpreference = Boolean.valueOf(getString(getColumnIndex(COLUMN_BWUserWomenPreference)));
			bwuser.setBWUserWomenPreference(bwuserwomenpreference);
			
			String bwuserprofilepictures = getString(getColumnIndex(COLUMN_BWUserProfilePictures));
			bwuser.setBWUprofilepictures(bwuserprofilepictures);
			
			String bwuserpictures = getString(getColumnIndex(COLUMN_BWUserpictures));
			bwuser.setBWUserpictures(bwuserpictures);
			
			return bwuser;
		}
	}
}
