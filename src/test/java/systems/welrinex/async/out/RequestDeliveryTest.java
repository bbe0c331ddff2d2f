/*
 * Tests the delivery screen opened on the first pending request. It covers the header and preset
 * counts, saving a delivery with a GPS fix into af_sale and af_sale_detail, the upload that leaves
 * the request at status 2 on the server, and Main dropping the marker when it gets the result. It
 * also checks that saving without a fix, or with an option's count too high, keeps the screen open
 * and writes nothing. open() fills request and service, which later assertions compare against.
 */
package systems.welrinex.async.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import systems.welrinex.async.AppTest;
import systems.welrinex.async.R;
import systems.welrinex.async.StubServers;
import systems.welrinex.async.core.DeliveryRequest;
import systems.welrinex.async.core.DeliveryRequestEntity;
import systems.welrinex.util.JSONResultSet;
import systems.welrinex.util.gps.LocationUpdatesService;

public class RequestDeliveryTest extends AppTest {
    /**
     * Both fields are set by open(): the request shown, and the location service whose id_gps the
     * sale must reference.
     */
    DeliveryRequestEntity request;
    LocationUpdatesService service;

    private RequestDelivery open() throws Exception {
        session();
        loadRequests();
        request = new DeliveryRequest(app).getPendingList().get(0);
        service = hostLocationService();
        Intent intent = new Intent(app, RequestDelivery.class).putExtra("deliveryRequest", request);
        return Robolectric.buildActivity(RequestDelivery.class, intent).setup().get();
    }

    /** Taps the option's card (checks it, adding one) and then its counter the given times. */
    private void tap(RequestDelivery screen, int option, int more) {
        screen.oOptions[option].findViewById(R.id.cardview).performClick();
        // Lets a second of main-looper time pass after the card tap before the counter taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < more; i++) {
            screen.oOptions[option].findViewById(R.id.counterLayout).performClick();
        }
    }

    /** Clicks save and answers OK to the confirm dialog, whose text it returns. */
    private String save(RequestDelivery screen) {
        return confirm(screen.findViewById(R.id.save), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void deliversTheRequestAndMainDropsItsMarker() throws Exception {
        RequestDelivery screen = open();
        String id = request.getId(), created = request.getDateCreated();
        // created is read as year-month-day hour:minute:second, and the screen shows the time
        // first, then day-month-year.
        assertEquals(" " + request.getName() + "| " + request.getTelephone() + "|" + created.substring(11, 19) + " "
                + created.substring(8, 10) + "-" + created.substring(5, 7) + "-" + created.substring(0, 4) + "|"
                + request.getTimePreferred() + "|" + request.getLocationDescription(),
                screen.oRequesterName.getText() + "|" + screen.oRequesterPhone.getText() + "|" + screen.oRequestCreated.getText()
                + "|" + screen.oRequestPreferredTime.getText() + "|" + screen.oLocationDescription.getText());
        int[] preset = new int[5];
        for (int i = 0; i < request.getDetails().length(); i++) {
            JSONArray detail = request.getDetails().getJSONArray(i);
            // Each detail is an [option index, count] pair, and options without one start at 0.
            preset[detail.getInt(0)] = detail.getInt(1);
        }
        for (int i = 0; i < 5; i++) {
            assertEquals(preset[i], screen.oOptions[i].getValue());
        }

        fix(-2.1815, -79.8875);
        tap(screen, 0, 0);
        tap(screen, 1, 1);
        // The card adds one and each counter tap one more, so a preset of 3 on option 1 saves as
        // 5.
        int c0 = preset[0] + 1, c1 = preset[1] + 2;
        assertEquals("\n" + app.getString(R.string.msg_sales_003, app.getString(R.string.medida1), c0 + "") + "\n"
                + app.getString(R.string.msg_sales_003, app.getString(R.string.medida2), c1 + ""), save(screen));
        // The screen finishes once the save is done.
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(id, result.getStringExtra("id"));
        // The sale keeps the request id, the fix and the service's id_gps as its reference.
        assertEquals(id + "|-2.1815|-79.8875|" + service.id_gps,
                q("select id_delivery_request || '|' || latitude || '|' || longitude || '|' || id_reference from af_sale"));
        assertEquals("0:" + c0 + ":0.02,1:" + c1 + ":0.2", // m3 / count = the type's medida
                q("select group_concat(type || ':' || count || ':' || round(m3 / count, 6)) from af_sale_detail"));
        // Both tables reach status 1 once the upload is done.
        await(() -> "1".equals(q("select min(status) from af_sale"))
                && "1".equals(q("select min(status) from af_sale_detail")));
        await(() -> StubServers.received("deliveryRequestId=" + id, "deliverUserId=" + USER, "deliverVehicleId=" + VEHICLE));
        JSONResultSet server = new DeliveryRequest(app).fromServer(VEHICLE);
        // Scans the server's rows for this request; the loop body is empty.
        while (server.next() && !server.getString("id_water_request").equals(id)) {
        }
        assertEquals("2", server.getString("status"));

        int pending = new DeliveryRequest(app).getPendingList().size();
        // A fresh Main still draws the request until it gets the result, and the result removes
        // one marker and sets the local row to 2.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        MapMonitor map = (MapMonitor) main.getSupportFragmentManager().findFragmentById(R.id.mapViewer);
        await(() -> map.map != null && map.map.getMarkers().size() == pending);
        main.onActivityResult(MapMonitor.WATER_DELIVERY_REQUEST, Activity.RESULT_OK, result);
        assertEquals(pending - 1, map.map.getMarkers().size());
        assertEquals("2", q("select status from af_delivery_request where id_request = " + id));
    }

    @Test
    public void staysOpenWithoutAFixOrOverALimit() throws Exception {
        RequestDelivery screen = open();
        save(screen);
        // Without a fix the save stops at an error toast, and no sale is written.
        assertEquals(app.getString(R.string.error) + "\nNo se pudo obtener localización", ShadowToast.getTextOfLatestToast());
        assertEquals("0", q("select count(*) from af_sale"));

        fix(-2.1815, -79.8875);
        // A card tap plus one counter tap on option 4 gives a toast quoting medida5 and 1; the
        // screen stays open and neither table gets a row.
        tap(screen, 4, 1);
        save(screen);
        assertEquals(app.getString(R.string.title_sales) + "\n"
                + app.getString(R.string.msg_sales_004, app.getString(R.string.medida5), "1"), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("0;0", q("select count(*) from af_sale union all select count(*) from af_sale_detail"));
    }
}
