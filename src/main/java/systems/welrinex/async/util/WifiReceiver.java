/*
 * Responds to connectivity broadcasts by starting a new Sync whenever the active network is Wi-Fi,
 * and only logs otherwise.
 */
package systems.welrinex.async.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import systems.welrinex.async.core.Sync;
import systems.welrinex.util.Log;

public class WifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, hence the null check
        // before reading its type.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Synchronize only when the active connection is Wi-Fi.
        if (networkInfo!=null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            // If device has its Wi-Fi connection
            Log.d("WifiReceiver", "Have Wifi Connection");
            // Every matching broadcast creates and starts a separate Sync, so several broadcasts
            // can start several runs.
            new Sync(context).start();

        } else {
            Log.d("WifiReceiver", "Don't have Wifi Connection");

        }

    }
}
