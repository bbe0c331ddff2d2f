/*
 * Login screen that opens Main at once if a stored session is active, passing along any "event"
 * extra. Otherwise it checks that user and password are filled in, asks for phone-state,
 * fine-location and storage permissions, and then starts the server login through doSync.
 * sendRequest stores the reply in result, which onResult hands to process. On success, process
 * saves the user locally, loads that vehicle's delivery requests in the background and then opens
 * Main.
 */
package systems.welrinex.async.out;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.SocketException;

import systems.welrinex.async.R;
import systems.welrinex.async.core.DeliveryRequest;
import systems.welrinex.async.core.User;
import systems.welrinex.async.db.DBDeliveryRequest;
import systems.welrinex.async.db.DBUser;
import systems.welrinex.async.util.Me;
import systems.welrinex.util.AppCompatActivityPermission;
import systems.welrinex.util.JSONResultSet;
import systems.welrinex.util.JSONRow;
import systems.welrinex.util.Log;
import systems.welrinex.util.Msg;

public class Login extends AppCompatActivityPermission {

    EditText oPass;
    TextView oError;
    String user;
    String pass;
    TextInputEditText oUser;
    TextInputLayout oPassLayout;
    TextInputLayout oUserLayout;
    JSONRow result;
    public final int CODE = 923;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Checking session if exist
        if ( Me.getSession(this).isActive() ) {
            Intent i = new Intent(this, Main.class);
            if ( getIntent().hasExtra("event")){
                i.putExtra("event",getIntent().getStringExtra("event"));
            }
            startActivity(i);
            finish();
        }
        Button oLogin = findViewById(R.id.login);

        oUser = findViewById(R.id.user);
        oUserLayout = findViewById(R.id.user_layout);
        oPassLayout = findViewById(R.id.pass_layout);
        oError = findViewById(R.id.error);
        oPass = findViewById(R.id.pass);

        // Any key press in either field clears both field errors and the general error line.
        // Returning false lets the key be handled normally.
        View.OnKeyListener eventor = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                oUserLayout.setError(null);
                oPassLayout.setError(null);
                oError.setText(null);
                return false;
            }
        };

        oUser.setOnKeyListener(eventor);
        oPass.setOnKeyListener(eventor);

        oLogin.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The user field is checked first, and the password only when the user is filled.
                // The login goes ahead only when both are non-empty.
                if ( oUser.getText().toString().isEmpty() ){
                    oUserLayout.setError(getString(R.string.error_user_empty));
                } else {
                    oUserLayout.setError(null);
                    if ( oPass.getText().toString().isEmpty() ){
                        oPassLayout.setError(getString(R.string.error_pass_empty));
                    } else {
                        oPassLayout.setError(null);
                        // The login is started only after these permissions are requested under
                        // CODE; onPermissionYes continues from here.
                        checkPermission(new String [] {
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },CODE);
                    }
                }

            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    private void show(){

    }

    @Override
    public void sendRequest(int requestCode) throws Exception {
        // The typed user and password are kept in fields because process later stores them in the
        // local user database.
        user = oUser.getText().toString();
        pass = oPass.getText().toString();
        // result must be set here before onResult passes it to process.
        result = new User(this).fromServer(user, pass);
    }

    @Override
    public void onResult(int requestCode) throws Exception {
        process(result);
    }

    @Override
    public void onError(Exception e, int requestCode) {
        super.onError(e, requestCode);
        // A SocketException shows the fixed network-error text, and any other exception shows its
        // own message.
        if ( e instanceof SocketException) {
            Msg.alert(Login.this, R.string.login_text, R.string.error_network);
        } else {
            Msg.alert(Login.this, R.string.login_text, e.getLocalizedMessage());
        }

    }

    public void process(JSONRow result){
        result.print();
        try {
            int status = result.getInt("status");
            int message = 0;
            // Status 1 means success, 2 a blocked user and any other value a wrong user. message
            // stays 0 only on success, which clears the error line. For example, status 2 shows "*
            // " followed by the blocked-user text.
            switch (status) {
                case 1:
                    DBUser db = new DBUser(this);
                    db.open();
                    // Saves the typed credentials together with the reply's mail, name, vehicle,
                    // session and extra values.
                    db.login(user, pass,
                            result.get("mail"),
                            result.get("name"),
                            result.get("id_vehicle"),
                            result.get("id_session"),
                            result.get("extra")
                    );
                    // Kept in final locals because the anonymous AsyncTask reads them when it runs
                    // on another thread.
                    final String codigoVehiculo = result.get("id_vehicle");
                    final Context ctx = this;
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        Exception error;

                        @Override
                        protected Void doInBackground(Void... voids) {
                            // en el do in background cargamos todos los deliveries que son cargados desde el servidor
                            try {
                                // Runs off the main thread because it calls the server. A failure
                                // is kept in error instead of being thrown, so onPostExecute still
                                // runs.
                                JSONResultSet deliveryRequest = new DeliveryRequest(ctx).fromServer(
                                        codigoVehiculo
                                );
                                // se guardan inmediatamente
                                new DBDeliveryRequest(ctx).loadData(deliveryRequest);
                            } catch (Exception e) {
                                e.printStackTrace();
                                error = e;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Nos cambiamos a la pantalla principal (main), avisando si las entregas no cargaron
                            if (error != null) {
                                Msg.error(ctx, Log.getString(error));
                            }
                            // Main opens even when loading failed; the error is only reported
                            // first.
                            Intent i = new Intent(ctx, Main.class);
                            startActivity(i);
                        }
                    };
                    task.execute();


                    break;
                case 2:
                    message = R.string.error_user_block;
                    break;
                default:
                    message = R.string.error_user_incorrect;
            }
            if (message != 0) {
                oError.setText("* " + getText(message));
            } else {
                oError.setText(null);
            }



        } catch (Exception e ) {
            // Any exception from reading the reply or opening the database is logged and also
            // shown to the user.
            Log.e(e);
            Msg.error(this, Log.getString(e));
        }
    }

    @Override
    public void onPermissionYes(int requestCode) {
        super.onPermissionYes(requestCode);
        switch (requestCode) {
            // Only request code CODE starts the login, using doSync with the server and
            // connect-server texts.
            case CODE:
                doSync(0,R.string.server,R.string.connect_server);
                break;
        }
    }
}
