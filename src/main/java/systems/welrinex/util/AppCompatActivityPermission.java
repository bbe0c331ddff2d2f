/*
 * Lets a subclass activity request runtime permissions and ask the user to turn on GPS, reporting
 * outcomes through overridable hooks. checkPermission records the request code and calls
 * onPermissionYes(code) at once when the permission is already granted. Otherwise, on API 23 and
 * above, it asks the system, whose answer arrives in onRequestPermissionsResult. The GPS path
 * shows a confirmation that opens location settings with CODE_GPS and calls startGPS when that
 * screen returns. It also keeps one ProgressDialog through progress() and inherits background
 * tasks from AppCompatActivitySync.
 */
package systems.welrinex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class AppCompatActivityPermission extends AppCompatActivitySync {
    /**
     * Maps each request code to the permission asked for; onRequestPermissionsResult treats codes
     * not in it as denied.
     */
    Map<Integer, String> map = new HashMap<>();
    public int currentCode;
    public int getCurrentCode(){
        return this.currentCode;
    }
    /**
     * The id variants forward to the no-argument hooks, so a subclass can override whichever form
     * it needs.
     */
    public void onPermissionYes(int id){
        this.onPermissionYes();
    }
    public void onPermissionNo(int id){
        this.onPermissionNo();
    }
    public void onPermissionYes(){

    }public void onPermissionNo(){

    }

    ProgressDialog progressDialog;

    /**
     * Shows at most one dialog: a second visible call while one is open is ignored, new title
     * included. Hiding always clears the field.
     */
    public void progress(String title, String message, boolean visible) {
        if (visible && progressDialog == null) {
            progressDialog = ProgressDialog.show(this, title, message);
        } else if (!visible) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public void checkPermission(String permission, int code) {
        currentCode = code;
        map.put(code, permission);
        int permissionCheck = this.checkCallingOrSelfPermission(permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            this.onPermissionYes(code);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{permission}, code);
        }
    }

    public void checkPermission(String[] permissions, int code) {
        currentCode = code;
        // Stores the array's toString value, not its elements; later code reads only whether the
        // key is present.
        map.put(code, permissions.toString());

        // Starts as denied, so an empty array goes to the request path rather than to
        // onPermissionYes.
        int permissionCheck = PackageManager.PERMISSION_DENIED;
        for (String p : permissions) {
            permissionCheck = this.checkCallingOrSelfPermission(p);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                // Stops at the first denied entry. For example, with two granted permissions and a
                // third denied, the whole array of three is then requested.
                break;
            }
        }

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            this.onPermissionYes(code);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(permissions, code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);

        // Counts as granted only when the code was registered, the result array is non-empty and
        // every entry is granted. An empty result array gives onPermissionNo.
        boolean noError = map.containsKey(code)
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        for (int result : grantResults) {
            noError = noError && result == PackageManager.PERMISSION_GRANTED;
        }

        if (noError) {
            this.onPermissionYes(code);
        } else {
            this.onPermissionNo(code);
        }
    }

    /**
     * Request code that identifies the return from the location settings screen in
     * onActivityResult.
     */
    public static int CODE_GPS = 12321;

    private void event() {
        Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(gpsOptionsIntent, CODE_GPS);
    }

    public void isGPSEnable() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // When GPS is off, startGPS is not called here; the confirm callback opens settings, and
        // onActivityResult calls startGPS later.
        if (!enable) {
            Msg.confirm(this, "GPS", "Para encontrar su ubicación debe activar el gps", new Msg.Click() {
                @Override
                public void on() {
                    event();
                }
            }, null);
        } else {
            this.startGPS();

        }
    }

    public void startGPS(){}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_GPS) {
            // Called whatever resultCode is, so GPS may still be off when startGPS runs.
            this.startGPS();
        }
    }
}
