package systems.welrinex.util.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import systems.welrinex.async.AppTest;
import systems.welrinex.async.R;
import systems.welrinex.async.db.DBGps;
import systems.welrinex.async.db.DBSales;
import systems.welrinex.async.out.Sumary;

public class LocationUpdatesServiceTest extends AppTest {
    static final String ACTION = "com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast";

    @Test
    public void savesBroadcastsAndNotifiesEachFixAndAnswersTheLast() throws Exception {
        long session = session().id_session;
        DBSales sales = new DBSales(app);
        sales.open();
        sales.saveDetail(sales.save(session, USER, "0", 7, 0, "-2.1", "-79.8", "", 1), session, 2, 3, 3.0);

        LocationUpdatesService service = hostLocationService();
        List<Location> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent i) {
                heard.add(i.getParcelableExtra(ACTION.replace("broadcast", "location")));
            }
        }, new IntentFilter(ACTION));

        Location[] last = {new Location("x")};
        service.getLastLocation(task -> last[0] = task.getResult());
        await(() -> last[0] == null);

        service.requestLocationUpdates();
        fix(-2.1815, -79.8875);
        await(() -> heard.size() == 1);

        assertEquals(-2.1815, heard.get(0).getLatitude(), 1e-9);
        assertEquals(service.id_gps + " -2.1815 -79.8875 " + USER,
                q("select group_concat(id_gps || ' ' || latitude || ' ' || longitude || ' ' || id_user) from af_gps"));
        new DBGps(app).setReference((int) session, (int) service.id_gps, "frente a la 'Escuela Fiscal'");
        assertEquals("frente a la 'Escuela Fiscal'", q("select reference from af_gps"));
        service.getLastLocation(task -> last[0] = task.getResult());
        await(() -> last[0] != null);
        assertEquals(-79.8875, last[0].getLongitude(), 1e-9);

        assertEquals(12345, shadowOf(service).getLastForegroundNotificationId());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12345);
        assertEquals("async", shown.getChannelId());
        assertEquals(R.layout.as_sumary_list_row, shown.contentView.getLayoutId());
        View bar = shown.contentView.apply(app, null);
        assertEquals("3", ((TextView) bar.findViewById(Sumary.IDU[2])).getText().toString());
    }
}
