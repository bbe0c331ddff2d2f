package systems.welrinex.async;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import systems.welrinex.async.core.DeliveryRequest;
import systems.welrinex.async.core.User;
import systems.welrinex.async.db.DBDeliveryRequest;
import systems.welrinex.async.db.DBGps;
import systems.welrinex.async.db.DBSales;
import systems.welrinex.async.db.DBUser;
import systems.welrinex.async.out.Login;
import systems.welrinex.async.util.Me;
import systems.welrinex.db.Base;
import systems.welrinex.db.ResultSet;
import systems.welrinex.util.UtilDate;
import systems.welrinex.util.gps.LocationUpdatesService;

/**
 * Base of the app's tests: the stub servers run, each test starts on a fresh database (db.Base keeps one static
 * handle, which would otherwise outlive Robolectric's per-test files).
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
    /** The stub server's active user (stubs/server/data.json), vehicle 7. */
    protected static final String USER = "chofer1", PASS = "clave1", VEHICLE = "7";
    protected static final String EXTRA = "{\"medidas\":[0.02,0.2,1,5,10],\"limites\":[50,20,10,3,1]}";

    protected Application app;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void freshDatabase() {
        app = RuntimeEnvironment.getApplication();
        new Base(app).open((SQLiteDatabase) null);
    }

    /** Stores an active session of the server's user, as Login does after status 1. */
    protected User.Session session() {
        DBUser db = new DBUser(app);
        db.open();
        db.login(USER, PASS, "chofer1@example.com", "Juan Pérez", VEHICLE, "5001", EXTRA);
        return Me.getSession(app);
    }

    /** Loads the vehicle's delivery requests from the server, as Login does. */
    protected void loadRequests() throws Exception {
        new DBDeliveryRequest(app).loadData(new DeliveryRequest(app).fromServer(VEHICLE));
    }

    /** One pending sale with one detail and one GPS row of the session, as the app stores them. */
    protected static void pending(User.Session s) {
        DBSales db = new DBSales(RuntimeEnvironment.getApplication());
        db.open();
        long id = db.save(s.id_session, s.user, "0", s.vehicle, s.element, "-2.17", "-79.9", UtilDate.now(), 1);
        db.saveDetail(id, s.id_session, 0, 3, 0.06);
        ContentValues gps = new ContentValues();
        gps.put("latitude", -2.17);
        new DBGps(RuntimeEnvironment.getApplication()).save(s.id_session, s.element, s.user, gps);
    }

    /** The rows of a query, columns joined by "," and rows by ";". */
    protected static String q(String sql) {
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

    /** Hosts a new LocationUpdatesService for the app's bindService, with location allowed and the GPS on. */
    protected LocationUpdatesService hostLocationService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = new Intent(app, LocationUpdatesService.class);
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.onBind(intent));
        return service;
    }

    /**
     * Simulates the GPS's next fix, at the place and heading 45°, and lets the main looper deliver it. The clock moves
     * on by LocationUpdatesService's interval first, as the LocationManager drops fixes that come sooner.
     */
    protected void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setBearing(45);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts Login, the launcher screen, with the permissions it asks for granted. */
    protected Login openLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /** Whether an alert shows other than Login's "connecting" one. */
    protected boolean alertAfterConnecting() {
        return dialogMessage() != null && !dialogMessage().isEmpty()
                && !dialogMessage().equals(app.getString(R.string.connect_server));
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The message of the latest dialog shown, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Clicks the view and answers the dialog it opens with the button; returns the dialog's message. */
    public static String confirm(View view, int button) {
        view.performClick();
        String message = dialogMessage();
        answer(button);
        return message;
    }

    /** Clicks the button of the latest dialog (an androidx AlertDialog) and runs the main looper. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
