/*
 * Carries the map's bounds and viewport size. A fluent builder fills them by writing straight into
 * one instance, and build returns that very instance.
 */
package com.obdaro.android.mln.app.ui.radar.layers;

/** The map's visible area and its size in dp; only its builder sets it. */
public class WeatherOverlayBounds {
    /**
     * Any value left unset stays 0, and nothing checks that a minimum is below its maximum.
     */
    private double minLatitude;
    private double maxLatitude;
    private double minLongitude;
    private double maxLongitude;
    private int viewportWidth;
    private int viewportHeight;

    public static Builder builder() {
        return new Builder();
    }

    public double getMinLatitude() {
        return minLatitude;
    }

    public double getMaxLatitude() {
        return maxLatitude;
    }

    public double getMinLongitude() {
        return minLongitude;
    }

    public double getMaxLongitude() {
        return maxLongitude;
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    public static class Builder {
        /**
         * The builder creates its bounds when it is constructed and changes them in place. Calling
         * a setter after build therefore also changes bounds already returned, and a second build
         * hands back the same object.
         */
        private final WeatherOverlayBounds bounds = new WeatherOverlayBounds();

        public Builder minLatitude(double value) {
            bounds.minLatitude = value;
            return this;
        }

        public Builder maxLatitude(double value) {
            bounds.maxLatitude = value;
            return this;
        }

        public Builder minLongitude(double value) {
            bounds.minLongitude = value;
            return this;
        }

        public Builder maxLongitude(double value) {
            bounds.maxLongitude = value;
            return this;
        }

        public Builder viewportWidth(int value) {
            bounds.viewportWidth = value;
            return this;
        }

        public Builder viewportHeight(int value) {
            bounds.viewportHeight = value;
            return this;
        }

        public WeatherOverlayBounds build() {
            return bounds;
        }
    }
}
