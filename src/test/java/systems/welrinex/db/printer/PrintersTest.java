/*
 * Tests the ResultSet printers on 120 af_travel rows. JSONDataArray splits a result into pages of
 * "col" and "row", JSONData gives a single page, MapData gives the first row as a map, and
 * StringArrayRowData gives the current row as strings.
 */
package systems.welrinex.db.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import systems.welrinex.async.AppTest;
import systems.welrinex.db.Base;
import systems.welrinex.db.ResultSet;

public class PrintersTest extends AppTest {

    @Test
    public void printsPagesTablesMapsAndRows() throws Exception {
        Base db = new Base(app);
        db.open();
        // The recursive CTE counts i from 1 to 120 and inserts one af_travel row per value,
        // leaving every other column null.
        db.execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 120)"
                + " INSERT INTO af_travel (id_travel) SELECT i FROM n");
        String select = "select id_travel, id_user from af_travel where id_travel ";

        List<JSONObject> pages = db.getData(select + "<= 120 order by id_travel").getData(new JSONDataArray());
        // Pages hold 50 rows each, so 120 rows give 50 + 50 + 20.
        assertEquals(3, pages.size());
        assertEquals(50, pages.get(1).getJSONArray("row").length());
        assertEquals(20, pages.get(2).getJSONArray("row").length());
        // The third page starts at row 101, and a null id_user prints as an empty string inside
        // the JSON row.
        assertEquals("[\"101\",\"\"]", pages.get(2).getJSONArray("row").get(0).toString());
        // "col" maps column names to their positions, so id_user is at 1.
        assertEquals(1, pages.get(2).getJSONObject("col").getInt("id_user"));
        // 100 rows fill exactly two pages, and no third, empty page is added.
        assertEquals(2, ((List<?>) db.getData(select + "<= 100").getData(new JSONDataArray())).size());

        JSONObject table = db.getData(select + "in (1, 2) order by id_travel").getData(new JSONData());
        assertEquals("{\"col\":{\"id_travel\":0,\"id_user\":1},\"row\":[[\"1\",\"\"],[\"2\",\"\"]]}", table.toString());

        Map<?, ?> row = db.getData(select + "= 7").getData(new MapData());
        // In a map the null stays null; the JSON printers write it as "".
        assertEquals("{id_travel=7, id_user=null}", row.toString());
        // No matching row gives an empty map, not null.
        assertTrue(((Map<?, ?>) db.getData(select + "= 0").getData(new MapData())).isEmpty());

        ResultSet rs = db.getData(select + "= 8");
        // StringArrayRowData reads the row the cursor is on, so next() must be called first.
        rs.next();
        assertArrayEquals(new String[] {"8", null}, rs.getData(new StringArrayRowData()));
    }
}
