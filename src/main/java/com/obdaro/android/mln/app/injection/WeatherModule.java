/*
 * Builds the weather pieces around one network and server address: the radar service, a channel
 * manager backed by the default preferences, and the weather state that reads that same manager.
 * loadChannels fills the manager, so state lookups and the channel list screen see channels only
 * after it has emitted.
 */
package com.obdaro.android.mln.app.injection;

import android.content.Context;

import com.obdaro.android.mln.app.data.CurrentWeatherState;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.radar.service.RadarService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.HttpUrl;

import rx.Observable;
import rx.functions.Action1;

/** The radar service, the weather channels and the user's weather state. */
public class WeatherModule {
    /**
     * A TypeToken subclass captures the list's element type, which a plain Class cannot hold, so
     * the JSON array is read as WeatherContentChannel items.
     */
    private static final Type CHANNELS = new TypeToken<List<WeatherContentChannel>>() {}.getType();

    private final OkNetwork network;
    private final String channelsUrl;
    private final RadarService radarService;
    private final ChannelManager<WeatherContentChannel> manager;
    private final CurrentWeatherState state;

    public WeatherModule(Context context, OkNetwork network, String serverUrl) {
        this.network = network;
        // This is relative resolution: when the server URL ends with a slash the path is appended
        // to it; otherwise the URL's last path segment is replaced.
        channelsUrl = HttpUrl.get(serverUrl).resolve("weather/channels.json").toString();
        radarService = new RadarService(network, serverUrl);
        manager = new ChannelManager<>(MobileLocalNews.getSharedPreferences(context));
        state = new CurrentWeatherState(context, manager);
    }

    /** Fetches the weather channels and keeps them in the manager. */
    public Observable<List<WeatherContentChannel>> loadChannels() {
        return network.<List<WeatherContentChannel>>getJson(channelsUrl, CHANNELS)
                .doOnNext(new Action1<List<WeatherContentChannel>>() {
                    @Override
                    public void call(List<WeatherContentChannel> channels) {
                        manager.setChannels(channels);
                    }
                });
    }

    public RadarService getRadarService() {
        return radarService;
    }

    public ChannelManager<WeatherContentChannel> getManager() {
        return manager;
    }

    public CurrentWeatherState getState() {
        return state;
    }
}
