/*
 * Tests of the async Server helper: a login sent through sendINFO must return status 1, and a
 * query by vehicle must return four request rows.
 */
package systems.welrinex.async.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import systems.welrinex.async.AppTest;
import systems.welrinex.util.URLData;

public class ServerTest extends AppTest {

    @Test
    public void sendsInfoAndGetsTheJsonOfAQuery() throws Exception {
        JSONObject login = Server.sendINFO("query", "id_query", "1", "user", USER, "pass", PASS, "imei", null);
        // "col" maps each column name to its position, so the status column is looked up by name
        // and then read from the first row.
        assertEquals(1, login.getJSONArray("row").getJSONArray(0).getInt(login.getJSONObject("col").getInt("status")));

        URLData query = new URLData("query");
        query.put("id_query", "6");
        query.put("codigo_vehiculo", VEHICLE);
        JSONObject requests = new Server().getJSON("http://service.example/async/x", query);
        assertEquals(4, requests.getJSONArray("row").length()); // 101 to 104 of stubs/server/data.json
    }
}
