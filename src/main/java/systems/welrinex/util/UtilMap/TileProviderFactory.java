package systems.welrinex.util.UtilMap;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import systems.welrinex.async.BuildConfig;
import systems.welrinex.util.Log;
import systems.welrinex.util.Server;

/**
 * Map layers served by the WMS server (BuildConfig.URL_WMS_SERVER): their tiles and the features
 * at a point of the map.
 */
public class TileProviderFactory {
    /* Half side, in degrees, of the box asked around a tapped point (about 50 m) */
    private static final double HALF_BOX = 0.0005;
    private static final int BOX_PIXELS = 101;

    public interface Listener {
        void on(JSONObject data);
    }

    public static WMSTileProvider getWMSTileProviderByName(String layers) {
        return new WMSTileProvider(layers);
    }

    /**
     * Asks the WMS server (GetFeatureInfo, WMS 1.1.1) for the features of the layers at the point,
     * off the main thread. The listener gets the JSON reply on the main thread; on failure it gets
     * {"exceptions":[{"text": message}]}.
     */
    public static void sendInfo(Context context, final String layers, final LatLng latLng, final Listener listener) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    String layerList = URLEncoder.encode(layers, "UTF-8");
                    String url = BuildConfig.URL_WMS_SERVER
                            + "?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetFeatureInfo"
                            + "&LAYERS=" + layerList + "&QUERY_LAYERS=" + layerList + "&STYLES="
                            + "&INFO_FORMAT=application/json&SRS=EPSG:4326"
                            + String.format(Locale.US, "&BBOX=%.6f,%.6f,%.6f,%.6f",
                            latLng.longitude - HALF_BOX, latLng.latitude - HALF_BOX,
                            latLng.longitude + HALF_BOX, latLng.latitude + HALF_BOX)
                            + "&WIDTH=" + BOX_PIXELS + "&HEIGHT=" + BOX_PIXELS
                            + "&X=" + BOX_PIXELS / 2 + "&Y=" + BOX_PIXELS / 2;
                    return new JSONObject(Server.sendGet(url));
                } catch (Exception e) {
                    Log.e(e);
                    String text = e.getMessage() != null ? e.getMessage() : e.toString();
                    return new JSONObject(Collections.singletonMap("exceptions",
                            new JSONArray(Collections.singletonList(Collections.singletonMap("text", text)))));
                }
            }

            @Override
            protected void onPostExecute(JSONObject data) {
                listener.on(data);
            }
        }.execute();
    }
}
