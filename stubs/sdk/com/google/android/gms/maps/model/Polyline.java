// Stand-in for the Google Maps SDK: a line on a GoogleMap (remove takes it off the map).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final List<Polyline> shownOn;

    public Polyline(PolylineOptions options, List<Polyline> shownOn) {
        this.points = new ArrayList<>(options.getPoints());
        this.shownOn = shownOn;
    }

    public void remove() {
        shownOn.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
