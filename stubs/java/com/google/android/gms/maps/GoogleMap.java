// Stand-in for Google Maps, which needs Google Play services and a map renderer.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the pins and the camera, and writes them into the fragment's view in place of a map.
 */
public final class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;
    TextView view;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append(marker.getTitle()).append(" @ ").append(marker.getPosition()).append('\n');
        }
        if (camera != null) {
            text.append(String.format(Locale.ENGLISH, "camera %s zoom %.1f", camera.target, camera.zoom));
        }
        view.setText(text.toString().trim());
    }
}
