package com.student;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.Menu;
import android.view.MenuItem;

import com.credojoy.student.R;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.model.LatLng;
import com.student.util.ApiConfig;

public class BusTrackingActivity extends e implements f
{

	c map;
	Typeface typeface;
	com.google.android.gms.maps.model.a_2 busMarker;

	// keeps the map handed over once it is ready
	private void setGoogleMap(final c googleMap) {
		map  = googleMap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_tracking);

		typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);

		com.google.android.gms.maps.d mapFragment = (com.google.android.gms.maps.d) getFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.a(this);

		// The marker icon is set up here and used by onMapReady when the marker is added.
		busMarker	= com.google.android.gms.maps.model.b.a(R.drawable.bus_marker);
		// The map is requested twice. This activity's onMapReady places the marker, while this
		// lambda stores the map in map.
		mapFragment.a(googleMap -> setGoogleMap(googleMap));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating any menu items.
		return true;
	}

	@Override
	public void onMapReady(c googleMap) {
		// The marker and camera use these fixed coordinates, not data from any request.
		LatLng sydney = new LatLng(-33.852, 151.211);
		googleMap.a(new com.google.android.gms.maps.model.d().a(sydney).a("Marker in Sydney").b("Thinking of finding some thing...").a(busMarker));
		googleMap.a(com.google.android.gms.maps.b.a(sydney));
		googleMap.b(com.google.android.gms.maps.b.a(sydney, 16f));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
}
