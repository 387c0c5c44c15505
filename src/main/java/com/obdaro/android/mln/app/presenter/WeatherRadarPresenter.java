/*
 * Drives a weather map screen by mapping the screen's layer choices to service radar layers and
 * asking the interactor for overlays. It forwards results, progress and errors to a weakly held
 * view. activeLayer and animated record the current choice, and the receiver callbacks check them
 * so that results for an older choice are dropped. The map must report its bounds through
 * mapPositionChanged before the animated radar is chosen. mapFinishedInitialization selects RADAR
 * as the starting layer, and the channel supplies the location passed to the view.
 */
package com.obdaro.android.mln.app.presenter;

import com.obdaro.android.mln.app.interactor.WeatherRadarInteractor;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherImageOverlay;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherOverlayBounds;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherTileOverlay;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.radar.service.RadarLayer;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.util.List;

public class WeatherRadarPresenter implements WeatherRadarInteractor.Receiver {

    public interface View {

        void hideProgress();
        void hideError();
        void hideActionButton();
        void showStartAnimatedRadarButton();
        void showPauseAnimatedRadarButton();
        void showUnknownProgress();
        void showError(final String message);
        void setOverlay(final Layer layer, final WeatherImageOverlay overlay);
        void setOverlay(final Layer layer, final WeatherTileOverlay overlay);
        void showLegend(final Layer layer);
        void setLocation(Double latitude, Double longitude);

        void showLayersForSelection(List<Layer> layers, Layer currentLayer);
    }

    /**
     * ANIMATED_RADAR has no entry in the map below and is handled as its own case in
     * setActiveLayer.
     */
    public enum Layer {
        RADAR, CLOUDS, FEELS_LIKE, PRECIP, SATELLITE, SNOW, TEMPERATURE, WIND, UV, ANIMATED_RADAR
    }

    /**
     * Bidirectional so that a service layer arriving in a callback can be turned back into the
     * screen's Layer through inverse().
     */
    private static final BiMap<Layer, RadarLayer> LAYER_TO_RADARLAYER_MAP
            = ImmutableBiMap.<Layer, RadarLayer>builder()
            .put(Layer.RADAR, RadarLayer.RADAR)
            .put(Layer.CLOUDS, RadarLayer.CLOUDS)
            .put(Layer.FEELS_LIKE, RadarLayer.FEELS_LIKE)
            .put(Layer.PRECIP, RadarLayer.PRECIP_24HR)
            .put(Layer.SATELLITE, RadarLayer.SAT)
            .put(Layer.SNOW, RadarLayer.SNOW_24HR)
            .put(Layer.TEMPERATURE, RadarLayer.TEMP)
            .put(Layer.WIND, RadarLayer.WINDSPEED)
            .put(Layer.UV, RadarLayer.UV)
            .build();
    private final WeatherRadarInteractor radarInteractor;
    private WeakReference<View> view = new WeakReference<>(null);
    private WeatherOverlayBounds currentBounds;
    /**
     * Service layer last requested; it stays RADAR while the animated image is chosen.
     */
    private RadarLayer activeLayer;
    /**
     * Set by choosing ANIMATED_RADAR and cleared when another mapped layer is fetched.
     */
    private boolean animated;

    private WeatherContentChannel channel;

    public WeatherRadarPresenter(WeatherContentChannel channel, WeatherRadarInteractor radarInteractor) {
        this.radarInteractor = radarInteractor;
        this.channel = channel;
    }

    public void attachView(View view) {
        Preconditions.checkNotNull(view, "Attempted to create presenter for null activity");
        this.view = new WeakReference<>(view);
    }

    public void detachView() {
        this.view = new WeakReference<>(null);
    }

    public void changeChannel(WeatherContentChannel channel) {
        this.channel = Preconditions.checkNotNull(channel);
        updateViewWithLocation();
    }

    public void mapFinishedInitialization() {
        updateViewWithLocation();
        setActiveLayer(Layer.RADAR);
    }

    public void changeLayerRequested() {

        // While the animated radar is chosen, activeLayer is RADAR, so RADAR is the layer marked
        // as current in the list.
        Layer currentLayer = LAYER_TO_RADARLAYER_MAP.inverse().get(activeLayer);
        View weatherView = view.get();
        if(weatherView != null) {
            // Every Layer value is offered, including ANIMATED_RADAR.
            weatherView.showLayersForSelection(ImmutableList.copyOf(Layer.values()), currentLayer);
        }
    }

    public void setActiveLayer(Layer layer) {
        // activeLayer is set to RADAR and animated to true so that overlayImageAvailable accepts
        // the image when it arrives. currentBounds must already have been set by mapPositionChanged.
        if (layer.equals(Layer.ANIMATED_RADAR)) {
            activeLayer = RadarLayer.RADAR;
            animated = true;
            radarInteractor.fetchAnimatedRadarOverlayImage(
                    currentBounds.getMinLatitude(),
                    currentBounds.getMaxLatitude(),
                    currentBounds.getMinLongitude(),
                    currentBounds.getMaxLongitude(),
                    currentBounds.getViewportWidth(),
                    currentBounds.getViewportHeight(),
                    this
            );
            View weatherView = view.get();
            if (weatherView != null) {
                weatherView.showUnknownProgress();
                weatherView.showPauseAnimatedRadarButton();
            }

        } else {
            // Example: WIND maps to WINDSPEED; a layer with no entry gives null and nothing
            // happens.
            RadarLayer radarLayer = LAYER_TO_RADARLAYER_MAP.get(layer);
            if(radarLayer != null) {
                View weatherView = view.get();
                // With no view attached the request is skipped entirely and activeLayer keeps its
                // previous value.
                if(weatherView != null) {
                    weatherView.showUnknownProgress();

                    activeLayer = radarLayer;
                    animated = false;
                    radarInteractor.fetchOverlaySequence(activeLayer, this);

                    // Only the plain RADAR layer offers the button that starts the animation;
                    // other layers hide the action button.
                    if (radarLayer.equals(RadarLayer.RADAR)) {
                        weatherView.showStartAnimatedRadarButton();
                    } else {
                        weatherView.hideActionButton();
                    }
                }
            }
        }
    }

    public void mapPositionChanged(WeatherOverlayBounds currentDisplayBounds) {
        this.currentBounds = currentDisplayBounds;
    }

    @Override
    public void overlaySequenceAvailable(RadarLayer layer, WeatherTileOverlay overlay) {
        View weatherView = view.get();
        // A sequence for a layer that is no longer active is dropped.
        if (weatherView != null && layer.equals(activeLayer)) {
            // activeLayer only ever holds values from the map, so this inverse lookup finds a
            // Layer.
            Layer presenterLayer = LAYER_TO_RADARLAYER_MAP.inverse().get(layer);
            weatherView.hideProgress();
            weatherView.setOverlay(presenterLayer, overlay);
            weatherView.showLegend(presenterLayer);
        }
    }

    @Override
    public void overlayImageAvailable(WeatherImageOverlay overlay) {
        View weatherView = view.get();
        // The image is dropped if the animated radar is no longer chosen when it arrives.
        if (weatherView != null && animated) {
            weatherView.hideProgress();
            weatherView.setOverlay(Layer.ANIMATED_RADAR, overlay);
            weatherView.showLegend(Layer.RADAR);
        }
    }

    @Override
    public void radarSequenceFailed(Throwable throwable) {
        View weatherView = view.get();
        if (weatherView != null) {
            // Shared by both fetch paths, so tile and image failures show the same message.
            weatherView.showError("Could not retrieve radar data");
        }
    }


    private void updateViewWithLocation() {
        View weatherView = view.get();
        if (weatherView != null) {
            final Double latitude = channel.getLatitude();
            final Double longitude = channel.getLongitude();
            weatherView.setLocation(latitude, longitude);
        }
    }
}
