// Stand-in for the Google Maps SDK: a marker image, kept as what it was made from (a hue or a Bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Float hue;
    private final Bitmap bitmap;

    BitmapDescriptor(Float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }

    /** The default marker's hue, or null when made from a Bitmap. */
    public Float getHue() {
        return hue;
    }

    /** The Bitmap, or null when made from a hue. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
