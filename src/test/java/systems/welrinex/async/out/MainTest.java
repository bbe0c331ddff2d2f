/*
 * Checks Main's toolbar menu and lifecycle once a session exists. It covers the travel dialog and
 * the number it stores, the location receiver that is held only between resume and pause, the exit
 * item that ends the session, and the device token sent to the server under query 7. open()
 * creates the session and hosts the location service before building Main, since these tests need
 * both.
 */
package systems.welrinex.async.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import systems.welrinex.async.AppTest;
import systems.welrinex.async.R;
import systems.welrinex.async.StubServers;
import systems.welrinex.async.service.NotificationService;
import systems.welrinex.async.util.Me;

public class MainTest extends AppTest {
    /**
     * This is the action of the location broadcasts, so counting its receivers shows whether Main
     * holds one.
     */
    private static final String LOCATION = "com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast";

    private Main open() {
        session();
        hostLocationService();
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private Drawable travelIcon(Main main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.travel).getIcon();
    }

    @Test
    public void travelMenuConfirmsAndStoresTheNextTravel() {
        Main main = open();
        Drawable icon = travelIcon(main);
        shadowOf(main).clickMenuItem(R.id.travel);
        // With no travel stored, the dialog offers to move from travel 1 to travel 2.
        assertEquals(main.getString(R.string.travel_msg, "1", "2"), dialogMessage());
        // Cancelling stores nothing and keeps the very same icon object.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", q("select id_travel || ':' || id_user from af_travel"));
        assertSame(icon, travelIcon(main));

        shadowOf(main).clickMenuItem(R.id.travel);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting stores travel 2 for USER, sets id_travel and draws a new icon, so the next
        // dialog offers 2 to 3.
        assertEquals("2:" + USER, q("select id_travel || ':' || id_user from af_travel"));
        assertEquals(2, main.id_travel);
        assertNotSame(icon, travelIcon(main));
        shadowOf(main).clickMenuItem(R.id.travel);
        assertEquals(main.getString(R.string.travel_msg, "2", "3"), dialogMessage());
    }

    @Test
    public void holdsItsLocationReceiverWhileResumedOnly() {
        session();
        hostLocationService();
        // A pause and resume after setup must not leave a second receiver behind.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup().pause().resume();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(LOCATION)).size());
        main.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(LOCATION)).size());
    }

    @Test
    public void exitEndsTheSessionAndOpensLogin() throws Exception {
        Main main = open();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted first so that its removal on exit can be observed.
        Me.getNotificationBar(app, "async");
        assertTrue(shadowOf(manager).getNotification(Me.NOTIFICATION_ID) != null);

        shadowOf(main).clickMenuItem(R.id.exit);
        // Exit sends query 7 for the user, ends the session, starts Login, cancels the
        // notification and finishes Main.
        assertTrue(StubServers.received("id_query=7", "user_id=" + USER, "token_device="));
        assertFalse(Me.getSession(app).isActive());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(manager).getNotification(Me.NOTIFICATION_ID));
        assertTrue(main.isFinishing());
    }

    @Test
    public void sendsTheDeviceTokenOfTheSessionsUser() throws Exception {
        open();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        await(() -> StubServers.received("id_query=7", "user_id=" + USER, "token_device=" + token));
        // A token refreshed later in NotificationService is sent for the same user.
        Robolectric.buildService(NotificationService.class).create().get().onNewToken("nuevo-token");
        assertTrue(StubServers.received("id_query=7", "user_id=" + USER, "token_device=nuevo-token"));
    }
}
