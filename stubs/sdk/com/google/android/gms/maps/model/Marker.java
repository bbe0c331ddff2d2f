// Stand-in for the Google Maps SDK: a marker on a GoogleMap (remove takes it off the map).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> shownOn;
    private boolean visible = true;
    private float rotation;

    public Marker(MarkerOptions options, List<Marker> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
    }

    public void remove() {
        shownOn.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public float getAlpha() {
        return options.getAlpha();
    }

    public float getZIndex() {
        return options.getZIndex();
    }
}
