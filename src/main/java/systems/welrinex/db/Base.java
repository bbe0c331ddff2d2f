/*
 * Wraps the SQLite file config.db, whose schema comes from the create and update arrays of the
 * Sql.json asset. The connection sits in a static field, so once any instance opens it, every
 * instance reads and writes through it, whatever its tableName. count tallies open calls minus
 * close calls across all instances. Table-bound helpers use tableName, and the rest take SQL
 * directly. Query helpers wrap cursors in ResultSet for the printer classes.
 */
package systems.welrinex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import systems.welrinex.util.JsonUtil;
import systems.welrinex.util.Log;

public class Base extends SQLiteOpenHelper {
    public static final String TAG = Base.class.getName();
    public static final int DATABASE_VERSION = 7;
    public static final String DATABASE_NAME = "config.db";
    /**
     * Incremented by open and decremented by close on every instance, so it counts uses of the one
     * shared connection.
     */
    public static int count = 0;
    /**
     * Static, so assigning it through any instance replaces the connection that all instances use.
     */
    private static SQLiteDatabase db;
    public Context context;
    public String tableName;
    boolean isOpen = false;

    public Base(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public Base(Context context, String tableName) {
        this(context);
        this.tableName = tableName;
    }

    /**
     * Runs each create statement on its own, so a failing statement is logged and the rest still
     * run. A missing asset or bad JSON is logged and leaves the database without tables.
     */
    public void onCreate(SQLiteDatabase db) {

        try {
            JSONObject json = JsonUtil.read(context.getAssets().open("Sql.json"));

            if (json.has("create")) {
                JSONArray create = json.getJSONArray("create");
                int len = create.length();
                for (int i = 0; i < len; i++) {
                    String query = create.getString(i);
                    try {
                        System.out.println(query);
                        Log.i(query);
                        db.execSQL(query);
                    } catch (Exception e) {
                        Log.e(e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            JSONObject json = JsonUtil.read(context.getAssets().open("Sql.json"));

            if (json.has("update")) {
                JSONArray update = json.getJSONArray("update");
                int len = update.length();

                for (int i = 0; i < len; i++) {
                    JSONObject json2 = update.getJSONObject(i);
                    // Example: upgrading from 5 to 7 with entries for versions 4, 5 and 6 runs 5
                    // and 6, in array order. newVersion is never checked, so every entry at or
                    // above oldVersion runs.
                    Integer version = json2.getInt("version");
                    String query = json2.getString("sql");

                    // run every update script from the old version on
                    if (version >= oldVersion)
                        try {
                            db.execSQL(query);
                        } catch (Exception e) {
                            Log.e(e);
                        }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Adopts a connection supplied from outside, such as the one passed to onCreate, for every
     * instance, and leaves count unchanged.
     */
    public void open(SQLiteDatabase db) {
        this.db = db;
    }

    public void open() {
        // Reuses the shared connection while it is open. Only when none is open does it create one
        // and set its locale to Spanish (Ecuador) for localized collation.
        if (this.db == null || !this.db.isOpen()) {
            this.db = getWritableDatabase();
            this.db.setLocale(new Locale("es", "EC"));
        }

        isOpen = true;
        count++;

    }

    // the shared database stays open; only the usage counter changes
    public void close() {
        isOpen = false;
        count--;
    }

    public long insert(ContentValues values) {
        return db.insert(tableName, null, values);
    }

    public long insert(String tableName, ContentValues values) {
        return db.insert(tableName, null, values);
    }


    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * With no where clause this updates every row of tableName and returns the number of rows
     * changed.
     */
    public long update(ContentValues values) {
        return db.update(tableName, values, null, null);
    }

    public void update(ContentValues values, String where, String[] params) {
        db.update(tableName, values, where, params);
    }

    public void update(String sql) {
        db.execSQL(sql);
    }

    public Cursor query(String[] columns, String selection) {
        return db.query(tableName, columns, selection, null, null, null, null);
    }

    public int delete(String where) {
        return db.delete(tableName, where, null);
    }

    public int delete(String where, String[] params) {
        return db.delete(tableName, where, params);
    }


    /**
     * The returned ResultSet owns an open cursor, so the caller must close it or use a helper that
     * does.
     */
    public ResultSet getData(String sql) {
        Cursor cur = db.rawQuery(sql, null);

        return new ResultSet(cur);
    }

    public ResultSet getData(String[] columns, String selection) {
        Cursor cur = db.query(tableName, columns, selection, null, null, null, null);

        return new ResultSet(cur);
    }

    public ResultSet getAllData() throws Exception {
        return getData("select * from " + tableName);
    }


    /**
     * Reads last_insert_rowid on the shared connection, so it reflects the latest insert made
     * through any instance.
     */
    public int lastInsertRowId() throws Exception {
        return getData("select last_insert_rowid()").getFirstInt();
    }

    /**
     * Removes every row but keeps the table.
     */
    public void delete() {
        db.execSQL("DELETE FROM " + tableName);
    }


}
