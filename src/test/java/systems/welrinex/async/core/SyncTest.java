package systems.welrinex.async.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;

import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import systems.welrinex.async.AppTest;
import systems.welrinex.async.R;
import systems.welrinex.async.db.DBGps;
import systems.welrinex.async.db.DBSales;
import systems.welrinex.async.out.Main;
import systems.welrinex.async.util.WifiReceiver;
import systems.welrinex.db.Base;
import systems.welrinex.db.ResultSet;
import systems.welrinex.util.UtilDate;
import systems.welrinex.util.gps.LocationUpdatesService;

public class SyncTest extends AppTest {

    /** The rows of a query, columns joined by "," and rows by ";". */
    public static String q(String sql) {
        Base db = new Base(RuntimeEnvironment.getApplication());
        db.open();
        ResultSet rs = db.getData(sql);
        StringJoiner rows = new StringJoiner(";");
        while (rs.next()) {
            StringJoiner row = new StringJoiner(",");
            for (int i = 0; i < rs.getColumnCount(); i++) row.add(rs.getString(i));
            rows.add(row.toString());
        }
        rs.close();
        return rows.toString();
    }

    /** One pending sale with one detail and one GPS row of the session, as the app stores them. */
    public static void pending(User.Session s) {
        DBSales db = new DBSales(RuntimeEnvironment.getApplication());
        db.open();
        long id = db.save(s.id_session, s.user, "0", s.vehicle, s.element, "-2.17", "-79.9", UtilDate.now(), 1);
        db.saveDetail(id, s.id_session, 0, 3, 0.06);
        ContentValues gps = new ContentValues();
        gps.put("latitude", -2.17);
        new DBGps(RuntimeEnvironment.getApplication()).save(s.id_session, s.element, s.user, gps);
    }

    /** Plays the host of LocationUpdatesService for bindService, with the GPS on; returns the LocationManager. */
    public static LocationManager hostLocationService(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IBinder binder = Robolectric.buildService(LocationUpdatesService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class), binder);
        return lm;
    }

    private static final String STATUS = "select (select group_concat(status) from af_sale) || (select group_concat(status)"
            + " from af_sale_detail) || (select group_concat(status) from af_gps)";

    @Test
    public void mainsMenuSyncUploadsEveryPendingRowAndClosesTheSenders() throws Exception {
        pending(session());
        hostLocationService(app);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.sync);
        await(() -> ShadowToast.showedToast("Sincronización finalizada"));

        assertEquals("111", q(STATUS));
        assertEquals("1,af_sale,2;2,af_sale_detail,2;3,af_gps,2", q("select id_sync, table_name, ss.status from mb_sync"
                + " join mb_sync_sender ss using (id_sync) where type = 1 and end is not null"));
    }

    @Test
    public void aRefusedUploadLeavesTheRowsPendingAndTheSenderOpenTillTheNextSync() throws Exception {
        User.Session s = session();
        pending(s);
        Sync sync = new Sync(app);
        sync.processOutTable(1, s.id_session, "af_sale", "id_venta", "id_session");
        assertEquals("0", q("select status from af_sale"));
        assertEquals("1,null", q("select status, end from mb_sync_sender"));

        sync.process();
        assertEquals("111", q(STATUS));
    }

    private void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theWifiReceiverSyncsOnWifiOnly() throws Exception {
        pending(session());
        Intent change = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        assertTrue(shadowOf(app).getReceiversForIntent(change).get(0) instanceof WifiReceiver);
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(change);
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true)); // runs after any sync the broadcast queued
        await(done::get);
        assertEquals("000", q(STATUS));

        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(change);
        await(() -> q(STATUS).equals("111"));
    }

    @Test
    public void downloadsAServerTableAndShowsTheServersError() throws Exception {
        User.Session s = session();
        Sync sync = new Sync(app);
        Sync.Info info = sync.new Info();
        info.id_sync = 10;
        info.type = 2;
        info.table_name = "af_delivery_request";
        info.id_primary_field = "id_request";
        sync.processInTable(info, s.id_session);
        await(() -> q("select id_request, name from af_delivery_request").equals("301,Jorge Intriago;302,Carmen O'Brien"));

        info.id_sync = 99;
        sync.processInTable(info, s.id_session);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error) + "\nSincronización desconocida: 99", ShadowToast.getTextOfLatestToast());
        assertEquals("10,2;99,1", q("select id_sync, status from mb_sync_sender"));
    }
}
