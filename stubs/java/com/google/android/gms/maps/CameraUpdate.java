// Stand-in for the Google Maps SDK's CameraUpdate (com.google.android.gms.maps): a new camera
// target, with a zoom level or keeping the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    void applyTo(GoogleMap map) {
        map.setCamera(target, zoom);
    }
}
