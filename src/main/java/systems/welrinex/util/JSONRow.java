/*
 * String map of one row's column values in insertion order, with helpers that parse and compare
 * them.
 */
package systems.welrinex.util;

import java.util.LinkedHashMap;

public class JSONRow extends LinkedHashMap<String, String> {

    public int getInt(String key) {
        // Parses the stored string; a missing key or non-numeric text throws
        // NumberFormatException.
        return Integer.valueOf(get(key));
    }

    public boolean is(String key, String... values) {
        String val = get(key);
        for (String value : values) {
            // Matches any of the given values, ignoring case. A missing key throws
            // NullPointerException.
            if (val.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    public boolean is(String key, Integer... values) {
        Integer val = getInt(key);
        for (Integer value : values) {
            if (val.intValue() == value.intValue()) {
                return true;
            }
        }
        return false;
    }

    public void print() {
        for (String item : this.keySet()) {
            Log.i(item + ":" + get(item));
        }
    }
}
