/*
 * Stores a shop's per-device data in one SQLite database named enterprise_db, at schema version
 * 14: wishlist entries, cart rows, gift rows, recently viewed product ids, and a key-to-blob
 * cache. onCreate builds the current tables directly, and onUpgrade walks an older database
 * through each schema step in turn until it reaches the same shape. The data methods are
 * synchronized on the helper, and each one opens the database, runs its query or write, and closes
 * it again. Cart and gift rows are matched on three columns: product id, selected variant id, and
 * the option ids text from serializeOptions, which sorts the list first so the same set always
 * gives the same text. Adding to the cart or wishlist and removing from the cart also send an
 * analytics event through FilterUtils before the row is written.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.model.cart.CartItem;
import shop.model.Product;
import shop.model.Product2;

/**
 * Android's SQLiteOpenHelper calls onCreate or onUpgrade here the first time getReadableDatabase
 * or getWritableDatabase opens the file, chosen by comparing the stored schema version with the
 * one passed to the constructor. Every method below reaches the data through those two getters.
 */
public class EnterpriseDbHelper extends SQLiteOpenHelper {
    public static final String TAG = EnterpriseDbHelper.class.getSimpleName();

    /**
     * These table and column names are shared by the CREATE statements in onCreate, every upgrade
     * step, and all queries. Renaming a constant renames that column only in new SQL; databases
     * already on the device keep the old name until an upgrade step rebuilds the table.
     */
    public static final String WISHLIST_TABLE_NAME_OFFLINE = "products_wishlist_table";
    public static final String PRODUCT_ID_OFFLINE = "product_id";
    public static final String PRODUCT_NAME_OFFLINE = "product_name";
    public static final String PRODUCT_BRAND_OFFLINE = "product_brand";
    public static final String PRODUCT_PRICE_OFFLINE = "product_price";
    /**
     * Used only by upgrade steps 1 and 2. Step 2 copies its value into PRODUCT_PRICE_OFFLINE, and
     * the schema built by onCreate has no column by this name.
     */
    public static final String PRODUCT_ACTUAL_PRICE = "product_actual_price";
    public static final String PRODUCT_PRICE_EX_OFFLINE = "product_price_ex";
    public static final String PRODUCT_ORIGINAL_PRICE_OFFLINE = "product_original_price";
    public static final String PRODUCT_ORIGINAL_PRICE_EX_OFFLINE = "product_original_price_ex";
    /**
     * Holds the product image URL in cart, gift and wishlist rows. Upgrade step 8 fills it from
     * PRODUCT_IMAGE_URL_SMALL_OFFLINE for existing cart and gift rows.
     */
    public static final String PRODUCT_IMAGE_URL_OFFLINE = "product_image_url";
    public static final String PRODUCT_TAX_RATE_OFFLINE = "product_tax_rate";
    public static final String PRODUCT_QUANTITY_OFFLINE = "product_quantity";
    /**
     * Appears only in wishlist schemas from upgrade steps 2 to 10. Step 11 rebuilds the wishlist
     * without it, so no current table has this column.
     */
    public static final String PRODUCT_RELATED_PRODUCTS_IDS_OFFLINE = "product_related_products_ids";
    /**
     * Holds the time of the last write, in milliseconds from Date.getTime. getGifts and
     * getShoppingCart sort on it in descending order, and saveRecentlyViewed refreshes it when a
     * product is viewed again.
     */
    public static final String TIMESTAMP_OFFLINE = "date_time_ms";
    public static final String SHOP_CART_TABLE_NAME_OFFLINE = "products_shoppingcart_table";
    /**
     * Exists only in older schemas. Upgrade step 8 copies it into PRODUCT_IMAGE_URL_OFFLINE and
     * leaves it out of the rebuilt tables.
     */
    public static final String PRODUCT_IMAGE_URL_SMALL_OFFLINE = "product_image_url_small";
    public static final String PRODUCT_SELECTED_VARIANT_ID_OFFLINE = "product_selected_variant_id";
    public static final String PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE = "product_selected_options_ids";
    public static final String PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE = "product_selected_options_values";
    public static final String GIFT_TABLE_NAME_OFFLINE = "products_gift_table";
    /**
     * Only the gift table has this column. getGifts reads it back through setGiftId, and upgrade
     * step 13 defaults it to "0" when it is null.
     */
    public static final String PRODUCT_GIFT_ID_OFFLINE = "product_gift_id";
    public static final String RECENTLY_VIEWED_TABLE_NAME = "products_recently_viewed_table";
    /**
     * The cache table maps a text key to a blob. Nothing in the schema makes cache_key unique;
     * saveCache keeps one row per key by updating a key that is already stored.
     */
    public static final String CACHE_TABLE_NAME = "cache_table";
    public static final String CACHE_KEY = "cache_key";
    public static final String CACHE_VALUE = "cache_value";
    /**
     * Passed to FilterUtils.logAnalyticsEvent by every method that logs a cart or wishlist event.
     */
    public Context context;

    /**
     * The number 14 is the current schema version. Raising it makes the framework call onUpgrade
     * with the stored version, so each new version needs a matching step at the end of the switch
     * in onUpgrade. onCreate must also produce the same final tables.
     */
    public EnterpriseDbHelper(Context context) {
        super(context, "enterprise_db", null, 14);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only on a device with no database yet. It creates all five tables in their version
        // 14 shape at once, with no upgrade steps involved.
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "onCreate");
        }
        // A wishlist row holds just the product id and the time it was added. Names and prices are
        // not stored here.
        db.execSQL("create table " + WISHLIST_TABLE_NAME_OFFLINE + " (" + "id" + " integer primary key autoincrement," + TIMESTAMP_OFFLINE + " integer," + PRODUCT_ID_OFFLINE + " text" + ");");
        // Prices and the tax rate sit in text columns. SQLite stores a double written into them as
        // its text form, so 9.99 is kept as "9.99", and getDouble turns it back into a number when
        // it is read.
        db.execSQL("create table " + SHOP_CART_TABLE_NAME_OFFLINE + " (" + "id" + " integer primary key autoincrement," + TIMESTAMP_OFFLINE + " integer," + PRODUCT_ID_OFFLINE + " text," + PRODUCT_NAME_OFFLINE + " text," + PRODUCT_BRAND_OFFLINE + " text," + PRODUCT_PRICE_OFFLINE + " text," + PRODUCT_PRICE_EX_OFFLINE + " text," + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text," + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text," + PRODUCT_IMAGE_URL_OFFLINE + " text," + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text," + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text," + PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + " text," + PRODUCT_TAX_RATE_OFFLINE + " text," + PRODUCT_QUANTITY_OFFLINE + " integer" + ");");
        // The gift table has the same columns as the cart except the selected option values.
        // getGifts therefore builds each gift with an empty values list.
        db.execSQL("create table " + GIFT_TABLE_NAME_OFFLINE + " (" + "id" + " integer primary key autoincrement," + TIMESTAMP_OFFLINE + " integer," + PRODUCT_ID_OFFLINE + " text," + PRODUCT_GIFT_ID_OFFLINE + " text," + PRODUCT_NAME_OFFLINE + " text," + PRODUCT_BRAND_OFFLINE + " text," + PRODUCT_PRICE_OFFLINE + " text," + PRODUCT_PRICE_EX_OFFLINE + " text," + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text," + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text," + PRODUCT_IMAGE_URL_OFFLINE + " text," + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text," + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text," + PRODUCT_TAX_RATE_OFFLINE + " text," + PRODUCT_QUANTITY_OFFLINE + " integer" + ");");
        db.execSQL("create table " + RECENTLY_VIEWED_TABLE_NAME + " (" + "id" + " integer primary key autoincrement," + TIMESTAMP_OFFLINE + " integer," + PRODUCT_ID_OFFLINE + " text" + ");");
        // Each key is stored as text and each value as a raw blob. Reads and writes go through
        // isCached, getCache and saveCache.
        db.execSQL("create table " + CACHE_TABLE_NAME + " (" + "id" + " integer primary key autoincrement," + CACHE_KEY + " text," + CACHE_VALUE + " blob" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion chooses the first step to run; from there the switch falls through to case
        // 13. A database already at version 13 runs only the case 13 rebuild. There is no default
        // branch, so an oldVersion outside 1 to 13 runs nothing.
        if (LaunchFlags.getInstance().debugLoggingEnabled)
            Log.d(TAG, "Updating table from " + oldVersion + " to " + newVersion);
        // Each step falls through to the next, so an old database is upgraded step by step.
        switch (oldVersion) {
            // This step drops the cart and recreates it with the version 2 columns. Any cart rows
            // from version 1 are lost.
            case 1:
                // Each step groups its statements between beginTransaction and endTransaction. If
                // a statement throws before setTransactionSuccessful, endTransaction does not
                // commit that step.
                db.beginTransaction();
                try {
                    db.execSQL("DROP TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + ";");

                    db.execSQL("CREATE TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_ACTUAL_PRICE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + " text,"
                            + PRODUCT_QUANTITY_OFFLINE + " integer"
                            + ");");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // This step changes the column sets of the wishlist and cart while keeping their rows.
            // Each old table is renamed to a tmp_ copy, the new table is created under the
            // original name, the rows are copied over with INSERT ... SELECT, and the copy is
            // dropped.
            case 2:
                db.beginTransaction();
                try {
                    // The rename must come before the CREATE TABLE, because the new table takes
                    // the original name and creating it first would fail on the name clash.
                    db.execSQL("ALTER TABLE " + WISHLIST_TABLE_NAME_OFFLINE + " RENAME TO tmp_" + WISHLIST_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("ALTER TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + " RENAME TO tmp_" + SHOP_CART_TABLE_NAME_OFFLINE + ";");

                    db.execSQL("CREATE TABLE " + WISHLIST_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_RELATED_PRODUCTS_IDS_OFFLINE + " text"
                            + ");");
                    db.execSQL("CREATE TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + " text,"
                            + PRODUCT_QUANTITY_OFFLINE + " integer"
                            + ");");

                    // The old actual price is copied into the new price column. The new price_ex
                    // column is not in the copy list, so it is null in every migrated wishlist
                    // row.
                    db.execSQL("INSERT INTO " + WISHLIST_TABLE_NAME_OFFLINE + " (" +
                            PRODUCT_ID_OFFLINE + ", " +
                            PRODUCT_NAME_OFFLINE + ", " +
                            PRODUCT_BRAND_OFFLINE + ", " +
                            PRODUCT_PRICE_OFFLINE + ", " +
                            PRODUCT_IMAGE_URL_OFFLINE + ", " +
                            PRODUCT_IMAGE_URL_SMALL_OFFLINE + ", " +
                            PRODUCT_RELATED_PRODUCTS_IDS_OFFLINE +
                            ") SELECT " +
                            PRODUCT_ID_OFFLINE + ", " +
                            PRODUCT_NAME_OFFLINE + ", " +
                            PRODUCT_BRAND_OFFLINE + ", " +
                            PRODUCT_ACTUAL_PRICE + ", " +
                            PRODUCT_IMAGE_URL_OFFLINE + ", " +
                            PRODUCT_IMAGE_URL_SMALL_OFFLINE + ", " +
                            PRODUCT_RELATED_PRODUCTS_IDS_OFFLINE +
                            " FROM " + "tmp_" + WISHLIST_TABLE_NAME_OFFLINE + ";");
                    // Maps the columns the same way as the wishlist copy: actual price goes into
                    // price, and price_ex is left null for migrated cart rows.
                    db.execSQL("INSERT INTO " + SHOP_CART_TABLE_NAME_OFFLINE + " (" +
                            PRODUCT_ID_OFFLINE + ", " +
                            PRODUCT_NAME_OFFLINE + ", " +
                            PRODUCT_BRAND_OFFLINE + ", " +
                            PRODUCT_PRICE_OFFLINE + ", " +
                            PRODUCT_IMAGE_URL_SMALL_OFFLINE + ", " +
                            PRODUCT_SELECTED_VARIANT_ID_OFFLINE + ", " +
                            PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + ", " +
                            PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + ", " +
                            PRODUCT_QUANTITY_OFFLINE +
                            ") SELECT " +
                            PRODUCT_ID_OFFLINE + ", " +
                            PRODUCT_NAME_OFFLINE + ", " +
                            PRODUCT_BRAND_OFFLINE + ", " +
                            PRODUCT_ACTUAL_PRICE + ", " +
                            PRODUCT_IMAGE_URL_SMALL_OFFLINE + ", " +
                            PRODUCT_SELECTED_VARIANT_ID_OFFLINE + ", " +
                            PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + ", " +
                            PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + ", " +
                            PRODUCT_QUANTITY_OFFLINE +
                            " FROM " + "tmp_" + SHOP_CART_TABLE_NAME_OFFLINE + ";");
                    // Dropping the tmp_ tables comes last, after both copies have run.
                    db.execSQL("DROP TABLE " + "tmp_" + WISHLIST_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("DROP TABLE " + "tmp_" + SHOP_CART_TABLE_NAME_OFFLINE + ";");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Drops the cart and recreates it with a tax rate column. Cart rows saved under
            // version 3 are lost.
            case 3:
                db.beginTransaction();
                try {
                    db.execSQL("DROP TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + ";");

                    db.execSQL("CREATE TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + " text,"
                            + PRODUCT_TAX_RATE_OFFLINE + " text,"
                            + PRODUCT_QUANTITY_OFFLINE + " integer"
                            + ");");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Drops both the wishlist and the cart and recreates them with original price columns,
            // so neither table keeps its rows.
            case 4:
                db.beginTransaction();
                try {
                    db.execSQL("DROP TABLE " + WISHLIST_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("DROP TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + ";");

                    db.execSQL("CREATE TABLE " + WISHLIST_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_RELATED_PRODUCTS_IDS_OFFLINE + " text"
                            + ");");
                    db.execSQL("CREATE TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + " text,"
                            + PRODUCT_TAX_RATE_OFFLINE + " text,"
                            + PRODUCT_QUANTITY_OFFLINE + " integer"
                            + ");");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // This is the first step that creates the gift table. Its columns follow the cart's
            // but leave out the selected option values.
            case 5:
                db.beginTransaction();
                try {
                    db.execSQL("CREATE TABLE " + GIFT_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text,"
                            + PRODUCT_TAX_RATE_OFFLINE + " text,"
                            + PRODUCT_QUANTITY_OFFLINE + " integer"
                            + ");");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Recreates the gift table with a product_gift_id column. Gifts saved under version 6
            // are discarded.
            case 6:
                db.beginTransaction();
                try {
                    db.execSQL("DROP TABLE " + GIFT_TABLE_NAME_OFFLINE + ";");

                    db.execSQL("CREATE TABLE " + GIFT_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_GIFT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text,"
                            + PRODUCT_TAX_RATE_OFFLINE + " text,"
                            + PRODUCT_QUANTITY_OFFLINE + " integer"
                            + ");");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Drops all three product tables and recreates them with the timestamp column. Their
            // rows are lost, which is why no later step has to fill in timestamps.
            case 7:
                db.beginTransaction();
                try {
                    db.execSQL("DROP TABLE " + WISHLIST_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("DROP TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("DROP TABLE " + GIFT_TABLE_NAME_OFFLINE + ";");

                    db.execSQL("CREATE TABLE " + WISHLIST_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + TIMESTAMP_OFFLINE + " integer,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_RELATED_PRODUCTS_IDS_OFFLINE + " text"
                            + ");");
                    db.execSQL("CREATE TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + TIMESTAMP_OFFLINE + " integer,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + " text,"
                            + PRODUCT_TAX_RATE_OFFLINE + " text,"
                            + PRODUCT_QUANTITY_OFFLINE + " integer"
                            + ");");
                    db.execSQL("CREATE TABLE " + GIFT_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + TIMESTAMP_OFFLINE + " integer,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_GIFT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_SMALL_OFFLINE + " text,"
                            + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text,"
                            + PRODUCT_TAX_RATE_OFFLINE + " text,"
                            + PRODUCT_QUANTITY_OFFLINE + " integer"
                            + ");");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Uses the same rename, copy and drop pattern as step 2. The wishlist loses its small
            // image column, and the cart and gift tables swap their small image column for a full
            // image URL column, while all rows are kept.
            case 8:
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + WISHLIST_TABLE_NAME_OFFLINE + " RENAME TO tmp_" + WISHLIST_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("ALTER TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + " RENAME TO tmp_" + SHOP_CART_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("ALTER TABLE " + GIFT_TABLE_NAME_OFFLINE + " RENAME TO tmp_" + GIFT_TABLE_NAME_OFFLINE + ";");

                    db.execSQL("CREATE TABLE " + WISHLIST_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + TIMESTAMP_OFFLINE + " integer,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_OFFLINE + " text,"
                            + PRODUCT_RELATED_PRODUCTS_IDS_OFFLINE + " text"
                            + ");");
                    db.execSQL("CREATE TABLE " + SHOP_CART_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + TIMESTAMP_OFFLINE + " integer,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_OFFLINE + " text,"
                            + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + " text,"
                            + PRODUCT_TAX_RATE_OFFLINE + " text,"
                            + PRODUCT_QUANTITY_OFFLINE + " integer"
                            + ");");
                    db.execSQL("CREATE TABLE " + GIFT_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + TIMESTAMP_OFFLINE + " integer,"
                            + PRODUCT_ID_OFFLINE + " text,"
                            + PRODUCT_GIFT_ID_OFFLINE + " text,"
                            + PRODUCT_NAME_OFFLINE + " text,"
                            + PRODUCT_BRAND_OFFLINE + " text,"
                            + PRODUCT_PRICE_OFFLINE + " text,"
                            + PRODUCT_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_OFFLINE + " text,"
                            + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + " text,"
                            + PRODUCT_IMAGE_URL_OFFLINE + " text,"
                            + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + " text,"
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " text,"
                            + PRODUCT_TAX_RATE_OFFLINE + " text,"
                            + PRODUCT_QUANTITY_OFFLINE + " integer"
                            + ");");

                    // Wishlist rows are copied column for column. The small image URL is not in
                    // the list, so that data is dropped.
                    db.execSQL("INSERT INTO " + WISHLIST_TABLE_NAME_OFFLINE + " (" +
                            TIMESTAMP_OFFLINE + ", " +
                            PRODUCT_ID_OFFLINE + ", " +
                            PRODUCT_NAME_OFFLINE + ", " +
                            PRODUCT_BRAND_OFFLINE + ", " +
                            PRODUCT_PRICE_OFFLINE + ", " +
                            PRODUCT_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_IMAGE_URL_OFFLINE + ", " +
                            PRODUCT_RELATED_PRODUCTS_IDS_OFFLINE +
                            ") SELECT " +
                            TIMESTAMP_OFFLINE + ", " +
                            PRODUCT_ID_OFFLINE + ", " +
                            PRODUCT_NAME_OFFLINE + ", " +
                            PRODUCT_BRAND_OFFLINE + ", " +
                            PRODUCT_PRICE_OFFLINE + ", " +
                            PRODUCT_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_IMAGE_URL_OFFLINE + ", " +
                            PRODUCT_RELATED_PRODUCTS_IDS_OFFLINE +
                            " FROM " + "tmp_" + WISHLIST_TABLE_NAME_OFFLINE + ";");
                    // The SELECT list reads PRODUCT_IMAGE_URL_SMALL_OFFLINE in the position of
                    // PRODUCT_IMAGE_URL_OFFLINE in the insert list. Each cart row's small image
                    // URL therefore ends up in the new image URL column.
                    db.execSQL("INSERT INTO " + SHOP_CART_TABLE_NAME_OFFLINE + " (" +
                            TIMESTAMP_OFFLINE + ", " +
                            PRODUCT_ID_OFFLINE + ", " +
                            PRODUCT_NAME_OFFLINE + ", " +
                            PRODUCT_BRAND_OFFLINE + ", " +
                            PRODUCT_PRICE_OFFLINE + ", " +
                            PRODUCT_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_IMAGE_URL_OFFLINE + ", " +
                            PRODUCT_SELECTED_VARIANT_ID_OFFLINE + ", " +
                            PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + ", " +
                            PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + ", " +
                            PRODUCT_TAX_RATE_OFFLINE + ", " +
                            PRODUCT_QUANTITY_OFFLINE +
                            ") SELECT " +
                            TIMESTAMP_OFFLINE + ", " +
                            PRODUCT_ID_OFFLINE + ", " +
                            PRODUCT_NAME_OFFLINE + ", " +
                            PRODUCT_BRAND_OFFLINE + ", " +
                            PRODUCT_PRICE_OFFLINE + ", " +
                            PRODUCT_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_IMAGE_URL_SMALL_OFFLINE + ", " +
                            PRODUCT_SELECTED_VARIANT_ID_OFFLINE + ", " +
                            PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + ", " +
                            PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + ", " +
                            PRODUCT_TAX_RATE_OFFLINE + ", " +
                            PRODUCT_QUANTITY_OFFLINE +
                            " FROM " + "tmp_" + SHOP_CART_TABLE_NAME_OFFLINE + ";");
                    // Like the cart copy, this moves each gift's small image URL into the new
                    // image URL column by position.
                    db.execSQL("INSERT INTO " + GIFT_TABLE_NAME_OFFLINE + " (" +
                            TIMESTAMP_OFFLINE + ", " +
                            PRODUCT_ID_OFFLINE + ", " +
                            PRODUCT_GIFT_ID_OFFLINE + ", " +
                            PRODUCT_NAME_OFFLINE + ", " +
                            PRODUCT_BRAND_OFFLINE + ", " +
                            PRODUCT_PRICE_OFFLINE + ", " +
                            PRODUCT_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_IMAGE_URL_OFFLINE + ", " +
                            PRODUCT_SELECTED_VARIANT_ID_OFFLINE + ", " +
                            PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + ", " +
                            PRODUCT_TAX_RATE_OFFLINE + ", " +
                            PRODUCT_QUANTITY_OFFLINE +
                            ") SELECT " +
                            TIMESTAMP_OFFLINE + ", " +
                            PRODUCT_ID_OFFLINE + ", " +
                            PRODUCT_GIFT_ID_OFFLINE + ", " +
                            PRODUCT_NAME_OFFLINE + ", " +
                            PRODUCT_BRAND_OFFLINE + ", " +
                            PRODUCT_PRICE_OFFLINE + ", " +
                            PRODUCT_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_OFFLINE + ", " +
                            PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + ", " +
                            PRODUCT_IMAGE_URL_SMALL_OFFLINE + ", " +
                            PRODUCT_SELECTED_VARIANT_ID_OFFLINE + ", " +
                            PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + ", " +
                            PRODUCT_TAX_RATE_OFFLINE + ", " +
                            PRODUCT_QUANTITY_OFFLINE +
                            " FROM " + "tmp_" + GIFT_TABLE_NAME_OFFLINE + ";");
                    // The tmp_ copies are dropped only after all three inserts have read from
                    // them.
                    db.execSQL("DROP TABLE " + "tmp_" + WISHLIST_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("DROP TABLE " + "tmp_" + SHOP_CART_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("DROP TABLE " + "tmp_" + GIFT_TABLE_NAME_OFFLINE + ";");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Rewrites the stored option ids so every id is a quoted JSON string, as parseOptions
            // expects. For example, [12,34] loses any existing quotes, then "]" becomes "\"]"
            // giving [12,34"], then "[" becomes "[\"" giving ["12,34"], then "," becomes "\",\""
            // giving ["12","34"]. Removing quotes first means text that is already quoted ends up
            // the same.
            case 9:
                db.beginTransaction();
                try {
                    db.execSQL("UPDATE " + SHOP_CART_TABLE_NAME_OFFLINE + " SET "
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " = REPLACE(REPLACE(REPLACE(REPLACE(" + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + ", '\"', ''), ']', '\"]'), '[', '[\"'), ',', '\",\"');");
                    db.execSQL("UPDATE " + GIFT_TABLE_NAME_OFFLINE + " SET "
                            + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + " = REPLACE(REPLACE(REPLACE(REPLACE(" + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + ", '\"', ''), ']', '\"]'), '[', '[\"'), ',', '\",\"');");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Adds the recently viewed table. It holds only a product id and a timestamp, and
            // saveRecentlyViewed refreshes the timestamp when a product is viewed again.
            case 10:
                db.beginTransaction();
                try {
                    db.execSQL("CREATE TABLE " + RECENTLY_VIEWED_TABLE_NAME + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + TIMESTAMP_OFFLINE + " integer,"
                            + PRODUCT_ID_OFFLINE + " text"
                            + ");");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Rebuilds the wishlist with only its timestamp and product id columns. Names, brands,
            // prices, images and related ids are dropped, while each row's id and time are kept.
            case 11:
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + WISHLIST_TABLE_NAME_OFFLINE + " RENAME TO tmp_" + WISHLIST_TABLE_NAME_OFFLINE + ";");

                    db.execSQL("CREATE TABLE " + WISHLIST_TABLE_NAME_OFFLINE + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + TIMESTAMP_OFFLINE + " integer,"
                            + PRODUCT_ID_OFFLINE + " text"
                            + ");");
                    db.execSQL("INSERT INTO " + WISHLIST_TABLE_NAME_OFFLINE + " (" +
                            TIMESTAMP_OFFLINE + ", " +
                            PRODUCT_ID_OFFLINE +
                            ") SELECT " +
                            TIMESTAMP_OFFLINE + ", " +
                            PRODUCT_ID_OFFLINE +
                            " FROM " + "tmp_" + WISHLIST_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("DROP TABLE " + "tmp_" + WISHLIST_TABLE_NAME_OFFLINE + ";");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Adds the cache table, with text keys and blob values, read and written by getCache
            // and saveCache.
            case 12:
                db.beginTransaction();
                try {
                    db.execSQL("CREATE TABLE " + CACHE_TABLE_NAME + " ("
                            + "id" + " integer PRIMARY KEY AUTOINCREMENT,"
                            + CACHE_KEY + " text,"
                            + CACHE_VALUE + " blob"
                            + ");");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            case 13:
                // Rebuild gift and cart rows with cleaned option ids and variant ids.
                String SKU_OPTION_ID_PROCESSED = "-1001";
                // A cart or gift row whose variant id equals this marker gets an empty variant id
                // in the rebuilt row. Any other variant id is kept, with its quotes escaped.
                String SKU_OPTION_ID_UNKNOWN = "-1002";
                final String sep = ", ";
                final String quote = "'";

                // Both tables are read in full into memory before the delete and insert
                // transaction below. The SQL text is built from these cursors, so every row has to
                // be read before the tables are cleared.
                Cursor giftCursor = db.query(GIFT_TABLE_NAME_OFFLINE, null, null, null, null, null, null);
                Cursor shopCartCursor = db.query(SHOP_CART_TABLE_NAME_OFFLINE, null, null, null, null, null, null);

                StringBuilder gifts = new StringBuilder();
                StringBuilder cart = new StringBuilder();

                ArrayList<String> options = new ArrayList<>();
                if (giftCursor != null) {
                    if (giftCursor.moveToFirst()) {
                        do {
                            // One list is reused for every row. Clearing it first stops option ids
                            // from the previous row carrying over.
                            options.clear();
                            // A null options column defaults to "[]", which parses to an empty
                            // list. The loop after this call removes every copy of
                            // SKU_OPTION_ID_PROCESSED, because List.remove(Object) removes one
                            // copy per call and returns false once none is left. For example,
                            // ["7", marker, marker] becomes ["7"].
                            options.addAll(
                                    parseOptions(
                                            getStringOrDefault(
                                                    giftCursor,
                                                    giftCursor.getColumnIndex(PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE),
                                                    serializeOptions(new ArrayList<String>())
                                            )
                                    )
                            );
                            while (options.remove(SKU_OPTION_ID_PROCESSED)) ;
                            // Each gift becomes one parenthesised tuple whose values are in the
                            // same order as the insert column list below. Text values are wrapped
                            // in single quotes, with any quote inside doubled, so a name like
                            // O'Neil becomes 'O''Neil'. Null ids and prices default to "0", null
                            // names, brands and images to "". The option ids are written back
                            // through serializeOptions, which sorts them.
                            gifts
                                    .append("(")
                                    .append(giftCursor.getLong(giftCursor.getColumnIndex(TIMESTAMP_OFFLINE)))
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_ID_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_GIFT_ID_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_NAME_OFFLINE), "").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_BRAND_OFFLINE), "").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_PRICE_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_PRICE_EX_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_ORIGINAL_PRICE_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_ORIGINAL_PRICE_EX_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_IMAGE_URL_OFFLINE), "").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_SELECTED_VARIANT_ID_OFFLINE), "").equals(SKU_OPTION_ID_UNKNOWN) ? "" : getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_SELECTED_VARIANT_ID_OFFLINE), "").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(serializeOptions(options).replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(giftCursor, giftCursor.getColumnIndex(PRODUCT_TAX_RATE_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(giftCursor.getInt(giftCursor.getColumnIndex(PRODUCT_QUANTITY_OFFLINE)))
                                    .append("),");
                        } while (giftCursor.moveToNext());
                        // Every tuple ends with "),". This call removes the comma after the last
                        // tuple and closes the statement: "(a),(b)," becomes "(a),(b);". If the
                        // cursor has no rows the builder stays empty and this line is not reached.
                        gifts.deleteCharAt(gifts.lastIndexOf(",")).append(";");
                    }
                    giftCursor.close();
                }
                // The cart is rebuilt the same way as the gifts, except that each cart row also
                // carries its stored option values. No gift id is written for cart rows.
                if (shopCartCursor != null) {
                    if (shopCartCursor.moveToFirst()) {
                        do {
                            options.clear();
                            options.addAll(
                                    parseOptions(
                                            getStringOrDefault(
                                                    shopCartCursor,
                                                    shopCartCursor.getColumnIndex(PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE),
                                                    serializeOptions(new ArrayList<String>())
                                            )
                                    )
                            );
                            while (options.remove(SKU_OPTION_ID_PROCESSED)) ;
                            // The option values are copied as stored, defaulting to "[]" when
                            // null, and are neither filtered nor re-sorted. Only the option ids go
                            // through the marker removal and serializeOptions.
                            cart
                                    .append("(")
                                    .append(shopCartCursor.getLong(shopCartCursor.getColumnIndex(TIMESTAMP_OFFLINE)))
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_ID_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_NAME_OFFLINE), "").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_BRAND_OFFLINE), "").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_PRICE_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_PRICE_EX_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_ORIGINAL_PRICE_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_ORIGINAL_PRICE_EX_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_IMAGE_URL_OFFLINE), "").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_SELECTED_VARIANT_ID_OFFLINE), "").equals(SKU_OPTION_ID_UNKNOWN) ? "" : getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_SELECTED_VARIANT_ID_OFFLINE), "").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(serializeOptions(options).replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE), serializeOptions(new ArrayList<String>())).replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(quote).append(getStringOrDefault(shopCartCursor, shopCartCursor.getColumnIndex(PRODUCT_TAX_RATE_OFFLINE), "0").replace(quote, "''")).append(quote)
                                    .append(sep)
                                    .append(shopCartCursor.getInt(shopCartCursor.getColumnIndex(PRODUCT_QUANTITY_OFFLINE)))
                                    .append("),");
                        } while (shopCartCursor.moveToNext());
                        // Cuts the trailing comma after the last cart tuple and adds the closing
                        // semicolon, in the same way as the gift builder.
                        cart.deleteCharAt(cart.lastIndexOf(",")).append(";");
                    }
                    shopCartCursor.close();
                }
                // Both tables are emptied and refilled in one transaction. A failure in any insert
                // means neither the deletes nor the inserts are committed.
                db.beginTransaction();
                try {
                    db.execSQL("DELETE FROM " + GIFT_TABLE_NAME_OFFLINE + ";");
                    db.execSQL("DELETE FROM " + SHOP_CART_TABLE_NAME_OFFLINE + ";");
                    // An empty builder means the table had no rows. The insert is skipped because
                    // "VALUES " followed by nothing is not valid SQL, and the table stays empty
                    // after the delete.
                    if (gifts.length() != 0) {
                        db.execSQL("INSERT INTO " + GIFT_TABLE_NAME_OFFLINE + " ("
                                        + TIMESTAMP_OFFLINE + sep + PRODUCT_ID_OFFLINE + sep + PRODUCT_GIFT_ID_OFFLINE + sep +
                                        PRODUCT_NAME_OFFLINE + sep + PRODUCT_BRAND_OFFLINE + sep + PRODUCT_PRICE_OFFLINE + sep +
                                        PRODUCT_PRICE_EX_OFFLINE + sep + PRODUCT_ORIGINAL_PRICE_OFFLINE + sep +
                                        PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + sep + PRODUCT_IMAGE_URL_OFFLINE + sep +
                                        PRODUCT_SELECTED_VARIANT_ID_OFFLINE + sep + PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + sep +
                                        PRODUCT_TAX_RATE_OFFLINE + sep + PRODUCT_QUANTITY_OFFLINE +
                                        ") VALUES " + gifts.toString());
                    }
                    if (cart.length() != 0) {
                        db.execSQL("INSERT INTO " + SHOP_CART_TABLE_NAME_OFFLINE + " ("
                                + TIMESTAMP_OFFLINE + sep + PRODUCT_ID_OFFLINE + sep + PRODUCT_NAME_OFFLINE + sep +
                                PRODUCT_BRAND_OFFLINE + sep + PRODUCT_PRICE_OFFLINE + sep + PRODUCT_PRICE_EX_OFFLINE + sep +
                                PRODUCT_ORIGINAL_PRICE_OFFLINE + sep + PRODUCT_ORIGINAL_PRICE_EX_OFFLINE + sep +
                                PRODUCT_IMAGE_URL_OFFLINE + sep + PRODUCT_SELECTED_VARIANT_ID_OFFLINE + sep +
                                PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE + sep + PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE + sep +
                                PRODUCT_TAX_RATE_OFFLINE + sep + PRODUCT_QUANTITY_OFFLINE +
                                ") VALUES " + cart.toString());
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
        }
    }

    /**
     * Counts wishlist rows. Because saveWishlistEntry inserts without checking for an existing
     * row, a product added twice counts twice.
     */
    public synchronized int getWishlistCount() {
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                WISHLIST_TABLE_NAME_OFFLINE,
                new String[]{PRODUCT_ID_OFFLINE},
                null,
                null, null, null,
                null
        );
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        db.close();
        return count;
    }

    /**
     * Adds up the quantity column over all cart rows instead of counting rows. For example, rows
     * with quantities 2 and 3 give 5, and an empty cart gives 0.
     */
    public synchronized int getShoppingCartCount() {
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                SHOP_CART_TABLE_NAME_OFFLINE,
                new String[]{PRODUCT_ID_OFFLINE, PRODUCT_QUANTITY_OFFLINE},
                null,
                null, null, null,
                null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    count += cursor.getInt(cursor.getColumnIndex(PRODUCT_QUANTITY_OFFLINE));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return count;
    }

    /**
     * Returns true when at least one cache row has exactly this key. saveCache uses it to decide
     * between an insert and an update.
     */
    public synchronized boolean isCached(String key) {
        boolean exists = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                CACHE_TABLE_NAME,
                new String[]{CACHE_KEY},
                String.format("%s = ?", CACHE_KEY),
                new String[]{key}, null, null,
                null
        );
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        db.close();
        return exists;
    }

    /**
     * Returns the blob from the first row matching the key, or null when no row matches.
     */
    public synchronized byte[] getCache(String key) {
        byte[] value = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                CACHE_TABLE_NAME,
                null,
                String.format("%s = ?", CACHE_KEY),
                new String[]{key}, null, null,
                null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getBlob(cursor.getColumnIndex(CACHE_VALUE));
            }
            cursor.close();
        }
        db.close();
        return value;
    }

    /**
     * Writes the value for a key: a new key is inserted, and a stored key has the value replaced
     * in every row with that key. This keeps one row per key as long as all writes go through this
     * method. isCached closes its own database before this opens the writable one.
     */
    public synchronized void saveCache(String key, byte[] value) {
        if (!isCached(key)) {
            ContentValues values = new ContentValues();
            SQLiteDatabase db = getWritableDatabase();
            values.put(CACHE_KEY, key);
            values.put(CACHE_VALUE, value);
            long rowId = db.insert(
                    CACHE_TABLE_NAME,
                    null,
                    values
            );
            if (LaunchFlags.getInstance().debugLoggingEnabled) {
                Log.d(TAG, "cache saved, rowId=" + rowId);
            }
            db.close();
        } else {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CACHE_VALUE, value);
            int count = db.update(
                    CACHE_TABLE_NAME,
                    values,
                    String.format("%s = ?", CACHE_KEY),
                    new String[]{key}
            );
            if (LaunchFlags.getInstance().debugLoggingEnabled) {
                Log.d(TAG, "cache updated, count=" + count);
            }
            db.close();
        }
    }

    /**
     * Reads a text column and returns defaultValue when the value is null. Any exception thrown
     * while reading is sent to Crashlytics, printed, and also turned into defaultValue, so the
     * upgrade rebuild keeps going when a column cannot be read.
     */
    public final String getStringOrDefault(Cursor cursor, int columnIndex, String defaultValue) {
        try {
            String result = cursor.getString(columnIndex);
            return (result == null ? defaultValue : result);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Inserts one gift row stamped with the current time, without looking for an existing match.
     * The option ids are sorted and serialized, so removeGift can later match them with the same
     * text. This path logs no analytics event.
     */
    public synchronized void saveGift(CartItem product) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        values.put(TIMESTAMP_OFFLINE, new Date().getTime());
        values.put(PRODUCT_ID_OFFLINE, product.getId());
        values.put(PRODUCT_GIFT_ID_OFFLINE, product.getGiftId());
        values.put(PRODUCT_NAME_OFFLINE, product.getName());
        values.put(PRODUCT_BRAND_OFFLINE, product.getBrand());
        values.put(PRODUCT_PRICE_OFFLINE, product.getPrice());
        values.put(PRODUCT_PRICE_EX_OFFLINE, product.getPriceEx());
        values.put(PRODUCT_ORIGINAL_PRICE_OFFLINE, product.getOriginalPrice());
        values.put(PRODUCT_ORIGINAL_PRICE_EX_OFFLINE, product.getOriginalPriceEx());
        values.put(PRODUCT_IMAGE_URL_OFFLINE, product.getImgUrl());
        values.put(PRODUCT_SELECTED_VARIANT_ID_OFFLINE, product.getSelectedVariantId());
        values.put(PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE, serializeOptions(product.getSelectedOptionsIds()));
        values.put(PRODUCT_TAX_RATE_OFFLINE, product.getTaxRateManually());
        values.put(PRODUCT_QUANTITY_OFFLINE, product.getQuantity());
        long rowId = db.insert(
                GIFT_TABLE_NAME_OFFLINE,
                null,
                values
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "product gift saved, rowId=" + rowId);
        }
        db.close();
    }

    /**
     * The product id column has text affinity, so the long written by saveRecentlyViewed is stored
     * as decimal text. That is why the lookup passes String.valueOf(productId).
     */
    public synchronized boolean isRecentlyViewed(long productId) {
        boolean exists = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                RECENTLY_VIEWED_TABLE_NAME,
                new String[]{PRODUCT_ID_OFFLINE},
                String.format("%s = ?", PRODUCT_ID_OFFLINE),
                new String[]{String.valueOf(productId)},
                null, null, null
        );
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        db.close();
        return exists;
    }

    /**
     * Returns true when the wishlist has at least one row for the product, using the same text
     * comparison of the id as isRecentlyViewed.
     */
    public synchronized boolean isInWishlist(long productId) {
        boolean exists = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                WISHLIST_TABLE_NAME_OFFLINE,
                new String[]{PRODUCT_ID_OFFLINE},
                String.format("%s = ?", PRODUCT_ID_OFFLINE),
                new String[]{String.valueOf(productId)},
                null, null, null
        );
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        db.close();
        return exists;
    }

    /**
     * Keeps one row per product: the first view inserts a row, and a later view only moves its
     * timestamp to the current time. isRecentlyViewed runs first and closes its database before
     * the writable one is opened.
     */
    public synchronized void saveRecentlyViewed(long productId) {
        if (!isRecentlyViewed(productId)) {
            ContentValues values = new ContentValues();
            SQLiteDatabase db = getWritableDatabase();
            values.put(TIMESTAMP_OFFLINE, new Date().getTime());
            values.put(PRODUCT_ID_OFFLINE, productId);
            long rowId = db.insert(
                    RECENTLY_VIEWED_TABLE_NAME,
                    null,
                    values
            );
            if (LaunchFlags.getInstance().debugLoggingEnabled) {
                Log.d(TAG, "product recently viewed saved, rowId=" + rowId);
            }
            db.close();
        } else {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TIMESTAMP_OFFLINE, new Date().getTime());
            int count = db.update(
                    RECENTLY_VIEWED_TABLE_NAME,
                    values,
                    String.format("%s = ?", PRODUCT_ID_OFFLINE),
                    new String[]{String.valueOf(productId)}
            );
            if (LaunchFlags.getInstance().debugLoggingEnabled) {
                Log.d(TAG, "recently viewed products updated, count=" + count);
            }
            db.close();
        }
    }

    /**
     * Logs the add_to_cart event before writing, then always inserts a new row, even when a row
     * with the same product, variant and options already exists. updateShoppingCartQuantity is the
     * path that changes an existing row. The option ids and values are both sorted by
     * serializeOptions.
     */
    public synchronized void addProductToShoppingCart(CartItem product) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", String.valueOf(product.getId()));
        bundle.putString("item_name", product.getName());
        bundle.putString("item_brand_name", product.getBrand());
        FilterUtils.logAnalyticsEvent(context, "add_to_cart", bundle);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        values.put(TIMESTAMP_OFFLINE, new Date().getTime());
        values.put(PRODUCT_ID_OFFLINE, product.getId());
        values.put(PRODUCT_NAME_OFFLINE, product.getName());
        values.put(PRODUCT_BRAND_OFFLINE, product.getBrand());
        values.put(PRODUCT_PRICE_OFFLINE, product.getPrice());
        values.put(PRODUCT_PRICE_EX_OFFLINE, product.getPriceEx());
        values.put(PRODUCT_ORIGINAL_PRICE_OFFLINE, product.getOriginalPrice());
        values.put(PRODUCT_ORIGINAL_PRICE_EX_OFFLINE, product.getOriginalPriceEx());
        values.put(PRODUCT_IMAGE_URL_OFFLINE, product.getImgUrl());
        values.put(PRODUCT_SELECTED_VARIANT_ID_OFFLINE, product.getSelectedVariantId());
        values.put(PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE, serializeOptions(product.getSelectedOptionsIds()));
        values.put(PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE, serializeOptions(product.getSelectedOptionsValues()));
        values.put(PRODUCT_TAX_RATE_OFFLINE, product.getTaxRateManually());
        values.put(PRODUCT_QUANTITY_OFFLINE, product.getQuantity());
        long rowId = db.insert(
                SHOP_CART_TABLE_NAME_OFFLINE,
                null,
                values
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "product shopping cart saved, rowId=" + rowId);
        }
        db.close();
    }

    /**
     * Builds the cart row from a Product plus the caller's variant, options, tax rate and
     * quantity. The caller's option lists are sorted in place by serializeOptions. Like the other
     * add methods, it always inserts a new row.
     */
    public synchronized void addVariantToShoppingCart(Product product, String selectedVariantId, ArrayList<String> selectedOptionIds, ArrayList<String> selectedOptionValues, double taxRate, int quantity) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", String.valueOf(product.getId()));
        bundle.putString("item_name", product.getName());
        bundle.putString("item_brand_name", product.getBrand());
        FilterUtils.logAnalyticsEvent(context, "add_to_cart", bundle);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        values.put(TIMESTAMP_OFFLINE, new Date().getTime());
        values.put(PRODUCT_ID_OFFLINE, product.getId());
        values.put(PRODUCT_NAME_OFFLINE, product.getName());
        values.put(PRODUCT_BRAND_OFFLINE, product.getBrand());
        values.put(PRODUCT_PRICE_OFFLINE, product.getPrice());
        values.put(PRODUCT_PRICE_EX_OFFLINE, product.getPriceEx());
        values.put(PRODUCT_ORIGINAL_PRICE_OFFLINE, product.getOriginalPrice());
        values.put(PRODUCT_ORIGINAL_PRICE_EX_OFFLINE, product.getOriginalPriceEx());
        values.put(PRODUCT_IMAGE_URL_OFFLINE, product.getImgUrl());
        values.put(PRODUCT_SELECTED_VARIANT_ID_OFFLINE, selectedVariantId);
        values.put(PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE, serializeOptions(selectedOptionIds));
        values.put(PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE, serializeOptions(selectedOptionValues));
        values.put(PRODUCT_TAX_RATE_OFFLINE, taxRate);
        values.put(PRODUCT_QUANTITY_OFFLINE, quantity);
        long rowId = db.insert(
                SHOP_CART_TABLE_NAME_OFFLINE,
                null,
                values
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "product shopping cart saved, rowId=" + rowId);
        }
        db.close();
    }

    /**
     * Same as addVariantToShoppingCart but for a Product2, which has a list of images instead of a
     * single image URL.
     */
    public synchronized void addModelToShoppingCart(Product2 product, String selectedVariantId, ArrayList<String> selectedOptionIds, ArrayList<String> selectedOptionValues, double taxRate, int quantity) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", String.valueOf(product.getId()));
        bundle.putString("item_name", product.getName());
        bundle.putString("item_brand_name", product.getBrand());
        FilterUtils.logAnalyticsEvent(context, "add_to_cart", bundle);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        values.put(TIMESTAMP_OFFLINE, new Date().getTime());
        values.put(PRODUCT_ID_OFFLINE, product.getId());
        values.put(PRODUCT_NAME_OFFLINE, product.getName());
        values.put(PRODUCT_BRAND_OFFLINE, product.getBrand());
        values.put(PRODUCT_PRICE_OFFLINE, product.getPrice());
        values.put(PRODUCT_PRICE_EX_OFFLINE, product.getPriceEx());
        values.put(PRODUCT_ORIGINAL_PRICE_OFFLINE, product.getOriginalPrice());
        values.put(PRODUCT_ORIGINAL_PRICE_EX_OFFLINE, product.getOriginalPriceEx());
        // Stores the first image's URL, or "" when the list is null or empty, so the image column
        // never holds null from this path.
        values.put(PRODUCT_IMAGE_URL_OFFLINE, product.getImages() == null || (product.getImages().isEmpty()) ? "" : product.getImages().get(0).getImgUrl());
        values.put(PRODUCT_SELECTED_VARIANT_ID_OFFLINE, selectedVariantId);
        values.put(PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE, serializeOptions(selectedOptionIds));
        values.put(PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE, serializeOptions(selectedOptionValues));
        values.put(PRODUCT_TAX_RATE_OFFLINE, taxRate);
        values.put(PRODUCT_QUANTITY_OFFLINE, quantity);
        long rowId = db.insert(
                SHOP_CART_TABLE_NAME_OFFLINE,
                null,
                values
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "product shopping cart saved, rowId=" + rowId);
        }
        db.close();
    }

    /**
     * Logs add_to_wishlist, then inserts a row with the current time. Only the id is stored; the
     * name and brand go to the analytics event alone. There is no duplicate check, so isInWishlist
     * is the way to test for an existing entry.
     */
    public synchronized void saveWishlistEntry(long productId, String productName, String productBrand) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", String.valueOf(productId));
        bundle.putString("item_name", productName);
        bundle.putString("item_brand_name", productBrand);
        FilterUtils.logAnalyticsEvent(context, "add_to_wishlist", bundle);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        values.put(TIMESTAMP_OFFLINE, new Date().getTime());
        values.put(PRODUCT_ID_OFFLINE, productId);
        long rowId = db.insert(
                WISHLIST_TABLE_NAME_OFFLINE,
                null,
                values
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "product wishlist saved, rowId=" + rowId);
        }
        db.close();
    }

    /**
     * A null product is ignored, and no event or row is written for it.
     */
    public synchronized void addProductToWishlist(Product product) {
        if (product != null) {
            saveWishlistEntry(product.getId(), product.getName(), product.getBrand());
        }
    }

    public synchronized void addModelToWishlist(Product2 product) {
        if (product != null) {
            saveWishlistEntry(product.getId(), product.getName(), product.getBrand());
        }
    }

    /**
     * Deletes every gift row. The count is only used in the debug log.
     */
    public synchronized void clearGifts() {
        SQLiteDatabase db = getWritableDatabase();
        int count = db.delete(
                GIFT_TABLE_NAME_OFFLINE,
                null, null
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "products gifts deleted, count=" + count);
        }
        db.close();
    }

    /**
     * Sorts the list in place and returns its Gson JSON array text, so ["b","a"] and ["a","b"]
     * both give ["a","b"] and match in the three-column lookups. The caller's list stays sorted
     * afterwards, and a null list is not accepted.
     */
    public final String serializeOptions(ArrayList<String> optionIds) {
        Collections.sort(optionIds);
        return new Gson().toJson(optionIds);
    }

    /**
     * Deletes every cart row. Gifts live in their own table and are not touched.
     */
    public synchronized void clearShoppingCart() {
        SQLiteDatabase db = getWritableDatabase();
        int count = db.delete(
                SHOP_CART_TABLE_NAME_OFFLINE,
                null, null
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "products shop cart deleted, count=" + count);
        }
        db.close();
    }

    /**
     * Rewrites the four price columns on every cart row matching the product id, the variant id
     * and the sorted options text. Quantities and other columns are left as they are. If nothing
     * matches, no row changes and only the debug log shows a count of 0.
     */
    public synchronized void updateShoppingCartPrices(long id, String selectedVariantId, ArrayList<String> selectedOptionIds, double price, double priceEx, double originalPrice, double originalPriceEx) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PRODUCT_PRICE_OFFLINE, price);
        values.put(PRODUCT_PRICE_EX_OFFLINE, priceEx);
        values.put(PRODUCT_ORIGINAL_PRICE_OFFLINE, originalPrice);
        values.put(PRODUCT_ORIGINAL_PRICE_EX_OFFLINE, originalPriceEx);
        int count = db.update(
                SHOP_CART_TABLE_NAME_OFFLINE,
                values,
                String.format("%s = ? AND %s = ? AND %s = ?",
                        PRODUCT_ID_OFFLINE,
                        PRODUCT_SELECTED_VARIANT_ID_OFFLINE,
                        PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE),
                new String[]{
                        String.valueOf(id),
                        selectedVariantId,
                        serializeOptions(selectedOptionIds)
                }
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "products updated, count=" + count);
        }
        db.close();
    }

    /**
     * Deletes every wishlist row.
     */
    public synchronized void clearWishlist() {
        SQLiteDatabase db = getWritableDatabase();
        int count = db.delete(
                WISHLIST_TABLE_NAME_OFFLINE,
                null, null
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "products wishlist deleted, count=" + count);
        }
        db.close();
    }

    /**
     * Deletes every gift row matching the item's id, variant id and sorted option ids. Duplicate
     * gift rows saved by saveGift are removed together.
     */
    public synchronized void removeGift(CartItem product) {
        SQLiteDatabase db = getWritableDatabase();
        int count = db.delete(
                GIFT_TABLE_NAME_OFFLINE,
                String.format("%s = ? AND %s = ? AND %s = ?", PRODUCT_ID_OFFLINE, PRODUCT_SELECTED_VARIANT_ID_OFFLINE, PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE),
                new String[]{String.valueOf(product.getId()), product.getSelectedVariantId(), serializeOptions(product.getSelectedOptionsIds())}
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "gift deleted, count=" + count);
        }
        db.close();
    }

    /**
     * Looks up a cart row by product id, variant id and the sorted options text, and returns the
     * first match as a CartItem, or null when none is found. Because the options are sorted before
     * comparing, the order of selectedOptionIds does not matter, but it is sorted in place.
     */
    public synchronized CartItem getShoppingCartItem(long productId, String selectedVariantId, ArrayList<String> selectedOptionIds) {
        CartItem product = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                SHOP_CART_TABLE_NAME_OFFLINE,
                null,
                String.format("%s = ? AND %s = ? AND %s = ?", PRODUCT_ID_OFFLINE, PRODUCT_SELECTED_VARIANT_ID_OFFLINE, PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE),
                new String[]{String.valueOf(productId), selectedVariantId, serializeOptions(selectedOptionIds)},
                null, null, null
        );
        if (cursor != null) {
            if (LaunchFlags.getInstance().debugLoggingEnabled)
                Log.d(TAG, "isProductInShoppingCart: count=" + cursor.getCount());
            if (cursor.moveToFirst()) {
                // The price and tax rate columns are text, and getDouble converts the stored
                // number text, so "9.99" comes back as 9.99. The option ids and values are parsed
                // back from JSON by parseOptions.
                product = new CartItem(
                        cursor.getLong(cursor.getColumnIndex(PRODUCT_ID_OFFLINE)),
                        cursor.getString(cursor.getColumnIndex(PRODUCT_NAME_OFFLINE)),
                        cursor.getString(cursor.getColumnIndex(PRODUCT_BRAND_OFFLINE)),
                        cursor.getDouble(cursor.getColumnIndex(PRODUCT_PRICE_OFFLINE)),
                        cursor.getDouble(cursor.getColumnIndex(PRODUCT_PRICE_EX_OFFLINE)),
                        cursor.getDouble(cursor.getColumnIndex(PRODUCT_ORIGINAL_PRICE_OFFLINE)),
                        cursor.getDouble(cursor.getColumnIndex(PRODUCT_ORIGINAL_PRICE_EX_OFFLINE)),
                        cursor.getString(cursor.getColumnIndex(PRODUCT_IMAGE_URL_OFFLINE)),
                        cursor.getString(cursor.getColumnIndex(PRODUCT_SELECTED_VARIANT_ID_OFFLINE)),
                        parseOptions(cursor.getString(cursor.getColumnIndex(PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE))),
                        parseOptions(cursor.getString(cursor.getColumnIndex(PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE))),
                        cursor.getDouble(cursor.getColumnIndex(PRODUCT_TAX_RATE_OFFLINE)),
                        cursor.getInt(cursor.getColumnIndex(PRODUCT_QUANTITY_OFFLINE))
                );
            }
            cursor.close();
        }
        db.close();
        return product;
    }

    /**
     * Turns the JSON array text written by serializeOptions back into a list, using Gson with a
     * Collection<String> type token. For example, ["12","34"] gives the strings 12 and 34, in
     * stored (sorted) order.
     */
    public final ArrayList<String> parseOptions(String serializedOptionIds) {
        Type listType = new TypeToken<Collection<String>>() {
        }.getType();
        return new Gson().fromJson(serializedOptionIds, listType);
    }

    /**
     * Sets the quantity of the matching cart row to the given value; it does not add to the
     * existing quantity. The item is looked up first only to fill the analytics event with its
     * name and brand. The update runs either way, and changes no row when the item is missing.
     */
    public synchronized void updateShoppingCartQuantity(long productId, String selectedVariantId, ArrayList<String> selectedOptionIds, int quantity, boolean logAnalyticsEvent) {
        CartItem product = getShoppingCartItem(productId, selectedVariantId, selectedOptionIds);
        if (product != null && logAnalyticsEvent) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", String.valueOf(product.getId()));
            bundle.putString("item_name", product.getName());
            bundle.putString("item_brand_name", product.getBrand());
            FilterUtils.logAnalyticsEvent(context, "add_to_cart", bundle);
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PRODUCT_QUANTITY_OFFLINE, quantity);
        int count = db.update(
                SHOP_CART_TABLE_NAME_OFFLINE,
                values,
                String.format("%s = ? AND %s = ? AND %s = ?", PRODUCT_ID_OFFLINE, PRODUCT_SELECTED_VARIANT_ID_OFFLINE, PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE),
                new String[]{String.valueOf(productId), selectedVariantId, serializeOptions(selectedOptionIds)}
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "products updated, count=" + count);
        }
        db.close();
    }

    /**
     * When logAnalyticsEvent is true, logs remove_from_cart, then deletes every cart row matching
     * the item's product id, variant id and sorted option ids.
     */
    public synchronized void removeFromShoppingCart(CartItem product, boolean logAnalyticsEvent) {
        if (logAnalyticsEvent) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", String.valueOf(product.getId()));
            bundle.putString("item_name", product.getName());
            bundle.putString("item_brand_name", product.getBrand());
            FilterUtils.logAnalyticsEvent(context, "remove_from_cart", bundle);
        }
        SQLiteDatabase db = getWritableDatabase();
        int count = db.delete(
                SHOP_CART_TABLE_NAME_OFFLINE,
                String.format("%s = ? AND %s = ? AND %s = ?", PRODUCT_ID_OFFLINE, PRODUCT_SELECTED_VARIANT_ID_OFFLINE, PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE),
                new String[]{String.valueOf(product.getId()), product.getSelectedVariantId(), serializeOptions(product.getSelectedOptionsIds())}
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "products deleted, count=" + count);
        }
        db.close();
    }

    /**
     * Moves a cart item to a new variant and option set, keeping one row per combination. If the
     * target combination already has a row, that row takes the quantity and the old row is
     * deleted. Otherwise the old row is rewritten in place. For example, old variant A with
     * options [1,2] and new variant B with [1,2]: if B exists, its quantity becomes the given
     * value and row A is removed.
     */
    public synchronized void updateShoppingCartVariant(long productId, String oldVariantId, String newVariantId, ArrayList<String> oldOptionsIds, ArrayList<String> optionsIds, ArrayList<String> optionsValues, int quantity, boolean logAnalyticsEvent) {
        CartItem cartItem = getShoppingCartItem(productId, oldVariantId, oldOptionsIds);
        // When the target row exists, its quantity is overwritten, not added to, so the old row's
        // quantity is not carried over.
        if (getShoppingCartItem(productId, newVariantId, optionsIds) != null) {
            updateShoppingCartQuantity(productId, newVariantId, optionsIds, quantity, logAnalyticsEvent);
            Set<String> oldOptions = new HashSet<>(oldOptionsIds);
            Set<String> options = new HashSet<>(optionsIds);
            // The old row is deleted only when it is a different combination from the target.
            // Options are compared as sets and variant ids without case, so moving a row onto
            // itself only updates its quantity and the row is not removed.
            if (cartItem != null && (!(oldOptions.equals(options)) || !oldVariantId.equalsIgnoreCase(newVariantId))) {
                removeFromShoppingCart(cartItem, false);
            }
        } else {
            // There is no target row, so the old row is rewritten with the new variant, option
            // ids, option values and quantity. If the old row does not exist either, nothing is
            // written and no event is logged.
            if (cartItem != null) {
                if (logAnalyticsEvent) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", String.valueOf(cartItem.getId()));
                    bundle.putString("item_name", cartItem.getName());
                    bundle.putString("item_brand_name", cartItem.getBrand());
                    FilterUtils.logAnalyticsEvent(context, "add_to_cart", bundle);
                }
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(PRODUCT_SELECTED_VARIANT_ID_OFFLINE, newVariantId);
                values.put(PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE, serializeOptions(optionsIds));
                values.put(PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE, serializeOptions(optionsValues));
                values.put(PRODUCT_QUANTITY_OFFLINE, quantity);
                int count = db.update(
                        SHOP_CART_TABLE_NAME_OFFLINE,
                        values,
                        String.format("%s = ? AND %s = ? AND %s = ?", PRODUCT_ID_OFFLINE, PRODUCT_SELECTED_VARIANT_ID_OFFLINE, PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE),
                        new String[]{String.valueOf(productId), oldVariantId, serializeOptions(oldOptionsIds)}
                );
                if (LaunchFlags.getInstance().debugLoggingEnabled) {
                    Log.d(TAG, "products updated, count=" + count);
                }
                db.close();
            }
        }
    }

    /**
     * Deletes every wishlist row for this product, including duplicates left by repeated
     * saveWishlistEntry calls.
     */
    public synchronized void removeFromWishlist(long productId) {
        SQLiteDatabase db = getWritableDatabase();
        int count = db.delete(
                WISHLIST_TABLE_NAME_OFFLINE,
                String.format("%s = ?", PRODUCT_ID_OFFLINE),
                new String[]{String.valueOf(productId)}
        );
        if (LaunchFlags.getInstance().debugLoggingEnabled) {
            Log.d(TAG, "products deleted, count=" + count);
        }
        db.close();
    }

    /**
     * Returns all gifts, newest first by timestamp. The gift table has no option values column, so
     * each item gets an empty values list.
     */
    public synchronized ArrayList<CartItem> getGifts() {
        ArrayList<CartItem> products = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                GIFT_TABLE_NAME_OFFLINE,
                null,
                null,
                null,
                null,
                null,
                String.format("%s DESC", TIMESTAMP_OFFLINE)
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CartItem product = new CartItem(
                            cursor.getLong(cursor.getColumnIndex(PRODUCT_ID_OFFLINE)),
                            cursor.getString(cursor.getColumnIndex(PRODUCT_NAME_OFFLINE)),
                            cursor.getString(cursor.getColumnIndex(PRODUCT_BRAND_OFFLINE)),
                            cursor.getDouble(cursor.getColumnIndex(PRODUCT_PRICE_OFFLINE)),
                            cursor.getDouble(cursor.getColumnIndex(PRODUCT_PRICE_EX_OFFLINE)),
                            cursor.getDouble(cursor.getColumnIndex(PRODUCT_ORIGINAL_PRICE_OFFLINE)),
                            cursor.getDouble(cursor.getColumnIndex(PRODUCT_ORIGINAL_PRICE_EX_OFFLINE)),
                            cursor.getString(cursor.getColumnIndex(PRODUCT_IMAGE_URL_OFFLINE)),
                            cursor.getString(cursor.getColumnIndex(PRODUCT_SELECTED_VARIANT_ID_OFFLINE)),
                            parseOptions(cursor.getString(cursor.getColumnIndex(PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE))),
                            new ArrayList<String>(),
                            cursor.getDouble(cursor.getColumnIndex(PRODUCT_TAX_RATE_OFFLINE)),
                            cursor.getInt(cursor.getColumnIndex(PRODUCT_QUANTITY_OFFLINE))
                    );
                    // Marks the item as a gift and copies its gift id, which the shared CartItem
                    // constructor does not set.
                    product.setGift(true);
                    product.setGiftId(cursor.getLong(cursor.getColumnIndex(PRODUCT_GIFT_ID_OFFLINE)));
                    products.add(product);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return products;
    }

    /**
     * Returns every cart row as a CartItem, newest first by the timestamp set when the row was
     * inserted. An empty cart gives an empty list, never null.
     */
    public synchronized ArrayList<CartItem> getShoppingCart() {
        ArrayList<CartItem> products = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor queryCursor = db.query(
                SHOP_CART_TABLE_NAME_OFFLINE,
                null,
                null,
                null,
                null,
                null,
                String.format("%s DESC", TIMESTAMP_OFFLINE)
        );
        if (queryCursor != null) {
            if (queryCursor.moveToFirst()) {
                do {
                    CartItem product = new CartItem(
                            queryCursor.getLong(queryCursor.getColumnIndex(PRODUCT_ID_OFFLINE)),
                            queryCursor.getString(queryCursor.getColumnIndex(PRODUCT_NAME_OFFLINE)),
                            queryCursor.getString(queryCursor.getColumnIndex(PRODUCT_BRAND_OFFLINE)),
                            queryCursor.getDouble(queryCursor.getColumnIndex(PRODUCT_PRICE_OFFLINE)),
                            queryCursor.getDouble(queryCursor.getColumnIndex(PRODUCT_PRICE_EX_OFFLINE)),
                            queryCursor.getDouble(queryCursor.getColumnIndex(PRODUCT_ORIGINAL_PRICE_OFFLINE)),
                            queryCursor.getDouble(queryCursor.getColumnIndex(PRODUCT_ORIGINAL_PRICE_EX_OFFLINE)),
                            queryCursor.getString(queryCursor.getColumnIndex(PRODUCT_IMAGE_URL_OFFLINE)),
                            queryCursor.getString(queryCursor.getColumnIndex(PRODUCT_SELECTED_VARIANT_ID_OFFLINE)),
                            parseOptions(queryCursor.getString(queryCursor.getColumnIndex(PRODUCT_SELECTED_OPTIONS_IDS_OFFLINE))),
                            parseOptions(queryCursor.getString(queryCursor.getColumnIndex(PRODUCT_SELECTED_OPTIONS_VALUES_OFFLINE))),
                            queryCursor.getDouble(queryCursor.getColumnIndex(PRODUCT_TAX_RATE_OFFLINE)),
                            queryCursor.getInt(queryCursor.getColumnIndex(PRODUCT_QUANTITY_OFFLINE))
                    );
                    products.add(product);
                } while (queryCursor.moveToNext());
            }
            queryCursor.close();
        }
        db.close();
        return products;
    }

    /**
     * All three return the summed quantity from getShoppingCartCount, not the number of cart rows.
     */
    public int getCartCount() { return getShoppingCartCount(); }
    public int getCartQuantity() { return getShoppingCartCount(); }
    public int countItems() { return getShoppingCartCount(); }
    /**
     * Wishlist aliases: the count is a row count, duplicates included, and removeLike deletes
     * every row for the id.
     */
    public int getLikedCount() { return getWishlistCount(); }
    public boolean isLiked(long productId) { return isInWishlist(productId); }
    public void removeLike(long productId) { removeFromWishlist(productId); }
    /**
     * Both add a new recently viewed row or refresh the timestamp of the existing one.
     */
    public void addRecentlyViewed(long productId) { saveRecentlyViewed(productId); }
    public void addToRecentlyViewed(long productId) { saveRecentlyViewed(productId); }
    /**
     * Each wishlist add alias ignores a null product and inserts a new row, without a duplicate
     * check.
     */
    public void addToWishlist(Product product) { addProductToWishlist(product); }
    public void addToWishlist(Product2 product) { addModelToWishlist(product); }
    public void addItemToWishlist(Product product) { addProductToWishlist(product); }
    public void addRelatedToWishlist(Product product) { addProductToWishlist(product); }
    public void addLikedProduct(Product2 product) { addModelToWishlist(product); }
    public void addLikedProductSummary(Product product) { addProductToWishlist(product); }
    /**
     * Like every cart add method, these insert a new row even when a matching row already exists.
     */
    public void addCartItem(Product2 product, String selectedVariantId, ArrayList<String> selectedOptionIds, ArrayList<String> selectedOptionValues, double taxRate, int quantity) { addModelToShoppingCart(product, selectedVariantId, selectedOptionIds, selectedOptionValues, taxRate, quantity); }
    public void addToCart(Product2 product, String selectedVariantId, ArrayList<String> selectedOptionIds, ArrayList<String> selectedOptionValues, double taxRate, int quantity) { addModelToShoppingCart(product, selectedVariantId, selectedOptionIds, selectedOptionValues, taxRate, quantity); }
    public void addProduct(Product product, String selectedVariantId, ArrayList<String> selectedOptionIds, ArrayList<String> selectedOptionValues, double taxRate, int quantity) { addVariantToShoppingCart(product, selectedVariantId, selectedOptionIds, selectedOptionValues, taxRate, quantity); }
    /**
     * Both return the first row matching the product id, variant id and sorted options text, or
     * null when none matches.
     */
    public CartItem getCartItem(long productId, String selectedVariantId, ArrayList<String> selectedOptionIds) { return getShoppingCartItem(productId, selectedVariantId, selectedOptionIds); }
    public CartItem findCartItem(long productId, String selectedVariantId, ArrayList<String> selectedOptionIds) { return getShoppingCartItem(productId, selectedVariantId, selectedOptionIds); }
    /**
     * All three set the quantity of the matching row to the given value rather than adding to it.
     */
    public void updateCartItem(long productId, String selectedVariantId, ArrayList<String> selectedOptionIds, int quantity, boolean logAnalyticsEvent) { updateShoppingCartQuantity(productId, selectedVariantId, selectedOptionIds, quantity, logAnalyticsEvent); }
    public void updateCartItemQuantity(long productId, String selectedVariantId, ArrayList<String> selectedOptionIds, int quantity, boolean logAnalyticsEvent) { updateShoppingCartQuantity(productId, selectedVariantId, selectedOptionIds, quantity, logAnalyticsEvent); }
    public void updateQuantity(long productId, String selectedVariantId, ArrayList<String> selectedOptionIds, int quantity, boolean logAnalyticsEvent) { updateShoppingCartQuantity(productId, selectedVariantId, selectedOptionIds, quantity, logAnalyticsEvent); }
    /**
     * Moves a cart row to a new variant and option set, merging it into an existing target row
     * when there is one.
     */
    public void updateItem(long productId, String oldVariantId, String newVariantId, ArrayList<String> oldOptionsIds, ArrayList<String> optionsIds, ArrayList<String> optionsValues, int quantity, boolean logAnalyticsEvent) { updateShoppingCartVariant(productId, oldVariantId, newVariantId, oldOptionsIds, optionsIds, optionsValues, quantity, logAnalyticsEvent); }
    public void deleteItem(CartItem product, boolean logAnalyticsEvent) { removeFromShoppingCart(product, logAnalyticsEvent); }
    public void deleteGift(CartItem product) { removeGift(product); }
    public void clearCart() { clearShoppingCart(); }
    public ArrayList<CartItem> getCartProducts() { return getShoppingCart(); }
    public ArrayList<CartItem> getGiftCartProducts() { return getGifts(); }
    /**
     * Both aliases share the JSON format used for the option columns; listToString also sorts the
     * caller's list in place.
     */
    public String listToString(ArrayList<String> optionIds) { return serializeOptions(optionIds); }
    public ArrayList<String> parseList(String serializedOptionIds) { return parseOptions(serializedOptionIds); }
}
