// Stand-in for the Google Maps SDK's GoogleMap (com.google.android.gms.maps); the SDK is served
// only for AndroidX. Nothing is drawn: the map keeps the markers and the camera it is given, so
// they can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
    }

    /**
     * Here the camera jumps at once; the SDK animates the move over time.
     */
    public void animateCamera(CameraUpdate update) {
        update.applyTo(this);
    }

    void setCamera(LatLng target, Float zoom) {
        cameraTarget = target;
        if (zoom != null) {
            cameraZoom = zoom;
        }
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }
}
