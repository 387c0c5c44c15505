// Stand-in for the Google Maps coordinate pair, in degrees.
package com.google.android.gms.maps.model;

import com.google.common.base.Objects;

public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Both values are stored as given, unlike the real `LatLng`, which clamps latitude to -90..90
     * and normalizes longitude into -180..180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && Double.compare(latitude, ((LatLng) o).latitude) == 0
                && Double.compare(longitude, ((LatLng) o).longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(latitude, longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
