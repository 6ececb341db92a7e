/*
 * Ships a ready-made SQLite file inside the app's assets and answers lookups against its single
 * Search table. createDataBase copies that file into the app's databases directory when no file is
 * there yet, so it must run before the query methods, since onCreate builds no tables. The
 * constructor fills the static DB_PATH and mContext that the copy step reads. Each lookup opens
 * the database, runs a parameterized query, copies one or all matching rows into strings or
 * SearchObject values, and closes the cursor, and in most methods the database too.
 */
package com.galvevio.database;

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

/**
 * Class for database manipulations
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static String TAG = "DataBaseHelper"; // Tag just for the LogCat window
    //destination path (location) of our database on device
    private static String DB_PATH = "";
    /**
     * Serves as both the file name the helper opens and the asset name copyDataBase reads, so the
     * asset and the on-device file must share this name.
     */
    private static String DB_NAME = "Search.db";// Database name
    /**
     * Static and overwritten by every constructor call, so copyDataBase reads assets through the
     * context of the most recently built helper.
     */
    private static Context mContext;
    private static final int DATABASE_VERSION = 1; // Database Version
    private static final String DATABASE_NAME = "Search"; // Database Name
    private static final String TABLE_SEARCH = "Search"; // Table Name
    private static final String FIELD_ID = "id";//Table column Name
    private static final String FIELD_LONGNAME = "longname";//Table column Name
    private static final String FIELD_SHORTNAME = "shortname";//Table column Name
    private static final String FIELD_DATA_ID = "dataid";//Table column Name
    private static final String FIELD_TYPE = "datatype";//Table column Name
    private static final String FIELD_IS_SYNCED = "issynced";//Table column Name
    private static final String FIELD_AGENCYID = "agencyid";//Table column Name
    public static final String IS_SYNCED = "1";

    public static final String IS_NOT_SYNCED = "0";

    /**
     * Values meant for the datatype column; create stores whatever type string it is passed
     * without checking it against these.
     */
    public static final String TYPE_ROUTE = "1";
    public static final String TYPE_STOP = "2";

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        // Sets the databases directory from the application info on API 17 and later, and from the
        // package name before that; DB_PATH + DB_NAME is the file checkDataBase tests and
        // copyDataBase writes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        else
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        this.mContext = context;
    }

    /**
     * Creates nothing; the Search table exists only because createDataBase copies it in from the
     * assets.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * Runs when DATABASE_VERSION is higher than the version stored in the file; drops the Search
     * table and then calls onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
        onCreate(sqLiteDatabase);
    }

    /**
     * @param shortname
     * @return Returns whether the {@link String} exists on the table.
     */
    public boolean checkIfExists(String shortname) {

        boolean recordExists = false;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT id FROM " + TABLE_SEARCH + " WHERE " + FIELD_SHORTNAME + " = ?",
                new String[]{String.valueOf(shortname)});

        // Only the row count is used and the cursor is never stepped: one or more rows with this
        // shortname gives true.
        if (cursor != null && cursor.getCount() > 0) {
            recordExists = true;
        }

        cursor.close();
        db.close();

        return recordExists;
    }

    /**
     * Returns the datatype of the first row whose dataid equals the argument, or an empty string
     * when no row matches.
     */
    public String getSearchType(String dataid) {

        String type = "";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT datatype FROM " + TABLE_SEARCH + " WHERE " + FIELD_DATA_ID + " = ?",
                new String[]{String.valueOf(dataid)});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            type = cursor.getString(cursor.getColumnIndex(FIELD_TYPE));
        }
        cursor.close();
        db.close();
        return type;
    }

    /**
     * Fills type, data id, long name and short name from the first row with this dataid, leaving
     * id unset; returns null when nothing matches, so callers must check.
     */
    public SearchObject getSearchModel(String dataid) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SEARCH + " WHERE " + FIELD_DATA_ID + " = ?",
                new String[]{String.valueOf(dataid)});

        SearchObject searchObject = null;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            searchObject = new SearchObject();
            searchObject.setType(cursor.getString(cursor.getColumnIndex(FIELD_TYPE)));
            searchObject.setDataId(cursor.getString(cursor.getColumnIndex(FIELD_DATA_ID)));
            searchObject.setLongName(cursor.getString(cursor.getColumnIndex(FIELD_LONGNAME)));
            searchObject.setShortName(cursor.getString(cursor.getColumnIndex(FIELD_SHORTNAME)));
        }
        cursor.close();
        db.close();
        return searchObject;
    }

    /**
     * @param longName
     * @param shortName
     * @param type
     * @return Creates a row on Database.
     */
    public boolean create(String longName, String shortName, String type) {

        boolean createSuccessful = false;
        // A shortname already in the table skips the insert and returns false; a failed insert,
        // which returns -1, also returns false.
        if (!checkIfExists(shortName)) {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(FIELD_LONGNAME, longName);
            values.put(FIELD_SHORTNAME, shortName);
            values.put(FIELD_TYPE, type);
            if (db.insert(TABLE_SEARCH, null, values) > 0) {
                createSuccessful = true;
            }
            db.close();
            if (createSuccessful) {
                Log.e("TAG", shortName + " created.");
            }
        }
        return createSuccessful;
    }

    /**
     * @return Returns an array of {@link SearchObject} whose long or short name contains the search term.
     */
    public SearchObject[] readSearchData(String searchText) {


        SearchObject[] search_datas = null;


        // Null, empty or whitespace-only text returns an empty array, not null, and runs no query.
        if (searchText != null && searchText.trim().length() > 0) {


            String query = "";
            query += "SELECT * FROM " + TABLE_SEARCH;
            query += " WHERE " + FIELD_LONGNAME + " LIKE ? OR ";
            query += FIELD_SHORTNAME + " LIKE ?";
            // Highest id first, so rows with larger ids appear earlier in the result.
            query += " ORDER BY " + FIELD_ID + " DESC";

            // Wraps the text in wildcards for a substring match, e.g. "ma" becomes "%ma%" and
            // matches "Main"; SQLite LIKE ignores case for ASCII letters, and a % or _ typed by
            // the user keeps its wildcard meaning.
            String pattern = "%" + searchText + "%";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{pattern, pattern});
            int recCount = cursor.getCount();
            Log.e("TAG", recCount + " recCount.");
            // The array length is the cursor count, so each row fills exactly one slot, with x as
            // the next free index.
            search_datas = new SearchObject[recCount];

            int x = 0;
            if (cursor.moveToFirst()) {

                do {
                    SearchObject dataObj = new SearchObject();
                    // Datatype is not read here, so the returned objects carry id, names and data
                    // id only.
                    int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
                    String longName = cursor.getString(cursor.getColumnIndex(FIELD_LONGNAME));
                    String shortName = cursor.getString(cursor.getColumnIndex(FIELD_SHORTNAME));
                    String dataId = cursor.getString(cursor.getColumnIndex(FIELD_DATA_ID));

                    dataObj.setId(id);
                    dataObj.setLongName(longName);
                    dataObj.setShortName(shortName);
                    dataObj.setDataId(dataId);
                    Log.e("TAG", shortName + " shortName.");
                    search_datas[x] = dataObj;
                    x++;
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();

        } else
            search_datas = new SearchObject[0];

        return search_datas;
    }

    /**
     * Copies only when no file exists at DB_PATH + DB_NAME, so an existing database, with any rows
     * added since, is kept as is.
     */
    public void createDataBase() throws IOException {
        boolean mDataBaseExist = checkDataBase();
        if (!mDataBaseExist) {
            // Opening and closing the helper first makes SQLite create the databases directory and
            // a file there, which copyDataBase then overwrites with the asset bytes.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
                Log.e(TAG, "createDatabase database created");
            } catch (IOException e) {
                e.printStackTrace();
                // A copy failure surfaces as an Error rather than the declared IOException, so
                // callers catching IOException do not catch it.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    /**
     * Checks only that the file exists, not its size or schema.
     */
    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Streams the asset in 1024-byte chunks over the database file, replacing its contents; the
     * finally block closes both streams even when a read or write throws.
     */
    private void copyDataBase() throws IOException {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        OutputStream mOutput = null;
        try {
            String outFileName = DB_PATH + DB_NAME;
            mOutput = new FileOutputStream(outFileName);
            byte[] mBuffer = new byte[1024];
            int mLength;
            // read returns -1 at end of stream, which ends the loop.
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        } finally {
            if (mOutput != null)
                mOutput.close();
            mInput.close();
        }
    }

    /**
     * Logs the dataid of every row and changes nothing.
     */
    public void getSearchData() {

        String selectQuery = "select * From Search";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(FIELD_DATA_ID));
                    Log.e("Data Id", "" + id);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
    }

    /**
     * Returns null when no row has this shortname.
     */
    public String getselecteditem(String shortName) {

        String dataId = null;
        // Select rows matching the short name
        String selectQuery = "SELECT  * FROM " + TABLE_SEARCH + " WHERE " + FIELD_SHORTNAME + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(shortName)});

        // looping through all rows, keeping the data id of the last one
        if (cursor.moveToFirst()) {
            do {
                dataId = cursor.getString(cursor.getColumnIndex(FIELD_DATA_ID));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return dataId;
    }
}
