/*
 * Keeps the app's local SQLite cache: a helper that builds and migrates twelve tables, then offers
 * read, bulk-add and delete methods for each table. getInstance builds one helper. Its constructor
 * opens the writable database and stores it in the static db field that every table method uses,
 * so a DB must exist before any table method runs. Each read method runs a query, walks the cursor
 * from the first row, builds one model object per row in projection order and closes the cursor.
 * Each add method fills ContentValues from an object's fields, adds the current time in
 * milliseconds under ts, and only inserts. To replace a table's data, call its delete method
 * before its add method.
 */
package com.ellavik.myplex.rio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavik.myplex.rio.object.Ads;
import com.ellavik.myplex.rio.object.Category;
import com.ellavik.myplex.rio.object.Channel;
import com.ellavik.myplex.rio.object.ChannelCategory;
import com.ellavik.myplex.rio.object.Content;
import com.ellavik.myplex.rio.object.ItemMenu;
import com.ellavik.myplex.rio.object.ItemView;
import com.ellavik.myplex.rio.object.QRMapping;

import java.util.ArrayList;

/**
 * Calling getWritableDatabase makes SQLiteOpenHelper run onCreate for a new file, or onUpgrade
 * when the file's stored version is below DATABASE_VERSION, before it returns the connection.
 */
public class DB extends SQLiteOpenHelper {

    /**
     * Holds the simple class name, DB.
     */
    public static final String TAG = DB.class.getSimpleName();

    /**
     * database version
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * database name
     */
    private static final String DATABASE_NAME = "vivAll";

    /**
     * table name
     */
    private static final String TABLE_SESSION = "session";
    /**
     * Each name is used both in its CREATE statement and in every query on that table. Renaming a
     * constant changes the table name only for newly created files, because onUpgrade never
     * renames existing tables.
     */
    private static final String TABLE_ITEM_MENU = "item_menu";
    private static final String TABLE_ITEM_VIEW = "item_view";
    private static final String TABLE_CHANNEL = "channel";
    private static final String TABLE_CATEGORY = "category";
    private static final String TABLE_CHANNEL_CATEGORY = "channel_category";
    private static final String TABLE_CONTENT = "content";
    private static final String TABLE_CONTENT_RELATED = "content_related";
    private static final String TABLE_FAVORITE = "favorite";
    private static final String TABLE_COMMENT = "comment";
    private static final String TABLE_ADS = "ads";
    private static final String TABLE_QR_MAPPING = "qr_mapping";

    /**
     * fields name
     */
    private static final String FIELD_KEY = "key";
    /**
     * Shared column names used by session, favorite, comment, ads and qr_mapping. The string_1 to
     * string_7, int_1, int_2, double_1 and boolean_1 columns store ItemView fields of the same
     * names, and at this layer nothing says what each one means.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_IMAGE_URL = "image_url";
    private static final String FIELD_ENABLED = "enabled";
    private static final String FIELD_TS = "ts";
    private static final String FIELD_VIEW_TYPE = "view_type";
    private static final String FIELD_STRING_1 = "string_1";
    private static final String FIELD_STRING_2 = "string_2";
    private static final String FIELD_STRING_3 = "string_3";
    private static final String FIELD_STRING_4 = "string_4";
    private static final String FIELD_STRING_5 = "string_5";
    private static final String FIELD_STRING_6 = "string_6";
    private static final String FIELD_STRING_7 = "string_7";
    private static final String FIELD_DOUBLE_1 = "double_1";
    private static final String FIELD_INT_1 = "int_1";
    private static final String FIELD_INT_2 = "int_2";
    private static final String FIELD_BOOLEAN_1 = "boolean_1";
    private static final String FIELD_CONTENT_ID = "content_id";
    private static final String FIELD_SESSION_NAME = "session_name";
    private static final String FIELD_SCREEN_NAME = "screen_name";
    private static final String FIELD_POSITION = "position";
    private static final String FIELD_UNIT_ID = "unit_id";
    private static final String FIELD_URL = "url";
    private static final String FIELD_ACTION = "action";
    private static final String FIELD_TAG_END = "tag_end";

    /**
     * item_menu fields
     */
    private static final String ITEM_MENU_NAME = "name";
    /**
     * Constants in different groups often hold the same text, such as "description" or
     * "image_url". A query therefore works on any table that has that column, and the prefix only
     * shows which table the constant was written for.
     */
    private static final String ITEM_MENU_DESCRIPTION = "description";
    private static final String ITEM_MENU_IMAGE_URL = "image_url";
    private static final String ITEM_MENU_IMAGE_RESOURCE = "image_resource";
    private static final String ITEM_MENU_TYPE = "type";
    private static final String ITEM_MENU_ACTION = "action";

    /**
     * item_view fields
     */
    private static final String ITEM_VIEW_ENABLED = "enabled";
    /**
     * These values equal the FIELD_ column names in favorite and comment (view_type, enabled, id,
     * title, description, image_url). That equality is what lets getAllFavorite, getAllComment and
     * deleteFavorite select those tables with ITEM_VIEW_ constants.
     */
    private static final String ITEM_VIEW_ID = "id";
    private static final String ITEM_VIEW_TITLE = "title";
    private static final String ITEM_VIEW_TYPE = "view_type";
    private static final String ITEM_VIEW_DESCRIPTION = "description";
    private static final String ITEM_VIEW_IMAGE_URL = "image_url";

    /**
     * channel fields
     */
    private static final String CHANNEL_ID = "channel_id";
    private static final String CHANNEL_NAME = "channel_name";
    private static final String CHANNEL_DESCRIPTION = "description";
    /**
     * Column in item_view that ties each row to the channel string passed to addAllItemView,
     * getAllItemView and deleteAllItemView.
     */
    private static final String ITEM_VIEW_CHANNEL = "channel";

    /**
     * category fields
     */
    private static final String CATEGORY_ID = "category_id";
    /**
     * category_id is the table's INTEGER primary key, so the table holds at most one row per id.
     */
    private static final String CATEGORY_NAME = "category_name";
    private static final String CATEGORY_DESCRIPTION = "description";

    /**
     * channel_category fields
     */
    private static final String CHANNEL_CATEGORY_CHANNEL_ID = "channel_id";
    /**
     * A channel_category row links one channel id to one category id. Both default to 0 when an
     * insert leaves them out, and nothing stops the same pair from being stored twice.
     */
    private static final String CHANNEL_CATEGORY_CATEGORY_ID = "category_id";

    /**
     * content fields
     */
    private static final String CONTENT_ID = "id";
    /**
     * In content, id is plain TEXT with no unique constraint; the autoincrement key column is the
     * only key.
     */
    private static final String CONTENT_TITLE = "title";
    private static final String CONTENT_DESCRIPTION = "description";
    private static final String CONTENT_IMAGE_URL = "image_url";
    private static final String CONTENT_STATUS = "status";
    private static final String CONTENT_TYPE = "type";
    private static final String CONTENT_PUBLISH_DATE = "publish_date";
    private static final String CONTENT_START_DATE = "start_date";
    private static final String CONTENT_END_DATE = "end_date";
    private static final String CONTENT_EXPIRED_DATE = "expired_date";
    private static final String CONTENT_TAG = "tag";
    private static final String CONTENT_RATE = "rate";
    private static final String CONTENT_RATE_TOTAL = "rate_total";
    private static final String CONTENT_COMMENT = "comment";
    private static final String CONTENT_FAVORITE = "favorite";

    /**
     * content_related fields
     */
    private static final String CONTENT_RELATED_CONTENT_ID = "content_id";
    /**
     * Each content_related row records one related id for one content id, so a content item with
     * three related items uses three rows.
     */
    private static final String CONTENT_RELATED_RELATED_ID = "related_id";

    /**
     * index name
     */
    private static final String INDEX_COMMENT_CONTENT_ID = "index_comment_content_id";
    /**
     * Index names, created in onCreate and, for the ads index, in the version 1 to 2 upgrade.
     */
    private static final String INDEX_ADS = "index_ads";

    /**
     * create table and index queries
     */
    // session table
    private static final String CREATE_TABLE_SESSION =
            "CREATE TABLE " + TABLE_SESSION + " (" +
                    FIELD_SESSION_NAME + " TEXT PRIMARY KEY, " +
                    FIELD_TS + " TEXT)";

    // item_menu table
    private static final String CREATE_TABLE_ITEM_MENU =
            "CREATE TABLE " + TABLE_ITEM_MENU + " (" +
                    FIELD_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ITEM_MENU_NAME + " TEXT, " +
                    ITEM_MENU_DESCRIPTION + " TEXT, " +
                    ITEM_MENU_IMAGE_URL + " TEXT, " +
                    ITEM_MENU_IMAGE_RESOURCE + " TEXT, " +
                    ITEM_MENU_TYPE + " INTEGER, " +
                    ITEM_MENU_ACTION + " INTEGER, " +
                    FIELD_TS + " TEXT)";

    // item_view table
    private static final String CREATE_TABLE_ITEM_VIEW =
            "CREATE TABLE " + TABLE_ITEM_VIEW + " (" +
                    FIELD_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ITEM_VIEW_CHANNEL + " TEXT, " +
                    ITEM_VIEW_TYPE + " INTEGER, " +
                    ITEM_VIEW_ENABLED + " INTEGER, " +
                    ITEM_VIEW_ID + " TEXT, " +
                    ITEM_VIEW_TITLE + " TEXT, " +
                    ITEM_VIEW_DESCRIPTION + " TEXT, " +
                    ITEM_VIEW_IMAGE_URL + " TEXT, " +
                    FIELD_TS + " TEXT)";

    // channel table
    private static final String CREATE_TABLE_CHANNEL =
            "CREATE TABLE " + TABLE_CHANNEL + " (" +
                    CHANNEL_ID + " INTEGER PRIMARY KEY, " +
                    CHANNEL_NAME + " TEXT, " +
                    CHANNEL_DESCRIPTION + " TEXT, " +
                    FIELD_TS + " TEXT)";

    // category table
    private static final String CREATE_TABLE_CATEGORY =
            "CREATE TABLE " + TABLE_CATEGORY + " (" +
                    CATEGORY_ID + " INTEGER PRIMARY KEY, " +
                    CATEGORY_NAME + " TEXT, " +
                    CATEGORY_DESCRIPTION + " TEXT, " +
                    FIELD_TS + " TEXT)";

    // channel_category table
    private static final String CREATE_TABLE_CHANNEL_CATEGORY =
            "CREATE TABLE " + TABLE_CHANNEL_CATEGORY + " (" +
                    FIELD_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CHANNEL_CATEGORY_CHANNEL_ID + " INTEGER DEFAULT 0, " +
                    CHANNEL_CATEGORY_CATEGORY_ID + " INTEGER DEFAULT 0, " +
                    FIELD_TS + " TEXT)";

    // content table
    private static final String CREATE_TABLE_CONTENT =
            "CREATE TABLE " + TABLE_CONTENT + " (" +
                    FIELD_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CONTENT_ID + " TEXT, " +
                    CONTENT_TITLE + " TEXT, " +
                    CONTENT_DESCRIPTION + " TEXT, " +
                    CONTENT_IMAGE_URL + " TEXT, " +
                    CONTENT_STATUS + " TEXT, " +
                    CONTENT_TYPE + " TEXT, " +
                    CONTENT_PUBLISH_DATE + " TEXT, " +
                    CONTENT_START_DATE + " TEXT, " +
                    CONTENT_END_DATE + " TEXT, " +
                    CONTENT_EXPIRED_DATE + " TEXT, " +
                    CONTENT_TAG + " TEXT, " +
                    CONTENT_RATE + " REAL, " +
                    CONTENT_RATE_TOTAL + " INTEGER, " +
                    CONTENT_COMMENT + " INTEGER, " +
                    CONTENT_FAVORITE + " INTEGER, " +
                    FIELD_TS + " TEXT)";

    // content_related table
    private static final String CREATE_TABLE_CONTENT_RELATED =
            "CREATE TABLE " + TABLE_CONTENT_RELATED + " (" +
                    FIELD_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CONTENT_RELATED_CONTENT_ID + " TEXT, " +
                    CONTENT_RELATED_RELATED_ID + " TEXT, " +
                    FIELD_TS + " TEXT)";

    // favorite table
    private static final String CREATE_TABLE_FAVORITE =
            "CREATE TABLE " + TABLE_FAVORITE + " (" +
                    FIELD_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    FIELD_VIEW_TYPE + " INTEGER, " +
                    FIELD_ENABLED + " INTEGER, " +
                    FIELD_ID + " TEXT, " +
                    FIELD_TITLE + " TEXT, " +
                    FIELD_DESCRIPTION + " TEXT, " +
                    FIELD_IMAGE_URL + " TEXT, " +
                    FIELD_STRING_1 + " TEXT, " +
                    FIELD_STRING_2 + " TEXT, " +
                    FIELD_STRING_3 + " TEXT, " +
                    FIELD_STRING_4 + " TEXT, " +
                    FIELD_STRING_5 + " TEXT, " +
                    FIELD_STRING_6 + " TEXT, " +
                    FIELD_STRING_7 + " TEXT, " +
                    FIELD_INT_1 + " INTEGER, " +
                    FIELD_INT_2 + " INTEGER, " +
                    FIELD_DOUBLE_1 + " REAL, " +
                    FIELD_BOOLEAN_1 + " INTEGER, " +
                    FIELD_TS + " TEXT)";

    // comment table
    private static final String CREATE_TABLE_COMMENT =
            "CREATE TABLE " + TABLE_COMMENT + " (" +
                    FIELD_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    FIELD_CONTENT_ID + " TEXT, " +
                    FIELD_VIEW_TYPE + " INTEGER, " +
                    FIELD_ENABLED + " INTEGER, " +
                    FIELD_ID + " TEXT, " +
                    FIELD_TITLE + " TEXT, " +
                    FIELD_DESCRIPTION + " TEXT, " +
                    FIELD_IMAGE_URL + " TEXT, " +
                    FIELD_STRING_1 + " TEXT, " +
                    FIELD_STRING_2 + " TEXT, " +
                    FIELD_STRING_3 + " TEXT, " +
                    FIELD_STRING_4 + " TEXT, " +
                    FIELD_STRING_5 + " TEXT, " +
                    FIELD_STRING_6 + " TEXT, " +
                    FIELD_STRING_7 + " TEXT, " +
                    FIELD_INT_1 + " INTEGER, " +
                    FIELD_INT_2 + " INTEGER, " +
                    FIELD_DOUBLE_1 + " REAL, " +
                    FIELD_BOOLEAN_1 + " INTEGER, " +
                    FIELD_TS + " TEXT)";
    /**
     * Indexes comment.content_id so that the per-content filters in getAllComment and
     * deleteAllComment can seek by that column instead of scanning the whole table.
     */
    private static final String CREATE_INDEX_COMMENT_CONTENT_ID =
            "CREATE INDEX " + INDEX_COMMENT_CONTENT_ID + " ON " + TABLE_COMMENT + " (" + FIELD_CONTENT_ID + ")";

    // ads table
    private static final String CREATE_TABLE_ADS =
            "CREATE TABLE " + TABLE_ADS + " (" +
                    FIELD_SCREEN_NAME + " TEXT, " +
                    FIELD_TYPE + " INTEGER, " +
                    FIELD_POSITION + " INTEGER, " +
                    FIELD_UNIT_ID + " TEXT, " +
                    FIELD_TS + " TEXT)";
    /**
     * Covers, in the same order, the three equality columns in getAdsUnit's WHERE clause. The ads
     * table has no primary key, so this index is its only lookup path.
     */
    private static final String CREATE_INDEX_ADS =
            "CREATE INDEX " + INDEX_ADS + " ON " + TABLE_ADS + " (" + FIELD_SCREEN_NAME + ", " + FIELD_TYPE + ", " + FIELD_POSITION + ")";

    /**
     * url is the primary key, so the table holds at most one mapping per url string.
     */
    private static final String CREATE_TABLE_QR_MAPPING =
            "CREATE TABLE " + TABLE_QR_MAPPING + " (" +
                    FIELD_URL + " TEXT PRIMARY KEY, " +
                    FIELD_ACTION + " TEXT, " +
                    FIELD_TAG_END + " TEXT, " +
                    FIELD_TS + " TEXT)";

    /**
     * Every table method runs on this shared handle. It stays null until a DB has been
     * constructed, and each new DB replaces it.
     */
    private static SQLiteDatabase db;
    /**
     * The object handed out by getInstance; it is created once and kept for the life of the
     * process.
     */
    private static DB instance;

    /**
     * Builds the helper on the first call and returns that same object afterwards. The context
     * passed on later calls is not used.
     */
    public static DB getInstance(Context context) {
        if (instance == null) {
            instance = new DB(context);
        }

        return instance;
    }

    /**
     * Opening the writable database here, not on first query, runs any pending onCreate or
     * onUpgrade during construction and leaves db ready for every method.
     */
    public DB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            // All CREATE statements share one transaction. If any execSQL throws,
            // setTransactionSuccessful is skipped and endTransaction in the finally block rolls
            // everything back, so no partial schema is left.
            db.beginTransaction();
            /**
             * create global tables
             */
            db.execSQL(CREATE_TABLE_SESSION);
            // Tables with an AUTOINCREMENT key return rows in insertion order when a read sorts by
            // that key.
            db.execSQL(CREATE_TABLE_ITEM_MENU);
            db.execSQL(CREATE_TABLE_ITEM_VIEW);
            db.execSQL(CREATE_TABLE_CHANNEL);
            db.execSQL(CREATE_TABLE_CATEGORY);
            // channel_category goes with channel and category because getAllChannelCategory
            // returns id pairs that point into those two tables.
            db.execSQL(CREATE_TABLE_CHANNEL_CATEGORY);

            /**
             * create content tables
             */
            db.execSQL(CREATE_TABLE_CONTENT);
            db.execSQL(CREATE_TABLE_CONTENT_RELATED);
            db.execSQL(CREATE_TABLE_FAVORITE);
            // Comment rows are scoped by content_id, and the index below is built on that column.
            db.execSQL(CREATE_TABLE_COMMENT);

            /**
             * create index
             */
            db.execSQL(CREATE_INDEX_COMMENT_CONTENT_ID);

            /**
             * create ads tables
             */
            db.execSQL(CREATE_TABLE_ADS);

            // The index must be created after the ads table it refers to, which is why it comes
            // after CREATE_TABLE_ADS in both onCreate and onUpgrade.
            db.execSQL(CREATE_INDEX_ADS);

            /**
             * create qr mapping table
             */
            db.execSQL(CREATE_TABLE_QR_MAPPING);

            // Marks the transaction for commit. It is reached only when every statement above has
            // succeeded.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled: it creates the ads table, its index and
        // qr_mapping. Any other pair of versions leaves the schema as it is, so raising
        // DATABASE_VERSION again passes through here with no change unless a matching branch is
        // added.
        if (oldVersion == 1 && newVersion == 2) {

            try {
                // Same all-or-nothing pattern as onCreate. If creating ads fails, qr_mapping is
                // not created either, and the whole step is rolled back.
                db.beginTransaction();
                /**
                 * create ads tables
                 */
                db.execSQL(CREATE_TABLE_ADS);

                db.execSQL(CREATE_INDEX_ADS);

                /**
                 * create qr mapping table
                 */
                db.execSQL(CREATE_TABLE_QR_MAPPING);

                // Commit happens only after all three objects exist.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Removes every row from five tables: session, item_view, content, content_related and
     * favorite. item_menu, channel, category, channel_category, comment, ads and qr_mapping keep
     * their rows. No transaction is used, so a failure partway leaves the earlier tables already
     * emptied.
     */
    public void cleanTable() {
        db.delete(TABLE_SESSION, null, null);
        db.delete(TABLE_ITEM_VIEW, null, null);
        db.delete(TABLE_CONTENT, null, null);
        db.delete(TABLE_CONTENT_RELATED, null, null);
        db.delete(TABLE_FAVORITE, null, null);
    }

    /****************************************************************************
     * session table functions
     ****************************************************************************/
    public long getSession(String session_name) {

        // Stays 0 when no session has this name, so callers get 0 as the "never stored" result.
        long ts = 0;
        // The name is bound as a parameter, so quotes or other SQL characters in it are matched as
        // plain text.
        Cursor cursor = db.query(DB.TABLE_SESSION, new String[]{
                        FIELD_TS
                }, DB.FIELD_SESSION_NAME + "=?",
                new String[]{String.valueOf(session_name)}, null, null, null);

        if (cursor.moveToFirst()) {
            // ts is a TEXT column, so the stored millisecond count comes back as a string and is
            // parsed. For example, "1500" gives 1500. A null or non-numeric ts makes
            // Long.parseLong throw.
            ts = Long.parseLong(cursor.getString(0));
        }
        cursor.close();

        return ts;
    }

    /**
     * session_name is the primary key. Inserting a name that already exists fails: insert returns
     * -1 and the old timestamp stays. updateSession is the call that refreshes a name that already
     * exists.
     */
    public void addSession(String session_name) {

        ContentValues values = new ContentValues();
        values.put(FIELD_SESSION_NAME, session_name);
        values.put(FIELD_TS, System.currentTimeMillis());

        db.insert(TABLE_SESSION, null, values);
    }

    /**
     * Sets ts to the current time for the named session. If no row has that name, no row changes
     * and nothing is added.
     */
    public void updateSession(String session_name) {
        ContentValues values = new ContentValues();
        values.put(FIELD_TS, System.currentTimeMillis());

        db.update(TABLE_SESSION, values, FIELD_SESSION_NAME + "=?", new String[]{session_name});
    }

    public void deleteSession(String session_name) {
        db.delete(TABLE_SESSION, FIELD_SESSION_NAME + "=?", new String[]{session_name});
    }

    /**
     * Binds expired_ts as its decimal text and deletes every session whose stored ts compares
     * below it.
     */
    public void deleteSessionExpired(long expired_ts) {
        db.delete(TABLE_SESSION, FIELD_TS + "<?", new String[]{String.valueOf(expired_ts)});
    }

    /****************************************************************************
     * item_menu table functions
     ****************************************************************************/
    public ArrayList<ItemMenu> getAllItemMenu() {

        // The list is always returned, even when empty: a table with no rows gives an empty list,
        // not null.
        ArrayList<ItemMenu> item_menus = new ArrayList<ItemMenu>();
        // Sorting by the autoincrement key returns menu items in the order addAllItemMenu inserted
        // them.
        Cursor cursor = db.query(DB.TABLE_ITEM_MENU, new String[]{
                ITEM_MENU_NAME,
                ITEM_MENU_DESCRIPTION,
                ITEM_MENU_IMAGE_URL,
                ITEM_MENU_IMAGE_RESOURCE,
                ITEM_MENU_TYPE,
                ITEM_MENU_ACTION,
        }, null, null, null, null, DB.FIELD_KEY);

        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position in the projection: 0 name, 1 description, 2
                // image_url, 3 image_resource, 4 type, 5 action. Every row passes false as the
                // final constructor argument.
                ItemMenu item_menu = new ItemMenu(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getInt(4),
                        cursor.getInt(5),
                        false);

                item_menus.add(item_menu);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return item_menus;
    }

    /**
     * Inserts one row per item in list order, each with its own timestamp. Nothing is
     * deduplicated, so two calls without deleteAllItemMenu in between store every item twice.
     */
    public void addAllItemMenu(ArrayList<ItemMenu> item_menus) {
        for (ItemMenu item_menu : item_menus) {

            ContentValues values = new ContentValues();
            values.put(ITEM_MENU_NAME, item_menu.name);
            values.put(ITEM_MENU_DESCRIPTION, item_menu.description);
            values.put(ITEM_MENU_IMAGE_URL, item_menu.image_url);
            values.put(ITEM_MENU_IMAGE_RESOURCE, item_menu.image_resource);
            values.put(ITEM_MENU_TYPE, item_menu.type);
            values.put(ITEM_MENU_ACTION, item_menu.action);
            values.put(FIELD_TS, System.currentTimeMillis());

            db.insert(TABLE_ITEM_MENU, null, values);
        }
    }

    /**
     * Clears the menu table completely, typically before addAllItemMenu writes a fresh list.
     */
    public void deleteAllItemMenu() {
        db.delete(TABLE_ITEM_MENU, null, null);
    }

    /****************************************************************************
     * item_view table functions
     ****************************************************************************/
    public ArrayList<ItemView> getAllItemView(String channel) {

        // Returns only the views stored for this channel, in insertion order; an unknown channel
        // gives an empty list.
        ArrayList<ItemView> item_views = new ArrayList<ItemView>();
        Cursor cursor = db.query(DB.TABLE_ITEM_VIEW, new String[]{
                ITEM_VIEW_TYPE,
                ITEM_VIEW_ENABLED,
                ITEM_VIEW_ID,
                ITEM_VIEW_TITLE,
                ITEM_VIEW_DESCRIPTION,
                ITEM_VIEW_IMAGE_URL,
        }, ITEM_VIEW_CHANNEL + "=?", new String[]{channel}, null, null, DB.FIELD_KEY);

        if (cursor.moveToFirst()) {
            do {
                // Position 1 holds enabled, and only a stored value of exactly 1 reads back as
                // true.
                ItemView item_view = new ItemView(
                        cursor.getInt(0),
                        cursor.getInt(1) == 1,
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5));

                item_views.add(item_view);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return item_views;
    }

    /**
     * Tags every view with the given channel so that getAllItemView and deleteAllItemView can
     * select them by channel later. Rows are appended without replacing existing ones.
     */
    public void addAllItemView(ArrayList<ItemView> item_views, String channel) {
        for (ItemView item_view : item_views) {

            ContentValues values = new ContentValues();
            values.put(ITEM_VIEW_CHANNEL, channel);
            values.put(ITEM_VIEW_TYPE, item_view.view_type);
            // enabled is put directly as the field's value. addAllFavorite and addAllComment write
            // 1 or 0 themselves.
            values.put(ITEM_VIEW_ENABLED, item_view.enabled);
            values.put(ITEM_VIEW_ID, item_view.id);
            values.put(ITEM_VIEW_TITLE, item_view.title);
            values.put(ITEM_VIEW_DESCRIPTION, item_view.description);
            values.put(ITEM_VIEW_IMAGE_URL, item_view.image_url);
            values.put(FIELD_TS, System.currentTimeMillis());

            db.insert(TABLE_ITEM_VIEW, null, values);
        }
    }


    /**
     * Deletes the views of one channel only; views stored under other channels stay.
     */
    public void deleteAllItemView(String channel) {
        db.delete(TABLE_ITEM_VIEW, ITEM_VIEW_CHANNEL + "=?", new String[]{channel});
    }

    /****************************************************************************
     * channel table functions
     ****************************************************************************/
    public Channel getChannelByName(String channel_name) {

        // Returns null when no channel has this name. channel_name has no unique constraint and
        // the query has no ORDER BY, so if several rows share the name, the first row the cursor
        // returns is used.
        Channel channel = null;
        Cursor cursor = db.query(DB.TABLE_CHANNEL, new String[]{
                        CHANNEL_ID,
                        CHANNEL_NAME,
                        CHANNEL_DESCRIPTION
                }, DB.CHANNEL_NAME + "=?",
                new String[]{String.valueOf(channel_name)}, null, null, null);

        if (cursor.moveToFirst()) {
            channel = new Channel(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
        }
        cursor.close();

        return channel;
    }

    public ArrayList<Channel> getAllChannel() {

        ArrayList<Channel> channels = new ArrayList<Channel>();
        // Sorted by the description column, not by id or name, so the list order follows
        // description text.
        Cursor cursor = db.query(DB.TABLE_CHANNEL, new String[]{
                CHANNEL_ID,
                CHANNEL_NAME,
                CHANNEL_DESCRIPTION,

        }, null, null, null, null, CHANNEL_DESCRIPTION);

        if (cursor.moveToFirst()) {
            do {
                Channel channel = new Channel(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2));

                channels.add(channel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return channels;
    }

    /**
     * channel_id is the primary key, so inserting an id that is already stored fails for that item
     * only (insert returns -1) while the rest are still added. Each insert stands alone, with no
     * shared transaction.
     */
    public void addAllChannel(ArrayList<Channel> channels) {
        for (Channel channel : channels) {

            ContentValues values = new ContentValues();
            values.put(CHANNEL_ID, channel.channel_id);
            values.put(CHANNEL_NAME, channel.channel_name);
            values.put(CHANNEL_DESCRIPTION, channel.description);
            values.put(FIELD_TS, System.currentTimeMillis());

            db.insert(TABLE_CHANNEL, null, values);
        }
    }

    /**
     * Clears all channels, needed before addAllChannel if any incoming id is already stored.
     */
    public void deleteAllChannel() {
        db.delete(TABLE_CHANNEL, null, null);
    }

    /****************************************************************************
     * category table functions
     ****************************************************************************/
    public Category getCategory(int category_id) {

        // The id is bound as text, for example 7 as "7", and SQLite converts it to a number to
        // compare it with the INTEGER column. Returns null when no category matches.
        Category category = null;
        Cursor cursor = db.query(DB.TABLE_CATEGORY, new String[]{
                        CATEGORY_ID,
                        CATEGORY_NAME,
                        CATEGORY_DESCRIPTION
                }, DB.CATEGORY_ID + "=?",
                new String[]{String.valueOf(category_id)}, null, null, null);

        if (cursor.moveToFirst()) {
            category = new Category(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
        }
        cursor.close();

        return category;
    }

    public ArrayList<Category> getAllCategory() {

        ArrayList<Category> categorys = new ArrayList<Category>();
        // Sorted by description text, as getAllChannel is.
        Cursor cursor = db.query(DB.TABLE_CATEGORY, new String[]{
                CATEGORY_ID,
                CATEGORY_NAME,
                CATEGORY_DESCRIPTION,

        }, null, null, null, null, CATEGORY_DESCRIPTION);

        if (cursor.moveToFirst()) {
            do {
                Category category = new Category(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2));

                categorys.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return categorys;
    }

    /**
     * As with channels, an id that is already stored makes that one insert fail and keeps the old
     * row, so deleteAllCategory is needed to replace the data.
     */
    public void addAllCategory(ArrayList<Category> categorys) {
        for (Category category : categorys) {

            ContentValues values = new ContentValues();
            values.put(CATEGORY_ID, category.category_id);
            values.put(CATEGORY_NAME, category.category_name);
            values.put(CATEGORY_DESCRIPTION, category.description);
            values.put(FIELD_TS, System.currentTimeMillis());

            db.insert(TABLE_CATEGORY, null, values);
        }
    }

    /**
     * Clears every category row; channel_category rows that point at them are left untouched.
     */
    public void deleteAllCategory() {
        db.delete(TABLE_CATEGORY, null, null);
    }

     /****************************************************************************
     * channel_category table functions
     ****************************************************************************/
    public ArrayList<ChannelCategory> getAllChannelCategory(int channel_id) {

        // Returns the category links of one channel in insertion order. The channel id is bound as
        // text and compared numerically against the INTEGER column.
        ArrayList<ChannelCategory> channel_categorys = new ArrayList<ChannelCategory>();
        Cursor cursor = db.query(DB.TABLE_CHANNEL_CATEGORY, new String[]{
                        CHANNEL_CATEGORY_CHANNEL_ID,
                        CHANNEL_CATEGORY_CATEGORY_ID
                }, CHANNEL_CATEGORY_CHANNEL_ID + "=?",
                new String[]{String.valueOf(channel_id)}, null, null, FIELD_KEY);

        if (cursor.moveToFirst()) {
            do {

                // Position 0 is channel_id and position 1 is category_id, matching the order of
                // the projection.
                ChannelCategory channel_category = new ChannelCategory(cursor.getInt(0), cursor.getInt(1));
                channel_categorys.add(channel_category);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return channel_categorys;
    }

    /**
     * Appends one link row per element. The table allows duplicate pairs, so calling it twice
     * stores each link twice.
     */
    public void addAllChannelCategory(ArrayList<ChannelCategory> channel_categorys) {
        for (ChannelCategory channel_category : channel_categorys) {

            ContentValues values = new ContentValues();
            values.put(CHANNEL_CATEGORY_CHANNEL_ID, channel_category.channel_id);
            values.put(CHANNEL_CATEGORY_CATEGORY_ID, channel_category.category_id);
            values.put(FIELD_TS, System.currentTimeMillis());

            db.insert(TABLE_CHANNEL_CATEGORY, null, values);
        }
    }

    /**
     * Removes the links of all channels at once, not just one channel.
     */
    public void deleteAllChannelCategory() {
        db.delete(TABLE_CHANNEL_CATEGORY, null, null);
    }

    /****************************************************************************
     * content table functions
     ****************************************************************************/
    public void addContent(Content content) {

        // Each call adds a new row. Because id is not unique, adding the same content twice leaves
        // two rows that getContent, updateContent and deleteContent all match.
        ContentValues values = new ContentValues();
        values.put(CONTENT_ID, content.getContentId());
        values.put(CONTENT_TITLE, content.getTitle());
        values.put(CONTENT_DESCRIPTION, content.getDescription());
        values.put(CONTENT_IMAGE_URL, content.getImageURL());
        values.put(CONTENT_STATUS, content.getStatus());
        values.put(CONTENT_TYPE, content.getType());
        values.put(CONTENT_PUBLISH_DATE, content.getPublishDate());
        values.put(CONTENT_START_DATE, content.getStartDate());
        values.put(CONTENT_END_DATE, content.getEndDate());
        values.put(CONTENT_EXPIRED_DATE, content.getExpiredDate());
        values.put(CONTENT_TAG, content.getTag());
        values.put(CONTENT_RATE, content.getRate());
        values.put(CONTENT_RATE_TOTAL, content.getRateTotal());
        values.put(CONTENT_COMMENT, content.getComment());
        // The favourite flag is stored as 1 or 0, and getContent turns it back into a boolean by
        // checking for 1.
        values.put(CONTENT_FAVORITE, (content.isFavorite()) ? 1 : 0);
        values.put(FIELD_TS, System.currentTimeMillis());

        db.insert(TABLE_CONTENT, null, values);
    }

    public Content getContent(String content_id) {
        // Stays null when no row has this id, which is the method's "not cached" result.
        Content content = null;
        // The id column is not selected: the row is found by it, and the argument itself is passed
        // to the constructor instead.
        Cursor cursor = db.query(DB.TABLE_CONTENT, new String[]{
                        CONTENT_TITLE,
                        CONTENT_DESCRIPTION,
                        CONTENT_IMAGE_URL,
                        CONTENT_STATUS,
                        CONTENT_TYPE,
                        CONTENT_PUBLISH_DATE,
                        CONTENT_START_DATE,
                        CONTENT_END_DATE,
                        CONTENT_EXPIRED_DATE,
                        CONTENT_TAG,
                        CONTENT_RATE,
                        CONTENT_RATE_TOTAL,
                        CONTENT_COMMENT,
                        CONTENT_FAVORITE,
                }, CONTENT_ID + "=?",
                new String[]{String.valueOf(content_id)}, null, null, null);

        if (cursor.moveToFirst()) {
            // Positions follow the projection: 0 to 9 are the text fields from title to tag, 10 is
            // rate as a double, 11 rate_total, 12 comment, and 13 favorite, where only 1 means
            // true.
            content = new Content(
                    content_id,
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getDouble(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13) == 1
            );
        }
        cursor.close();

        return content;
    }

    /**
     * Rows are matched by the content_id argument, but the id column is rewritten with
     * content.getContentId(). If the two differ, the matched rows take the new id. Every row with
     * the old id is overwritten, and ts is refreshed.
     */
    public void updateContent(Content content, String content_id) {

        ContentValues values = new ContentValues();
        values.put(CONTENT_ID, content.getContentId());
        values.put(CONTENT_TITLE, content.getTitle());
        values.put(CONTENT_DESCRIPTION, content.getDescription());
        values.put(CONTENT_IMAGE_URL, content.getImageURL());
        values.put(CONTENT_STATUS, content.getStatus());
        values.put(CONTENT_TYPE, content.getType());
        values.put(CONTENT_PUBLISH_DATE, content.getPublishDate());
        values.put(CONTENT_START_DATE, content.getStartDate());
        values.put(CONTENT_END_DATE, content.getEndDate());
        values.put(CONTENT_EXPIRED_DATE, content.getExpiredDate());
        values.put(CONTENT_TAG, content.getTag());
        values.put(CONTENT_RATE, content.getRate());
        values.put(CONTENT_RATE_TOTAL, content.getRateTotal());
        values.put(CONTENT_COMMENT, content.getComment());
        values.put(CONTENT_FAVORITE, (content.isFavorite()) ? 1 : 0);
        values.put(FIELD_TS, System.currentTimeMillis());

        db.update(TABLE_CONTENT, values, CONTENT_ID + "=?", new String[]{content_id});
    }

    /**
     * Deletes every content row with this id. Related ids and comments for it are kept in their
     * own tables and are not touched here.
     */
    public void deleteContent(String content_id) {
        db.delete(TABLE_CONTENT, CONTENT_ID + "=?", new String[]{content_id});
    }

    /**
     * Changes only rate and rate_total, for example 4.5 and 12, on every row with this id. ts is
     * left at its earlier value because it is not in the values.
     */
    public void updateContentRate(String content_id, double rate, int rate_total) {
        ContentValues values = new ContentValues();
        values.put(CONTENT_RATE, rate);
        values.put(CONTENT_RATE_TOTAL, rate_total);

        db.update(TABLE_CONTENT, values, CONTENT_ID + "=?", new String[]{content_id});
    }

    /**
     * Writes 1 for true and 0 for false into favorite only. Other columns and ts stay as they are,
     * and an unknown id changes nothing.
     */
    public void updateContentFavorite(String content_id, boolean is_favorite) {
        ContentValues values = new ContentValues();
        values.put(CONTENT_FAVORITE, (is_favorite) ? 1 : 0);

        db.update(TABLE_CONTENT, values, CONTENT_ID + "=?", new String[]{content_id});
    }

    /****************************************************************************
     * content_related table functions
     ****************************************************************************/
    public ArrayList<String> getAllContentRelated(String content_id) {

        // Returns the related ids of one content item in insertion order; an item with no stored
        // relations gives an empty list.
        ArrayList<String> content_ids = new ArrayList<String>();
        Cursor cursor = db.query(DB.TABLE_CONTENT_RELATED, new String[]{
                        CONTENT_RELATED_RELATED_ID
                }, CONTENT_RELATED_CONTENT_ID + "=?",
                new String[]{content_id}, null, null, FIELD_KEY);

        if (cursor.moveToFirst()) {
            do {

                content_ids.add(cursor.getString(0));

            } while (cursor.moveToNext());
        }
        cursor.close();

        return content_ids;
    }

    /**
     * Writes one row per related id, all under the same content_id. Nothing is deduplicated, so
     * repeating a call repeats the rows.
     */
    public void addAllContentRelated(ArrayList<String> related_ids, String content_id) {
        for (String related_id: related_ids) {

            ContentValues values = new ContentValues();
            values.put(CONTENT_RELATED_CONTENT_ID, content_id);
            values.put(CONTENT_RELATED_RELATED_ID, related_id);
            values.put(FIELD_TS, System.currentTimeMillis());

            db.insert(TABLE_CONTENT_RELATED, null, values);
        }
    }

    /**
     * Removes only the relations whose content_id matches. Rows that name this item as a
     * related_id of another item stay.
     */
    public void deleteAllContentRelated(String content_id) {
        db.delete(TABLE_CONTENT_RELATED, CONTENT_RELATED_CONTENT_ID + "=?", new String[]{content_id});
    }

    /****************************************************************************
     * favorite table functions
     ****************************************************************************/
    public ArrayList<ItemView> getAllFavorite() {

        // Positions follow this projection, not the table's column order. 0 to 5 are the base
        // ItemView fields, 6 to 12 are string_1 to string_7, 13 is double_1, 14 and 15 are int_1
        // and int_2, and 16 is boolean_1. The table itself lists int_1 and int_2 before double_1.
        ArrayList<ItemView> item_views = new ArrayList<ItemView>();
        Cursor cursor = db.query(DB.TABLE_FAVORITE, new String[]{
                ITEM_VIEW_TYPE,
                ITEM_VIEW_ENABLED,
                ITEM_VIEW_ID,
                ITEM_VIEW_TITLE,
                ITEM_VIEW_DESCRIPTION,
                ITEM_VIEW_IMAGE_URL,
                FIELD_STRING_1,
                FIELD_STRING_2,
                FIELD_STRING_3,
                FIELD_STRING_4,
                FIELD_STRING_5,
                FIELD_STRING_6,
                FIELD_STRING_7,
                FIELD_DOUBLE_1,
                FIELD_INT_1,
                FIELD_INT_2,
                FIELD_BOOLEAN_1,
        }, null, null, null, null, DB.FIELD_KEY);

        if (cursor.moveToFirst()) {
            do {
                ItemView item_view = new ItemView(
                        cursor.getInt(0),
                        cursor.getInt(1) == 1,
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getDouble(13),
                        cursor.getInt(14),
                        cursor.getInt(15),
                        cursor.getInt(16) == 1);

                item_views.add(item_view);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return item_views;
    }

    /**
     * Booleans are written as 1 or 0 so that getAllFavorite's check for 1 restores them. Rows are
     * appended, so an item added twice appears twice.
     */
    public void addAllFavorite(ArrayList<ItemView> item_views) {
        for (ItemView item_view : item_views) {

            ContentValues values = new ContentValues();
            values.put(ITEM_VIEW_TYPE, item_view.view_type);
            values.put(ITEM_VIEW_ENABLED, (item_view.enabled) ? 1 : 0);
            values.put(ITEM_VIEW_ID, item_view.id);
            values.put(ITEM_VIEW_TITLE, item_view.title);
            values.put(ITEM_VIEW_DESCRIPTION, item_view.description);
            values.put(ITEM_VIEW_IMAGE_URL, item_view.image_url);
            values.put(FIELD_STRING_1, item_view.string_1);
            values.put(FIELD_STRING_2, item_view.string_2);
            values.put(FIELD_STRING_3, item_view.string_3);
            values.put(FIELD_STRING_4, item_view.string_4);
            values.put(FIELD_STRING_5, item_view.string_5);
            values.put(FIELD_STRING_6, item_view.string_6);
            values.put(FIELD_STRING_7, item_view.string_7);
            values.put(FIELD_INT_1, item_view.int_1);
            values.put(FIELD_INT_2, item_view.int_2);
            values.put(FIELD_DOUBLE_1, item_view.double_1);
            values.put(FIELD_BOOLEAN_1, (item_view.boolean_1) ? 1 : 0);
            values.put(FIELD_TS, System.currentTimeMillis());

            db.insert(TABLE_FAVORITE, null, values);
        }
    }

    /**
     * Matches on the id column shared with ItemView, so it removes every favourite whose id equals
     * the argument, including duplicates.
     */
    public void deleteFavorite(String content_id) {
        db.delete(TABLE_FAVORITE, ITEM_VIEW_ID + "=?", new String[]{content_id});
    }

    /**
     * Clears all favourites at once; cleanTable also empties this table.
     */
    public void deleteAllFavorite() {
        db.delete(TABLE_FAVORITE, null, null);
    }

    /****************************************************************************
     * comment table functions
     ****************************************************************************/
    public ArrayList<ItemView> getAllComment(String content_id) {

        // Same column-to-position mapping as getAllFavorite, limited to comments stored under this
        // content_id and returned in insertion order.
        ArrayList<ItemView> item_views = new ArrayList<ItemView>();
        Cursor cursor = db.query(DB.TABLE_COMMENT, new String[]{
                ITEM_VIEW_TYPE,
                ITEM_VIEW_ENABLED,
                ITEM_VIEW_ID,
                ITEM_VIEW_TITLE,
                ITEM_VIEW_DESCRIPTION,
                ITEM_VIEW_IMAGE_URL,
                FIELD_STRING_1,
                FIELD_STRING_2,
                FIELD_STRING_3,
                FIELD_STRING_4,
                FIELD_STRING_5,
                FIELD_STRING_6,
                FIELD_STRING_7,
                FIELD_DOUBLE_1,
                FIELD_INT_1,
                FIELD_INT_2,
                FIELD_BOOLEAN_1,
        }, FIELD_CONTENT_ID + "=?", new String[]{content_id}, null, null, DB.FIELD_KEY);

        if (cursor.moveToFirst()) {
            do {
                ItemView item_view = new ItemView(
                        cursor.getInt(0),
                        cursor.getInt(1) == 1,
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getDouble(13),
                        cursor.getInt(14),
                        cursor.getInt(15),
                        cursor.getInt(16) == 1);

                item_views.add(item_view);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return item_views;
    }

    /**
     * Stores each comment under the given content_id, with booleans written as 1 or 0 and the same
     * columns as favorite. Earlier comments for that id are kept unless deleteAllComment runs
     * first.
     */
    public void addAllComment(ArrayList<ItemView> item_views, String content_id) {

        for (ItemView item_view : item_views) {

            ContentValues values = new ContentValues();
            values.put(FIELD_CONTENT_ID, content_id);
            values.put(ITEM_VIEW_TYPE, item_view.view_type);
            values.put(ITEM_VIEW_ENABLED, (item_view.enabled) ? 1 : 0);
            values.put(ITEM_VIEW_ID, item_view.id);
            values.put(ITEM_VIEW_TITLE, item_view.title);
            values.put(ITEM_VIEW_DESCRIPTION, item_view.description);
            values.put(ITEM_VIEW_IMAGE_URL, item_view.image_url);
            values.put(FIELD_STRING_1, item_view.string_1);
            values.put(FIELD_STRING_2, item_view.string_2);
            values.put(FIELD_STRING_3, item_view.string_3);
            values.put(FIELD_STRING_4, item_view.string_4);
            values.put(FIELD_STRING_5, item_view.string_5);
            values.put(FIELD_STRING_6, item_view.string_6);
            values.put(FIELD_STRING_7, item_view.string_7);
            values.put(FIELD_INT_1, item_view.int_1);
            values.put(FIELD_INT_2, item_view.int_2);
            values.put(FIELD_DOUBLE_1, item_view.double_1);
            values.put(FIELD_BOOLEAN_1, (item_view.boolean_1) ? 1 : 0);
            values.put(FIELD_TS, System.currentTimeMillis());

            db.insert(TABLE_COMMENT, null, values);
        }
    }

    /**
     * Removes only this content's comments; the content_id index lets the filter find them
     * directly.
     */
    public void deleteAllComment(String content_id) {
        db.delete(TABLE_COMMENT, FIELD_CONTENT_ID + "=?", new String[]{content_id});
    }

    /****************************************************************************
     * ads table functions
     ****************************************************************************/
    public String getAdsUnit(String screen_name, int type, int position) {

        // Stays null when no ad unit matches all three values.
        String unit_id = null;
        // type and position are bound as text, for example screen "home" with type 1 and position
        // 3 becomes {"home", "1", "3"}. The INTEGER columns compare them as numbers. With no ORDER
        // BY, if several rows match, this query does not fix which unit id is returned.
        Cursor cursor = db.query(TABLE_ADS, new String[]{
                FIELD_UNIT_ID
        }, FIELD_SCREEN_NAME + "=? AND " + FIELD_TYPE + "=? AND " + FIELD_POSITION + "=?",
                new String[]{screen_name, String.valueOf(type), String.valueOf(position)}, null, null, null);

        if (cursor.moveToFirst()) {
            unit_id = cursor.getString(0);
        }
        cursor.close();

        return unit_id;
    }

    /**
     * The table has no key, so every call appends rows. Without deleteAllAds first, the same
     * screen, type and position can end up with several unit ids.
     */
    public void addAllAds(ArrayList<Ads> ads) {
        for (Ads banner : ads) {

            ContentValues values = new ContentValues();
            values.put(FIELD_SCREEN_NAME, banner.screen_name);
            values.put(FIELD_TYPE, banner.type);
            values.put(FIELD_POSITION, banner.position);
            values.put(FIELD_UNIT_ID, banner.unit_id);
            values.put(FIELD_TS, System.currentTimeMillis());

            db.insert(TABLE_ADS, null, values);
        }
    }

    /**
     * Clears every ad mapping, normally before addAllAds stores a new set.
     */
    public void deleteAllAds() {
        db.delete(TABLE_ADS, null, null);
    }

    /****************************************************************************
     * qr mapping table functions
     ****************************************************************************/
    public ArrayList<QRMapping> getAllQRMapping() {

        ArrayList<QRMapping> qr_mappings = new ArrayList<QRMapping>();
        // Sorted by url in descending text order, so "b..." comes before "a...".
        Cursor cursor = db.query(DB.TABLE_QR_MAPPING, new String[]{
                FIELD_URL,
                FIELD_ACTION,
                FIELD_TAG_END,

        }, null, null, null, null, FIELD_URL + " DESC");

        if (cursor.moveToFirst()) {
            do {
                QRMapping qr_mapping = new QRMapping(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2));

                qr_mappings.add(qr_mapping);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return qr_mappings;
    }

    /**
     * url is the primary key, so a url that is already stored makes that insert fail, leaving the
     * old action and tag_end while the other mappings are still added.
     */
    public void addAllQRMapping(ArrayList<QRMapping> qr_mappings) {
        for (QRMapping qr_mapping : qr_mappings) {

            ContentValues values = new ContentValues();
            values.put(FIELD_URL, qr_mapping.url);
            values.put(FIELD_ACTION, qr_mapping.action);
            values.put(FIELD_TAG_END, qr_mapping.tag_end);
            values.put(FIELD_TS, System.currentTimeMillis());

            db.insert(TABLE_QR_MAPPING, null, values);
        }
    }

    /**
     * Clears all mappings; run it before addAllQRMapping to replace urls that are already stored.
     */
    public void deleteAllQRMapping() {
        db.delete(TABLE_QR_MAPPING, null, null);
    }
}
