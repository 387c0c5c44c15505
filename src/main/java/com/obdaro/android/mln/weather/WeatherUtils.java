/*
 * Chooses the weather channel to show from the current weather state and the manager's loaded
 * channels.
 */
package com.obdaro.android.mln.weather;

import com.obdaro.android.mln.app.data.CurrentWeatherState;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.google.common.base.Optional;

public final class WeatherUtils {
    private WeatherUtils() {
    }

    /** The user's channel when it is cached, else the one nearest the device, else the default. */
    public static WeatherContentChannel resolveWeatherContentChannel(CurrentWeatherState state,
                                                                     ChannelManager<WeatherContentChannel> manager) {
        // A stored user channel id that is not in the latest loaded list is skipped rather than
        // looked up.
        Optional<String> userChannelId = state.getUserActivatedChannelId();
        if (userChannelId.isPresent() && manager.isChannelCached(userChannelId.get())) {
            return manager.getChannel(userChannelId.get());
        }
        // getDefaultChannel is evaluated even when a location channel is present, because its
        // result is passed as the argument to or.
        return state.getResolvedLocationChannel().or(state.getDefaultChannel());
    }
}
