/*
 * Robolectric tests of the WaterSale screen. open() starts a session and hosts the location
 * service, builds the activity, and only then delivers a location fix. tap() clicks a view of one
 * option tile and runs the main looper for a second so the tile's flip animation can finish. The
 * tests cover a full save with its confirmation dialog and sync, binding to the location service
 * across the activity lifecycle, and the refusals that must leave no rows.
 */
package systems.welrinex.async.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import systems.welrinex.async.AppTest;
import systems.welrinex.async.R;

public class WaterSaleTest extends AppTest {

    private WaterSale open() {
        session();
        hostLocationService();
        WaterSale sale = Robolectric.buildActivity(WaterSale.class).setup().get();
        fix(-2.17, -79.9);
        return sale;
    }

    /** Taps a view of option i and lets its animations end. */
    private void tap(WaterSale sale, int i, int view) {
        sale.oOptions[i].findViewById(view).performClick();
        // Without this idle the tile's state changes, which wait on the animation, would not yet
        // be applied when the next tap or assertion runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void savesTheSaleWithTheFixAndItsDetailsThenClearsTheFormAndSyncs() throws Exception {
        WaterSale sale = open();
        // A card tap selects option 0 with a count of 1 and each counter tap adds one, which gives
        // 3; option 3 is selected with 1. These counts appear in the confirmation text.
        tap(sale, 0, R.id.cardview);
        tap(sale, 0, R.id.counterLayout);
        tap(sale, 0, R.id.counterLayout);
        tap(sale, 3, R.id.cardview);
        assertEquals("\nBalde: 3\nCisterna: 1", confirm(sale.oSave, DialogInterface.BUTTON_POSITIVE));

        // The sale stores the fix's coordinates, and its id_reference must be the newest af_gps
        // row.
        assertEquals("-2.17,-79.9," + q("select max(id_gps) from af_gps"), q("select latitude, longitude, id_reference from af_sale"));
        // The details are ordered by type with m3 printed to two decimals: type 0 holds 3 units
        // and 0.06, type 3 holds 1 unit and 5.00.
        assertEquals("0,3,0.06;3,1,5.00", q("select type, count, printf('%.2f', m3) from af_sale_detail"));
        for (int i = 0; i < 5; i++) assertFalse(sale.oOptions[i].isChecked());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.msg_sales_002)));
        // Sync runs in the background, so this waits until the sale and both details show status
        // 1.
        await(() -> q("select status from af_sale union all select status from af_sale_detail").equals("1;1;1"));
    }

    @Test
    public void holdsTheLocationServiceWhileStartedOnly() {
        session();
        hostLocationService();
        ActivityController<WaterSale> sale = Robolectric.buildActivity(WaterSale.class).setup().pause().stop();
        // Paused and stopped, the screen holds no bound service connection; restart binds exactly
        // one, and stop plus destroy release it.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        sale.restart();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        sale.stop().destroy();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void refusesAnEmptyFormAQuantityOverItsLimitWithNoRowAndKeepsACancelledSaleOut() throws Exception {
        WaterSale sale = open();
        // Saving with nothing selected only shows a toast and opens no dialog.
        sale.oSave.performClick();
        assertEquals(app.getString(R.string.title_sales) + "\n" + app.getString(R.string.error_no_select_option),
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        tap(sale, 0, R.id.cardview);
        // Cancelling the dialog writes nothing.
        confirm(sale.oSave, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", q("select count(*) from af_sale"));

        tap(sale, 4, R.id.cardview);
        // The counter tap raises option 4 to 2, which is over its limit of 1. The toast names the
        // measure and the limit, no rows are written, and the option stays selected for
        // correction.
        tap(sale, 4, R.id.counterLayout);
        confirm(sale.oSave, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.title_sales) + "\n" + app.getString(R.string.msg_sales_004,
                app.getString(R.string.medida5), "1"), ShadowToast.getTextOfLatestToast());
        assertEquals("0;0", q("select count(*) from af_sale union all select count(*) from af_sale_detail"));
        assertTrue(sale.oOptions[4].isChecked());

        sale.oClear.performClick(); // corrected: the form cleared and the first option alone chosen again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tiles' reset animations end
        tap(sale, 0, R.id.cardview);
        confirm(sale.oSave, DialogInterface.BUTTON_POSITIVE);
        // The one sale has a single detail, type 0 with count 1.
        assertEquals("1;0,1", q("select count(*) from af_sale union all select type || ',' || count from af_sale_detail"));
    }
}
