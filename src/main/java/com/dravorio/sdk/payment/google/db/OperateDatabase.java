/*
 * Keeps a local SQLite record of in-app payment orders so that a purchase reported by a store can
 * be matched back to the order the game started. insertOrder writes the row when payment is
 * launched. One updateOrder overload per purchase type then stores the store's transaction id,
 * purchase data and signature and sets _state to 1, matching by order_id or else by the newest
 * _state 0 row of the same product. The queryOrder overloads and queryValidOrders rebuild PZOrder
 * objects through fillData, and deleteOrder removes rows once handled. createDbHelper must run
 * first; until it has, every other public method except closeDatabase logs an error and returns a
 * failure value.
 */
package com.dravorio.sdk.payment.google.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.dravorio.sdk.facebook.payment.FBPurchase;
import com.dravorio.sdk.huawei.payment.HWPurchase;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.samsung.payment.SamsungPurchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateDatabase {
    /**
     * Null until createDbHelper succeeds; each public method that needs the database checks it
     * before touching SQLite.
     */
    private OrderDbHelper mDbHelper;
    /**
     * Reassigned by every operation to the database it just opened, so it is shared across calls
     * and always refers to the most recent one; closeDatabase closes only this handle.
     */
    private SQLiteDatabase db;
    /**
     * Columns that every query returns and that fillData reads by name. _id, _state and
     * _time_stamp are left out, so any new column fillData reads must also be added here, or
     * getColumnIndex returns -1 for it.
     */
    private String[] projection = {"user_id", "player_id",
            "game_id", "server_id", "package_channel", "channel",
            "order_id", "payload",
            "amount", "currency",
            "transaction_id", "product_id",
            "product_name", "purchase_data",
            "data_signature",
    };
    
    /**
     * Calling getInstance() here makes the holder class initialize and build the singleton during
     * this class's static setup; the constructor is empty, so this yields the simple name
     * "OperateDatabase".
     */
    private static final String TAG = getInstance().getClass().getSimpleName();

    /**
     * Holder idiom: the JVM initializes _INSTANCE once, on first access to the holder, under its
     * class-initialization lock.
     */
    private static final class OperateDatabaseHolder {
        private static final OperateDatabase _INSTANCE = new OperateDatabase();
    }

    private OperateDatabase() {
    }

    public static OperateDatabase getInstance() {
        return OperateDatabaseHolder._INSTANCE;
    }

    public void createDbHelper(Context context) {
        synchronized (this) {
            try {
                // Uses the application context so the helper holds no reference to a shorter-lived
                // context. Calling again replaces the helper; if construction throws, the field
                // keeps its previous value and the error is only printed.
                mDbHelper = new OrderDbHelper(context.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * insert order after launch pay
     */
    public long insertOrder(PZOrder order) {
        // -1 is the failure value, the same value SQLiteDatabase.insert returns when the insert
        // fails.
        long rowId = -1;
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return -1;
        }
        try {
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_id", order.getUserId());
            values.put("player_id", order.getPlayerId());
            values.put("server_id", order.getServerId());
            values.put("order_id", order.getOrderId());
            values.put("product_id", order.getProductId());
            // A null or empty product name is replaced by a fixed placeholder, so the column
            // always receives text.
            if(TextUtils.isEmpty(order.getProductName())) {
                values.put("product_name", "productname");
            } else {
                values.put("product_name", order.getProductName());
            }
            values.put("payload", order.getPayload());
            values.put("amount", order.getAmount());
            values.put("currency", order.getCurrency());
            values.put("game_id", order.getGameId());
            values.put("package_channel", order.getPackage_channel());
            values.put("channel", order.getChannel());
            // Stored in whole seconds by integer division, for example 5999 ms gives 5; the
            // fallback lookups and queryValidOrders sort on this value.
            values.put("_time_stamp", System.currentTimeMillis() / 1000);
            // _state is not written here, so a new row's starting state comes from the table
            // definition in OrderDbHelper.
            rowId = db.insert("orders", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * update order after launch Google Play pay
     */
    public int updateOrder(Purchase purchase) {
        // Stays -1 when the helper is missing or an exception occurs; otherwise it becomes the
        // number of rows changed, which may be 0.
        int count = -1;
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return -1;
        }
        try {
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("transaction_id", purchase.getOrderId());
            values.put("purchase_data", purchase.getOriginalJson());
            values.put("data_signature", purchase.getSignature());
            values.put("_time_stamp", System.currentTimeMillis() / 1000);
            values.put("_state", 1);
            AccountIdentifiers  accountIdentifiers = purchase.getAccountIdentifiers();
            if(accountIdentifiers != null && !TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                count = db.update("orders", values, "order_id=?", new String[]{accountIdentifiers.getObfuscatedAccountId()});
            } else {
                // The index is -1 when no unpaid row exists or the SKU list is empty, and that -1
                // is still used as the _id filter below.
                int orderIndex = queryLastInvalidOrderIndex(db, purchase);
                count = db.update("orders", values, "_id=?", new String[]{String.valueOf(orderIndex)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same flow as the billing-library overload, with the payment id as transaction id, the
     * developer payload as the order_id key and the whole purchase serialized as purchase_data.
     */
    public int updateOrder(FBPurchase purchase) {
        int count = -1;
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return -1;
        }
        try {
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("transaction_id", purchase.getPaymentID());
            values.put("purchase_data", purchase.toJSONString());
            values.put("data_signature", purchase.getSignedRequest());
            values.put("_time_stamp", System.currentTimeMillis() / 1000);
            values.put("_state", 1);
            // A non-empty developer payload is treated as the order id; otherwise the row is found
            // by product through queryLastInvalidOrderIndex.
            if(!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                count = db.update("orders", values, "order_id=?", new String[]{purchase.getDeveloperPayload()});
            } else {
                int orderIndex = queryLastInvalidOrderIndex(db, purchase);
                count = db.update("orders", values, "_id=?", new String[]{String.valueOf(orderIndex)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same pattern for HWPurchase: its order id becomes transaction_id and its developer payload
     * selects the row.
     */
    public int updateOrder(HWPurchase purchase) {
        int count = -1;
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return -1;
        }
        try {
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("transaction_id", purchase.getOrderId());
            values.put("purchase_data", purchase.getPurchaseData());
            values.put("data_signature", purchase.getSignedRequest());
            values.put("_time_stamp", System.currentTimeMillis() / 1000);
            values.put("_state", 1);
            if(!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                count = db.update("orders", values, "order_id=?", new String[]{purchase.getDeveloperPayload()});
            } else {
                int orderIndex = queryLastInvalidOrderIndex(db, purchase);
                count = db.update("orders", values, "_id=?", new String[]{String.valueOf(orderIndex)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Unlike the other overloads no data_signature is put, so that column keeps whatever it
     * already held.
     */
    public int updateOrder(SamsungPurchase purchase) {
        int count = -1;
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return -1;
        }
        try {
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("transaction_id", purchase.getOrderId());
            values.put("purchase_data", purchase.getPurchaseData());
            values.put("_time_stamp", System.currentTimeMillis() / 1000);
            values.put("_state", 1);
            if(!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                count = db.update("orders", values, "order_id=?", new String[]{purchase.getDeveloperPayload()});
            } else {
                int orderIndex = queryLastInvalidOrderIndex(db, purchase);
                count = db.update("orders", values, "_id=?", new String[]{String.valueOf(orderIndex)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * query order after launch Google Play pay
     */
    public PZOrder queryOrder(Purchase purchase) {
        // Null is returned for a missing helper, for no matching row and for any exception, so
        // callers cannot tell these cases apart.
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return null;
        }
        PZOrder order = null;
        Cursor cursor = null;
        try {
            db = mDbHelper.getReadableDatabase();
            // The order id was written as the obfuscated account id, as updateOrder reads it.
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null && !TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId())){
                cursor = db.query("orders", projection, "order_id=?", new
                        String[]{accountIdentifiers.getObfuscatedAccountId()}, null, null, null);
            } else {
                // An empty SKU list makes get(0) throw; the exception is caught below and the
                // method returns null.
                ArrayList<String> skuList = purchase.getSkus();
                // Without an order id, any paid row for the product may match. No ordering is given,
                // so which of several matching rows comes first is up to SQLite.
                cursor = db.query("orders", projection, "_state=1 AND product_id=?", new
                        String[]{skuList.get(0)}, null, null, null);
            }
            // Only the first row is used even if several match.
            if (cursor.moveToFirst()) {
                order = fillData(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return order;
    }

    /**
     * The exact order_id branch does not filter on _state, while the product fallback only
     * considers paid rows.
     */
    public PZOrder queryOrder(HWPurchase purchase) {
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return null;
        }
        PZOrder order = null;
        Cursor cursor = null;
        try {
            db = mDbHelper.getReadableDatabase();
            // A non-empty developer payload selects the row by order_id; without one, any paid row
            // for the product may match, in whatever order SQLite returns it.
            if (!TextUtils.isEmpty(purchase.getDeveloperPayload())){
                cursor = db.query("orders", projection, "order_id=?", new
                        String[]{purchase.getDeveloperPayload()}, null, null, null);
            } else {
                cursor = db.query("orders", projection, "_state=1 AND product_id=?", new
                        String[]{purchase.getProductID()}, null, null, null);
            }
            if (cursor.moveToFirst()) {
                order = fillData(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return order;
    }

    /**
     * Same lookup rules as the HWPurchase overload, keyed by the FBPurchase developer payload and
     * product id.
     */
    public PZOrder queryOrder(FBPurchase purchase) {
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return null;
        }
        PZOrder order = null;
        Cursor cursor = null;
        try {
            db = mDbHelper.getReadableDatabase();
            if (!TextUtils.isEmpty(purchase.getDeveloperPayload())){
                cursor = db.query("orders", projection, "order_id=?", new
                        String[]{purchase.getDeveloperPayload()}, null, null, null);
            } else {
                cursor = db.query("orders", projection, "_state=1 AND product_id=?", new
                        String[]{purchase.getProductID()}, null, null, null);
            }
            if (cursor.moveToFirst()) {
                order = fillData(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return order;
    }

    /**
     * Same lookup rules again, keyed by the SamsungPurchase developer payload and product id.
     */
    public PZOrder queryOrder(SamsungPurchase purchase) {
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return null;
        }
        PZOrder order = null;
        Cursor cursor = null;
        try {
            db = mDbHelper.getReadableDatabase();
            if (!TextUtils.isEmpty(purchase.getDeveloperPayload())){
                cursor = db.query("orders", projection, "order_id=?", new
                        String[]{purchase.getDeveloperPayload()}, null, null, null);
            } else {
                cursor = db.query("orders", projection, "_state=1 AND product_id=?", new
                        String[]{purchase.getProductID()}, null, null, null);
            }
            if (cursor.moveToFirst()) {
                order = fillData(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return order;
    }

    /**
     * query all consumable orders
     */
    public synchronized List<PZOrder> queryValidOrders() {
        // An empty list, never null, is returned on every failure path, so callers can always
        // iterate the result.
        List<PZOrder> orderList = new ArrayList<PZOrder>();
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return orderList;
        }
        Cursor cursor = null;
        try {
            db = mDbHelper.getReadableDatabase();
            // Newest paid orders come first; rows stored within the same second have no defined
            // relative order.
            cursor = db.query("orders", projection, "_state=1", null, null, null, "_time_stamp DESC");
            // moveToNext starts before the first row and visits each row once; if fillData throws,
            // the loop stops and the orders collected so far are returned.
            while (cursor.moveToNext()) {
                orderList.add(fillData(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderList;
    }

    /**
     * Returns the _id of the newest _state 0 row for the purchase's first SKU, or -1 for an empty
     * SKU list, a null cursor or no matching row.
     */
    private int queryLastInvalidOrderIndex(SQLiteDatabase database, Purchase purchase) {
        int index;
        ArrayList<String> skuList = purchase.getSkus();
        if (skuList.isEmpty()) {
            return -1;
        }

        Cursor cursor = database.query("orders", new String[]{"_id"}, "_state=0 AND product_id=?",
                new String[]{skuList.get(0)}, null, null, "_time_stamp DESC");
        if (cursor == null) {
            return -1;
        }

        // Rows are sorted by _time_stamp descending, so the first row is the most recent unpaid
        // order for the product.
        if (cursor.moveToFirst()) {
            index = cursor.getInt(cursor.getColumnIndex("_id"));
        } else {
            index = -1;
        }
        cursor.close();

        return index;
    }

    /**
     * Same lookup as the billing-library version, using the single product id of an FBPurchase, so
     * there is no empty-list check.
     */
    private int queryLastInvalidOrderIndex(SQLiteDatabase database, FBPurchase purchase) {
        int index;
        Cursor cursor = database.query("orders", new String[]{"_id"}, "_state=0 AND product_id=?",
                new String[]{purchase.getProductID()}, null, null, "_time_stamp DESC");
        if (cursor == null) {
            return -1;
        }

        if (cursor.moveToFirst()) {
            index = cursor.getInt(cursor.getColumnIndex("_id"));
        } else {
            index = -1;
        }
        cursor.close();

        return index;
    }

    /**
     * Same newest-unpaid-row lookup for HWPurchase, keyed by its product id.
     */
    private int queryLastInvalidOrderIndex(SQLiteDatabase database, HWPurchase purchase) {
        int index;
        Cursor cursor = database.query("orders", new String[]{"_id"}, "_state=0 AND product_id=?",
                new String[]{purchase.getProductID()}, null, null, "_time_stamp DESC");
        if (cursor == null) {
            return -1;
        }

        if (cursor.moveToFirst()) {
            index = cursor.getInt(cursor.getColumnIndex("_id"));
        } else {
            index = -1;
        }
        cursor.close();

        return index;
    }

    /**
     * Same newest-unpaid-row lookup for SamsungPurchase, keyed by its product id.
     */
    private int queryLastInvalidOrderIndex(SQLiteDatabase database, SamsungPurchase purchase) {
        int index;
        Cursor cursor = database.query("orders", new String[]{"_id"}, "_state=0 AND product_id=?",
                new String[]{purchase.getProductID()}, null, null, "_time_stamp DESC");
        if (cursor == null) {
            return -1;
        }

        if (cursor.moveToFirst()) {
            index = cursor.getInt(cursor.getColumnIndex("_id"));
        } else {
            index = -1;
        }
        cursor.close();

        return index;
    }

    /**
     * Builds a PZOrder from the cursor's current row; the cursor must already be positioned on a
     * row and contain the projection columns.
     */
    private PZOrder fillData(Cursor cursor) {
        PZOrder tmp = new PZOrder();
        tmp.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        tmp.setPlayerId(cursor.getString(cursor.getColumnIndex("player_id")));
        tmp.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
        tmp.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
        tmp.setPackage_channel(cursor.getString(cursor.getColumnIndex("package_channel")));
        tmp.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
        tmp.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
        tmp.setPayload(cursor.getString(cursor.getColumnIndex("payload")));
        // The amount is read as text and parsed, so "4.99" becomes 4.99f; a null or non-numeric
        // value throws out of fillData into the caller's catch block.
        tmp.setAmount(Float.parseFloat(cursor.getString(cursor.getColumnIndex("amount"))));
        tmp.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
        tmp.setTransactionId(cursor.getString(cursor.getColumnIndex("transaction_id")));
        tmp.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
        tmp.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
        // The receipt bundles the stored purchase data and signature. org.json drops a key whose
        // value is null, so a row without a signature yields a receipt with no data_signature
        // entry.
        JSONObject receipt = null;
        try {
            receipt = new JSONObject();
            receipt.put("purchase_data", cursor.getString(cursor.getColumnIndex("purchase_data")));
            receipt.put("data_signature", cursor.getString(cursor.getColumnIndex("data_signature")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set even after a JSONException, in which case the receipt holds only the keys added
        // before the failure.
        tmp.setReceipt(receipt);
        return tmp;
    }

    /**
     * delete consumable order
     */
    public void deleteOrder(String orderId) {
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return;
        }
        try {
            db = mDbHelper.getWritableDatabase();
            // Removes every row carrying this order_id, whatever its _state.
            db.delete("orders", "order_id = ?", new String[]{orderId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes only the most recently opened handle; the helper stays set, so later calls ask it for
     * a database again.
     */
    public void closeDatabase() {
        if (db != null) {
            db.close();
        }
    }

}
