/*
 * Shows one delivery request and records it as a sale with a GPS fix. onCreate fills the screen
 * from the "deliveryRequest" extra, and onStart binds LocationUpdatesService, whose connection
 * starts location updates. Save lists the checked options in a confirmation; confirming calls
 * getLocation, which stores latitude, longitude and gps_date in fields and then calls save. save
 * checks limits, writes the header and detail rows, starts a Sync, sends a notification, and
 * returns the request id to the caller with RESULT_OK.
 */
package systems.welrinex.async.out;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import systems.welrinex.async.R;
import systems.welrinex.async.core.DeliveryRequestEntity;
import systems.welrinex.async.core.Sync;
import systems.welrinex.async.core.User;
import systems.welrinex.async.db.DBSales;
import systems.welrinex.async.firebase.FirebaseConnectionAdapter;
import systems.welrinex.async.firebase.model.DeliveryRequestResponse;
import systems.welrinex.async.util.IconRow4;
import systems.welrinex.async.util.Me;
import systems.welrinex.util.AppCompatActivityPermission;
import systems.welrinex.util.Log;
import systems.welrinex.util.Msg;
import systems.welrinex.util.UtilDate;
import systems.welrinex.util.gps.LocationUpdatesService;

public class RequestDelivery extends AppCompatActivityPermission {
    DeliveryRequestEntity dre;
    /**
     * Display names for the five option types, indexed like oOptions and the session's "medidas"
     * and "limites" arrays.
     */
    public static int[] TYPES_NAMES = new int[]{R.string.medida1, R.string.medida2, R.string.medida3, R.string.medida4, R.string.medida5};
    Button oCancel, oSave;
    User.Session session;
    TextView oRequesterName, oRequesterPhone, oLocationDescription, oRequestCreated, oRequestPreferredTime;
    Double latitude, longitude;
    Location mLocation;
    String gps_date;
    /**
     * Five inputs, one per type; position i is the type index used in details, limits, measures
     * and saved detail rows.
     */
    IconRow4[] oOptions = new IconRow4[5];
    public LocationUpdatesService mService = null;
    private boolean mBound = false;
    /**
     * Set while bound; onServiceConnected calls startGPS, so location updates begin only once the
     * binder has arrived.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            startGPS();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_delivery);
        try {
            oSave = findViewById(R.id.save);
            oCancel = findViewById(R.id.cancel);

            oRequesterName = findViewById(R.id.requesterName);
            oRequesterPhone = findViewById(R.id.requesterPhone);
            oRequestCreated = findViewById(R.id.requestedDate);
            oRequestPreferredTime = findViewById(R.id.requestedPreferredTime);
            oLocationDescription = findViewById(R.id.locationDescription);
            oOptions[0] = findViewById(R.id.option1);
            oOptions[1] = findViewById(R.id.option2);
            oOptions[2] = findViewById(R.id.option3);
            oOptions[3] = findViewById(R.id.option4);
            oOptions[4] = findViewById(R.id.option5);

            session = Me.getSession(getBaseContext());

            Bundle extras = getIntent().getExtras();
            // The request must come as a Parcelable under this key; if it is absent, the loop
            // below throws and the outer catch shows the error.
            dre = extras.getParcelable("deliveryRequest");

            // Each detail is a pair [type index, quantity]
            for (int i = 0; i < dre.getDetails().length(); i++) {
                // idType indexes oOptions, so it must be 0 to 4, and both values must be stored as
                // Integer for the casts to work; otherwise the exception skips all later setup,
                // listeners included.
                int idType = (int) dre.getDetails().getJSONArray(i).get(0);
                int value = (int) dre.getDetails().getJSONArray(i).get(1);
                oOptions[idType].setValue(value);
            }
            oRequesterName.setText(" " + dre.getName());
            oRequesterPhone.setText(" " + dre.getTelephone());
            // Reformats the stored creation time from date-first with fractional seconds to
            // time-first, day-month-year, for display.
            String date = UtilDate.parseTimeFormat("yyyy-MM-dd HH:mm:ss.S", dre.getDateCreated(), "HH:mm:ss dd-MM-yyyy");
            oRequestCreated.setText(date);
            oRequestPreferredTime.setText(dre.getTimePreferred() + "");
            oLocationDescription.setText(dre.getLocationDescription());


            oCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            oSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The message starts with a newline, and the separator is added only
                        // before the second and later entries; two checked options give "\nA\nB"
                        // with no blank line between them.
                        StringBuilder message = new StringBuilder("\n");
                        String separator = "";
                        int value;
                        for (int i = 0; i < oOptions.length; i++) {
                            if (oOptions[i].isChecked()) {
                                value = oOptions[i].getValue();
                                message.append(separator).append(getString(R.string.msg_sales_003, getString(TYPES_NAMES[i]), value + ""));
                                separator = "\n";
                            }
                        }

                        // Only the positive choice continues, calling getLocation; nothing is
                        // saved until a location arrives.
                        Msg.confirm(RequestDelivery.this, getString(R.string.title_sales_01), message.toString(), new Msg.Click() {
                            @Override
                            public void on() {
                                getLocation();
                            }
                        }, null);

                    } catch (Exception e) {
                        Msg.error(RequestDelivery.this, Log.getString(e));
                    }
                }
            });
        } catch (Exception e) {
            Log.e(RequestDelivery.class.getName(), e);
            Msg.error(getBaseContext(), Log.getString(e));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, LocationUpdatesService.class);

        // BIND_AUTO_CREATE starts the service if needed; the connection callback then sets
        // mService and mBound.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // The bind in onStart holds the connection even before onServiceConnected arrives, so it
        // is always unbound here, whether mBound is set yet or not.
        unbindService(mServiceConnection);
        mBound = false;
        super.onStop();
    }

    @Override
    public void startGPS() {
        // Guards calls made before the binder has arrived, when mService is still null.
        if (mBound) {
            mService.requestLocationUpdates();
        }
    }

    public void getLocation() {
        try {
            // Asks the service for its last location; the listener runs later, so save runs
            // asynchronously after the dialog closes.
            mService.getLastLocation(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    try {
                        // A successful task can still carry a null result when no location is
                        // known, and that case is treated as a failure.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLocation = task.getResult();
                            latitude = mLocation.getLatitude();
                            longitude = mLocation.getLongitude();
                            gps_date = UtilDate.getTimeStamp(mLocation.getTime());
                            // The service's current id_gps is taken at fix time and stored with
                            // the sale.
                            long id_gps = mService.id_gps;
                            save(id_gps);
                        } else {
                            Msg.error(getBaseContext(), "No se pudo obtener localización");
                            Log.w("Failed to get location.");
                        }
                    } catch (Exception e) {
                        Log.e(RequestDelivery.class.getName(), e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(RequestDelivery.class.getName(), e);
            Msg.error(getBaseContext(), Log.getString(e));
        }
    }

    public void save(long id_gps) {
        try {
            // Per-type factors and maximum quantities from the session, read by option index;
            // getInt(i) runs only for checked options because of the short-circuit &&.
            JSONArray medidas = session.extra.getJSONArray("medidas");
            JSONArray limites = session.extra.getJSONArray("limites");
            // Every checked quantity is held to its limit before anything is stored, so a refused
            // sale leaves no header or detail rows behind.
            for (int i = 0; i < oOptions.length; i++) {
                // Example: a limit of 10 with 12 entered shows the alert and returns, and the user
                // can correct the value and save again.
                if (oOptions[i].isChecked() && oOptions[i].getValue() > limites.getInt(i)) {
                    Msg.alert(getBaseContext(), R.string.title_sales, getString(R.string.msg_sales_004, getString(TYPES_NAMES[i]), limites.getInt(i) + ""));
                    return;
                }
            }
            DBSales db = new DBSales(getBaseContext());
            db.open();
            long id;
            String id_request = dre.getId();
            // Returns the new header id, which links each detail row; Integer.parseInt runs before
            // the call, so a non-numeric request id throws and no row is written.
            id = db.save(session.id_session,
                    session.user,
                    id_gps + "",
                    session.vehicle,
                    session.element,
                    latitude + "",
                    longitude + "",
                    gps_date,
                    session.getTravel(),
                    Integer.parseInt(id_request));
            for (int i = 0; i < oOptions.length; i++) {
                if (oOptions[i].isChecked()) {
                    int cantidad = oOptions[i].getValue();
                    // Measure total for this type: a quantity of 4 with a factor of 0.75 stores
                    // 3.0.
                    Double total = cantidad * medidas.getDouble(i);
                    int limite = limites.getInt(i);
                    if (cantidad > limite) {
                        Msg.alert(getBaseContext(), R.string.title_sales, getString(R.string.msg_sales_004, getString(TYPES_NAMES[i]), limite + ""));
                        return;
                    }
                    db.saveDetail(id, Me.getSession(getBaseContext()).id_session, i, cantidad, total);
                }
            }
            // Clears the checked inputs, then starts a Sync and the notification before finishing,
            // so the notification result never reaches this screen.
            reset();
            Msg.info(getBaseContext(), R.string.msg_sales_002);
            new Sync(getBaseContext()).start();
            sendNotification();
            Intent returnIntent = new Intent();
            // The caller receives the request id in onActivityResult, along with RESULT_OK.
            returnIntent.putExtra("id", dre.getId());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            Log.e(RequestDelivery.class.getName(), e);
            Msg.error(getBaseContext(), Log.getString(e));
        }
    }

    public void reset() {
        try {
            // Only checked options are reset; unchecked ones keep their values.
            for (int i = 0; i < oOptions.length; i++) {
                if (oOptions[i].isChecked()) {
                    oOptions[i].reset();
                }
            }
        } catch (Exception e) {
            Log.e(RequestDelivery.class.getName(), e);
            Msg.error(getBaseContext(), Log.getString(e));
        }
    }

    private void sendNotification() {
        // Builds the call that reports this request as delivered, with the session user and
        // vehicle.
        Call<DeliveryRequestResponse> makeDeliver = new FirebaseConnectionAdapter().startConnection()
                .notifyDeliveryRequest(dre.getId(), session.user, session.vehicle);

        // enqueue runs the call off the main thread; a response is ignored and a failure is only
        // logged.
        makeDeliver.enqueue(new Callback<DeliveryRequestResponse>() {
            @Override
            public void onResponse(Call<DeliveryRequestResponse> call, Response<DeliveryRequestResponse> response) {
            }

            @Override
            public void onFailure(Call<DeliveryRequestResponse> call, Throwable t) {
                android.util.Log.e("DEVICE_TOKEN_MSG", "Error relacionado a Firebase");
            }
        });
    }
}
