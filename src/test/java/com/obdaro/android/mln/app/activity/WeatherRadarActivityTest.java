/*
 * Robolectric tests for the weather radar screen and its interactor, run against the shared
 * MockWebServer. The UI tests open WeatherRadarActivity, wait until the radar legend shows, then
 * drive the layer, play, drag and location controls, checking the map camera, drawables and the
 * requests the server recorded. The class is also the interactor's Receiver: callbacks put each
 * overlay or failure on a blocking queue that fetch polls, so the interactor test can compare
 * results and cache hits by identity. Guava's clock is instrumented, so advancing Robolectric's
 * looper also ages the interactor's cache.
 */
package com.obdaro.android.mln.app.activity;

import static com.obdaro.android.mln.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.TestSupport;
import com.obdaro.android.mln.app.interactor.WeatherRadarInteractor;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherImageOverlay;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherOverlayTileProvider;
import com.obdaro.android.mln.app.ui.radar.layers.WeatherTileOverlay;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.radar.service.RadarLayer;
import com.obdaro.mlndata.radar.service.RadarService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import pl.droidsonroids.gif.GifDrawable;

// Instrumented, Guava's Ticker follows Robolectric's clock: the interactor's cache can expire.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.common.base")
public class WeatherRadarActivityTest implements WeatherRadarInteractor.Receiver {
    /**
     * Prefix of the tile URLs in the layer sequences the server returns. Recorded request lines
     * carry the full URL, so the prefix includes the host.
     */
    private static final String TILES = "http://tiles.newsapp.example/tiles/";
    /**
     * Filled by the Receiver callbacks, which may run on another thread; the blocking queue lets
     * fetch wait up to ten seconds for a result.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private ActivityController<WeatherRadarActivity> controller;
    private WeatherRadarActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the server and loads the weather channels that the map centres on and the
        // location list shows.
        TestSupport.server();
        MobileLocalNews.getWeatherModule().loadChannels().toBlocking().first();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(WeatherRadarActivity.class).setup();
        activity = controller.get();
        // The radar legend drawable appears once the default radar layer has loaded, and that is
        // taken as the screen being ready.
        idleUntil(shows(R.id.legend, R.drawable.legend_radar));
    }

    private Callable<Boolean> shows(final int viewId, final int drawableId) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Drawable drawable = ((ImageView) activity.findViewById(viewId)).getDrawable();
                // Compares the resource id the drawable was created from, which Robolectric's
                // shadow records.
                return drawable != null && shadowOf(drawable).getCreatedFromResId() == drawableId;
            }
        };
    }

    private GifDrawable gif() {
        return (GifDrawable) ((ImageView) activity.findViewById(R.id.map_overlay)).getDrawable();
    }

    // Waits for a new animated radar, with the pause button.
    private void playsAfter(final GifDrawable previous) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Identity check: a new GifDrawable must replace the previous one and must be
                // animating; passing null accepts the first gif.
                return gif() != previous && gif().isRunning();
            }
        });
        assertTrue(shows(R.id.action_button, R.drawable.radar_ab_pause_btn).call());
    }

    private GoogleMap map() {
        // A one-element array lets the anonymous callback hand the map back.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapview)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap ready) {
                map[0] = ready;
            }
        });
        // The map is delivered through the main looper, so idling runs the callback before map[0]
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private void assertCentredOn(String channelId) {
        WeatherContentChannel channel = MobileLocalNews.getWeatherModule().getManager().getChannel(channelId);
        // Exact LatLng equality: the camera must sit on the channel's coordinates, not merely near
        // them.
        assertEquals(new LatLng(channel.getLatitude(), channel.getLongitude()), map().getCameraPosition().target);
    }

    // Skips other requests (the stand-in server is shared) until one with the prefix.
    private static String request(String prefix) throws Exception {
        String url;
        do {
            // Waits up to ten seconds per request; if none comes, takeRequest returns null and the
            // chained call throws, which fails the test. Element 1 of "GET <url> HTTP/1.1" is the
            // URL.
            url = TestSupport.server().takeRequest(10, TimeUnit.SECONDS).getRequestLine().split(" ")[1];
        } while (!url.startsWith(prefix));
        return url;
    }

    @Test
    public void opensOnNearestChannelWithRadarTilesLegendAndPlay() throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // A last known position at 39.7, -105.0, from which the screen must pick channel wx3 as
        // the nearest.
        here.setLatitude(39.7);
        here.setLongitude(-105.0);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        open();
        assertCentredOn("wx3");
        // Tile templates fill {z}/{x}/{y}, so this is zoom 7, x 26, y 48 of layer radar2, asked
        // for by the opening view.
        request(TILES + "radar2/7/26/48.png");
        // Play, not pause: the radar opens as still tiles rather than animation.
        assertTrue(shows(R.id.action_button, R.drawable.radar_play_button).call());
    }

    @Test
    public void layerDialogListsLayersAndCloudsLoadWithoutLegend() throws Exception {
        open();
        activity.findViewById(R.id.layer_selection_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Display names in the same order as RadarLayer's constants.
        assertEquals(Arrays.asList("Radar", "Clouds", "Feels Like", "Precipitation", "Satellite", "Snow",
                "Temperature", "Wind Speed", "UV"), Arrays.asList(shadowOf(dialog).getItems()));
        // Item 1 is Clouds; the legend then goes GONE because that layer shows none.
        shadowOf(dialog).clickOnItem(1);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.legend).getVisibility() == View.GONE;
            }
        });
        // A clouds tile at zoom 7 shows the new layer was requested.
        request(TILES + "clouds/7/30/47.png");
    }

    @Test
    public void playShowsAnimatedRadarOfVisibleAreaADragPausesItAndLeavingStopsIt() throws Exception {
        open();
        // Empties the queue so the lookup below only sees requests made after the play click.
        while (TestSupport.server().takeRequest(0, TimeUnit.SECONDS) != null) {
            // drops earlier requests
        }
        activity.findViewById(R.id.action_button).performClick();
        playsAfter(null);
        // The animated radar comes from a composite-image endpoint whose query carries the map's
        // visible bounds.
        HttpUrl url = HttpUrl.get(request("http://radblast-aws.wunderground.com/cgi-bin/radar/WUNIDS_composite?"));
        LatLngBounds visible = map().getProjection().getVisibleRegion().latLngBounds;
        // The bounds are written with Double.toString, so the query must hold exactly the digits
        // of the projection's values.
        assertEquals(Double.toString(visible.southwest.latitude), url.queryParameter("minlat"));
        assertEquals(Double.toString(visible.northeast.longitude), url.queryParameter("maxlon"));

        GifDrawable gif = gif();
        View frame = activity.findViewById(R.id.touchableFrame);
        // A move event counts as a drag: the animation must pause and the button go back to play.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        idleUntil(shows(R.id.action_button, R.drawable.radar_play_button));
        assertFalse(gif.isRunning());
        // Lifting the finger must restart playback with a different GifDrawable instance, hence
        // playsAfter(gif).
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        playsAfter(gif);
        gif = gif();
        // Destroying the screen must stop the gif it was showing.
        controller.pause().stop().destroy();
        assertFalse(gif.isRunning());
    }

    @Test
    public void locationButtonPicksChannelAndMapMovesThereOnReturn() throws Exception {
        open();
        // No location is set in this test, and the map must centre on wx1.
        assertCentredOn("wx1");
        activity.findViewById(R.id.location_selection_button).performClick();
        // Robolectric records the start without creating the activity, so ChannelSelectionActivity
        // is built by hand from the recorded intent.
        ChannelSelectionActivity selection = Robolectric.buildActivity(ChannelSelectionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The selection list is the first child of the content view; its entries render through
        // WeatherContentChannel.toString.
        ListView list = (ListView) ((ViewGroup) selection.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Lake Town (wx2)", list.getItemAtPosition(1).toString());
        list.performItemClick(null, 1, 1);
        assertTrue(selection.isFinishing());
        // Pausing and resuming makes the radar screen pick up the chosen channel and move the
        // camera.
        controller.pause().resume();
        assertCentredOn("wx2");
    }

    /**
     * Receiver callbacks: failures and tile overlays go on the queue, while image overlays are
     * dropped because these tests fetch only tile layers.
     */
    public void radarSequenceFailed(Throwable throwable) {
        received.add(throwable);
    }

    public void overlaySequenceAvailable(RadarLayer layer, WeatherTileOverlay overlay) {
        received.add(overlay);
    }

    public void overlayImageAvailable(WeatherImageOverlay overlay) {
    }

    private Object fetch(WeatherRadarInteractor interactor, RadarLayer layer) throws Exception {
        // Returns whatever the interactor reports first, or null after ten seconds.
        interactor.fetchOverlaySequence(layer, this);
        return received.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void interactorPicksStepCachesThreeMinutesAndReportsFailure() throws Exception {
        OkNetwork network = MobileLocalNews.getNetworkService();
        // Built directly on the app's radar service and network, without the activity.
        WeatherRadarInteractor interactor = new WeatherRadarInteractor.Impl(MobileLocalNews.getWeatherModule().getRadarService(), network);
        WeatherTileOverlay temp = (WeatherTileOverlay) fetch(interactor, RadarLayer.TEMP);
        // getTileUrl(2, 3, 1) fills x 2, y 3 and zoom 1 into the template, giving temp1/1/2/3.png.
        // TEMP is a forecast layer and gets step temp1, while RADAR, which is not, gets radar2.
        assertEquals(TILES + "temp1/1/2/3.png", temp.getTileUrl(2, 3, 1));
        assertEquals(TILES + "radar2/1/2/3.png", ((WeatherTileOverlay) fetch(interactor, RadarLayer.RADAR)).getTileUrl(2, 3, 1));
        // The UV overlay has no tiles: its provider returns TileProvider.NO_TILE.
        WeatherTileOverlay empty = (WeatherTileOverlay) fetch(interactor, RadarLayer.UV);
        assertSame(TileProvider.NO_TILE, new WeatherOverlayTileProvider(RuntimeEnvironment.getApplication(), empty).getTile(2, 3, 1));
        // Within three minutes, a repeat fetch returns the same cached overlay object.
        assertSame(temp, fetch(interactor, RadarLayer.TEMP));
        // Advancing the looper's clock three minutes also moves Guava's instrumented ticker, so
        // the next fetch misses the cache and builds a new overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNotSame(temp, fetch(interactor, RadarLayer.TEMP));
        // A base path with no files behind it: the non-2xx response becomes an IOException in
        // OkNetwork.getUrl and reaches radarSequenceFailed.
        RadarService missing = new RadarService(network, "http://server.newsapp.example/missing/");
        assertTrue(fetch(new WeatherRadarInteractor.Impl(missing, network), RadarLayer.RADAR) instanceof IOException);
    }
}
