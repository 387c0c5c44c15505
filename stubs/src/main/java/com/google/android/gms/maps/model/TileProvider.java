// Stand-in for the Google Maps tile source; the stand-in GoogleMap calls getTile off the main thread.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
