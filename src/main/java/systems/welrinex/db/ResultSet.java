/*
 * Thin wrapper over an Android Cursor that reads values by column name or index and passes itself
 * to Data converters through getData. Callers step through rows with next. isEmpty,
 * getFirstString, getFirstInt and close release the cursor, and it must not be read after that.
 */
package systems.welrinex.db;

import android.database.Cursor;

import java.sql.SQLException;

import systems.welrinex.db.printer.Data;

public class ResultSet {
    private Cursor cursor;

    public ResultSet(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public boolean next() {
        return cursor.moveToNext();
    }

    /**
     * Consumes the first row and closes the cursor, so the set cannot be read afterwards.
     */
    public boolean isEmpty() {
        boolean res = next();
        cursor.close();

        return !res;
    }

    /**
     * Unchecked cast: T must match what the given converter produces, or the failure shows up at
     * the caller's assignment.
     */
    public <T> T getData(Data data) throws Exception {
        data.set(this);

        return (T) data.get();
    }

    public int getColumnCount() {
        return cursor.getColumnCount();
    }

    public String getColumnName(int columnIndex) {
        return cursor.getColumnName(columnIndex);
    }

    public String getString(String columnName, String defaultValue) throws SQLException {
        String value = this.getString(columnName);

        return (String) isNull(value, defaultValue);
    }

    /**
     * getColumnIndex returns -1 for an unknown name, so a misspelt column fails when the value is
     * read instead of returning null.
     */
    public String getString(String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public long getLong(String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    public Integer getInt(String columnName, String defaultValue) throws SQLException {
        Integer value = this.getInt(columnName);

        return (Integer) isNull(value, defaultValue);
    }

    public Integer getInt(String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    public Double getDouble(String columnName, String defaultValue) throws SQLException {
        Double value = this.getDouble(columnName);

        return (Double) isNull(value, defaultValue);
    }

    public Double getDouble(String columnName) {
        return cursor.getDouble(cursor.getColumnIndex(columnName));
    }

    public String getString(int index, String defaultValue) throws SQLException {
        String value = this.getString(index);

        return (String) isNull(value, defaultValue);
    }

    public String getString(int index) {
        return cursor.getString(index);
    }

    public Integer getInt(int index, String defaultValue) throws SQLException {
        Integer value = this.getInt(index);

        return (Integer) isNull(value, defaultValue);
    }

    public Integer getInt(int index) {
        return cursor.getInt(index);
    }

    public void close() {
        cursor.close();
    }

    /**
     * Reads column 0 of the next row, returns null when there is none, and closes the cursor in
     * both cases.
     */
    public String getFirstString() throws SQLException {
        String res = null;

        if (next()) {
            res = getString(0);
        }

        close();

        return res;
    }

    public Integer getFirstInt() throws SQLException {

        Integer res = null;

        if (next()) {
            res = getInt(0);
        }

        close();

        return res;
    }

    public Integer getCount() {
        return cursor.getCount();
    }

    /**
     * Falls back to defaultValue only when value is null.
     */
    private Object isNull(Object value, Object defaultValue) {
        return value == null ? defaultValue : value;
    }

}
