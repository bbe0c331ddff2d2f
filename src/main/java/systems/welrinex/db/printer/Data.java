/*
 * Converts a ResultSet into one value: call set, then get.
 */
package systems.welrinex.db.printer;

import systems.welrinex.db.ResultSet;

public interface Data<T> {
     void set(ResultSet data) throws Exception;
     T get() throws Exception;
}
