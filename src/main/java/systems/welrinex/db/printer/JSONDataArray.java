/*
 * Serializes rows like JSONData but splits them into a list of JSON objects of at most LIMIT_ROWS
 * rows each. Every page carries the same col map, and the cursor is closed at the end.
 */
package systems.welrinex.db.printer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import systems.welrinex.db.ResultSet;

public class JSONDataArray implements Data<List<JSONObject>> {

    public final int LIMIT_ROWS = 50;
    ResultSet data;
    /**
     * Kept on the instance, so a second get on the same object appends its new pages after the
     * earlier ones.
     */
    List<JSONObject> list = new ArrayList<>();

    @Override
    public List<JSONObject> get() throws Exception {

        if (data == null)
            return null;

        JSONObject res = new JSONObject();
        JSONObject col = new JSONObject();
        JSONArray col_row = new JSONArray();
        int len = data.getColumnCount();

        for (int i = 0; i < len; i++)
            col.put(data.getColumnName(i), i);

        res.put("col", col);

        while (data.next()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < len; i++) {
                String value = data.getString(i);
                array.put(value == null ? "" : value);
            }
            col_row.put(array);

            // split the result into pages of LIMIT_ROWS rows
            if (col_row.length() == LIMIT_ROWS) {

                res.put("col", col);
                res.put("row", col_row);
                list.add(res);

                col_row = new JSONArray();
                res = new JSONObject();
            }
        }

        // Flushes the last partial page. 120 rows yield pages of 50, 50 and 20, and zero rows
        // yield an empty list.
        if (col_row.length() > 0) {
            res.put("col", col);
            res.put("row", col_row);

            list.add(res);
        }

        data.close();

        return list;
    }

    @Override
    public void set(ResultSet data) {
        this.data = data;
    }
}
