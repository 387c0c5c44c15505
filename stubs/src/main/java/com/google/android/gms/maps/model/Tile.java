// Stand-in for a Google Maps overlay tile: size in pixels and encoded image bytes.
package com.google.android.gms.maps.model;

public class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
