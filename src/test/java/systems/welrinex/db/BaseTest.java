/*
 * Tests of the SQLite layer. Base must create the expected tables and apply upgrade steps only
 * from the given old version on. CustomDB opens an existing database file and must fail on a
 * missing one. names() drains a ResultSet's first column and closes it.
 */
package systems.welrinex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import systems.welrinex.async.AppTest;

public class BaseTest extends AppTest {

    private static List<String> names(ResultSet rs) {
        List<String> names = new ArrayList<>();
        while (rs.next()) {
            // Only column 0 is read, one value per row, until next() returns false.
            names.add(rs.getString(0));
        }
        rs.close();
        return names;
    }

    @Test
    public void createsTheSchemaAndUpgradesFromTheOldVersionOn() {
        Base base = new Base(app);
        base.open();
        // containsAll rather than equality lets other tables exist beside the ones listed.
        assertTrue(names(base.getData("select name from sqlite_master where type = 'table'")).containsAll(Arrays.asList(
                "af_user", "mb_config", "af_delivery_request", "af_gps", "af_sale", "af_sale_detail", "af_travel",
                "mb_sync", "mb_sync_sender")));

        // A new in-memory database holding an af_sale table with only three columns.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE af_sale (id_sale INTEGER PRIMARY KEY, status INTEGER, id_sync_sender INTEGER)");
        base.onUpgrade(old, 7, 8); // the version 6 entries are older: none runs
        // The count includes one for an af_sale_sync table and one for each schema entry whose SQL
        // mentions id_delivery_request.
        String added = "select count(*) from sqlite_master where name = 'af_sale_sync' or sql like '%id_delivery_request%'";
        assertEquals(0, DatabaseUtils.longForQuery(old, added, null));
        base.onUpgrade(old, 6, 7);
        // Upgrading from 6 to 7 produces both: the new table and the column added to af_sale.
        assertEquals(2, DatabaseUtils.longForQuery(old, added, null));
        old.close();
    }

    @Test
    public void customDbWorksOnAnExistingFileOnly() throws Exception {
        new Base(app).open();
        // CustomDB is pointed at the file Base just created.
        CustomDB db = new CustomDB(app, app.getDatabasePath(Base.DATABASE_NAME));
        db.open();
        ContentValues values = new ContentValues();
        values.put("id_sync", 10);
        values.put("table_name", "af_delivery_request");
        db.insert("mb_sync", values);
        assertEquals("af_delivery_request", db.getData("select table_name from mb_sync where id_sync = 10").getFirstString());
        db.close();

        // Opening a path with no file throws instead of creating a database.
        assertThrows(SQLiteException.class, () -> new CustomDB(app, new File(app.getCacheDir(), "none.db")).open());
    }
}
