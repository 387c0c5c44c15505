/*
 * The radar overlay layers, each marked as a forecast or not; RadarService uses the constant's
 * name to build the layer's JSON path.
 */
package com.obdaro.mlndata.radar.service;

/** Forecast layers' sequences start at the present. */
public enum RadarLayer {
    RADAR(false), CLOUDS(false), FEELS_LIKE(true), PRECIP_24HR(true), SAT(false), SNOW_24HR(true),
    TEMP(true), WINDSPEED(true), UV(true);

    private final boolean forecast;

    RadarLayer(boolean forecast) {
        this.forecast = forecast;
    }

    public boolean isForecast() {
        return forecast;
    }
}
