/*
 * Tests the map fragment inside Main. It covers markers for the pending delivery requests coloured
 * by their light, the user's own sales, the GPS track and own-position marker, the light filter,
 * the request list behind a marker tap, reloads from push messages, and the WMS tile and feature
 * layers. open() seeds the session and requests, optionally rewrites them with SQL, starts Main
 * and waits until the map holds as many markers as there are pending requests; close() destroys
 * Main after each test. drawn() and expected() turn the map and the database into the same sorted
 * "lat lon hue" strings so the two can be compared directly.
 */
package systems.welrinex.async.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import systems.welrinex.async.AppTest;
import systems.welrinex.async.R;
import systems.welrinex.async.core.DeliveryRequest;
import systems.welrinex.async.core.DeliveryRequestEntity;
import systems.welrinex.async.db.DBDeliveryRequest;
import systems.welrinex.async.db.DBSales;
import systems.welrinex.async.service.NotificationService;
import systems.welrinex.async.util.Me;
import systems.welrinex.db.Base;
import systems.welrinex.util.Time;
import systems.welrinex.util.UtilDate;
import systems.welrinex.util.UtilMap.TileProviderFactory;
import systems.welrinex.util.UtilMap.WMSTileProvider;

public class MapMonitorTest extends AppTest {
    private static final String LOCATION = "com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast";
    private static final String LOCATION_EXTRA = "com.google.android.gms.location.sample.locationupdatesforegroundservice.location";
    /**
     * Set by open() or by a test that builds Main itself, so close() can tear it down; it stays
     * null when a test never starts Main.
     */
    private ActivityController<Main> controller;
    private Main main;

    /**
     * Main on the session and requests Login leaves (changed by the sql), the location service bound; returns its
     * map once drawn.
     */
    private MapMonitor open(String... sql) throws Exception {
        session();
        loadRequests();
        for (String s : sql) {
            // Runs before Main is built, so the first load already sees the changed rows.
            new Base(app).execSQL(s);
        }
        hostLocationService();
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        MapMonitor map = (MapMonitor) main.getSupportFragmentManager().findFragmentById(R.id.mapViewer);
        int pending = new DeliveryRequest(app).getPendingList().size();
        // The map and its markers both arrive later than setup, so the comparisons start only once
        // the marker count equals the pending count.
        await(() -> map.map != null && map.map.getMarkers().size() == pending);
        return map;
    }

    /** Ends Main, so its map's receivers do not outlive the test (LocalBroadcastManager is a static singleton). */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static float hue(DeliveryRequestEntity r) {
        // The light tests read this hue as 120 for green, 60 for yellow and 0 for red.
        return Time.getSemaphoreMarkerColor(r.getDateCreated(), r.getTimePreferred());
    }

    private static String at(Marker m) {
        // Uses the double's toString for each coordinate, so text stored as "-2.170" compares as
        // "-2.17".
        return m.getPosition().latitude + " " + m.getPosition().longitude;
    }

    /** "lat lon hue" of each marker (visible ones only if asked), sorted. */
    private static List<String> drawn(MapMonitor map, boolean visibleOnly) {
        List<String> out = new ArrayList<>();
        for (Marker m : map.map.getMarkers()) {
            // Markers whose icon carries no hue are left out.
            if (m.getIcon().getHue() != null && (m.isVisible() || !visibleOnly)) {
                out.add(at(m) + " " + m.getIcon().getHue());
            }
        }
        Collections.sort(out);
        return out;
    }

    /** The same for the pending requests of the database, of one hue or (null) all. */
    private List<String> expected(Float only) {
        List<String> out = new ArrayList<>();
        for (DeliveryRequestEntity r : new DeliveryRequest(app).getPendingList()) {
            // The Float is unboxed for the comparison, and a null filter keeps every request.
            if (only == null || hue(r) == only) {
                // Coordinates go through Double.parseDouble to match the form that at() produces.
                out.add(Double.parseDouble(r.getLatitude()) + " " + Double.parseDouble(r.getLongitude()) + " " + hue(r));
            }
        }
        Collections.sort(out);
        return out;
    }

    @Test
    public void drawsRequestsByLightTheUsersSalesOnceAndTheTrackOnceThroughARestart() throws Exception {
        MapMonitor map = open();
        // Before any sale or fix, the hued markers are exactly the pending requests.
        assertEquals(expected(null), drawn(map, false));
        Toolbar toolbar = main.findViewById(R.id.toolbar); // the travel number is drawn into the icon
        assertTrue(((BitmapDrawable) toolbar.getMenu().findItem(R.id.travel).getIcon()).getBitmap() != null);

        DBSales sales = new DBSales(app);
        sales.open();
        // Two sales are saved in the session, one by USER and one by another user; only USER's
        // sale is drawn, as a single blue marker at its position.
        sales.save(Me.getSession(app).id_session, USER, "r1", 7, 0, "-2.19", "-79.89", UtilDate.now(), 1);
        sales.save(Me.getSession(app).id_session, "chofer2", "r2", 9, 0, "-2.2", "-79.8", UtilDate.now(), 1);
        // Two fixes make one polyline of two points and move the own-position marker to the later
        // fix.
        fix(-2.18, -79.89);
        fix(-2.181, -79.891);
        assertEquals(1, map.map.getPolylines().size());
        assertEquals(2, map.map.getPolylines().get(0).getPoints().size());
        List<Marker> sale = map.map.getMarkers().stream()
                .filter(m -> Float.valueOf(BitmapDescriptorFactory.HUE_BLUE).equals(m.getIcon().getHue()))
                .collect(Collectors.toList());
        assertEquals("-2.19 -79.89", at(sale.get(0)));
        assertEquals(1, sale.size());
        assertEquals(45f, map.markerMe.getRotation(), 0);
        assertEquals("-2.181 -79.891", at(map.markerMe));
        // Taps on a sale or on the own position are not handled and open no dialog.
        assertFalse(map.map.clickMarker(sale.get(0))); // a sale and the own position list no requests
        assertFalse(map.map.clickMarker(map.markerMe));
        assertNull(ShadowDialog.getLatestDialog());

        // After a full restart, a third fix extends the same polyline to three points instead of
        // starting a second track.
        controller.pause().stop().restart().resume();
        fix(-2.182, -79.892);
        assertEquals(3, map.map.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void aFixBeforeTheMapIsReadyStaysInTheTrack() throws Exception {
        session();
        hostLocationService();
        // Main is created and started but not resumed, so the map is not ready yet.
        controller = Robolectric.buildActivity(Main.class).create().start();
        MapMonitor map = (MapMonitor) controller.get().getSupportFragmentManager().findFragmentById(R.id.mapViewer);
        assertNull(map.map);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-2.18);
        fix.setLongitude(-79.89);
        // The fix goes straight through the local broadcast before resume. After resume and one
        // more fix the track holds both points, and no error toast was shown.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(LOCATION).putExtra(LOCATION_EXTRA, fix));
        controller.resume();
        fix(-2.181, -79.891);
        assertEquals(2, map.map.getPolylines().get(0).getPoints().size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aLightLeavesOnlyItsMarkersAndASecondTapShowsAll() throws Exception {
        MapMonitor map = open();
        // Opens the panel of the three lights.
        main.findViewById(R.id.priority_lights).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.priority_lights_layout).getVisibility());
        int[] lights = {R.id.light_green, R.id.light_yellow, R.id.light_red};
        float[] hues = {120, 60, 0};
        for (int i = 0; i < 3; i++) {
            // Each light leaves visible only the markers of its hue and shows its own border as
            // pressed while the other two stay plain.
            main.findViewById(lights[i]).performClick();
            assertEquals(expected(hues[i]), drawn(map, true));
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j ? R.drawable.cn_border_pressed : R.drawable.cn_border,
                        shadowOf(main.findViewById(lights[j]).getBackground()).getCreatedFromResId());
            }
        }
        // Tapping the selected red light again shows every marker and unpresses that light.
        main.findViewById(R.id.light_red).performClick();
        assertEquals(expected(null), drawn(map, true));
        assertEquals(R.drawable.cn_border, shadowOf(main.findViewById(R.id.light_red).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aMarkerTapListsItsRequestsAndAnItemOpensTheDelivery() throws Exception {
        MapMonitor map = open("update af_delivery_request set latitude = latitude || '0'"); // text as "-2.170"
        // the oldest pending request: 102, at -2.17,-79.9 with 101 unless another test delivered them
        DeliveryRequestEntity first = new DeliveryRequest(app).getPendingList().get(0);
        // The string 'null', not SQL NULL, stands for details the server left out, and the list
        // must still render that row.
        new DBDeliveryRequest(app).update("update af_delivery_request set details = 'null' where id_request = "
                + first.getId()); // a request the server sent with no details
        List<DeliveryRequestEntity> there = new DeliveryRequest(app).getByLocation(first.getLatitude(), first.getLongitude());
        String pos = Double.parseDouble(first.getLatitude()) + " " + Double.parseDouble(first.getLongitude());
        // The marker at the request's numeric position handles the tap and opens the request
        // dialog.
        assertTrue(map.map.clickMarker(map.map.getMarkers().stream().filter(m -> at(m).equals(pos)).findFirst().get()));
        DialogDeliveryRequest dialog = (DialogDeliveryRequest) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.delivery_recyclerview);
        // Measuring and laying out with room for every row makes the RecyclerView create a child
        // for each request at that place.
        list.measure(0, 0);
        list.layout(0, 0, 800, 2000);
        assertEquals(there.size(), list.getChildCount());
        int[] lights = {R.id.indicatorMarkerRed, R.id.indicatorMarkerYellow, R.id.indicatorMarkeGreen};
        for (int i = 0; i < there.size(); i++) {
            DeliveryRequestEntity r = there.get(i);
            View item = list.getChildAt(i);
            int[] texts = {R.id.name, R.id.preferredTime, R.id.detail, R.id.identificator};
            String[] values = {r.getName(), r.getTimePreferred(), r.getDetailsSummary(app), r.getId()};
            for (int t = 0; t < 4; t++) {
                assertEquals(values[t], ((TextView) item.findViewById(texts[t])).getText().toString());
            }
            for (int l = 0; l < 3; l++) {
                // The lights are ordered red, yellow, green, so index l matches hue l*60: 0, 60
                // and 120, and only that one light may be visible.
                assertEquals(hue(r) == l * 60, item.findViewById(lights[l]).getVisibility() == View.VISIBLE);
            }
        }
        // The first row starts RequestDelivery for a result with code 5000, passes the request in
        // the "deliveryRequest" extra and dismisses the dialog.
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RequestDelivery.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(5000, next.requestCode);
        assertEquals(there.get(0).getId(), ((DeliveryRequestEntity) next.intent.getParcelableExtra("deliveryRequest")).getId());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRecycledRowShowsTheLightOfItsNewRequestAlone() throws Exception {
        session();
        loadRequests();
        List<DeliveryRequestEntity> pending = new DeliveryRequest(app).getPendingList();
        DeliveryListAdapter adapter = new DeliveryListAdapter(pending, null, app);
        // One holder is bound to each request in turn, as when a RecyclerView reuses rows, so a
        // light left visible by an earlier bind would fail the check.
        DeliveryListAdapter.DeliveryViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        int[] lights = {R.id.indicatorMarkerRed, R.id.indicatorMarkerYellow, R.id.indicatorMarkeGreen};
        for (int i = 0; i < pending.size(); i++) {
            adapter.onBindViewHolder(row, i);
            for (int l = 0; l < 3; l++) {
                assertEquals(hue(pending.get(i)) == l * 60, row.itemView.findViewById(lights[l]).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void aNotificationPushReloadsTheRequestsADataPushDoesNot() throws Exception {
        MapMonitor map = open();
        List<DeliveryRequestEntity> pending = new DeliveryRequest(app).getPendingList();
        String id = pending.get(pending.size() - 1).getId();
        // Status 2 takes the last request out of the pending list before the pushes arrive.
        new DBDeliveryRequest(app).updateStatus(id, "2");
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Counts EVENT_NEW_REQUEST broadcasts; it is an array so the anonymous receiver can change
        // it.
        int[] events = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events[0]++;
            }
        }, new IntentFilter(Me.EVENT_NEW_REQUEST));

        Bundle push = new Bundle();
        push.putString("id_request", id);
        // A push with data only and no notification title broadcasts no event.
        service.onMessageReceived(new RemoteMessage(push));
        shadowOf(main.getMainLooper()).idle();
        assertEquals(0, events[0]);

        // With a notification title the push broadcasts one event and reloads the requests, after
        // which the request is pending again and the map matches the database.
        push.putString("gcm.notification.title", "Nueva solicitud");
        service.onMessageReceived(new RemoteMessage(push));
        await(() -> new DeliveryRequest(app).getPendingList().stream().anyMatch(r -> r.getId().equals(id))
                && drawn(map, false).equals(expected(null)));
        assertEquals(1, events[0]);
    }

    @Test
    public void aStartFromAPushDrawsEachRequestOnceThoughItsReloadOverlapsTheFirstLoad() throws Exception {
        PausedExecutorService tasks = new PausedExecutorService(); // runs the AsyncTasks in the order they came
        // Every AsyncTask now waits in tasks until runAll(), so the load from the first start and
        // the reload asked for by the push extra overlap.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        session();
        loadRequests();
        hostLocationService();
        Intent push = new Intent(app, Main.class).putExtra("event", Me.EVENT_NEW_REQUEST);
        controller = Robolectric.buildActivity(Main.class, push).setup();
        main = controller.get();
        MapMonitor map = (MapMonitor) main.getSupportFragmentManager().findFragmentById(R.id.mapViewer);
        // Runs the queued tasks and the main looper in turns until no task is left, since work
        // handled on the main looper can queue more tasks.
        while (tasks.runAll() > 0) {
            shadowOf(main.getMainLooper()).idle();
        }
        // Each request is drawn once, with no duplicate from the second load.
        assertEquals(expected(null), drawn(map, false));
    }

    @Test
    public void showsTheWmsLayersAndTheFeaturesAtATap() throws Exception {
        MapMonitor map = open();
        // There is one tile overlay, and it is visible from the start.
        assertEquals(1, map.map.getTileOverlays().size());
        assertTrue(map.map.getTileOverlays().get(0).isVisible());
        main.findViewById(R.id.line).performClick();
        assertTrue(map.tileOverlay[0].isVisible());
        main.findViewById(R.id.line).performClick();
        assertFalse(map.tileOverlay[0].isVisible());

        WMSTileProvider tiles = (WMSTileProvider) map.tileOverlay[0].getTileProvider();
        // Fetches a tile of the first overlay at x 284, y 518, zoom 10 over a real connection; its
        // first eight bytes must be the PNG signature.
        HttpURLConnection tile = (HttpURLConnection) tiles.getTileUrl(284, 518, 10).openConnection();
        try (InputStream in = tile.getInputStream()) {
            byte[] head = new byte[8];
            assertEquals(8, in.readNBytes(head, 0, 8));
            assertEquals("\u0089PNG\r\n\u001a\n", new String(head, "ISO-8859-1"));
        }

        // A map tap queries the features at that point and lists them in a toast.
        map.map.click(new LatLng(-2.17, -79.9));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Seleccionados:\ncartografia.1\nmicro_ruta.1\nruta.1", ShadowToast.getTextOfLatestToast());

        // An unknown layer brings the server's error message into a dialog.
        TileProviderFactory.sendInfo(main, "interagua:nada", new LatLng(-2.17, -79.9), map::processRequestWMS);
        await(() -> dialogMessage() != null);
        assertEquals("Error:\nCould not find layer interagua:nada", dialogMessage());
    }
}
