// Stand-in for the Google Maps SDK: a tile overlay on a GoogleMap (remove takes it off the map).
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final List<TileOverlay> shownOn;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> shownOn) {
        this.tileProvider = options.getTileProvider();
        this.shownOn = shownOn;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        shownOn.remove(this);
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
