/*
 * Lists the student's leaves from the ids in the StudentPref preferences and offers a button to
 * apply for a new one. onCreateView only builds the views, the apply button and the tap handler;
 * loading happens in onResume. Each load shows a cached reply for the same URL first and then,
 * when online or uncached, fetches fresh data. Both feed showLeaves, which rebuilds leaveList and
 * the adapter and closes the loading dialog. leaveList is shared by the adapter, the refill and
 * the tap handler, so positions stay in step with what is displayed.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.student.ApplyLeaveActivity;
import com.student.LeaveDetailActivity;
import com.student.adapter.LeaveAdapter;
import com.student.model.Leave;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the student's leaves. A tap opens LeaveDetailActivity and the apply button opens
 * ApplyLeaveActivity; the list is loaded again whenever the screen comes back.
 */
public class LeaveFragment extends Fragment {

    View rootView;
    Context context;
    ListView listView;
    ImageView noDataImage;
    Button applyButton;
    Typeface typeface;
    /**
     * Filled only by showLeaves; the tap handler indexes this same list, so it is cleared and
     * refilled rather than replaced.
     */
    ArrayList<Leave> leaveList;
    SharedPreferences prefs;
    Dialog loadingDialog;
    JsonObjectRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_leave, container, false);
        context = getActivity();
        typeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        listView = (ListView) rootView.findViewById(R.id.listViewLeave);
        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);
        applyButton = (Button) rootView.findViewById(R.id.buttonApply);
        applyButton.setTypeface(typeface);
        // Opens the form for a new leave; returning from it triggers onResume, so the new leave
        // can show up without extra code.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ApplyLeaveActivity.class));
            }
        });
        leaveList = new ArrayList<>();
        // Starts empty so the list view exists before the first load in onResume.
        listView.setAdapter(new LeaveAdapter(context, leaveList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen Leave goes to LeaveDetailActivity via its static field, set before
                // the activity starts.
                LeaveDetailActivity.leave = leaveList.get(position);
                startActivity(new Intent(getActivity(), LeaveDetailActivity.class));
            }
        });
        // No load here: onResume always follows view creation, so the first load happens there.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and on every return, for example after ApplyLeaveActivity closes,
        // and each run shows a fresh loading dialog.
        loadLeaves();
    }

    // Shows cached data first, then refreshes from the network when it is available.
    private void loadLeaves() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();

        // Seven stored values fill the URL template in this order; a key never saved contributes
        // the empty default.
        String url = String.format(ApiConfig.leaveUrl, prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""), prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""), prefs.getString("StudentTransId", ""));
        // Keyed by this URL, so a reply from an earlier visit with the same ids is shown without
        // waiting.
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                showLeaves(new JSONObject(new String(entry.data, "UTF-8")));
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Offline with a cached reply means no request. With no cached reply, the request is sent
        // regardless, and a failure is handled by the error listener closing the dialog.
        if (entry == null || ConnectivityChecker.isNetworkAvailable(context)) {
            request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Skips the update if the fragment was detached while the request was in
                    // flight.
                    if (!isAdded()) return;
                    showLeaves(response);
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

    void showLeaves(JSONObject response) {
        // Clearing matters here because onResume loads repeatedly; without it every return would
        // duplicate the leaves.
        leaveList.clear();
        try {
            JSONObject resultJson = response.getJSONObject("getLeaveResult");
            if (resultJson.getBoolean("Success")) {
                JSONArray jArray = resultJson.getJSONArray("Result");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    Leave leave = new Leave();
                    // Unlike the homework lists, Leave has a field for each JSON key, so the names
                    // match one to one.
                    leave.setId(jObject.getString("id"));
                    leave.setFromDate(jObject.getString("fromDate"));
                    leave.setToDate(jObject.getString("toDate"));
                    leave.setReason(jObject.getString("reason"));
                    leave.setSender(jObject.getString("sender"));
                    leave.setAppliedBy(jObject.getString("appliedBy"));
                    leave.setStatus(jObject.getString("status"));
                    leaveList.add(leave);
                }
                noDataImage.setVisibility(View.GONE);
            } else {
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A missing key stops the loop; leaves parsed so far stay in the list and the no-data
            // image keeps its last state.
            e.printStackTrace();
        }
        listView.setAdapter(new LeaveAdapter(context, leaveList));
        // With a cached reply this runs twice per resume; dismissing the already closed dialog has
        // no effect.
        loadingDialog.dismiss();
    }
}
