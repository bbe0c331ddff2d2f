// Stand-in for the Google Maps SDK: what a marker is added with (anchor and flat only affect drawing, not kept).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private float alpha = 1.0F;
    private float zIndex;
    private BitmapDescriptor icon;
    private String title;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getZIndex() {
        return zIndex;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
