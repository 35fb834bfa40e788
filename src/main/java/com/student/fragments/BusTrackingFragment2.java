/*
 * Shows a school bus tracking web page for the signed-in student inside a WebView, with two tabs
 * that switch between the pickup and drop route. Each tab click restyles the two tabs, stores its
 * choice in selectedType and calls loadTrackingUrl. loadTrackingUrl builds the request URL from
 * values in the StudentPref preferences plus that choice. A cached Volley response for that URL is
 * applied at once and then refreshed from the network when a connection exists; with no cache
 * entry only the network is asked. handleTrackingResponse then loads the returned page address
 * into the WebView or shows the no-data image, and closes the loading dialog.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.AppController;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BusTrackingFragment2 extends Fragment {

    View view;
    Typeface mainTypeface,regularTypeface;

    Context context;
    SharedPreferences prefs;
    Dialog loadingDialog;

    WebView webView;
    TextView pickupLabel,dropLabel;
    View pickupIndicator,dropIndicator;
    ImageView noDataImage;

    /**
     * Latest request queued by loadTrackingUrl; each call overwrites the reference, so it only
     * ever points at the most recent tab's request.
     */
    com.android.volley.toolbox.JsonObjectRequest pendingRequest;
    /**
     * Last argument of the formatted tracking URL; the tab listeners set it before calling
     * loadTrackingUrl, which reads it.
     */
    String selectedType = "pickup";   // "pickup" or "drop"

    // ----------------------------------------------------------------
    // WebViewClient — keeps every navigation inside this WebView
    // instead of handing it to an external browser.
    // ----------------------------------------------------------------
    public class BusWebViewClient extends WebViewClient {
        /**
         * Returning true tells the WebView the host handled the navigation, and the loadUrl call
         * above then performs it in this same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Load ANY URL within this WebView
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Builds a new non-cancelable loading dialog on every call, so it must run only after
     * onCreateView has set context, prefs and mainTypeface; handleTrackingResponse or an error
     * listener closes it.
     */
    private void loadTrackingUrl() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView loadingText = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        loadingText.setTypeface(mainTypeface);
        loadingDialog.show();

        // The seven values fill busTrackingPickupDropUrl in this order; a missing preference
        // becomes an empty string, and selectedType makes pickup and drop different URLs and so
        // different cache entries.
        String url = String.format(ApiConfig.busTrackingPickupDropUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""),
                selectedType);

        // Volley's cache is looked up by the same URL string the GET request uses, so an earlier
        // response for this exact student and tab can be shown before any network round trip.
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        com.android.volley.Cache.Entry entry = cache.get(url);
        if (entry != null) {
            try {
                // Cached bytes are decoded as UTF-8 and parsed as JSON; if either step throws, the
                // exception is only printed and neither the cached display nor the refresh request
                // below happens.
                String data = new String(entry.data, "UTF-8");
                handleTrackingResponse(new JSONObject(data));
                // The cached link is loaded first. With a cached entry, a request goes out only when
                // the network is available.
                if (ConnectivityChecker.isNetworkAvailable(context)) {
                    // Fresh request in background
                    pendingRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // isAdded is false once the fragment has left its activity;
                                    // returning early keeps a late reply from touching the views
                                    // and dialog of a detached fragment.
                                    if (!isAdded()) return;
                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                    if (response != null) handleTrackingResponse(response);
                                }
                            },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(com.android.volley.VolleyError error) {
                                    if (!isAdded()) return;
                                    // The page from the cached copy stays on screen; this dismiss
                                    // repeats the one handleTrackingResponse already made for that
                                    // copy.
                                    loadingDialog.dismiss();
                                }
                            });
                    AppController.getInstance().addToRequestQueue(pendingRequest);
                }
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No cache — make network request
            pendingRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Same detach guard as in the cached branch.
                            if (!isAdded()) return;
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) handleTrackingResponse(response);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            if (!isAdded()) return;
                            // With no cached copy, an error leaves the WebView and the no-data
                            // image as they were and only closes the dialog.
                            loadingDialog.dismiss();
                        }
                    });
            AppController.getInstance().addToRequestQueue(pendingRequest);
        }
    }

    /**
     * Reads the tracking URL from "getBusTrackingWebUrlPickupDropResult" and loads it
     * into the WebView, or shows the no-data image when the call was not successful.
     */
    void handleTrackingResponse(JSONObject response) {
        Log.w("Res", response.toString());
        try {
            // Expects a getBusTrackingWebUrlPickupDropResult object with a boolean Success and,
            // when true, a string Result holding the page address; a missing key throws
            // JSONException, which is printed and leaves the WebView and image unchanged.
            JSONObject result = response.getJSONObject("getBusTrackingWebUrlPickupDropResult");
            Boolean success = result.getBoolean("Success");
            if (success) {
                noDataImage.setVisibility(View.GONE);

                String webUrl = result.getString("Result");
                // Loading goes through BusWebViewClient, so links followed on the tracking page
                // also stay inside this view.
                webView.loadUrl(webUrl);
            } else {
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after success, after Success false and after a JSON error alike, so the dialog
        // opened by loadTrackingUrl closes once any response is handled.
        loadingDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.activity_bus_tracking_map_pickup_drop_fragment, container, false);

        // context, both typefaces and prefs must be set before the pickup tab is clicked below,
        // because loadTrackingUrl reads all of them.
        context = getActivity();
        mainTypeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontSemiboldAlt);
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        webView = (WebView)view.findViewById(R.id.webView1);
        noDataImage = (ImageView)view.findViewById(R.id.imageViewNoData);

        // Configure WebView settings
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript and DOM storage are enabled so the tracking page's scripts and web storage
        // work inside the view.
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets a secure page load some insecure resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new BusWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        pickupLabel = (TextView) view.findViewById(R.id.tvPickup);
        dropLabel = (TextView) view.findViewById(R.id.tvDrop);
        pickupIndicator = view.findViewById(R.id.viewPickup);
        dropIndicator = view.findViewById(R.id.viewDrop);

        // Both tabs start semibold; the first click below switches the drop tab to the regular
        // face.
        pickupLabel.setTypeface(mainTypeface);
        dropLabel.setTypeface(mainTypeface);

        // The two listeners mirror each other: the chosen tab gets the primary color, semibold
        // face and visible indicator, the other gets the text color, regular face and hidden
        // indicator, and then the page reloads for the new selectedType.
        pickupLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickupLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                dropLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText));
                pickupIndicator.setVisibility(View.VISIBLE);
                dropIndicator.setVisibility(View.GONE);
                pickupLabel.setTypeface(mainTypeface);
                dropLabel.setTypeface(regularTypeface);
                selectedType = "pickup";
                loadTrackingUrl();
            }
        });

        dropLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickupLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText));
                dropLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                pickupIndicator.setVisibility(View.GONE);
                dropIndicator.setVisibility(View.VISIBLE);
                pickupLabel.setTypeface(regularTypeface);
                dropLabel.setTypeface(mainTypeface);
                // Setting selectedType before loadTrackingUrl is what makes the request ask for
                // the drop route.
                selectedType = "drop";
                loadTrackingUrl();
            }
        });

        // Show pickup by default — trigger initial WebView load
        pickupLabel.performClick();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
