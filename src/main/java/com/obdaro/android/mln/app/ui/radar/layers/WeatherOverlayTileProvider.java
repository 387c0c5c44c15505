package com.obdaro.android.mln.app.ui.radar.layers;

import android.content.Context;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.IOException;

import okhttp3.Response;

import timber.log.Timber;

/** Fetches an overlay's tiles; NO_TILE when it has none or the fetch fails. */
public class WeatherOverlayTileProvider implements TileProvider {
    private final WeatherTileOverlay overlay;

    public WeatherOverlayTileProvider(Context context, WeatherTileOverlay overlay) {
        this.overlay = overlay;
    }

    // The map asks off the main thread, so the fetch blocks.
    @Override
    public Tile getTile(int x, int y, int zoom) {
        String url = overlay.getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try (Response response = MobileLocalNews.getNetworkService().getUrl(url).toBlocking().first()) {
            return new Tile(256, 256, response.body().bytes());
        } catch (IOException | RuntimeException e) {
            Timber.w(e, "No tile at %s", url);
            return NO_TILE;
        }
    }
}
