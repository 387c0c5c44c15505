package com.obdaro.android.mln.app.ui.radar.layers;

/** A layer step's tiles, from a URL template with {x}, {y} and {z}; no template, no tiles. */
public class WeatherTileOverlay {
    private final String urlTemplate;

    WeatherTileOverlay(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    public String getTileUrl(int x, int y, int zoom) {
        return urlTemplate == null ? null : urlTemplate.replace("{x}", Integer.toString(x))
                .replace("{y}", Integer.toString(y)).replace("{z}", Integer.toString(zoom));
    }
}
