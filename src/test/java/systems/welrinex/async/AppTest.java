package systems.welrinex.async;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import systems.welrinex.async.core.DeliveryRequest;
import systems.welrinex.async.core.User;
import systems.welrinex.async.db.DBDeliveryRequest;
import systems.welrinex.async.db.DBUser;
import systems.welrinex.async.util.Me;
import systems.welrinex.db.Base;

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
}
