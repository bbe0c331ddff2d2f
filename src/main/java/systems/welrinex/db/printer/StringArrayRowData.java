/*
 * Copies the values of one row into a String array indexed by column, keeping NULL as null.
 */
package systems.welrinex.db.printer;

import systems.welrinex.db.ResultSet;

public class StringArrayRowData implements Data<String[]> {
    ResultSet data;

    // reads the row the cursor currently points at
    public String[] get() throws Exception {
        if (data == null)
            return null;

        // Never calls next, so the caller must position the cursor first and close it afterwards.
        int len = data.getColumnCount();
        String[] arr = new String[len];

        for (int i = 0; i < len; i++) {
            arr[i] = data.getString(i);
        }

        return arr;
    }

    @Override
    public void set(ResultSet data) {
        this.data = data;
    }
}
