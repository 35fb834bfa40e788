/*
 * Shows a map with a bus marker. onCreate requests the map from the MapFragment twice. The first
 * request goes to onMapReady, which places a bus-icon marker at a fixed coordinate and zooms the
 * camera there to level 16. The second goes to a lambda that stores the map in the map field.
 */
package com.student;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.credojoy.student.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.student.util.ApiConfig;

public class BusTrackingActivity extends AppCompatActivity implements OnMapReadyCallback
{

	GoogleMap map;
	Typeface typeface;
	com.google.android.gms.maps.model.BitmapDescriptor busMarker;

	// keeps the map handed over once it is ready
	private void setGoogleMap(final GoogleMap googleMap) {
		map  = googleMap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_tracking);

		typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);

		com.google.android.gms.maps.MapFragment mapFragment = (com.google.android.gms.maps.MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		// The marker icon is loaded from a drawable resource, and onMapReady reads it when it adds
		// the marker.
		busMarker	= com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.bus_marker);
		mapFragment.getMapAsync(googleMap -> setGoogleMap(googleMap));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating anything, so the options menu is shown but empty.
		return true;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		LatLng sydney = new LatLng(-33.852, 151.211);
		googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(sydney).title("Marker in Sydney").snippet("Thinking of finding some thing...").icon(busMarker));
		googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(sydney));
		googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(sydney, 16f));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The home (up) action closes the screen and consumes the event.
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
}
