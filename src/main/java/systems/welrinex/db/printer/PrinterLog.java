/*
 * Logs a ResultSet instead of converting it. It logs the column names joined with no separator,
 * then each remaining row as tab-terminated values, with NULL printed as null. It returns null and
 * leaves the cursor open.
 */
package systems.welrinex.db.printer;

import systems.welrinex.db.ResultSet;
import systems.welrinex.util.Log;

public class PrinterLog implements Data<Object> {
    ResultSet data;

    public Object get() throws Exception {
        if (data == null)
            return null;

        int len = data.getColumnCount();
        StringBuilder sbCol = new StringBuilder();
        StringBuilder sb;

        for (int i = 0; i < len; i++)
            sbCol.append(data.getColumnName(i));
        Log.i("col", sbCol.toString());

        while (data.next()) {
            sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                sb.append(data.getString(i));
                sb.append("\t");
            }
            Log.i("row", sb.toString());
        }

        return null;
    }

    @Override
    public void set(ResultSet data) {
        this.data = data;
    }
}
