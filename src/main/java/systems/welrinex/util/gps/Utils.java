package systems.welrinex.util.gps;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import systems.welrinex.util.Log;

public class Utils {

    /**
     * The fix's values as JSON; on a JSONException the values put so far.
     */
    public static JSONObject toJson(Location location) {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("altitude", location.getAltitude());
            json.put("bearing", location.getBearing());
            json.put("speed", location.getSpeed());
            json.put("time", location.getTime());
            json.put("provider", location.getProvider());
        } catch (JSONException e) {
            Log.e(e);
        }
        return json;
    }
}
