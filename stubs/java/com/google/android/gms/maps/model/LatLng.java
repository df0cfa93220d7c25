// Stand-in for Google Maps, which needs Google Play services and a map renderer.
package com.google.android.gms.maps.model;

import java.util.Locale;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%.4f,%.4f", latitude, longitude);
    }
}
