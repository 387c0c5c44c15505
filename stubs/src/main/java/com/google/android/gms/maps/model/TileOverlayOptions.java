// Stand-in for Google Maps tile overlay options: only the provider and visibility matter, nothing is drawn.
package com.google.android.gms.maps.model;

public class TileOverlayOptions {
    private TileProvider tileProvider;
    private boolean visible = true;

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        return this;
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean isVisible() {
        return visible;
    }
}
