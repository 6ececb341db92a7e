package com.dalletia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * open() must be called before any other method, because sqLiteDb stays null until then.
 */
public class DataBase {
   public static final String DATABASE_NAME = "NYC_db";

    public static final String Reminder_table = "tbl_reminder";
    public static final String SaveRoute_table = "tbl_saveRoute";

    /**
     * These ints index the rows of tables. Callers must pass the table name and the int that
     * belong together.
     */
    public static final int Reminder_Int = 0;
    public static final int SaveRoute_Int = 1;

    /**
     * There is one column list per table int, and column 0 is the row id sr_no. The order must
     * match the create statements, because insert and update map values to columns by position.
     */
    String tables[][];

    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_0_CREATE = "create table " + Reminder_table + " (sr_no integer primary key autoincrement,itemMiles text," +
            "uri text,code text, shortName text, Id text, morningTime text, eveningTime text, Mon text, Tue text, Wed text, Thu text, Fri text, Sat text, Sun text, isMile text, stopName text );";
    private static final String TABLE_1_CREATE = "create table " + SaveRoute_table + " (sr_no integer primary key autoincrement,saveRouteName text,longName text," +
            "description text,uri text, shortName text, Id text, Type text, IsStop text, code text );";

    private Context context = null;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase sqLiteDb;

    /**
     * Initialize constructor
     *
     * @param context
     */
    public DataBase(Context context) {
        this.context = context;
        tables = new String[][]{ // Tables & with there fields list
                new String[]{"sr_no", "itemMiles", "uri", "code", "shortName", "Id", "morningTime", "eveningTime", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun", "isMile", "stopName"},
                new String[]{"sr_no","saveRouteName", "longName", "description","uri", "shortName", "Id", "Type", "IsStop", "code"},
        };
    }
    public DataBase open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        sqLiteDb = dbHelper.getWritableDatabase();
        return this;
    }
    public void clean() {
        sqLiteDb.delete(Reminder_table, null, null);
        sqLiteDb.delete(SaveRoute_table, null, null);
    }
    /**
     * A table int other than the two constants leaves every table untouched.
     */
    public void cleanTable(int table) {
        switch (table) {
            case Reminder_Int:
                sqLiteDb.delete(Reminder_table, null, null);
                break;
            case SaveRoute_Int:
                sqLiteDb.delete(SaveRoute_table, null, null);
                break;
        }
    }
    public void close() {
        dbHelper.close();
    }

    /**
     * for inserting into DB
     * @param myTable   : use tables defined in above
     * @param mytableInt : use tableInt defined in above
     * @param columnValues : all other columns except row id
     */
    public synchronized long createAlert(String myTable, int mytableInt, String[] columnValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnValues.length; i++)
            values.put(tables[mytableInt][(i + 1)], columnValues[i]);
        return sqLiteDb.insert(myTable, null, values);
    }

    /**
     * For deleting an entry from DB
     * @param myTable   : use custom tables defined in above
     * @param mytableInt : use tableInt defined in above
     * @param whereCondition :  WHERE(Condition)
     */
    public synchronized boolean deleteAlert(String myTable, int mytableInt, String whereCondition) {
        return sqLiteDb.delete(myTable, whereCondition, null) > 0;
    }

    /**
     * Matches on the sr_no column of the chosen table.
     */
    public boolean deleteAlert(String myTable, int mytableInt, long uniqueId) {
        return sqLiteDb.delete(myTable, tables[mytableInt][0] + "=" + uniqueId, null) > 0;
    }

    /**
     * Returns null instead of throwing when the query fails, so callers must check before use.
     */
    public synchronized Cursor fetchAllAlerts(String myTable, int mytableInt) {
        try {
            return sqLiteDb.query(myTable, tables[mytableInt], null, null, null, null, null);
        } catch (Exception ex) {
            return null;
        }
    }

    public synchronized Cursor fetchAllAlerts(String myTable, int mytableInt, String sortField) {
        try {
            return sqLiteDb.query(myTable, tables[mytableInt], null, null, null, null, sortField);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * @param myTable   : use tables defined in above
     * @param mytableInt : use tableInt defined in above
     * @param uniqueId  : Unique id of particular entry
     */
    public synchronized Cursor fetchAlert(String myTable, int mytableInt, long uniqueId) throws SQLException {
        Cursor cursor = sqLiteDb.query(myTable, tables[mytableInt], tables[mytableInt][0] + "=" + uniqueId, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public synchronized Cursor fetchAlert(String tablename, int tableInt, String queryCondition)
            throws SQLException {

        Cursor mCursor = sqLiteDb.query(tablename, tables[tableInt], queryCondition, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public synchronized Cursor fetchAlert(String myTable, int mytableInt, String queryCondition, String sortingOrder) throws SQLException {
        Cursor mCursor = sqLiteDb.query(myTable, tables[mytableInt], queryCondition, null, null, null, sortingOrder);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * For upadating the particular entry
     * @param myTable   : use custom tables defined in above
     * @param mytableInt : use tableInt defined in above
     * @param uniqueId     : Unique id of particular entry
     * @param columnValues  : all other columns except row id
     * @return : true if update is successfull else false
     */
    public boolean updateAlert(String myTable, int mytableInt, long uniqueId, String[] columnValues) {

        ContentValues args = new ContentValues();
        for (int i = 0; i < columnValues.length; i++)
            args.put(tables[mytableInt][(i + 1)], columnValues[i]);
        return sqLiteDb.update(myTable, args,
                tables[mytableInt][0] + "=" + uniqueId, null) > 0;
    }

    /**
     *
     * @param myTable   : use custom tables defined in above
     * @param mytableInt : use tableInt defined in above
     * @param uniqueId   : unique id of particular entry
     * @param values     : key and values corresponding to it
     */
    public boolean update(String myTable, int mytableInt, long uniqueId, ContentValues values) {
        return sqLiteDb.update(myTable, values, tables[mytableInt][0] + "=" + uniqueId, null) > 0;
    }

    /**
     * for update a particular entry
     * @param myTable  : use custom tables defined in above
     * @param mytableInt : use tableInt defined in above
     * @param query     : Simple Query
     * @param values    : key and values corresponding to it
     */
    public boolean update(String myTable, int mytableInt, String query, ContentValues values) {
        // query is a raw WHERE clause; null updates every row.
        return sqLiteDb.update(myTable, values, query, null) > 0;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase myDB) {
            myDB.execSQL(TABLE_0_CREATE);
            myDB.execSQL(TABLE_1_CREATE);

        }

        public void onUpgrade(SQLiteDatabase myDB, int oldVersion, int newVersion){
            myDB.execSQL(TABLE_0_CREATE);
            myDB.execSQL(TABLE_1_CREATE);
        }
    }
}
