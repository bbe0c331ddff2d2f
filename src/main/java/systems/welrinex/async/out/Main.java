/*
 * Main screen activity. On creation it loads the user session, opens the local database, asks for
 * fine-location permission, places a map fragment and sends the Firebase instance token to the
 * user record. GPS comes from a bound LocationUpdatesService: onStart binds it, the connection
 * callback starts updates once bound, and onStop or logout unbinds it. The session's travel number
 * is drawn as a bitmap badge on a toolbar menu item, and the badge is rebuilt whenever setIdTravel
 * invalidates the menu. Menu items start sync, a new travel, logout or other screens.
 */
package systems.welrinex.async.out;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import systems.welrinex.async.R;
import systems.welrinex.async.core.Sync;
import systems.welrinex.async.core.User;
import systems.welrinex.async.util.Me;
import systems.welrinex.async.util.WifiReceiver;
import systems.welrinex.db.Base;
import systems.welrinex.util.AppCompatActivityPermission;
import systems.welrinex.util.Log;
import systems.welrinex.util.Msg;
import systems.welrinex.util.gps.LocationUpdatesService;

public class Main extends AppCompatActivityPermission {
    /**
     * Ties the location permission request made in onCreate to onPermissionYes, which then goes on
     * to check GPS.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private Menu menu;
    /**
     * Set and cleared only by the service connection callbacks, and null whenever the service is
     * not connected.
     */
    public LocationUpdatesService mService = null;
    /**
     * Guards every call on mService, and makes unbindService run only for an active binding, both
     * in onStop and in salir.
     */
    private boolean mBound = false;
    private MapMonitor mapFragment;
    User.Session session;
    MyReceiver myReceiver;
    WifiReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);

            // The session must be loaded before setIdTravel, onResume, travel and the token
            // callback read it.
            session = Me.getSession(this);
            setSupportActionBar(findViewById(R.id.toolbar));

            Base base = new Base(this);
            base.open();

            myReceiver= new MyReceiver();
            wifiReceiver=new WifiReceiver();
            // Invalidating the menu makes onCreateOptionsMenu redraw the badge with the session's
            // travel number.
            setIdTravel(session.getTravel());

             checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_PERMISSIONS_REQUEST_CODE);

            // A new fragment replaces whatever is in mapViewer; onActivityResult and sync call
            // into this mapFragment later.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mapFragment = new MapMonitor();
            ft.replace(R.id.mapViewer, mapFragment);
            ft.commit();

            registerDeviceTokenId();

            // A launching intent with an "event" extra triggers a sync right away; this comes
            // after the fragment is created because sync uses mapFragment.
            if(getIntent().hasExtra("event")){
                sync();
            }

        } catch (Exception exp) {
            // Any setup failure is logged and shown as an alert, and the remaining setup steps
            // after the failing one are skipped.
            Log.e(exp);
            Msg.alert(this, R.string.error, exp.getLocalizedMessage());
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A delivery request on RESULT_OK removes the list item whose id comes back in the "id" extra.
        if (requestCode == MapMonitor.WATER_DELIVERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                mapFragment.removeListItem(intent.getStringExtra("id"));
            }
        }
    }

    @Override
    public void onPermissionYes(int requestCode) {
        super.onPermissionYes(requestCode);

        // Only this request code goes on to the GPS check.
        if (requestCode==REQUEST_PERMISSIONS_REQUEST_CODE){
            isGPSEnable();
        }

    }

    @Override
    public void startGPS() {
        // Start location updates only once the service is bound.
        if (mBound) {
            mService.requestLocationUpdates();
        }
    }



    final private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to LocalBinder hands over the service object itself; with mBound now true,
            // startGPS requests updates.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            startGPS();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields stops startGPS and the unbind paths from using a lost service.
            mService = null;
            mBound = false;
        }
    };




    @Override
    protected void onStart() {
        super.onStart();
        // Binding finishes asynchronously, so location updates start in onServiceConnected rather
        // than here; BIND_AUTO_CREATE creates the service if needed.
        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter action must match the one the location service broadcasts. The travel number
        // is re-read on every resume so the badge follows session changes.
        registerReceiver(myReceiver, new IntentFilter("com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast"));
        setIdTravel(session.getTravel());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onStop() {
        // Clearing mBound after unbinding keeps a later onStop or salir from unbinding the same
        // connection twice.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The badge is drawn from id_travel each time the menu is created or invalidated.
        menu.findItem(R.id.travel).setIcon(buildCounterDrawable(id_travel, R.drawable.ic_circle));

        return true;
    }

    /**
     * Shown in the badge; stays 0 until onCreate copies it from the session.
     */
    int id_travel = 0;

    private void setIdTravel(int ind) {
        this.id_travel = ind;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.exit: {
                salir();
                return true;
            }
            case R.id.sync: {
                sync();
                return true;
            }
            case R.id.travel: {
                travel();
                return true;
            }
            case R.id.newsale: {
                startActivity(new Intent(this, WaterSale.class));
                return true;
            }

            case R.id.syncview: {
                startActivity(new Intent(this, SyncView.class));
                return true;
            }

            case R.id.sumary: {
                startActivity(new Intent(this, Sumary.class));
                return true;
            }
            case R.id.logger: {
                startActivity(new Intent(this, LogView.class));
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Logout order: unbind the service, clear the device token by sending an empty string, end the
     * session, open Login, cancel the app notification, finish. A token failure is only printed,
     * so logout still completes.
     */
    public void salir() {

       if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }

        try {
            new User(this).updateTokenDevice(session.user,"");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        new User(this).endSession();
        startActivity(new Intent(this, Login.class));


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Me.NOTIFICATION_ID);

        finish();

    }

    public void sync() {
        try {
            // Runs the sync and then makes the map reload its requests from the server; any error
            // is shown with its full exception text.
            new Sync(this).startProgress();
            mapFragment.forceReloadRequestFromServer();
        } catch (Exception e) {
            Log.e(e);
            Msg.alert(this, R.string.error, Log.fullException(e));
        }
    }


    public void travel() {

        // The confirm dialog shows the current and next number, e.g. travel 3 shows "3" and "4".
        // On confirm, newTravel's result becomes the badge value. The null argument means no
        // action on cancel.
        int travel = session.getTravel();

        Msg.confirm(this, getString(R.string.travel), getString(R.string.travel_msg, travel + "", (travel + 1) + ""),
                new Msg.Click() {
                    @Override
                    public void on() {
                        id_travel = session.newTravel();
                        setIdTravel(id_travel);
                    }
                },
                null
        );

    }

    /**
     * Inflates the icon_count layout over the given background and writes the count into it. It
     * measures with an UNSPECIFIED spec so the view takes its natural size, lays it out at that
     * size and copies the drawing cache into a new bitmap before turning the cache off.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.icon_count, null);
        view.setBackgroundResource(backgroundImageId);

        TextView textView = view.findViewById(R.id.count);
        textView.setText("" + count);

        int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(specWidth, specWidth);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }


    /**
     * An empty body makes the back button do nothing, so the user leaves through the exit menu
     * item.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Handles the location broadcasts registered in onResume; each one carries the location as a
     * Parcelable extra.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.location");
        }
    }


    /**
     * Fetches the instance ID asynchronously. On success the token is stored for the session user.
     * On failure it logs a warning and leaves the stored token unchanged.
     */
    private void registerDeviceTokenId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            android.util.Log.w("DEVICE_TOKEN_MSG", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d("DEVICE_TOKEN_MSG", token);

                        try {
                            new User(Main.this).updateTokenDevice(session.user,token);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

    }


}
