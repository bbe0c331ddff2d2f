/*
 * Turns only the next row of a ResultSet into a map from column name to string value, in column
 * order, then closes the cursor. With no row left it returns an empty map.
 */
package systems.welrinex.db.printer;

import java.util.LinkedHashMap;
import java.util.Map;

import systems.welrinex.db.ResultSet;

public class MapData implements Data<Map> {
    ResultSet data;

    @Override
    public Map get() throws Exception {
        Map map = new LinkedHashMap();

        if (data == null)
            return null;

        int len = data.getColumnCount();
        if (data.next()) {
            for (int i = 0; i < len; i++)
                map.put(data.getColumnName(i), data.getString(i));
        }

        data.close();

        return map;
    }

    @Override
    public void set(ResultSet data) {
        this.data = data;
    }
}
