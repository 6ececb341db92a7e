/*
 * Serves a search database of route and stop names that ships prebuilt in the app's assets and is
 * copied into the app's databases directory when absent. createDataBase has to run before the
 * query methods, because onCreate builds no tables and the Search table exists only in the copied
 * file. Each query or insert opens the database, works on it and closes it before returning, so no
 * connection is held between calls. Lookups go by dataid, by exact shortname, or by a LIKE match
 * on either name.
 */
package com.dalletia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.galvevio.model.SearchObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static String TAG = "DataBaseHelper";
	private static final String DATABASE_NAME = "Search";
	private static final int DATABASE_VERSION = 1;

	/**
	 * DB_PATH and mContext are static and set by every constructor call, so the most recent
	 * helper's context decides where the file is checked and copied.
	 */
	private static String DB_PATH = "";
	private static String DB_NAME = "Search_v2.db";

	/************************* Table Name is **********************/
	private static final String TABLE_SEARCH = "Search";

	private static final String FIELD_ID = "id";
	private static final String FIELD_LONGNAME = "longname";
	private static final String FIELD_SHORTNAME = "shortname";
	private static final String FIELD_AGENCYID = "agencyid";
	private static final String FIELD_DATA_ID = "dataid";
	private static final String FIELD_TYPE = "datatype";
	private static final String FIELD_IS_SYNCED = "issynced";

	public static final String IS_NOT_SYNCED = "0";
	public static final String IS_SYNCED = "1";

	/**
	 * Stored as text in the datatype column. getSearchType returns one of these strings, or ""
	 * when no row matches.
	 */
	public static final String TYPE_ROUTE = "1";
	public static final String TYPE_STOP = "2";

	private static Context mContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		// From API 17 the data directory comes from ApplicationInfo. On older versions it is built
		// from the package name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		} else {
			DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		}
		this.mContext = context;
	}

	/**
	 * No tables are created here. The Search table comes only from the asset file that
	 * createDataBase copies.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the Search table and then calls onCreate, which adds no table back.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
		onCreate(db);
	}

	public boolean checkIfExists(String shortName) {
		boolean recordExists = false;
		SQLiteDatabase db = this.getWritableDatabase();
		// shortname is compared exactly through a bound argument, and any matching row makes the
		// result true.
		Cursor cursor = db.rawQuery("SELECT " + FIELD_ID + " FROM " + TABLE_SEARCH + " WHERE " + FIELD_SHORTNAME
				+ " = ?", new String[] { String.valueOf(shortName) });

		if (cursor != null && cursor.getCount() > 0) {
			recordExists = true;
		}

		cursor.close();
		db.close();

		return recordExists;
	}

	public String getSearchType(String id) {
		String type = "";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + FIELD_TYPE + " FROM " + TABLE_SEARCH + " WHERE " + FIELD_DATA_ID
				+ " = ?", new String[] { String.valueOf(id) });

		if (cursor != null && cursor.getCount() > 0) {
			// If several rows share a dataid, the first row returned is used.
			cursor.moveToFirst();
			type = cursor.getString(cursor.getColumnIndex(FIELD_TYPE));
		}
		cursor.close();
		db.close();
		return type;
	}

	public SearchObject getSearchModel(String id) {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SEARCH + " WHERE " + FIELD_DATA_ID + " = ?",
				new String[] { String.valueOf(id) });

		// Returns null when no row has the dataid. The model gets type, dataid and both names, but
		// not the row id.
		SearchObject obj = null;

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			obj = new SearchObject();
			obj.setType(cursor.getString(cursor.getColumnIndex(FIELD_TYPE)));
			obj.setDataId(cursor.getString(cursor.getColumnIndex(FIELD_DATA_ID)));
			obj.setLongName(cursor.getString(cursor.getColumnIndex(FIELD_LONGNAME)));
			obj.setShortName(cursor.getString(cursor.getColumnIndex(FIELD_SHORTNAME)));
		}
		cursor.close();
		db.close();
		return obj;
	}

	public boolean create(String longname, String shortname, String type) {

		boolean flag = false;
		// Duplicates are decided by shortname alone, so a name already present is not stored again
		// even with a different long name. The inserted row leaves dataid and issynced unset.
		boolean exists = checkIfExists(shortname);

		if (!exists) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(FIELD_LONGNAME, longname);
			values.put(FIELD_SHORTNAME, shortname);
			values.put(FIELD_TYPE, type);
			long id = db.insert(TABLE_SEARCH, null, values);
			// insert returns -1 on failure and row ids start at 1, so any positive id means the
			// row was written.
			flag = id > 0;
			db.close(); // Closing database connection
			if (flag)
				Log.e("TAG", shortname + " created.");
		}
		return flag;
	}

	public SearchObject[] readSearchData(String longname) {

		SearchObject[] searchObj;
		// A null or blank term returns an empty array without opening the database.
		if (longname == null || longname.trim().length() <= 0) {
			searchObj = new SearchObject[] {};
		} else {
			String sql = "";
			sql += "SELECT * FROM " + TABLE_SEARCH;
			sql += " WHERE " + FIELD_LONGNAME + " LIKE ? OR ";
			sql += FIELD_SHORTNAME + " LIKE ?";
			sql += " ORDER BY " + FIELD_ID + " DESC";

			// The term is wrapped for a substring match on either name, so "M1" becomes "%M1%" and
			// also matches "BM1". A % or _ in the term acts as a wildcard.
			String pattern = "%" + longname + "%";
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { pattern, pattern });

			int recCount = cursor.getCount();
			Log.e("TAG", recCount + " recCount.");
			// The array is sized from the row count and filled newest id first. Each entry gets
			// id, both names and dataid, but not type.
			searchObj = new SearchObject[recCount];

			int counter = 0;
			if (cursor.moveToFirst()) {
				do {
					SearchObject obj = new SearchObject();
					int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					String longName = cursor.getString(cursor.getColumnIndex(FIELD_LONGNAME));
					String shortName = cursor.getString(cursor.getColumnIndex(FIELD_SHORTNAME));
					String dataid = cursor.getString(cursor.getColumnIndex(FIELD_DATA_ID));
					obj.setId(id);
					obj.setLongName(longName);
					obj.setShortName(shortName);
					obj.setDataId(dataid);
					Log.e("TAG", shortName + " shortName.");
					searchObj[counter] = obj;
					counter++;
				} while (cursor.moveToNext());
			}
			// close db connection
			cursor.close();
			db.close();
		}
		return searchObj;
	}

	public void createDataBase() throws IOException {
		// Only an absent file triggers the copy, so an existing database file is kept as it is.
		boolean dbExist = checkDataBase();
		if (!dbExist) {

			// Opening and closing first makes the helper create the databases directory and an
			// empty file, which the copy then overwrites.
			this.getReadableDatabase();
			this.close();

			try {
				copyDataBase();

				Log.e(TAG, "createDatabase database created");
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy is rethrown as an Error, not the declared IOException, so a
				// caller's catch (Exception) will not catch it.
				throw new Error("ErrorCopyingDataBase");
			}
		}
	}

	private boolean checkDataBase() {
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	private void copyDataBase() throws IOException {
		// Open your local db as the input stream

		InputStream myInput = mContext.getAssets().open(DB_NAME);
		OutputStream myOutput = null;
		try {
			// Path to the just created empty db
			String outFileName = DB_PATH + DB_NAME;
			// Open the empty db as the output stream
			myOutput = new FileOutputStream(outFileName);
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1. The finally closes both streams
			// even if a write fails.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			// Close the streams
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}
	}

	/**
	 * Only logs the dataid of every row and returns nothing.
	 */
	public void getSearchData() {

		SQLiteDatabase mydatabase = this.getWritableDatabase();
		Cursor resultSet = mydatabase.rawQuery("select * From " + TABLE_SEARCH, null);

		if (resultSet.getCount() > 0 && resultSet.moveToFirst()) {
			do {
				String dataId = resultSet.getString(resultSet.getColumnIndex(FIELD_DATA_ID));
				Log.e("Data Id", dataId + "");

			} while (resultSet.moveToNext());
		}
		resultSet.close();
		mydatabase.close();
	}

}
