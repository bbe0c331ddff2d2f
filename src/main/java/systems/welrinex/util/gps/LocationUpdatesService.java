package systems.welrinex.util.gps;

import android.app.Notification;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import systems.welrinex.async.core.User;
import systems.welrinex.async.db.DBGps;
import systems.welrinex.async.util.Me;
import systems.welrinex.util.Log;
import systems.welrinex.util.UtilDate;

/**
 * Bound service that follows the GPS through the platform LocationManager. Every fix of an active
 * session is saved in af_gps and broadcast locally to the map; while tracking, the service stays
 * in the foreground with Me's notification.
 */
public class LocationUpdatesService extends Service {

    private static final String TAG = LocationUpdatesService.class.getName();
    private static final String ACTION_BROADCAST = "com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast";
    private static final String EXTRA_LOCATION = "com.google.android.gms.location.sample.locationupdatesforegroundservice.location";
    private static final long UPDATE_INTERVAL = 10000;

    private final IBinder mBinder = new LocalBinder();
    private LocationManager mLocationManager;
    private Location mLocation;

    /** Id of the last af_gps row saved. */
    public long id_gps;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        // abstract before API 30
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void requestLocationUpdates() {
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0,
                    mLocationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, e);
        }
        // null without an active session
        Notification notification = Me.getNotificationBar(this, "async");
        if (notification != null) {
            startForeground(Me.NOTIFICATION_ID, notification);
        }
    }

    /**
     * Answers with the last fix this service received, else the provider's last known one
     * (which may be null).
     */
    public void getLastLocation(OnCompleteListener<Location> listener) {
        Task<Location> task;
        if (mLocation != null) {
            task = Tasks.forResult(mLocation);
        } else {
            try {
                task = Tasks.forResult(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            } catch (SecurityException e) {
                Log.e(TAG, e);
                task = Tasks.forException(e);
            }
        }
        task.addOnCompleteListener(listener);
    }

    private void onNewLocation(Location location) {
        mLocation = location;

        User.Session session = Me.getSession(this);
        if (session.isActive()) {
            ContentValues values = new ContentValues();
            values.put("latitude", location.getLatitude());
            values.put("longitude", location.getLongitude());
            values.put("accuracy", location.getAccuracy());
            values.put("altitude", location.getAltitude());
            values.put("bearing", location.getBearing());
            values.put("speed", location.getSpeed());
            values.put("provider", location.getProvider());
            values.put("gps_date", UtilDate.getTimeStamp(location.getTime()));

            DBGps dbGps = new DBGps(this);
            dbGps.open();
            id_gps = dbGps.save(session.id_session, session.element, session.user, values);
            dbGps.close();
        }

        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // posts the notification again with today's counts
        Me.getNotificationBar(this, "async");
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(mLocationListener);
        stopForeground(true);
        super.onDestroy();
    }
}
