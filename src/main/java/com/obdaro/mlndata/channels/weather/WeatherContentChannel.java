/*
 * A weather channel record holding an id, a display name, coordinates and a push flag, all read
 * through getters. Nothing in the class assigns its fields.
 */
package com.obdaro.mlndata.channels.weather;

import com.obdaro.mlndata.channels.ContentChannel;

public class WeatherContentChannel implements ContentChannel {
    private String channelId;
    private String name;
    /**
     * Boxed, so it can be null; unboxing it, as building a LatLng from it does, would then throw.
     */
    private Double latitude;
    private Double longitude;
    private boolean pushEnabled;

    @Override
    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    @Override
    public String toString() {
        // Renders as "name (id)", for example "Lake Town (wx2)", the form the channel selection
        // list shows.
        return name + " (" + channelId + ")";
    }
}
