/*
 * Exposes a local SQLite database of five tables (user, frequently visited places, viewed shops,
 * viewed coupons, past searches) through a content provider. Each public
 * query/insert/update/delete call first maps its URI to a table name through the shared URI
 * matcher and rejects unknown URIs. It then hands the table to a private overload that retries the
 * database call up to LOOPNUM times. The nested helper creates all tables on first open and, on a
 * version change, rebuilds only the viewed-shop table.
 */
package com.galdemex.service.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class GaldemexContentProvider extends ContentProvider {
    private static final String TAG = "GaldemexContentProvider";

    private static final String DATABASE_NAME = "qxiangle.db";
    private static final int DATABASE_VERSION = 3;
    private static final String USER_TABLE_NAME = "user";
    private static final String OFTEN_GO_PLACES_TABLE_NAME = "oftengotoplaces";
    private static final String VIEWED_SHOP_TABLE_NAME = "viewedshop";
    private static final String VIEWED_COUPON_TABLE_NAME = "viewedcoupon";
    private static final String SEARCHED_INFO_TABLE_NAME = "searchedinfo";

    private DatabaseHelper mOpenHelper = null;
    /**
     * Maximum attempts per database operation. Each attempt fetches the database again, so a
     * failed open can succeed on a later pass.
     */
    private static final int LOOPNUM = 5;
    private static final int USER = 1;// for USER_TABLE_NAME
    private static final int OFTEN_GO_PLACES = 2;// for OFTEN_GO_PLACES_TABLE_NAME
    private static final int VIEWED_SHOP = 3; // for VIEWED_SHOP_TABLE_NAME
    private static final int VIEWED_COUPON = 4; // for VIEWED_COUPON_TABLE_NAME
    private static final int SEARCHED_INFO = 5; // for SEARCHED_INFO_TABLE_NAME

    /**
     * Only the bare table paths are registered, with no "/#" row-id patterns, so a URI such as
     * .../user/3 returns NO_MATCH and is rejected as unknown.
     */
    private static final UriMatcher sUriMatcher;
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sUriMatcher.addURI("com.galdemex.provider", "user", USER);
        sUriMatcher.addURI("com.galdemex.provider", "oftengotoplaces", OFTEN_GO_PLACES);
        sUriMatcher.addURI("com.galdemex.provider", "viewedshop", VIEWED_SHOP);
        sUriMatcher.addURI("com.galdemex.provider", "viewedcoupon", VIEWED_COUPON);
        sUriMatcher.addURI("com.galdemex.provider", "searchedinfo", SEARCHED_INFO);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper does not open or create the database file until
        // the first getReadableDatabase/getWritableDatabase call.
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(getContext());
        }
        return mOpenHelper == null ? false : true;
    }

    /**
     * @param table
     *            table name
     * @param orderBy
     *            sort order used when sortOrder is empty
     * @param projection
     *            return data
     */
    private Cursor query(String table, String orderBy, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Table, projection, selection and order are passed straight through; no grouping or
        // having clause is used.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String order;
        // A caller's non-empty sortOrder wins; otherwise the fallback orderBy is used, which the
        // public query passes as null, giving SQLite's natural order.
        if (TextUtils.isEmpty(sortOrder)) {
            order = orderBy;
        } else {
            order = sortOrder;
        }

        Cursor ret = null;
        // The loop exits on the first query that does not throw. If all five attempts throw, ret
        // stays null and the caller receives a null cursor instead of an exception.
        for (int i = 0; i < LOOPNUM; i++) {
            try {
                qb.setTables(table);
                // The database is fetched inside the loop so each retry can reopen it after a
                // failure.
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                ret = qb.query(db, projection, selection, selectionArgs, null, null, order);
                break;
            } catch (Exception e) {
                Log.i(TAG, "", e);
                ret = null;
            }
        }

        return ret;
    }

    private static String getTableName(Uri uri) {
        String tableName = null;
        switch (sUriMatcher.match(uri)) {
            case USER:
                tableName = USER_TABLE_NAME;
                break;
            case OFTEN_GO_PLACES:
                tableName = OFTEN_GO_PLACES_TABLE_NAME;
                break;
            case VIEWED_SHOP:
                tableName = VIEWED_SHOP_TABLE_NAME;
                break;
            case VIEWED_COUPON:
                tableName = VIEWED_COUPON_TABLE_NAME;
                break;
            case SEARCHED_INFO:
                tableName = SEARCHED_INFO_TABLE_NAME;
                break;
            default:
                break;
        }
        return tableName;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Unknown URIs throw here rather than returning null, so a caller can tell a bad path from
        // a failed query.
        String table = getTableName(url);
        if (table == null) {
            throw new IllegalArgumentException("Query unknown URI " + url);
        }
        String orderBy = null;
        sUriMatcher.match(url);

        return query(table, orderBy, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        int sUrlType = sUriMatcher.match(uri);
        switch (sUrlType) {
            case USER:
                mimeType = "vnd.android.cursor.dir/vnd.google.user";
                break;
            case OFTEN_GO_PLACES:
                mimeType = "vnd.android.cursor.dir/vnd.google.oftengotoplaces";
                break;
            case VIEWED_SHOP:
                mimeType = "vnd.android.cursor.dir/vnd.google.viewedshop";
                break;
            case VIEWED_COUPON:
                mimeType = "vnd.android.cursor.dir/vnd.google.viewedcoupon";
                break;
            case SEARCHED_INFO:
                mimeType = "vnd.android.cursor.dir/vnd.google.searchedinfo";
                break;
            default:
                throw new IllegalArgumentException("Get type unknown URI " + uri);
        }

        return mimeType;
    }

    /**
     * @param table
     *            insert table name
     * @param initialValues
     *            insert contentvalues info
     * @throws Exception
     */
    private void insert(String table, ContentValues initialValues) throws Exception {
        // Starting at 0 means that if every attempt throws, the check after the loop still sees a
        // failure.
        long rowId = 0;
        for (int i = 0; i < LOOPNUM; i++) {
            try {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // SQLiteDatabase.insert returns -1 when the row is rejected, for example a
                // duplicate "name" in the user table, so the loop tries again. After five
                // rejections the exception below is thrown.
                rowId = db.insert(table, null, initialValues);
                if (rowId > 0) {
                    break;
                }
            } catch (SQLException e) {
            }
        }
        if (rowId <= 0) {
            throw new Exception("Insert failed");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // On success the incoming table URI is returned unchanged, not a URI carrying the new row
        // id.
        Uri result = uri;
        try {
            ContentValues values;
            if (initialValues != null) {
                // The caller's values are copied and a null argument becomes an empty set, so the
                // private insert never receives null.
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }

            String table = getTableName(uri);
            if (table != null) {
                insert(table, values);
            } else
                throw new IllegalArgumentException("insert unknown URI " + uri);

        } catch (SQLiteException e) {
            e.printStackTrace();
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including the "Insert failed" thrown after five rejected attempts, is
            // reported to the caller only as a null result.
            result = null;
        }

        return result;
    }

    /**
     * @param table
     *            delete table name
     */
    private int delete(String table, String selection, String[] selectionArgs) {
        int rowId = 0;
        for (int i = 0; i < LOOPNUM; i++) {
            try {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // Returns the number of deleted rows. The loop stops after the first call that
                // does not throw; only SQLiteException triggers another attempt.
                rowId = db.delete(table, selection, selectionArgs);
                break;
            } catch (SQLiteException e) {

            }
        }
        // If all five attempts throw, 0 is returned, the same value as a delete that matched no
        // rows.
        return rowId;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        if (table == null) {
            // Thrown before the try, so an unknown URI reaches the caller as an exception instead
            // of a 0 count.
            throw new IllegalArgumentException("insert unknown URI " + uri);
        }
        int rowId = 0;
        try {
            rowId = delete(table, selection, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * @param table
     *            update table
     * @return {@link SQLiteDatabase#update(String, ContentValues, String, String[])}
     */
    private int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        int rowId = 0;
        for (int i = 0; i < LOOPNUM; i++) {
            try {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // Returns the number of changed rows. As with delete, only SQLiteException causes
                // a retry, and five failures leave 0.
                rowId = db.update(table, values, selection, selectionArgs);
                break;
            } catch (SQLiteException e) {

            }
        }
        return rowId;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        String table = getTableName(uri);
        if (table == null) {
            // Thrown outside the try, so the caller sees the exception. Database failures inside
            // the try only yield 0.
            throw new IllegalArgumentException("insert unknown URI " + uri);
        }
        int rowId = 0;
        try {
            rowId = update(table, values, where, whereArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Owns the database file name and schema version. It implements CreateTables itself, so each
     * table's DDL lives in one method that both onCreate and onUpgrade call.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper implements CreateTables {

        /**
         * Points at this same object, so the calls below dispatch to the create methods defined in
         * this class.
         */
        CreateTables mCreateTable = this;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the database file does not yet exist, and creates all five tables in
            // a single pass.
            mCreateTable.createUserTable(db);
            mCreateTable.createOftenGoPlacesTable(db);
            mCreateTable.createViewedShopTable(db);
            mCreateTable.createViewedCouponTable(db);
            mCreateTable.createSearchedInfoTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs for any version change below 3. Only the viewed-shop table is dropped and
            // rebuilt, so its rows are lost while user, places, coupon and search data survive.
            db.execSQL("DROP TABLE IF EXISTS viewedshop");
            mCreateTable.createViewedShopTable(db);
        }

        @Override
        public void createUserTable(SQLiteDatabase db) {
            // A UNIQUE name means a second insert for the same user name is rejected, and the
            // provider's insert then returns null after its retries.
            db.execSQL("CREATE TABLE " + "user"
                    + " ("
                    + "_id" + " INTEGER PRIMARY KEY autoincrement,"
                    + "name" + " TEXT not null UNIQUE,"
                    + "password" + " TEXT not null,"
                    + "is_default" + " TEXT,"
                    + "has_logined" + " TEXT"
                    + " );");
        }

        @Override
        public void createOftenGoPlacesTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + "oftengotoplaces"
                    + " ("
                    + "_id" + " INTEGER PRIMARY KEY autoincrement,"
                    + "name" + " TEXT not null UNIQUE,"
                    + "content" + " TEXT not null,"
                    + "latitude" + " TEXT,"
                    + "longitude" + " TEXT"
                    + " );");
        }

        @Override
        public void createViewedShopTable(SQLiteDatabase db) {
            // Unlike the coupon table, the shop name is not unique, so the same shop can be stored
            // more than once. The "time" column has LONG affinity.
            db.execSQL("CREATE TABLE " + "viewedshop"
                    + " ("
                    + "_id" + " INTEGER PRIMARY KEY autoincrement,"
                    + "name" + " TEXT not null,"
                    + "shopid" + " TEXT not null,"
                    + "address" + " TEXT,"
                    + "photoPath" + " TEXT,"
                    + "category" + " TEXT,"
                    + "distance" + " TEXT,"
                    + "cost" + " TEXT,"
                    + "time" + " LONG,"
                    + "level" + " TEXT,"
                    + "tags" + " TEXT,"
                    + "hasCoupon" + " TEXT"
                    + " );");
        }

        @Override
        public void createViewedCouponTable(SQLiteDatabase db) {
            // A UNIQUE coupon name means re-inserting an already viewed coupon fails, so callers
            // must update or delete the old row instead.
            db.execSQL("CREATE TABLE " + "viewedcoupon"
                    + " ("
                    + "_id" + " INTEGER PRIMARY KEY autoincrement,"
                    + "name" + " TEXT not null UNIQUE,"
                    + "couponid" + " TEXT not null,"
                    + "couponresume" + " TEXT,"
                    + "photoPath" + " TEXT,"
                    + "period" + " TEXT,"
                    + "distance" + " TEXT,"
                    + "downloadnum" + " TEXT,"
                    + "time" + " LONG,"
                    + "shopname" + " TEXT,"
                    + "shopaddress" + " TEXT,"
                    + "hot" + " TEXT"
                    + " );");
        }

        @Override
        public void createSearchedInfoTable(SQLiteDatabase db) {
            // Each search text can be stored only once; inserting the same content again fails.
            db.execSQL("CREATE TABLE " + "searchedinfo"
                    + " ("
                    + "_id" + " INTEGER PRIMARY KEY autoincrement,"
                    + "content" + " TEXT not null UNIQUE"
                    + " );");

        }
    }

    /**
     * Groups one DDL method per table so the helper's creation and upgrade code share the same
     * statements.
     */
    private interface CreateTables {
        void createUserTable(SQLiteDatabase db);

        void createOftenGoPlacesTable(SQLiteDatabase db);

        void createViewedShopTable(SQLiteDatabase db);

        void createViewedCouponTable(SQLiteDatabase db);

        void createSearchedInfoTable(SQLiteDatabase db);
    }
}
