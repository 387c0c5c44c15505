/*
 * Fetches weather overlays for a map in two ways and reports every result or error through a
 * Receiver. Tile overlays come from the radar service as a per-layer sequence. One step of that
 * sequence is picked and converted, and the result is kept in a small time-limited cache keyed by
 * layer, so repeat requests skip the network. The animated radar image is requested over HTTP from
 * a fixed base URL plus the region bounds and viewport size, and its raw bytes become an image
 * overlay.
 */
package com.obdaro.android.mln.app.interactor;

import android.support.annotation.Nullable;

import com.obdaro.android.mln.app.ui.radar.layers.WeatherImageOverlay;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherOverlayUtils;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherTileOverlay;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.radar.layer.RadarLayerSequence;
import com.obdaro.mlndata.radar.service.RadarLayer;
import com.obdaro.mlndata.radar.service.RadarService;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Response;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public interface WeatherRadarInteractor {

    /**
     * Callbacks through which fetch results and failures reach the caller; the image path invokes
     * them from an RxJava io scheduler thread.
     */
    interface Receiver {
        /**
         * Called for failures of both fetch paths, including errors reading the image body, not
         * only for tile sequences.
         */
        void radarSequenceFailed(Throwable throwable);

        void overlaySequenceAvailable(RadarLayer layer, WeatherTileOverlay overlay);

        void overlayImageAvailable(WeatherImageOverlay overlay);
    }

    void fetchOverlaySequence(final RadarLayer layer, final Receiver receiver);
    void fetchAnimatedRadarOverlayImage(double minLatitude, double maxLatitude,
                                        double minLongitude, double maxLongitude,
                                        int width, final int height,
                                        final Receiver receiver);

    class Impl implements WeatherRadarInteractor {
        /**
         * Fixed query parameters shared by every animated image request; getUrlForRegion copies
         * this via newBuilder and appends to the copy, so the constant itself is never changed.
         */
        private static final HttpUrl BASE_URL = HttpUrl.parse("http://radblast-aws.wunderground.com/cgi-bin/radar/WUNIDS_composite")
                .newBuilder()
                .addEncodedQueryParameter("rainsnow", "1")
                .addEncodedQueryParameter("smooth", "1")
                .addEncodedQueryParameter("frame", "0")
                .addEncodedQueryParameter("num", "10")
                .addEncodedQueryParameter("alpha", "1")
                .addEncodedQueryParameter("delay", "10")
                .addEncodedQueryParameter("cors", "1")
                .addEncodedQueryParameter("theext", ".gif")
                .addEncodedQueryParameter("nodebug", "0")
                .addEncodedQueryParameter("png", "0")
                .addEncodedQueryParameter("min", "1")
                .addEncodedQueryParameter("noclutter", "0")
                .addEncodedQueryParameter("radar_bitmap", "1")
                .addEncodedQueryParameter("noclutter_mask", "1")
                .addEncodedQueryParameter("brand", "wundermap")
                .addEncodedQueryParameter("reproj.automerc", "1")
                .build();
        private RadarService radarService;
        private OkNetwork network;
        /**
         * Holds at most five layers, each dropped three minutes after it was stored, so a layer's
         * overlay is reused only while recent.
         */
        private Cache<RadarLayer, WeatherTileOverlay> overlayCache;


        public Impl(RadarService radarService, OkNetwork network) {
            this.radarService = radarService;
            this.network = network;
            this.overlayCache = CacheBuilder.newBuilder()
                    .maximumSize(5L)
                    .expireAfterWrite(3, TimeUnit.MINUTES)
                    .build();

        }

        public void fetchOverlaySequence(final RadarLayer layer, final Receiver receiver) {
            // A cache hit calls the receiver synchronously before this method returns; a miss
            // answers later from the subscription.
            final WeatherTileOverlay cachedOverlay = overlayCache.getIfPresent(layer);
            if (cachedOverlay != null) {
                Timber.d("Using cached sequence for layer: %s", layer.name());
                receiver.overlaySequenceAvailable(layer, cachedOverlay);
            } else {
                Timber.d("Fetching sequence for layer: %s", layer.name());
                // No scheduler is set here, so the callbacks run on whatever thread the service's
                // observable emits on.
                radarService.getRadarSequence(layer)
                        .subscribe(new Action1<RadarLayerSequence>() {
                            @Override
                            public void call(RadarLayerSequence sequence) {
                                RadarLayerSequence.RadarLayerStep step = getPrimaryStepFromSequence(sequence, layer);
                                WeatherTileOverlay overlay = WeatherOverlayUtils.convertStepToOverlay(step);
                                // The overlay is cached before the receiver sees it, so a request
                                // for the same layer made from inside the callback is already a
                                // hit.
                                overlayCache.put(layer, overlay);
                                receiver.overlaySequenceAvailable(layer, overlay);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                receiver.radarSequenceFailed(throwable);
                            }
                        });
            }
        }

        public void fetchAnimatedRadarOverlayImage(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude, int width, final int height, final Receiver receiver) {
            // Example: latitudes 40.0 to 41.0, longitudes -75.0 to -74.0 and an 800 by 600
            // viewport add maxlat=41.0, maxlon=-74.0, minlat=40.0, minlon=-75.0, width=800 and
            // height=600 after the base parameters.
            HttpUrl gifUrl = getUrlForRegion(minLatitude, maxLatitude, minLongitude, maxLongitude, width, height);
            Timber.d("GIF Radar image request: %s", gifUrl.toString());
            // Both the request and the handling of its response run on the io scheduler, so the
            // body is read off the caller's thread.
            network.getUrl(gifUrl.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            try {
                                // Reads the whole body into memory at once; the image overlay is
                                // built from that byte array, not from a stream.
                                byte[] bytes = response.body().source().readByteArray();
                                WeatherImageOverlay overlay = new WeatherImageOverlay(bytes);
                                receiver.overlayImageAvailable(overlay);
                                Timber.d("GIF Radar image request finished");
                            } catch (IOException e) {
                                Timber.e(e, "Error reading gif bytes from network");
                                receiver.radarSequenceFailed(e);
                            } finally {
                                // The body is closed whether the read and the receiver succeed or not.
                                response.body().close();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Timber.e(throwable, "Failure retrieving gif");
                            receiver.radarSequenceFailed(throwable);
                        }
                    });
        }

        /**
         * Forecast layers take the first step and all other layers the last; for a three-step list
         * that is index 0 versus index 2. An empty list returns null.
         */
        @Nullable
        private RadarLayerSequence.RadarLayerStep getPrimaryStepFromSequence(RadarLayerSequence sequence, RadarLayer layer) {
            List<RadarLayerSequence.RadarLayerStep> steps = sequence.getSteps();
            RadarLayerSequence.RadarLayerStep step = null;
            if (!steps.isEmpty()) {
                if (layer.isForecast()) {
                    step = steps.get(0);
                } else {
                    step = Iterables.getLast(steps);
                }
            }
            return step;
        }


        private static HttpUrl getUrlForRegion(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude, int width, int height) {
            return BASE_URL.newBuilder()
                    .addEncodedQueryParameter("maxlat", Double.toString(maxLatitude))
                    .addEncodedQueryParameter("maxlon", Double.toString(maxLongitude))
                    .addEncodedQueryParameter("minlat", Double.toString(minLatitude))
                    .addEncodedQueryParameter("minlon", Double.toString(minLongitude))
                    .addEncodedQueryParameter("width", Integer.toString(width))
                    .addEncodedQueryParameter("height", Integer.toString(height))
                    .build();
        }
    }
}
