/*
 * Walks a JSON table like a forward-only result set. rows is an array of arrays, and cols maps
 * each column name to its index within a row. next moves a cursor through the rows, and the
 * getters read the current row by index, or by name through cols. getRowNext and
 * getContentValuesNext advance the cursor and copy a whole row. An optional sync_date string
 * replaces the default date.
 */
package systems.welrinex.util;

import android.content.ContentValues;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONResultSet {

    JSONObject json;

    JSONArray rows;

    JSONObject cols;

    /**
     * Kept when the JSON has no sync_date key.
     */
    String syncDate="2018-01-01";

    /**
     * Reverse lookup from index to name, filled in the key order of cols. If two names share an
     * index, the later one wins.
     */
    Map<Integer, String> colMap;

    /**
     * The current row, which stays null until the first successful next(). Getters called before
     * that throw NullPointerException.
     */
    JSONArray row;

    /**
     * Starts at -1 so the first next() lands on row 0. For example, with 2 rows, next() returns
     * true, true, then false.
     */
    int position = -1;

    int len = -1;

    public JSONResultSet(JSONObject json) throws Exception {
        this.json = json;
        rows = json.getJSONArray("row");
        cols = json.getJSONObject("col");


        len = rows.length();
        colMap = new LinkedHashMap<Integer, String>();
        Iterator<String> iter = cols.keys();
        String val;
        while (iter.hasNext()) {
            val = iter.next();
            colMap.put(cols.getInt(val), val);
        }

        if(json.has("sync_date")){
            syncDate=json.getString("sync_date");
        }
    }

    public JSONResultSet(String json) throws Exception {
        this(new JSONObject(json));
    }

    public int getColumnCount() {
        return colMap.size();
    }

    public boolean next() throws Exception {
        position++;
        // Past the end, position keeps growing, every call returns false, and row keeps the last
        // row.
        if (position >= len) {
            return false;
        } else {
            row = rows.getJSONArray(position);
            return true;
        }
    }

    public int getColumnId(String column) throws Exception {
        if (cols.has(column)) {
            return cols.getInt(column);
        } else {
            // An unknown name throws instead of returning a default.
            throw new Exception("No se encontró columna: " + column);
        }
    }

    public String getColumnName(int column) throws Exception {
        // Returns null for an index not listed in cols.
        return colMap.get(column);
    }

    public String getString(int column) throws Exception {
        return row.getString(column);
    }

    public String getString(String column) throws Exception {
        return row.getString(getColumnId(column));
    }

    public Object get(String column) throws Exception {
        return row.get(getColumnId(column));
    }

    public int getInt(int column) throws Exception {
        return row.getInt(column);
    }

    public int getInt(String column) throws Exception {
        return row.getInt(getColumnId(column));
    }

    /**
     * Returns null once the rows run out. Otherwise it returns a new map from each column name to
     * its value as a string, in cols key order.
     */
    public JSONRow getRowNext() throws Exception {
        JSONRow values = new JSONRow();
        Iterator<String> iter = cols.keys();
        String val;
        if (!next()) {
            return null;
        }
        while (iter.hasNext()) {
            val = iter.next();
            values.put(val, getString(cols.getInt(val)));
        }
        return values;
    }

    public ContentValues getContentValuesNext() throws Exception {
        ContentValues values = new ContentValues();
        Iterator<String> iter = cols.keys();
        String val;
        if (!next()) {
            return null;
        }
        while (iter.hasNext()) {
            val = iter.next();
            values.put(val, getString(cols.getInt(val)));
        }
        return values;
    }

    /**
     * Copies the current row without moving the cursor, so next() must have succeeded first.
     */
    public ContentValues getContentValues() throws Exception {
        ContentValues values = new ContentValues();
        Iterator<String> iter = cols.keys();
        String val;
        while (iter.hasNext()) {
            val = iter.next();
            values.put(val, getString(cols.getInt(val)));
        }
        return values;
    }

    public String getSyncDate() {
        return syncDate;
    }
}
