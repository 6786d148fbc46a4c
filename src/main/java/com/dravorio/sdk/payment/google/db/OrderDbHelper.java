/*
 * Creates the orders table, through SQLiteOpenHelper, the first time the database file is opened,
 * and leaves it unchanged afterwards. There is one row per order: _id is the local key and
 * order_id is the server's id.
 */
package com.dravorio.sdk.payment.google.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local order table that OperateDatabase reads and writes. An order is inserted when the
 * payment server creates it (_state 0), marked 1 with the store's receipt once the store reports
 * the purchase, and deleted once the server has verified it.
 */
class OrderDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pz_orders.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which does nothing here. An existing
     * table on a device would then keep its old columns.
     */
    private static final int DB_VERSION = 1;

    private static final String CREATE_ORDERS_TABLE = "CREATE TABLE orders ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user_id TEXT, player_id TEXT, game_id TEXT, server_id TEXT, package_channel TEXT, channel TEXT, "
            + "order_id TEXT, payload TEXT, amount REAL NOT NULL DEFAULT 0, currency TEXT, transaction_id TEXT, "
            + "product_id TEXT, product_name TEXT, purchase_data TEXT, data_signature TEXT, "
            + "_time_stamp INTEGER, " // Unix seconds
            + "_state INTEGER NOT NULL DEFAULT 0)";

    OrderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ORDERS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
