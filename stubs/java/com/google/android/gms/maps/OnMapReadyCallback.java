// Stand-in for Google Maps, which needs Google Play services and a map renderer.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
