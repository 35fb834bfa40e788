// Stand-in for the Google Maps SDK's OnMapReadyCallback (com.google.android.gms.maps); the SDK is
// served only for AndroidX.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
