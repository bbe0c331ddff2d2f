/*
 * Shows the start layout, sends one HTTP GET to a fixed test address, and shows the response in an
 * alert; any failure is shown as an error and logged.
 */
package systems.welrinex.async.out;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import systems.welrinex.async.R;
import systems.welrinex.util.Log;
import systems.welrinex.util.Msg;
import systems.welrinex.util.Server;

public class Start extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Log.i("Inicio");
        try {
            String response = new Server().sendGetHttp("https://tests.sample-host.example/");
            Msg.alert(this, "Example", response);
        } catch (Exception e) {
            Msg.error(this,e.getLocalizedMessage());
            Log.e(e);
        }
    }
}
