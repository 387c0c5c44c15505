/*
 * Shows weather layers over a Google map and acts as the view for WeatherRadarPresenter. It builds
 * and attaches the presenter in onActivityCreated and passes it map readiness, camera moves, drags
 * and button or dialog choices; the presenter answers through setLocation, setOverlay, showLegend
 * and the button and progress methods. The fragment's lifecycle callbacks are forwarded to the
 * MapView. Layers appear either as a map tile overlay or as an animated GIF laid over the map,
 * with a progress bar animator running beside it. The two setOverlay methods and the touch handler
 * share activeLayer, activeTileOverlay and activeImageOverlay to decide whether to hide, reuse or
 * replace what is on screen.
 */
package com.obdaro.android.mln.app.fragment;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.activity.ChannelSelectionActivity;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.app.interactor.WeatherRadarInteractor;
import com.obdaro.android.mln.app.presenter.WeatherRadarPresenter;
import com.obdaro.android.mln.app.presenter.WeatherRadarPresenter.Layer;
import com.obdaro.android.mln.app.ui.radar.layers.TouchableFrameLayout;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherImageOverlay;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherOverlayBounds;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherOverlayTileProvider;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherTileOverlay;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.weather.WeatherUtils;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.network.OkNetwork;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import timber.log.Timber;

public class WeatherRadarFragment extends Fragment implements
        WeatherRadarPresenter.View,
        OnMapReadyCallback,
        GoogleMap.OnCameraChangeListener,
        TouchableFrameLayout.TouchObserver {
    /**
     * Argument key for the chosen channel; it is left out when newInstance gets an absent
     * Optional, and getChannelForRadar then resolves a channel from the module instead.
     */
    private static final String ARG_CHANNEL_ID = "WeatherForecastFragment.ARG_CHANNEL_ID";
    /**
     * Dialog labels for layers. Being a BiMap, it turns a Layer into its label through inverse()
     * and a picked label back into a Layer. Layers missing here, such as ANIMATED_RADAR, never
     * appear in the selection dialog.
     */
    private static final BiMap<String, WeatherRadarPresenter.Layer> LAYER_NAME_MAP =
            ImmutableBiMap.<String, WeatherRadarPresenter.Layer>builder()
                    .put("Radar", WeatherRadarPresenter.Layer.RADAR)
                    .put("Clouds", WeatherRadarPresenter.Layer.CLOUDS)
                    .put("Feels Like", WeatherRadarPresenter.Layer.FEELS_LIKE)
                    .put("Precipitation", WeatherRadarPresenter.Layer.PRECIP)
                    .put("Satellite", WeatherRadarPresenter.Layer.SATELLITE)
                    .put("Snow", WeatherRadarPresenter.Layer.SNOW)
                    .put("Temperature", WeatherRadarPresenter.Layer.TEMPERATURE)
                    .put("Wind Speed", WeatherRadarPresenter.Layer.WIND)
                    .put("UV", WeatherRadarPresenter.Layer.UV).build();

    /**
     * Legend image for each layer; a layer missing here, such as CLOUDS or SATELLITE, has its
     * legend hidden by showLegend. ImmutableBiMap also rejects duplicate values, so no two layers
     * can share one drawable.
     */
    private static final BiMap<WeatherRadarPresenter.Layer, Integer> LAYER_TO_LEGEND_MAP =
            ImmutableBiMap.<WeatherRadarPresenter.Layer, Integer>builder()
                    .put(WeatherRadarPresenter.Layer.RADAR, R.drawable.legend_radar)
                    .put(WeatherRadarPresenter.Layer.FEELS_LIKE, R.drawable.legend_feelslike)
                    .put(WeatherRadarPresenter.Layer.PRECIP, R.drawable.legend_precipitation)
                    .put(WeatherRadarPresenter.Layer.SNOW, R.drawable.legend_snowfall)
                    .put(WeatherRadarPresenter.Layer.TEMPERATURE, R.drawable.legend_temp)
                    .put(WeatherRadarPresenter.Layer.WIND, R.drawable.legend_windspeed)
                    .put(WeatherRadarPresenter.Layer.UV, R.drawable.legend_uv)
                    .build();
    private TouchableFrameLayout touchableFrameLayout;
    private GifImageView mapImageOverlay;
    private ImageView legend;
    private MapView mapView;
    private ProgressBar progressBar;
    private FloatingActionButton actionButton;
    /**
     * Tile overlay currently added to the map. While the GIF plays it is hidden, not removed, so
     * the tile setOverlay can show it again.
     */
    private TileOverlay activeTileOverlay;
    private GifDrawable activeImageOverlay;
    private WeatherOverlayBounds currentDisplayBounds;
    private WeatherRadarPresenter presenter;
    /**
     * GIF length in milliseconds stretched by the playback speed; it is the progress bar's maximum
     * and the animator's period.
     */
    private int activeImageOverlayDuration;
    /**
     * Set only inside the posted Runnables once an overlay has actually been applied, so it can
     * lag behind the layer the presenter last asked for.
     */
    private WeatherRadarPresenter.Layer activeLayer = null;
    private ObjectAnimator activeImageProgressAnimator;
    private GoogleMap map;
    /**
     * onStart asks for the map on every start, so onMapReady can run more than once; this flag
     * limits the settings and the presenter notice to the first time.
     */
    private boolean mapInitialized = false;
    /**
     * Non-null only while a drag has swapped the animated radar for the static one, and reset when
     * the finger lifts.
     */
    WeatherRadarPresenter.Layer preScrollLayer = null;

    /**
     * An arguments Bundle is always set, even when it is empty, so getArguments() in
     * getChannelForRadar has a bundle to read.
     */
    public static WeatherRadarFragment newInstance(Optional<String> channelId) {
        WeatherRadarFragment fragment = new WeatherRadarFragment();
        Bundle args = new Bundle();
        if (channelId.isPresent()) {
            args.putString(ARG_CHANNEL_ID, channelId.get());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The presenter is made here, after the activity exists, and it stays attached until onDetach.
     * Views are inflated earlier, so the click handlers and map callbacks check presenter for
     * null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        WeatherModule module = MobileLocalNews.getWeatherModule();
        OkNetwork network = MobileLocalNews.getNetworkService();
        WeatherRadarInteractor radarInteractor =
                new WeatherRadarInteractor.Impl(module.getRadarService(), network);

        WeatherContentChannel channel = getChannelForRadar(module);
        presenter = new WeatherRadarPresenter(channel, radarInteractor);
        presenter.attachView(this);
    }

    /**
     * Uses the argument's channel only when an id was given and the manager has it cached; a
     * missing, empty or uncached id falls back to WeatherUtils resolving one from the module
     * state. The Preconditions checks in the else branch restate the if condition.
     */
    private WeatherContentChannel getChannelForRadar(WeatherModule module) {
        String channelId = getArguments().getString(ARG_CHANNEL_ID);
        WeatherContentChannel channel;
        if (Strings.isNullOrEmpty(channelId)
                || !module.getManager().isChannelCached(channelId)) {
            channel = WeatherUtils.resolveWeatherContentChannel(module.getState(), module.getManager());
        } else {
            ChannelManager<WeatherContentChannel> manager = module.getManager();
            Preconditions.checkNotNull(channelId, "Cannot start radar for null channel");
            Preconditions.checkState(manager.isChannelCached(channelId),
                    "Cannot create radar for non cached channel, use active constructor");
            channel = manager.getChannel(channelId);
        }
        return channel;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.detachView();
    }

    /**
     * MapView state goes into its own Bundle, started as a copy of outState, and is stored under
     * "mapViewSaveState"; onCreateView reads the same key back to give MapView.onCreate its state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle mapViewSaveState = new Bundle(outState);
        mapView.onSaveInstanceState(mapViewSaveState);
        outState.putBundle("mapViewSaveState", mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates the layout, tints the three buttons, wires the layer and location buttons, and
     * registers this fragment as the touch observer so drags on the map reach observedTouchEvent.
     * mapView.onCreate must run before the MapView's other lifecycle calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        RelativeLayout mainLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_weather_radar, null);

        touchableFrameLayout = (TouchableFrameLayout) mainLayout.findViewById(R.id.touchableFrame);
        mapImageOverlay = (GifImageView) mainLayout.findViewById(R.id.map_overlay);
        mapView = (MapView) mainLayout.findViewById(R.id.mapview);
        progressBar = (ProgressBar) mainLayout.findViewById(R.id.progress_bar);
        legend = (ImageView) mainLayout.findViewById(R.id.legend);

        actionButton = (FloatingActionButton) mainLayout.findViewById(R.id.action_button);
        actionButton.setColorFilter(ContextCompat.getColor(ctx, R.color.mln_material_blue), PorterDuff.Mode.SRC_IN);
        FloatingActionButton changeWeatherLayerButton = (FloatingActionButton) mainLayout.findViewById(R.id.layer_selection_button);
        changeWeatherLayerButton.setColorFilter(ContextCompat.getColor(ctx, R.color.mln_material_blue), PorterDuff.Mode.SRC_IN);
        changeWeatherLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is created in onActivityCreated, after this view, so a very early tap
                // must not reach a null presenter.
                if (presenter != null) {
                    presenter.changeLayerRequested();
                }
            }
        });
        FloatingActionButton locationSelectionButton = (FloatingActionButton) mainLayout.findViewById(R.id.location_selection_button);
        locationSelectionButton.setColorFilter(ContextCompat.getColor(ctx, R.color.mln_material_blue), PorterDuff.Mode.SRC_IN);
        locationSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context != null) {
                    Intent intent = ChannelSelectionActivity.newIntent(context);
                    startActivity(intent);
                }
            }
        });

        touchableFrameLayout.setObserver(this);

        Bundle mapViewSavedInstanceState = null;
        if (savedInstanceState != null) {
            mapViewSavedInstanceState = savedInstanceState.getBundle("mapViewSaveState");
        }
        mapView.onCreate(mapViewSavedInstanceState);
        return mainLayout;
    }

    /**
     * Requesting the map on every start means onMapReady fires again after each restart; the
     * mapInitialized flag keeps its setup to one run.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.getMapAsync(this);
        }
    }

    /**
     * The channel is resolved again on every resume and handed to the presenter, so a change made
     * while paused, for example after the location button opened ChannelSelectionActivity, is
     * picked up. If the arguments hold a cached channel id, that same channel is chosen each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
            if (presenter != null) {
                WeatherModule module = MobileLocalNews.getWeatherModule();
                WeatherContentChannel channelForRadar = getChannelForRadar(module);
                presenter.changeChannel(channelForRadar);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // The animated radar repeats forever, so it is stopped when the screen goes.
        if (activeImageProgressAnimator != null) {
            activeImageProgressAnimator.cancel();
        }
        if (activeImageOverlay != null) {
            activeImageOverlay.stop();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * The map reference is refreshed on every call, but gestures, controls and the camera listener
     * are set once. The presenter learns the map is ready only after the listener is in place, so
     * its first camera moves reach onCameraChange.
     */
    @Override
    public void onMapReady(GoogleMap preparedMap) {
        map = preparedMap;
        if (!mapInitialized) {
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.setOnCameraChangeListener(this);
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);

            if (presenter != null) {
                presenter.mapFinishedInitialization();
            }
            mapInitialized = true;
        }
    }

    /**
     * A drag over the animated radar swaps it for the static radar, and lifting the finger
     * restores it. For example, with activeLayer ANIMATED_RADAR, the first MOVE records
     * preScrollLayer and asks for RADAR; later MOVEs are skipped because preScrollLayer is set. On
     * UP, once the tile setOverlay has set activeLayer to RADAR, the bounds are refreshed and
     * ANIMATED_RADAR is asked for again.
     */
    @Override
    public void observedTouchEvent(MotionEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (preScrollLayer == null && Layer.ANIMATED_RADAR.equals(activeLayer)) {
                    Timber.d("Quick switch from animated to regular radar");
                    preScrollLayer = Layer.ANIMATED_RADAR;
                    presenter.setActiveLayer(Layer.RADAR);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (preScrollLayer != null && Layer.RADAR.equals(activeLayer)) {
                    Timber.d("Quick switch from radar back to animated radar");
                    preScrollLayer = null;
                    // Sends the bounds where the drag ended before the animated layer is
                    // requested, so the new sequence matches the visible region.
                    onCameraChange(map.getCameraPosition());
                    presenter.setActiveLayer(Layer.ANIMATED_RADAR);
                }
                break;
        }

    }

    /**
     * Turns the visible region into bounds for the presenter. The projection gives screen pixels
     * relative to the map view, so the northeast corner's x is the width and the southwest
     * corner's y is the height; both are divided by density to get dp. For example, a 1080x1920 px
     * map at density 3 yields width 360 and height 640.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Projection projection = map.getProjection();
        LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
        Point upperRight = projection.toScreenLocation(bounds.northeast);
        Point lowerLeft = projection.toScreenLocation(bounds.southwest);
        float density = getResources().getDisplayMetrics().density;

        int height = Math.round(Math.abs(lowerLeft.y) / density);
        int width = Math.round(Math.abs(upperRight.x) / density);
        Timber.d("onCameraChange %s", cameraPosition.target);
        currentDisplayBounds = WeatherOverlayBounds.builder()
                .minLatitude(bounds.southwest.latitude)
                .minLongitude(bounds.southwest.longitude)
                .maxLatitude(bounds.northeast.latitude)
                .maxLongitude(bounds.northeast.longitude)
                .viewportHeight(height)
                .viewportWidth(width)
                .build();


        // Needs both map and presenter; it runs only from the camera listener set in onMapReady
        // and from the touch handler.
        presenter.mapPositionChanged(currentDisplayBounds);
    }

    /**
     * Centres on the point at a fixed zoom of 7; if the map is not ready yet, the request is
     * dropped.
     */
    @Override
    public void setLocation(Double latitude, Double longitude) {
        if (map != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 7.0f);
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Labels follow the order of layers, and any layer without a label is left out. The
     * preselected index comes from the label of the active layer. For example, layers [RADAR,
     * ANIMATED_RADAR, CLOUDS] with CLOUDS active give [Radar, Clouds] and index 1. An active layer
     * with no label, or none at all, leaves -1, so no item is checked. The activeLayer parameter
     * shadows the field.
     */
    @Override
    public void showLayersForSelection(List<WeatherRadarPresenter.Layer> layers, final WeatherRadarPresenter.Layer activeLayer) {

        ImmutableList.Builder<String> layerNameBuilder = ImmutableList.builder();
        for (WeatherRadarPresenter.Layer layer : layers) {
            String layerName = LAYER_NAME_MAP.inverse().get(layer);
            if (!Strings.isNullOrEmpty(layerName)) {
                layerNameBuilder.add(layerName);
            }
        }

        final List<String> layerNames = layerNameBuilder.build();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        int selected = -1;
        if (activeLayer != null) {
            String currentLayerName = LAYER_NAME_MAP.inverse().get(activeLayer);
            selected = layerNames.indexOf(currentLayerName);
        }
        CharSequence[] layersAsCharSeqs = layerNames.toArray(new CharSequence[layerNames.size()]);

        builder.setTitle("Map Layers");
        // Picking an item applies it at once and closes the dialog; OK and Cancel only close it.
        builder.setSingleChoiceItems(layersAsCharSeqs, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                presenter.setActiveLayer(LAYER_NAME_MAP.get(layerNames.get(item)));
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog layerSelectionDialog = builder.create();
        layerSelectionDialog.show();
    }

    /**
     * Plays an animated layer as a GIF over the map. The work is posted so it runs on the UI
     * thread. The tile overlay is hidden rather than removed so static radar can return without
     * reloading. The GIF plays at a third of normal speed at 60% opacity (alpha 153). Its duration
     * is stretched to match, e.g. a 3000 ms GIF gives 3000 / 0.33 ≈ 9091 ms. The progress bar runs
     * from 0 to that value on a repeating loop.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    public void setOverlay(WeatherRadarPresenter.Layer layer, WeatherImageOverlay overlay) {
        touchableFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                if (activeTileOverlay != null) {
                    activeTileOverlay.setVisible(false);
                }
                try {
                    float speed = .33f;
                    activeImageOverlay = new GifDrawable(overlay.getImageData());
                    //slow down the animation
                    activeImageOverlay.setSpeed(speed);
                    activeImageOverlay.setAlpha((int) (255 * .60f));
                    mapImageOverlay.setImageDrawable(activeImageOverlay);
                    activeImageOverlayDuration = Math.round(activeImageOverlay.getDuration() / speed);
                    progressBar.setVisibility(progressBar.VISIBLE);
                    progressBar.setIndeterminate(false);
                    progressBar.setMax(activeImageOverlayDuration);
                    activeImageProgressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, activeImageOverlayDuration);
                    activeImageProgressAnimator.setDuration(activeImageOverlayDuration);
                    activeImageProgressAnimator.setRepeatCount(activeImageProgressAnimator.INFINITE);
                    activeImageProgressAnimator.setRepeatMode(activeImageProgressAnimator.RESTART);
                    // A decelerating curve makes the bar move quickly at the start of each loop
                    // and slow toward the end; the bar is not tied to GIF frames, only started
                    // together with the same period.
                    activeImageProgressAnimator.setInterpolator(new DecelerateInterpolator(2f));
                    activeImageProgressAnimator.start();
                    activeImageOverlay.start();
                    // activeLayer changes only when the GIF was decoded and started.
                    activeLayer = layer;
                } catch (IOException e) {
                    Timber.e(e, "Error playing gif");
                    // The hidden tiles come back, and the presenter hears of the failure.
                    if (activeTileOverlay != null) {
                        activeTileOverlay.setVisible(true);
                    }
                    presenter.radarSequenceFailed(e);
                }
            }
        });
    }

    /**
     * Shows a tile layer. Any GIF is stopped and hidden first and its progress animator ended.
     * Three cases follow. Going from the animated radar to RADAR reuses the tile overlay hidden
     * when the animation began. Asking again for the current layer just unhides its overlay.
     * Anything else removes the old tile overlay and attaches a new one built from overlay.
     */
    @Override
    public void setOverlay(WeatherRadarPresenter.Layer layer, WeatherTileOverlay overlay) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (activeImageOverlay != null) {
                    if (activeImageProgressAnimator != null) {
                        activeImageProgressAnimator.end();
                    }
                    activeImageOverlay.stop();
                    activeImageOverlay.setVisible(false, true);
                    activeImageOverlay.setAlpha(0);
                }
                if(Layer.ANIMATED_RADAR.equals(activeLayer) && Layer.RADAR.equals(layer) && activeTileOverlay != null){
                    Timber.d("Unhiding layer");
                    activeTileOverlay.setVisible(true);
                } else if (layer.equals(activeLayer) && activeTileOverlay != null) {
                    Timber.d("Unhiding layer");
                    activeTileOverlay.setVisible(true);
                } else {
                    if(activeTileOverlay!=null){
                        Timber.d("Removing layer");
                        activeTileOverlay.remove();
                    }
                    // attachWeatherOverlay needs map, which is set in onMapReady.
                    activeTileOverlay = attachWeatherOverlay(map, overlay);
                }
                activeLayer = layer;
            }
        });
    }

    /**
     * Layers without a legend entry, including ANIMATED_RADAR, set the legend to GONE so it takes
     * up no space; getActivity() must be non-null when the posted Runnable runs.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    public void showLegend(WeatherRadarPresenter.Layer layer) {
        legend.post(new Runnable() {
            @Override
            public void run() {
                Integer resource = LAYER_TO_LEGEND_MAP.get(layer);
                if (resource != null) {
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), resource, getActivity().getTheme());
                    legend.setVisibility(legend.VISIBLE);
                    legend.setImageDrawable(drawable);
                } else {
                    legend.setVisibility(legend.GONE);
                }
            }
        });
    }

    /**
     * Shows the play icon and a listener that asks for the animated radar. The listener removes
     * itself after one tap, so repeated taps send only one request until the presenter shows a
     * button again.
     */
    @Override
    public void showStartAnimatedRadarButton() {
        actionButton.post(new Runnable() {
            @Override
            public void run() {
                actionButton.show();
                actionButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.radar_play_button));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.setActiveLayer(Layer.ANIMATED_RADAR);
                        if (v == actionButton) {
                            actionButton.setOnClickListener(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirror of the play button: one tap asks for the static radar, then the listener removes
     * itself.
     */
    @Override
    public void showPauseAnimatedRadarButton() {
        actionButton.post(new Runnable() {
            @Override
            public void run() {
                actionButton.show();
                actionButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.radar_ab_pause_btn));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.setActiveLayer(Layer.RADAR);
                        if (v == actionButton) {
                            actionButton.setOnClickListener(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * The icon is set back to play while hidden, so the next show starts from the play state.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    public void hideActionButton() {
        actionButton.post(new Runnable() {
            @Override
            public void run() {
                actionButton.hide();
                actionButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.radar_play_button));
            }
        });
    }

    @Override
    public void showError(String s) {
    }

    @Override
    public void hideError() {
    }

    /**
     * Switches the bar to an indeterminate spinner; the GIF setOverlay later turns it into a
     * determinate playback bar.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    public void showUnknownProgress() {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(progressBar.VISIBLE);
                progressBar.setIndeterminate(true);
            }
        });
    }

    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    public void hideProgress() {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(progressBar.GONE);
            }
        });
    }

    /**
     * Wraps the layer in a WeatherOverlayTileProvider and adds it with fade-in at z-index 1, drawn
     * above overlays with a lower z-index. The returned handle is kept in activeTileOverlay for
     * later hiding or removal.
     */
    private TileOverlay attachWeatherOverlay(GoogleMap map, WeatherTileOverlay weatherTileOverlay) {
        TileProvider provider = new WeatherOverlayTileProvider(getActivity(), weatherTileOverlay);
        final TileOverlayOptions options = new TileOverlayOptions()
                .fadeIn(true)
                .tileProvider(provider)
                .visible(true)
                .zIndex(1.0f);
        return map.addTileOverlay(options);
    }

}
