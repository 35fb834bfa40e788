/*
 * Shows the live position and speed of the student's vehicle on a Google map, with tabs that
 * switch between the pickup and drop trips. While the fragment is resumed, refreshRunnable sends a
 * local "load_map" broadcast every 3 seconds. locationReceiver turns each broadcast into a
 * loadLocation call for the selected mode, and the Volley response goes through parseVehicles into
 * the vehicles list. parseVehicles then asks the map for a callback, and onMapReady draws a marker
 * for the first vehicle. onResume registers the receiver before starting the loop and onPause
 * undoes both; tapping a tab changes selectedMode and triggers an immediate refresh.
 */
package com.student.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.student.AppController;
import com.student.model.ExamInfo;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusTrackingFragment extends Fragment implements OnMapReadyCallback {
    View rootView;

    TextView nameTitleLabel, speedLabel, pickupTab, dropTab;
    TextView nameValue, speedValue;

    ImageView mapImage;
    View pickupIndicator, dropIndicator;

    Typeface labelTypeface, valueTypeface;

    Context context;

    SharedPreferences preferences;

    JsonObjectRequest request;

    /**
     * Vehicles from the latest response. ExamInfo is reused here: title holds the vehicle number,
     * subject the latitude, date the longitude, maxMarks the speed and remarks the vehicle name.
     */
    ArrayList<ExamInfo> vehicles;

    Dialog loadingDialog;

    /**
     * Created in onResume. refreshRunnable and onPause both use it, so onResume must have run
     * before either of them.
     */
    private Handler handler;

    /**
     * Either pickup or drop. It is the last URL argument and is read by the receiver on every
     * refresh.
     */
    String selectedMode = "pickup";

    private SupportMapFragment mapFragment;

    /**
     * False until the camera has moved to the vehicle. A tab change resets it so that the next
     * marker recentres the map, while regular refreshes leave the camera where the user put it.
     */
    Boolean cameraCentered = false;

    // Asks for a location refresh every 3 seconds
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The finally block reschedules the next run even if sending the broadcast throws,
                // so the loop stops only through removeCallbacks in onPause.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("load_map"));
            } finally {
                handler.postDelayed(refreshRunnable, 3000);
            }
        }
    };

    BroadcastReceiver locationReceiver;

    /**
     * Callback for the first getMapAsync, which does nothing. Markers are drawn only in
     * onMapReady, after vehicles have been parsed.
     */
    private static void ignoreMap(GoogleMap googleMap) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_bus_tracking_fragment, container, false);

        context = getActivity();
        labelTypeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontSemiboldAlt);
        valueTypeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);

        preferences = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        vehicles = new ArrayList<>();

        // The map fragment is created once per fragment instance and reused if the view is
        // recreated. replace puts it into R.id.map each time.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            mapFragment.getMapAsync(googleMap -> ignoreMap(googleMap));
        }

        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();

        mapImage = (ImageView) rootView.findViewById(R.id.imageMap);
        pickupTab = (TextView) rootView.findViewById(R.id.tvPickup);
        dropTab = (TextView) rootView.findViewById(R.id.tvDrop);

        pickupIndicator = rootView.findViewById(R.id.viewPickup);
        dropIndicator = rootView.findViewById(R.id.viewDrop);

        nameTitleLabel = (TextView) rootView.findViewById(R.id.textViewNameTitle);
        speedLabel = (TextView) rootView.findViewById(R.id.textViewSpeedTitle);
        nameValue = (TextView) rootView.findViewById(R.id.textViewNameValue);
        speedValue = (TextView) rootView.findViewById(R.id.textViewSpeedValue);

        pickupTab.setTypeface(labelTypeface);
        dropTab.setTypeface(labelTypeface);

        nameTitleLabel.setTypeface(labelTypeface);
        speedLabel.setTypeface(labelTypeface);

        nameValue.setTypeface(valueTypeface);
        speedValue.setTypeface(valueTypeface);

        pickupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights the pickup tab and its indicator, and swaps typefaces so the active
                // tab uses the label font.
                pickupTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                dropTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText));

                pickupIndicator.setVisibility(View.VISIBLE);
                dropIndicator.setVisibility(View.GONE);

                pickupTab.setTypeface(labelTypeface);
                dropTab.setTypeface(valueTypeface);

                selectedMode = "pickup";

                // The image is reset and cameraCentered is cleared so the marker for the new trip
                // recentres the map. The broadcast loads it without waiting for the next tick.
                mapImage.setImageResource(R.color.colorWhite);
                cameraCentered = false;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("load_map"));
            }
        });

        dropTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickupTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText));
                dropTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

                pickupIndicator.setVisibility(View.GONE);
                dropIndicator.setVisibility(View.VISIBLE);

                pickupTab.setTypeface(valueTypeface);
                dropTab.setTypeface(labelTypeface);

                selectedMode = "drop";

                // Same reset as the pickup tab, applied to the drop trip.
                mapImage.setImageResource(R.color.colorWhite);
                cameraCentered = false;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("load_map"));
            }
        });

        pickupTab.performLongClick();

        // Ignores the intent's contents and always loads the mode that is currently selected.
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadLocation(selectedMode);
            }
        };

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order matters: run() broadcasts at once, so the receiver must already be registered
        // to catch that first refresh.
        LocalBroadcastManager.getInstance(context).registerReceiver(locationReceiver, new IntentFilter("load_map"));

        // A new Handler is made on each resume. Calling run() directly gives an immediate refresh,
        // after which the runnable reposts itself.
        handler = new Handler();
        refreshRunnable.run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 10 is the location permission request. On Android M and above, it asks
        // again while the permission is still denied and loads the location once it is granted; on
        // older versions nothing happens here.
        if (requestCode == 10) {
            int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                } else {
                    loadLocation(selectedMode);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadLocation(String mode) {
        // A new dialog replaces the previous one on each call. parseVehicles and the error
        // listener dismiss this latest one.
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);

        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(labelTypeface);

        // The URL combines the ids in StudentPref with the mode, so pickup and drop each get their
        // own cache entry.
        String url = String.format(ApiConfig.busTrackingUrl, preferences.getString("SchoolId", ""),
                preferences.getString("AcademicyearId", ""), preferences.getString("StudentTransId", ""), mode);

        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);

        // With a cached entry, a fresh request is sent only when the network is available. Without
        // one, the request is sent unconditionally.
        if (entry != null) {
            //Cached response available
            try {
                new String(entry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(context)) {
                    request = new JsonObjectRequest(Request.Method.GET, url, null,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        parseVehicles(response);
                                    }
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request only closes the dialog, so the last marker and
                            // labels stay.
                            loadingDialog.dismiss();
                        }
                    });

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                parseVehicles(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDialog.dismiss();
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    void parseVehicles(JSONObject response) {
        Log.w("Res", response.toString());
        // Clearing first ensures no vehicles from an earlier response remain when this one fails
        // or reports Success false.
        vehicles.clear();

        try {
            JSONObject object = response.getJSONObject("getBusTrackingV1Result");

            if (object.getBoolean("Success")) {
                JSONArray array = object.getJSONArray("Result");

                // The inner catch handles a bad element or a missing key. The labels fall back to
                // a dash and 0 Kmph, and getMapAsync is skipped.
                try {
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject jsonObject = array.getJSONObject(i);
                        ExamInfo examInfo = new ExamInfo();

                        examInfo.setId(jsonObject.getString("id"));
                        examInfo.setTitle(jsonObject.getString("vehicleNumber"));
                        examInfo.setSubject(jsonObject.getString("latitude"));
                        examInfo.setDate(jsonObject.getString("longitude"));
                        examInfo.setMaxMarks(jsonObject.getString("speed"));
                        examInfo.setRemarks(jsonObject.getString("vehicleName"));

                        vehicles.add(examInfo);
                    }

                    // Only the first vehicle is shown. An empty result leaves the labels as they
                    // were.
                    if (vehicles.size() > 0) {
                        nameValue.setText(vehicles.get(0).getRemarks());
                        speedValue.setText(vehicles.get(0).getMaxMarks() + " Kmph");
                    }

                    // Asks for onMapReady on this fragment, which draws from the vehicles list
                    // just filled.
                    mapFragment.getMapAsync(this);
                } catch (Exception e) {
                    nameValue.setText("-");
                    speedValue.setText("0 Kmph");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached on every path through this method, including JSON errors, so the dialog is
        // closed once the response has been handled.
        loadingDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the 3-second loop and removes the receiver registered in onResume.
        handler.removeCallbacks(refreshRunnable);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(locationReceiver);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (vehicles.size() > 0) {
            // Clearing first keeps at most one marker on the map across refreshes.
            googleMap.clear();
            // The coordinates arrive as strings. A non-numeric value leaves the map without a
            // marker.
            LatLng latLng;
            try {
                latLng = new LatLng(Double.parseDouble(vehicles.get(0).getSubject()), Double.parseDouble(vehicles.get(0).getDate()));
            } catch (NumberFormatException e) {
                return;
            }

            googleMap.addMarker(new MarkerOptions().position(latLng).title(vehicles.get(0).getRemarks()).snippet(vehicles.get(0).getMaxMarks() + " Kmph")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_marker)));

            // The camera moves only once per tab selection. Later refreshes move the marker but
            // not the view.
            if (!cameraCentered) {
                cameraCentered = true;
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                // moveCamera jumps to the position, then animateCamera zooms to level 16 around
                // it.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
