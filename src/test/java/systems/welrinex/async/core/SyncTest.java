/*
 * Drives the sync of pending rows to the stub server through three entry points: Main's sync menu,
 * direct calls on Sync, and a network-change broadcast to WifiReceiver. Each upload test seeds a
 * session and pending rows, then reads the local status of the sale, detail and GPS rows through
 * STATUS and reads mb_sync_sender to see which senders were closed. The last test goes the other
 * way: it downloads a server table into SQLite and checks the toast for an unknown sync id.
 */
package systems.welrinex.async.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import systems.welrinex.async.AppTest;
import systems.welrinex.async.R;
import systems.welrinex.async.db.DBSync;
import systems.welrinex.async.out.Main;
import systems.welrinex.async.util.WifiReceiver;

public class SyncTest extends AppTest {

    /**
     * Concatenates the status lists of the three outgoing tables. In SQLite an empty table gives
     * null and nulls the whole result, so "111" means one row in each table at status 1, and "000"
     * means the same rows still at 0.
     */
    private static final String STATUS = "select (select group_concat(status) from af_sale) || (select group_concat(status)"
            + " from af_sale_detail) || (select group_concat(status) from af_gps)";

    @Test
    public void mainsMenuSyncUploadsEveryPendingRowAndClosesTheSenders() throws Exception {
        pending(session());
        hostLocationService();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.sync);
        await(() -> ShadowToast.showedToast("Sincronización finalizada"));

        assertEquals("111", q(STATUS));
        // Only upload senders (type 1) that have an end time count here, and each of the three
        // tables must appear among them with status 2.
        assertEquals("1,af_sale,2;2,af_sale_detail,2;3,af_gps,2", q("select id_sync, table_name, ss.status from mb_sync"
                + " join mb_sync_sender ss using (id_sync) where type = 1 and end is not null"));
    }

    @Test
    public void aRefusedUploadLeavesTheRowsPendingAndTheSenderOpenTillTheNextSync() throws Exception {
        User.Session s = session();
        pending(s);
        Sync sync = new Sync(app);
        // Uploads af_sale alone. Its row stays at 0 and its sender stays at status 1 with no end,
        // and the full process() that follows still sends all three tables.
        sync.processOutTable(1, s.id_session, "af_sale", "id_venta", "id_session");
        assertEquals("0", q("select status from af_sale"));
        assertEquals("1,null", q("select status, end from mb_sync_sender"));

        sync.process();
        assertEquals("111", q(STATUS));
    }

    /**
     * Makes the shadow ConnectivityManager report a connected network of the given type, which is
     * what the receiver checks before syncing.
     */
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
        // On mobile data nothing was uploaded.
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
        new DBSync(app).addLine(info.table_name, "id_request", 1, new JSONArray("[\"id_request\",\"name\"]"), "303,'Ana'\n304,'Luis'");
        assertEquals("304,Luis", q("select id_request, name from af_delivery_request where id_request > 302"));

        // This is an id the server does not know. The toast carries the error text, and this
        // sender stays at status 1 while the earlier download of id 10 closed at 2.
        info.id_sync = 99;
        sync.processInTable(info, s.id_session);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error) + "\nSincronización desconocida: 99", ShadowToast.getTextOfLatestToast());
        assertEquals("10,2;99,1", q("select id_sync, status from mb_sync_sender"));
    }
}
