/*
 * Exercises the Login activity against the stub servers. It covers the form's own checks on empty
 * fields, the server's refusals, a login that stores the session and the pending requests before
 * opening Main, a refused runtime permission, and a server that is down. submit() fills both
 * fields and clicks login. The flows that reach the server wait for their result with await
 * instead of reading it at once.
 */
package systems.welrinex.async.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import systems.welrinex.async.AppTest;
import systems.welrinex.async.R;
import systems.welrinex.async.StubServers;
import systems.welrinex.async.core.DeliveryRequest;
import systems.welrinex.async.util.Me;

public class LoginTest extends AppTest {

    private void submit(Login login, String user, String pass) {
        login.oUser.setText(user);
        login.oPass.setText(pass);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void opensOnTheFieldsWithoutSessionAndOnMainWithOne() {
        Login login = openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.user).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.pass).getVisibility());
        // Without a session the form stays and no activity is started.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Once a session exists, a new Login skips the form and forwards to Main, passing on the
        // "event" extra it was opened with.
        session();
        Intent push = new Intent(app, Login.class).putExtra("event", Me.EVENT_NEW_REQUEST);
        Login again = Robolectric.buildActivity(Login.class, push).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals(Me.EVENT_NEW_REQUEST, next.getStringExtra("event"));
    }

    @Test
    public void logsInStoresTheSessionAndTheRequestsThenOpensMain() throws Exception {
        Login login = openLogin();
        submit(login, USER, PASS);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Me.getSession(app).isActive());
        assertEquals(USER, Me.getSession(app).user);
        assertEquals(7, Me.getSession(app).vehicle);
        // The login also fills the local pending list with at least three requests.
        assertTrue(new DeliveryRequest(app).getPendingList().size() >= 3);
    }

    @Test
    public void showsTheFieldErrorsAndTheServersRefusals() throws Exception {
        Login login = openLogin();
        // Empty fields are flagged on their own input layouts.
        submit(login, "", PASS);
        assertEquals(app.getString(R.string.error_user_empty), login.oUserLayout.getError().toString());
        submit(login, USER, "");
        assertEquals(app.getString(R.string.error_pass_empty), login.oPassLayout.getError().toString());

        // A blocked account's refusal lands in oError, prefixed with "* ".
        submit(login, "chofer2", "clave2");
        await(() -> login.oError.getText().length() > 0);
        assertEquals("* " + app.getString(R.string.error_user_block), login.oError.getText().toString());

        // A wrong password leaves the user on Login with no active session.
        submit(login, USER, "otra");
        await(() -> login.oError.getText().toString().contains(app.getString(R.string.error_user_incorrect)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!Me.getSession(app).isActive());
    }

    @Test
    public void staysWhenOneOfThePermissionsIsRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        submit(login, USER, PASS);
        // One denied permission among three is enough to stop the login before it contacts the
        // server.
        login.onRequestPermissionsResult(login.CODE, new String[] {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowDialog.getLatestDialog()); // no "connecting" to the server
    }

    @Test
    public void showsTheNetworkAlertWhenTheServerIsDown() throws Exception {
        Login login = openLogin();
        // The finally block restarts the stub servers even when an assertion fails, so the tests
        // after this one can still reach them.
        StubServers.stop();
        try {
            submit(login, USER, PASS);
            await(this::alertAfterConnecting);
            assertEquals(app.getString(R.string.error_network), dialogMessage());
        } finally {
            StubServers.start();
        }
    }
}
