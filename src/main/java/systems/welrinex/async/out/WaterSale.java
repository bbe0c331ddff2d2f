/*
 * Records a sale of quantities picked on five option tiles and stores it with the device's last
 * known location. Save runs validate, which needs at least one checked tile, then shows a
 * confirmation listing each checked option and its quantity. Confirming calls getLocation, whose
 * asynchronous callback fills latitude, longitude and gps_date and only then calls save. save
 * checks each quantity against the session's limits, writes a sale header through DBSales and a
 * detail row per checked tile, then resets the tiles and starts Sync. The location service is
 * bound in onStart and unbound in onStop.
 */
package systems.welrinex.async.out;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;

import systems.welrinex.async.R;
import systems.welrinex.async.core.Sync;
import systems.welrinex.async.core.User;
import systems.welrinex.async.db.DBSales;
import systems.welrinex.async.util.IconRow4;
import systems.welrinex.async.util.Me;
import systems.welrinex.util.AppCompatActivityPermission;
import systems.welrinex.util.Log;
import systems.welrinex.util.Msg;
import systems.welrinex.util.UtilDate;
import systems.welrinex.util.gps.LocationUpdatesService;

public class WaterSale extends AppCompatActivityPermission {
    /**
     * Name resources for the five options. Index i here, in oOptions and in the session's
     * "medidas" and "limites" arrays all refer to the same option, so index 2 pairs medida3 with
     * the third tile, medidas[2] and limites[2].
     */
    public static int[] TYPES_NAMES = {
            R.string.medida1,
            R.string.medida2,
            R.string.medida3,
            R.string.medida4,
            R.string.medida5,
    };

    /**
     * Filled from option1 to option5 in onCreate; a tile's position is also the option number
     * written to its detail row.
     */
    IconRow4[] oOptions = new IconRow4[5];

    Button oSave;
    Button oClear;

    /**
     * Set only by a successful location callback in getLocation and read by save, which turns them
     * into strings for the sale header.
     */
    Double latitude;
    Double longitude;
    String gps_date;

    Location mLocation;
    User.Session session;
    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected; getLocation calls it
     * directly, while startGPS first checks mBound.
     */
    public LocationUpdatesService mService = null;
    private boolean mBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_sale);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        try {
            oSave = findViewById(R.id.save);
            oClear = findViewById(R.id.clear);

            oOptions[0] = findViewById(R.id.option1);
            oOptions[1] = findViewById(R.id.option2);
            oOptions[2] = findViewById(R.id.option3);
            oOptions[3] = findViewById(R.id.option4);
            oOptions[4] = findViewById(R.id.option5);

            // Read once here; its extra JSON supplies the medidas and limites that save reads, and
            // its fields fill the sale header.
            session = Me.getSession(getBaseContext());

            oClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                }
            });
            oSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // validate returns null only when some tile is checked; otherwise it has
                        // already shown its alert and the click ends here.
                        if (validate() == null) {
                            // The text opens with a newline and sep is empty before the first
                            // entry, so options 1 and 3 holding 2 and 5 give a newline, the
                            // medida1 line with 2, a newline, then the medida3 line with 5.
                            StringBuilder sb = new StringBuilder("\n");
                            String sep = "";
                            for (int i = 0; i < oOptions.length; i++) {
                                if (oOptions[i].isChecked()) {
                                    int value = oOptions[i].getValue();
                                    sb.append(sep);
                                    sb.append(getString(R.string.msg_sales_003, getString(TYPES_NAMES[i]), value + ""));
                                    sep = "\n";
                                }
                            }
                            // Nothing is stored on confirm: the positive choice only starts the
                            // location lookup, and save runs from its callback. No handler is
                            // passed for the other choice.
                            Msg.confirm(WaterSale.this, WaterSale.this.getString(R.string.title_sales_01), sb.toString(), new Msg.Click() {
                                @Override
                                public void on() {
                                    getLocation();
                                }
                            }, null);
                        }
                    } catch (Exception e) {
                        Msg.error(WaterSale.this, Log.getString(e));
                    }
                }
            });
        } catch (Exception e) {
            Log.e(WaterSale.class.getName(), e);
            Msg.error(getBaseContext(), Log.getString(e));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
        // through mServiceConnection, so mService is still null when onStart returns.
        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Paired with the bind in onStart, which holds the connection even before
        // onServiceConnected arrives.
        unbindService(mServiceConnection);
        // onServiceDisconnected is not called for an unbind made by the client, so the flag is
        // cleared here.
        mBound = false;
        super.onStop();
    }

    @Override
    public void startGPS() {
        // Called from onServiceConnected; before the service is bound it does nothing.
        if (mBound) {
            mService.requestLocationUpdates();
        }
    }

    public void getLocation() {
        try {
            // The last known location comes back asynchronously through the Task, and the sale is
            // saved from inside this callback once the fields below are set.
            mService.getLastLocation(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    try {
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLocation = task.getResult();
                            latitude = mLocation.getLatitude();
                            longitude = mLocation.getLongitude();
                            // The stamp is the fix's own time from Location.getTime, formatted by
                            // UtilDate, not the time of the sale.
                            gps_date = UtilDate.getTimeStamp(mLocation.getTime());

                            long id_gps = mService.id_gps;
                            save(id_gps);
                        } else {
                            // A failed task or a null result, as when no fix is known yet, stores
                            // nothing and leaves the tiles as they are, so Save can be pressed
                            // again.
                            Msg.error(getBaseContext(), "No se pudo obtener localizaci\u00f3n");
                            Log.w("Failed to get location.");
                        }
                    } catch (Exception e) {
                        Log.e(WaterSale.class.getName(), e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(WaterSale.class.getName(), e);
            Msg.error(getBaseContext(), Log.getString(e));
        }
    }

    /**
     * Returns null when at least one tile is checked, otherwise the no-selection message after
     * showing it as an alert. A caught exception is logged and shown, and the value held at that
     * point is returned.
     */
    public String validate() {
        String error = null;

        try {
            boolean hasAny = false;
            for (int i = 0; i < oOptions.length; i++) {
                if (oOptions[i].isChecked()) {
                    hasAny = true;
                    break;
                }
            }

            if (!hasAny) {
                error = getString(R.string.error_no_select_option);
            }

            if (error != null) {
                Msg.alert(getBaseContext(), R.string.title_sales, error);
            }
        } catch (Exception e) {
            Log.e(WaterSale.class.getName(), e);
            Msg.error(getBaseContext(), Log.getString(e));
        }

        return error;
    }

    public void save(long id_gps) {
        try {
            // save runs only after the confirmation and the location callback, and Clear can reset
            // the tiles in between, so the selection is checked again.
            if (validate() != null) {
                return;
            }

            // medidas[i] is multiplied by the quantity of option i and limites[i] caps it; a
            // missing key or too short an array makes these reads throw, which the catch below
            // logs and shows.
            JSONArray medidas = session.extra.getJSONArray("medidas");
            JSONArray limites = session.extra.getJSONArray("limites");

            // Every checked quantity is held to its limit before anything is stored, so a refused
            // sale leaves no header or detail rows behind.
            for (int i = 0; i < oOptions.length; i++) {
                // For example a limit of 10 and a quantity of 12 shows msg_sales_004 with the
                // option's name and 10, and returns before the database is opened.
                if (oOptions[i].isChecked() && oOptions[i].getValue() > limites.getInt(i)) {
                    Msg.alert(getBaseContext(), R.string.title_sales, this.getString(R.string.msg_sales_004, getString(TYPES_NAMES[i]), limites.getInt(i) + ""));
                    return;
                }
            }

            DBSales db = new DBSales(getBaseContext());
            db.open();

            // The header is written first because its returned id_sale links each detail row;
            // numeric values are passed as strings by concatenation with an empty string.
            long id_sale = db.save(
                    session.id_session,
                    session.user,
                    id_gps + "",
                    session.vehicle,
                    session.element,
                    latitude + "",
                    longitude + "",
                    gps_date,
                    session.getTravel()
            );

            for (int i = 0; i < oOptions.length; i++) {
                if (oOptions[i].isChecked()) {
                    int value = oOptions[i].getValue();
                    // The total is the option's medida times the quantity: a medida of 2.5 and a
                    // quantity of 4 give 10.0.
                    Double total = medidas.getDouble(i) * value;
                    int limit = limites.getInt(i);

                    // A quantity above its limit ends the loop with an alert, and reset and sync are
                    // skipped; the check above has already refused it before any row was written.
                    if (value > limit) {
                        Msg.alert(getBaseContext(), R.string.title_sales, this.getString(R.string.msg_sales_004, getString(TYPES_NAMES[i]), limit + ""));
                        return;
                    }
                    // Each detail carries the header id, the option index i, the quantity and the
                    // total; the session is fetched again for its id_session.
                    db.saveDetail(id_sale, Me.getSession(getBaseContext()).id_session, i, value, total);
                }
            }
            // Reached only after every checked tile has its detail row: the tiles are cleared,
            // success is shown and a new Sync is started.
            reset();
            Msg.info(getBaseContext(), R.string.msg_sales_002);
            Sync sync = new Sync(getBaseContext());
            sync.start();
        } catch (Exception e) {
            Log.e(WaterSale.class.getName(), e);
            Msg.error(getBaseContext(), Log.getString(e));
        }
    }

    public void reset() {
        try {
            for (int i = 0; i < oOptions.length; i++)
                if (oOptions[i].isChecked())
                    oOptions[i].reset();
        } catch (Exception e) {
            Log.e(WaterSale.class.getName(), e);
            Msg.error(getBaseContext(), Log.getString(e));
        }
    }

    /**
     * Receiver for location broadcasts.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.location");
        }
    }

    // Monitors the state of the connection to the service.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the service handing back its LocalBinder; once mService is set,
            // startGPS begins location updates right away.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            startGPS();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection is lost unexpectedly; clearing mBound keeps startGPS from
            // using the service until it reconnects.
            mService = null;
            mBound = false;
        }
    };
}
