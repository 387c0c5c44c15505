/*
 * Tracks which weather channel applies. The user's pick is kept as a string in the default shared
 * preferences, the nearest channel comes from the network provider's last known fix, and the
 * manager's first channel is the fallback. The manager is the one the weather module fills, so the
 * location and default lookups see only the channels loaded so far.
 */
package com.obdaro.android.mln.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.google.common.base.Optional;

public class CurrentWeatherState {
    private static final String USER_CHANNEL_ID = "weather_user_channel_id";
    private final SharedPreferences preferences;
    private final LocationManager locationManager;
    private final ChannelManager<WeatherContentChannel> manager;

    public CurrentWeatherState(Context context, ChannelManager<WeatherContentChannel> manager) {
        preferences = MobileLocalNews.getSharedPreferences(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.manager = manager;
    }

    public Optional<String> getUserActivatedChannelId() {
        // Absent until a channel has been chosen.
        return Optional.fromNullable(preferences.getString(USER_CHANNEL_ID, null));
    }

    public void setUserActivatedChannelId(String channelId) {
        preferences.edit().putString(USER_CHANNEL_ID, channelId).apply();
    }

    /** The channel nearest the last known location; absent without one or without permission. */
    public Optional<WeatherContentChannel> getResolvedLocationChannel() {
        Location location;
        try {
            // Only the network provider is asked, and only for its cached fix; no new location is
            // requested.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // Without location permission the call throws, and that is treated as having no
            // location.
            return Optional.absent();
        }
        if (location == null) {
            return Optional.absent();
        }
        WeatherContentChannel nearest = null;
        float[] distance = new float[1];
        float nearestDistance = Float.MAX_VALUE;
        // A linear scan that keeps the smallest distance; distanceBetween writes the distance in
        // meters into distance[0]. With channels at 5 km and 2 km, the second wins. On a tie, the
        // strict < keeps the earlier channel. An empty list leaves nearest null, which gives
        // absent.
        for (WeatherContentChannel channel : manager.getAllChannels()) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    channel.getLatitude(), channel.getLongitude(), distance);
            if (distance[0] < nearestDistance) {
                nearest = channel;
                nearestDistance = distance[0];
            }
        }
        return Optional.fromNullable(nearest);
    }

    public WeatherContentChannel getDefaultChannel() {
        // Needs at least one loaded channel; on an empty list get(0) throws.
        return manager.getAllChannels().get(0);
    }
}
