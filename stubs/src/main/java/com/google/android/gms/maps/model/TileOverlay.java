// Stand-in for a Google Maps tile overlay handle; hidden or removed overlays are not asked for tiles.
package com.google.android.gms.maps.model;

import java.util.Map;

public class TileOverlay {
    private final Map<TileOverlay, ?> owner;
    private boolean visible;

    public TileOverlay(boolean visible, Map<TileOverlay, ?> owner) {
        this.visible = visible;
        this.owner = owner;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
