package systems.welrinex.util.UtilMap;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import systems.welrinex.async.BuildConfig;
import systems.welrinex.util.Log;

/**
 * Tiles of 256x256 pixels drawn by the WMS server (GetMap, WMS 1.1.1) for the given layers, in
 * web-mercator (EPSG:3857) with tile rows counted from the top.
 */
public class WMSTileProvider extends UrlTileProvider {
    public static final int TILE_SIZE = 256;
    /* Half the length of the equator in EPSG:3857 metres */
    private static final double ORIGIN = 20037508.34;

    private final String layers;

    public WMSTileProvider(String layers) {
        super(TILE_SIZE, TILE_SIZE);
        this.layers = layers;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        double size = ORIGIN * 2 / Math.pow(2, zoom);
        double minX = -ORIGIN + x * size;
        double maxY = ORIGIN - y * size;
        try {
            return new URL(BuildConfig.URL_WMS_SERVER
                    + "?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap"
                    + "&LAYERS=" + URLEncoder.encode(layers, "UTF-8") + "&STYLES="
                    + "&SRS=EPSG:3857"
                    + String.format(Locale.US, "&BBOX=%.6f,%.6f,%.6f,%.6f", minX, maxY - size, minX + size, maxY)
                    + "&WIDTH=" + TILE_SIZE + "&HEIGHT=" + TILE_SIZE
                    + "&FORMAT=image/png&TRANSPARENT=true");
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }
}
