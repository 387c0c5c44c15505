/*
 * Holds one overlay image's bytes; the same array is kept and returned, uncopied.
 */
package com.obdaro.android.mln.app.ui.radar.layers;

public class WeatherImageOverlay {
    private final byte[] imageData;

    public WeatherImageOverlay(byte[] imageData) {
        this.imageData = imageData;
    }

    public byte[] getImageData() {
        return imageData;
    }
}
