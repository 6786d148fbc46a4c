package com.dravorio.sdk.mbi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores tracked events in a local SQLite database until they are sent.
 */
/* package */ class DatabaseAdapter {

    private static final String TAG = "PZData.DatabaseAdapter";

    // Database Version. Every change to the database structure should
    // increment this version number.
    private static final int DB_VERSION = 1;
    private static final String DATABASE_NAME = "mypzdata";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_DATA = "clickdata";
    private static final String KEY_DATA_HASH_CODE = "data_hash";
    private static final String KEY_CREATED_AT = "creattime";
    private static final int DB_UPDATE_ERROR = -1;
    private static final int DB_OUT_OF_MEMORY_ERROR = -2;

    private final DatabaseHelper mDb;

    // Table names
    public enum Table {

        EVENTS("pz_events");;

        private final String mTableName;

        Table(String table) {
            mTableName = table;
        }

        public String getName() {
            return mTableName;
        }
    }

    // SQL Statements for creating table
    private static final String CREATE_EVENTS_TABLE =
            "CREATE TABLE " + Table.EVENTS.getName() +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_DATA + " TEXT NOT NULL, " +
                    KEY_DATA_HASH_CODE + " TEXT NOT NULL, " +
                    KEY_CREATED_AT + " INTEGER NOT NULL, " +
                    KEY_TOKEN + " TEXT NOT NULL DEFAULT ''" +
                    ")";

    // SQL statement to update index
    private static final String EVENTS_TIME_INDEX =
            "CREATE INDEX IF NOT EXISTS time_idx ON " +
                    Table.EVENTS.getName() +
                    " (" + KEY_CREATED_AT + ");";

    /**
     * Keyed by application context, so every caller in the process shares one adapter, and so one
     * helper and one connection. All access goes through this map's monitor.
     */
    private static final Map<Context, DatabaseAdapter> sInstances = new HashMap<Context, DatabaseAdapter>();

    /**
     * Returns the adapter bound to the application context, creating it on first use.
     *
     * @param context any context of the app
     * @return PZData.DatabaseAdapter instance
     */
    static DatabaseAdapter getInstance(Context context) {
        synchronized (sInstances) {
            // The context is normalized first, so activity contexts map to the same entry and are
            // never held in the static map.
            Context appContext = context.getApplicationContext();
            if (!sInstances.containsKey(appContext)) {
                DatabaseAdapter instance = new DatabaseAdapter(appContext);
                sInstances.put(appContext, instance);
                return instance;
            }

            return sInstances.get(appContext);
        }
    }

    /**
     * This method checks whether neither the database named "mypzdata" nor the one
     * named after the package exists.
     * @param context App context
     * @return false if one of these database exist and true otherwise
     */
    static boolean dbNotExist(Context context) {
        File oldDB  = context.getDatabasePath(DATABASE_NAME);
        File oldDB1 = context.getDatabasePath(context.getPackageName());
        // Returns true only when neither file exists. If either file is present, the result is
        // false.
        return !oldDB.exists() && !oldDB1.exists();
    }

    /**
     * Use getInstance, not the constructor.
     * @see #getInstance(Context)
     */
    private DatabaseAdapter(Context context) {
        this(context, DATABASE_NAME);
    }

    private DatabaseAdapter(Context context, String dbName) {
        mDb = new DatabaseHelper(context, dbName);
    }

    private boolean belowMemThreshold() {
        return mDb.belowMemThreshold();
    }



    /**
     * Add a JSON string representing an event with properties or a person update
     * to the SQLiteDatabase.
     *
     * @param j the JSONObject to add must not be null
     * @param token the token of this client.
     * @return the number of rows in the table, or DB_OUT_OF_MEMORY_ERROR/DB_UPDATE_ERROR
     * on failure
     */
    int addJSON(JSONObject j, String token) {
        // If there is not enough space left, the oldest 100 records (by creation time)
        // are removed before inserting.
        if(!belowMemThreshold()) {
            // When the usable space is below the database file size, the oldest 100 rows across
            // all tokens are deleted first. The insert is abandoned if nothing could be read. It
            // is also abandoned if the delete reports -1 or leaves the table empty.
            Log.d(TAG, "There is not enough space left on the device to store td data, oldest data will be deleted");
            // A null token reads across all tokens. Element 0 is the _id of the last of up to 100
            // rows, oldest first.
            String[] eventsData = generateDataString(null, 100);
            if(eventsData == null) {
                return DB_OUT_OF_MEMORY_ERROR;
            }
            if(cleanupEvents(eventsData[0], null) <= 0) {
                return DB_OUT_OF_MEMORY_ERROR;
            }
        }
        int count = DB_UPDATE_ERROR;
        Cursor cursor = null;

        String tableName = Table.EVENTS.getName();
        SQLiteStatement statement = null;
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            statement = db.compileStatement("insert into " + tableName
                    + "("+KEY_DATA+","+KEY_DATA_HASH_CODE+","+KEY_CREATED_AT+","+KEY_TOKEN+") values (?,?,?,?)");
            // The hash column holds String.hashCode of the exact stored text, in decimal. For
            // example, "{}" is stored with "3938" (123*31+125). generateDataString drops rows
            // whose text no longer matches it.
            statement.bindString(1, j.toString());
            statement.bindString(2, j.toString().hashCode()+"") ;
            // Wall-clock milliseconds. This value drives read order and cleanupEvents(long).
            statement.bindLong(3,System.currentTimeMillis());
            statement.bindString(4,token);
            statement.executeInsert();
            // The count covers only rows with this token, not the whole table.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE token=?", new String[]{token});
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "could not add data to table " + tableName +
                    ". Re-initializing database.");
            // The cursor is closed here because the database file is deleted below. It is set to
            // null so finally does not close it again. The method then returns DB_UPDATE_ERROR
            // (-1).
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // We assume that in general, the results of a SQL exception are
            // unrecoverable, and could be associated with an oversized or
            // otherwise unusable DB. Better to bomb it and get back on track
            // than to leave it junked up (and maybe filling up the disk.)
            mDb.deleteDatabase();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
        return count;
    }

    /**
     * Remove events with an _id <= last_id from table
     *
     * @param last_id the last id to delete
     * @return the number of rows in the table
     */
    int cleanupEvents(String last_id, String token) {
        // Deletes rows with _id up to last_id, limited to the token if it is non-null. Returns the
        // rows left for that token, or for the whole table when the token is null. Returns -1 on
        // SQL failure, after the file is deleted. last_id goes into the SQL text as is, so it must
        // be an _id as returned by generateDataString.
        String table = Table.EVENTS.getName();
        Cursor cursor = null;
        int count = DB_UPDATE_ERROR;
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Both the delete and the count have exactly one "?" when the token is non-null and
            // none otherwise, so the same argument array fits both.
            String[] tokenArgs = token != null ? new String[]{token} : null;
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("_id <= ").append(last_id);
            if(token != null) {
                whereClause.append(" AND ").append(KEY_TOKEN).append(" = ?");
            }
            db.delete(table, whereClause.toString(), tokenArgs);
            StringBuilder sqlStringBuilder = new StringBuilder("SELECT COUNT(*) FROM "+table);
            if(token != null) {
                sqlStringBuilder.append(" WHERE token=?");
            }
            cursor = db.rawQuery(sqlStringBuilder.toString(), tokenArgs);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "could not clean data from " + table);
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            mDb.deleteDatabase();
            count = DB_UPDATE_ERROR;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Remove events with the given token
     *
     * @param token the given token
     */
    void cleanupEvents(String token) {
        String table = Table.EVENTS.getName();
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(KEY_TOKEN).append(" = ?");

            // String.valueOf turns a null token into the text "null". A null token therefore
            // matches only rows stored with that literal token.
            db.delete(table, whereClause.toString(), new String[]{String.valueOf(token)});
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Could not clean records. Re-initializing database.");
            mDb.deleteDatabase();
        }
    }

    /**
     * Remove events older or equal to the given time stamp
     *
     * @param timestamp the given timestamp
     */
    void cleanupEvents(long timestamp) {
        String table = Table.EVENTS.getName();

        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            StringBuilder whereClause = new StringBuilder();
            // Inclusive cut-off, in the same epoch milliseconds that addJSON writes to creattime.
            whereClause.append(KEY_CREATED_AT).append(" <= ").append(timestamp);
            db.delete(table, whereClause.toString(), null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Could not clean timed-out records. Re-initializing database.");
            mDb.deleteDatabase();
        }
    }

    /**
     * Returns a string of data, and the last ID to remove.
     * It is the responsibility of the caller to remove the events with this id
     * after successful transmission.
     *
     * @return String[3] { last_id, data, length}
     * Or null if there is a failure or there are no rows
     */
    String[] generateDataString(String token, int num_of_records) {
        // Reads up to num_of_records rows, oldest first, and joins their JSON with "\n". count
        // reflects only rows actually included. Example: 3 rows where the middle row fails its
        // hash check gives count "2", while last_id is the third row's _id.
        String table = Table.EVENTS.getName();
        Cursor cursor = null;
        String data = null;
        String last_id = null;
        int count = 0;
        try {
            SQLiteDatabase db = mDb.getReadableDatabase();
            StringBuilder selectSql = new StringBuilder("SELECT * FROM ").append(table);
            if(token != null) {
                selectSql.append(" WHERE ").append(KEY_TOKEN).append(" = ?");
            }
            selectSql.append(" ORDER BY ").append(KEY_CREATED_AT).append(" ASC").append(" LIMIT ").append(num_of_records);
            StringBuilder dataBuilder = new StringBuilder();
            cursor = db.rawQuery(selectSql.toString(), token != null ? new String[]{token} : null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // last_id is taken before the hash and JSON checks. A skipped last row still
                    // sets it, so deleting up to last_id also removes rows that were skipped.
                    if (cursor.isLast()) {
                        last_id = cursor.getString(cursor.getColumnIndex("_id"));
                    }
                    try {
                        String click_data = cursor.getString(cursor.getColumnIndex(KEY_DATA));
                        String data_hash = cursor.getString(cursor.getColumnIndex(KEY_DATA_HASH_CODE));
                        if(TextUtils.isEmpty(click_data) || TextUtils.isEmpty(data_hash) ||
                            !data_hash.equals(click_data.hashCode()+"")) {
                            continue;
                        }
                        // Parsing and re-serializing normalizes the text. A row that is not valid
                        // JSON throws here and is left out.
                        dataBuilder.append(new JSONObject(click_data).toString());
                        // The separator is omitted only after the final cursor row. If that row is
                        // skipped, the data ends with "\n".
                        if(!cursor.isLast()) {
                            dataBuilder.append("\n");
                        }
                        count ++;
                    } catch (JSONException e) {
                        // malformed rows are skipped
                    }
                }
                data = dataBuilder.toString();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Could not pull records out of database " + table);
            last_id = null;
            data = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when no row was read or SQL failed. If every row read is skipped, the result is {
        // last_id, "", "0" }.
        return (last_id != null ? new String[]{last_id, data, String.valueOf(count)} : null);
    }


    /**
     * Uses the SQLiteOpenHelper design pattern
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final File mDatabaseFile;

        DatabaseHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
            // This resolves the same path SQLiteOpenHelper uses for this name, so deleteDatabase
            // removes the file this helper opens.
            mDatabaseFile = context.getDatabasePath(name);
        }

        /**
         * Closes and deletes the database file.
         */
        void deleteDatabase() {
            // The handle is closed before the file is removed. The next getWritableDatabase
            // recreates the file through onCreate.
            close();
            mDatabaseFile.delete();
        }

        /**
         * Checks whether there is still room to store data: the usable space
         * must be at least the size of the database file.
         * @return true if the database file does not exist or enough space is left, false otherwise
         */
        boolean belowMemThreshold() {
            if (mDatabaseFile.exists()) {
                // The required free space grows with the database. For example, a 5 MB file needs
                // at least 5 MB usable on its volume.
                return mDatabaseFile.getUsableSpace() >= mDatabaseFile.length();
            }else{
                return true;
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "Creating a new PZData events database");
            db.execSQL(CREATE_EVENTS_TABLE);
            // The creattime index serves the ORDER BY in generateDataString and the timestamp
            // cleanup.
            db.execSQL(EVENTS_TIME_INDEX);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrading PZData events database");
            // Since we are merely using this as a
            // cache, and we don't want to end up with a huge number of events
            // due to old, unsupported stuff laying around, we will dump the
            // table and start from scratch.
            db.execSQL("DROP TABLE IF EXISTS " + Table.EVENTS.getName());
            db.execSQL(CREATE_EVENTS_TABLE);
            db.execSQL(EVENTS_TIME_INDEX);
        }
    }

}
