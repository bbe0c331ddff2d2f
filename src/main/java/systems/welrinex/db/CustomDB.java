/*
 * Opens any SQLite file by path, read-only or read-write. It offers the same insert, update, query
 * and delete helpers as Base, but takes the table name on each call. db stays null until
 * openReadOnly or open runs, so one of them must come first. Each open call replaces the handle,
 * and close shuts the underlying connection.
 */
package systems.welrinex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class CustomDB {
    SQLiteDatabase db;
    File file;
    Context context;

    public CustomDB(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Opens the file read-only, without the LOCALIZED collator.
     */
    public void openReadOnly() {
        db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public void open() {
        db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        db.close();
    }

    public long insert(String tableName, ContentValues values) {
        return db.insert(tableName, null, values);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * There is no where clause, so every row of the table is updated, and the count of changed
     * rows is returned.
     */
    public long update(String tableName, ContentValues values) {
        return db.update(tableName, values, null, null);
    }

    public void update(String tableName, ContentValues values, String where, String[] params) {
        db.update(tableName, values, where, params);
    }

    public void update(String sql) {
        db.execSQL(sql);
    }

    public Cursor query(String tableName, String[] columns, String selection) {
        return db.query(tableName, columns, selection, null, null, null, null);
    }

    public int delete(String tableName, String where) {
        return db.delete(tableName, where, null);
    }

    public int delete(String tableName, String where, String[] params) {
        return db.delete(tableName, where, params);
    }


    public ResultSet getData(String sql) {
        Cursor cur = db.rawQuery(sql, null);

        return new ResultSet(cur);
    }

    public ResultSet getData(String tableName, String[] columns, String selection) {
        Cursor cur = db.query(tableName, columns, selection, null, null, null, null);

        return new ResultSet(cur);
    }

    public ResultSet getAllData(String tableName) throws Exception {
        return getData("select * from " + tableName);
    }


    /**
     * last_insert_rowid is tracked per connection, so this reports the latest insert made through
     * this handle.
     */
    public int lastInsertRowId() throws Exception {
        return getData("select last_insert_rowid()").getFirstInt();
    }

    public void delete(String tableName) {
        db.execSQL("DELETE FROM " + tableName);
    }
}
