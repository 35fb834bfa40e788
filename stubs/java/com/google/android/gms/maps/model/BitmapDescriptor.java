// Stand-in for the Google Maps SDK's BitmapDescriptor (com.google.android.gms.maps.model): the
// image of a marker, here only the resource it comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Only this stub exposes the resource id; the SDK's BitmapDescriptor does not.
     */
    public int getResourceId() {
        return resourceId;
    }
}
