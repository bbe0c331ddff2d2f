package systems.welrinex.async;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import systems.welrinex.async.core.DeliveryRequest;
import systems.welrinex.async.out.Login;

/**
 * Not a test: starts the app as its launcher does (out.Login) in Robolectric against the stub servers and prints
 * what the screen shows. With -Duser=.. -Dpass=.. it also logs in and prints the screen that follows.
 * Run: see README.md.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Login login = openLogin();
        print(login);
        String user = System.getProperty("user"), pass = System.getProperty("pass");
        if (user == null) {
            return;
        }
        ((TextView) login.findViewById(R.id.user)).setText(user);
        ((TextView) login.findViewById(R.id.pass)).setText(pass == null ? "" : pass);
        login.findViewById(R.id.login).performClick();
        TextView error = login.findViewById(R.id.error);
        await(() -> shadowOf(login).peekNextStartedActivity() != null || error.getText().length() > 0
                || alertAfterConnecting());
        if (shadowOf(login).peekNextStartedActivity() == null) {
            print(login);
            System.out.println("dialog: " + dialogMessage());
            return;
        }
        hostLocationService();
        Class<? extends Activity> next = Class.forName(shadowOf(login).getNextStartedActivity().getComponent()
                .getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(next).setup().get();
        await(() -> true);
        print(screen);
        Fragment map = ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.mapViewer);
        if (map != null) {
            int pending = new DeliveryRequest(app).getPendingList().size();
            GoogleMap[] shown = new GoogleMap[1];
            ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
            await(() -> shown[0] != null && shown[0].getMarkers().size() >= pending);
            for (Marker marker : shown[0].getMarkers()) {
                System.out.println("map marker: " + marker.getTitle() + " " + marker.getPosition().latitude + ","
                        + marker.getPosition().longitude + " hue " + marker.getIcon().getHue());
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        if (view instanceof TextInputLayout) {
            line = "[" + ((TextInputLayout) view).getHint() + "]" + (((TextInputLayout) view).getError() == null
                    ? "" : " error: " + ((TextInputLayout) view).getError());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = view.getClass().getSimpleName() + ": " + ((TextView) view).getText();
        }
        if (line != null) {
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), line == null ? indent : indent + "  ");
            }
        }
    }
}
