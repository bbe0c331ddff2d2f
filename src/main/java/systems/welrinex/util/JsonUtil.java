/*
 * Reads a whole UTF-8 stream into one string and parses it as a JSON object.
 */
package systems.welrinex.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static JSONObject read(InputStream in) throws JSONException {
        String json = null;
        try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter matches only at the start of input, so next() returns the entire
            // stream. An empty stream throws NoSuchElementException, and closing the Scanner also
            // closes in.
            json = scanner.useDelimiter("\\A").next();
        }
        return new JSONObject(json);
    }
}
