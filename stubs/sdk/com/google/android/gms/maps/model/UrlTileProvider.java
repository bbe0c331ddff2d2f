// Stand-in for the Google Maps SDK: a TileProvider whose tiles are fetched from getTileUrl.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    /** The tile size in pixels only matters for drawing, so it is not kept. */
    public UrlTileProvider(int width, int height) {
    }

    /** The URL of tile (x, y) at that zoom, x and y counted from the top-left; null when there is none. */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
