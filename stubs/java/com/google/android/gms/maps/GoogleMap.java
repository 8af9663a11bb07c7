// Stand-in for the Google Maps API (play-services-maps 16.1.0 is not served here): the map renderer
// is not rebuilt. It keeps what the app asks of the map so that the app runs and can be checked.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** The markers added and the last camera move, in place of drawing them. */
    public final List<MarkerOptions> markers = new ArrayList<>();
    public CameraUpdate camera;
    private final UiSettings uiSettings = new UiSettings();

    /**
     * The body is empty here; the real map turns on its location layer and throws without location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }
}
