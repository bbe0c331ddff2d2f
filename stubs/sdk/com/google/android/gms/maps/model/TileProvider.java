// Stand-in for the Google Maps SDK: the source of an overlay's tiles (nothing is drawn here).
package com.google.android.gms.maps.model;

public interface TileProvider {
}
