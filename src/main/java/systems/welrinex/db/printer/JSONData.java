/*
 * Serializes the remaining rows of a ResultSet into one JSON object, then closes the cursor. The
 * object holds a column-to-index map under col and arrays of row values under row.
 */
package systems.welrinex.db.printer;

import org.json.JSONArray;
import org.json.JSONObject;

import systems.welrinex.db.ResultSet;

public class JSONData implements Data<JSONObject> {
    ResultSet data;

    @Override
    public JSONObject get() throws Exception {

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
                // SQL NULL becomes an empty string, so for columns id and name the row (1, NULL)
                // gives ["1",""].
                array.put(value == null ? "" : value);
            }
            col_row.put(array);
        }

        res.put("row", col_row);

        data.close();

        return res;
    }

    @Override
    public void set(ResultSet data) {
        this.data = data;
    }
}
