/*
 * Fetches the student's parent-teacher meeting records and shows them in a list, using any cached
 * response first and then a fresh network response. onCreateView builds the views and an empty
 * list, then calls loadPtm. loadPtm shows a blocking loading dialog, builds the request URL from
 * values saved in shared preferences, and hands cached or downloaded JSON to showPtm. showPtm
 * rebuilds ptmList from that JSON, toggles the no-data image, attaches a new adapter and dismisses
 * the dialog. All three methods share the views, the list and the dialog held in fields, so
 * loadPtm must run after onCreateView has set them.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.student.AppController;
import com.student.adapter.PtmAdapter;
import com.student.model.Ptm;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the student's parent-teacher meetings. There is no detail screen.
 */
public class PtmFragment extends Fragment {

    View rootView;
    Context context;
    ListView listView;
    ImageView noDataImage;
    Typeface typeface;
    /**
     * Shared list: showPtm refills it in place, and every adapter created in this class wraps this
     * same instance.
     */
    ArrayList<Ptm> ptmList;
    SharedPreferences prefs;
    /**
     * Created anew on each loadPtm call; both showPtm and the request's error listener dismiss it.
     */
    Dialog loadingDialog;
    JsonObjectRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_assignment, container, false);
        context = getActivity();
        typeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        listView = (ListView) rootView.findViewById(R.id.listViewAssignment);
        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);
        ptmList = new ArrayList<>();
        // An adapter over the still-empty list is attached at once, so the list view is bound
        // before any data arrives.
        listView.setAdapter(new PtmAdapter(context, ptmList));
        loadPtm();
        return rootView;
    }

    // Shows cached data first, then refreshes from the network when it is available.
    private void loadPtm() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        // Not cancelable, so it stays up until showPtm or the error listener dismisses it.
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();

        // Six saved values fill the URL template in order; a missing key contributes an empty
        // string, so the request still goes out with a blank segment in its place.
        String url = String.format(ApiConfig.ptmUrl, prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""),
                prefs.getString("DivisionId", ""), prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));
        // The cache is looked up with the same URL string the request uses, so a response stored
        // by an earlier load is found here.
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                // Cached bytes are decoded as UTF-8 and shown at once; a parse failure is only
                // logged, and the network step below still runs when its condition holds.
                showPtm(new JSONObject(new String(entry.data, "UTF-8")));
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // With a cache hit and no connection, the cached list stays and no request is made; with
        // no cache, the request is sent even when offline, so its error listener can close the
        // dialog.
        if (entry == null || ConnectivityChecker.isNetworkAvailable(context)) {
            request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Responses can arrive after the fragment has been detached; isAdded stops
                    // this callback from touching views at that point.
                    if (!isAdded()) return;
                    showPtm(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    loadingDialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    void showPtm(JSONObject response) {
        // Clearing first means a network response replaces the cached list shown moments before,
        // rather than appending to it.
        ptmList.clear();
        try {
            JSONObject resultJson = response.getJSONObject("getPtmResult");
            // If Success is false, the list stays empty and the no-data image shows; if Success is
            // true with an empty Result, the image is hidden and the list is empty.
            if (resultJson.getBoolean("Success")) {
                JSONArray jArray = resultJson.getJSONArray("Result");
                // For a Result of two objects, two Ptm entries are added in array order; if the
                // second lacks a key, getString throws, the first entry stays, and the image
                // toggle is skipped.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    Ptm ptm = new Ptm();
                    ptm.setDate(jObject.getString("date"));
                    ptm.setAttender(jObject.getString("attender"));
                    ptm.setType(jObject.getString("type"));
                    ptm.setPoint(jObject.getString("point"));
                    ptm.setParentRemark(jObject.getString("parentRemark"));
                    ptm.setTeacherRemark(jObject.getString("teacherRemark"));
                    ptmList.add(ptm);
                }
                noDataImage.setVisibility(View.GONE);
            } else {
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh adapter over the same list redraws it; the dialog is dismissed whether or not
        // parsing succeeded.
        listView.setAdapter(new PtmAdapter(context, ptmList));
        loadingDialog.dismiss();
    }
}
