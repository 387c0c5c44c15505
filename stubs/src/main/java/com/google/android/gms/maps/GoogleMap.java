// Stand-in for the Google Maps renderer (not served): keeps the camera and tile overlays, fetches tiles, draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.common.primitives.Ints;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Completable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<TileOverlay, TileProvider> overlays = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No location layer in the stand-in.
    }

    /**
     * Per move, this stub asks each visible overlay for just the tile under the camera target and
     * discards it; the real map fetches and draws every tile covering the view.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        for (Map.Entry<TileOverlay, TileProvider> entry : overlays.entrySet()) {
            if (entry.getKey().isVisible()) {
                requestTile(entry.getValue());
            }
        }
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options.isVisible(), overlays);
        overlays.put(overlay, options.getTileProvider());
        if (overlay.isVisible()) {
            requestTile(options.getTileProvider());
        }
        return overlay;
    }

    // Asks the provider on Schedulers.io() for the XYZ (Web Mercator) tile under the camera target; the tile is dropped.
    private void requestTile(final TileProvider provider) {
        final int zoom = (int) camera.zoom;
        int n = 1 << zoom;
        double lat = Math.toRadians(camera.target.latitude);
        final int x = Ints.constrainToRange((int) Math.floor((camera.target.longitude + 180) / 360 * n), 0, n - 1);
        final int y = Ints.constrainToRange(
                (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n), 0, n - 1);
        Completable.fromAction(new Action0() {
            @Override
            public void call() {
                provider.getTile(x, y, zoom);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }
}
