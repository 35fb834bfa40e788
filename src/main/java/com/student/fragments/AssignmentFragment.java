/*
 * Shows the student's assignments in a list loaded from a JSON endpoint whose URL is built from
 * six ids stored in the "StudentPref" preferences. onCreateView binds the views, sets an adapter
 * over the shared assignments list and calls loadAssignments. loadAssignments opens a
 * non-cancelable loading dialog. It then either parses a Volley cache entry for that URL at once
 * and queues a refresh when the network is up, or it queues a GET. Every response goes through
 * handleAssignmentResponse, which refills the list, shows or hides the no-data image and closes
 * the dialog.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.student.AppController;
import com.student.AssignmentDetailActivity;
import com.student.adapter.AssignmentListAdapter;
import com.student.model.Announcement;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentFragment extends Fragment {
    View rootView;

    Context context;
    SharedPreferences preferences;
    Typeface semiboldTypeface, regularTypeface;

    ListView listView;
    ImageView noDataImage;

    /**
     * The one list instance shared by every adapter set on listView; handleAssignmentResponse
     * clears and refills it in place, so the click position indexes the rows as displayed.
     */
    ArrayList<Announcement> assignments;
    /**
     * Created anew on each loadAssignments call and non-cancelable, so each handled response and
     * each error callback must dismiss it.
     */
    Dialog loadingDialog;
    JsonObjectRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_assignment, container, false);

        // The hosting activity, needed for the typefaces, preferences and dialog, so this method
        // must run while the fragment is attached.
        context = getActivity();
        semiboldTypeface = Typeface.createFromAsset(context.getAssets(),
                ApiConfig.fontSemibold);
        regularTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
        preferences = context.getSharedPreferences("StudentPref",
                Context.MODE_PRIVATE);

        listView = (ListView) rootView.findViewById(R.id.listViewAssignment);
        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);
        assignments = new ArrayList<>();

        AssignmentListAdapter assignmentListAdapter = new AssignmentListAdapter(getActivity(), assignments);
        listView.setAdapter(assignmentListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Static hand-off that the detail activity reads, so it has to be set before
                // startActivity; a later tap overwrites it.
                AssignmentDetailActivity.assignment = assignments.get(i);
                startActivity(new Intent(getActivity(), AssignmentDetailActivity.class));
            }
        });

        // Called after the adapter is set, because a cached response is handled synchronously
        // inside this call and writes to listView and noDataImage.
        loadAssignments();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadAssignments() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(semiboldTypeface);
        loadingDialog.show();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todaysDate = simpleDateFormat.format(calendar.getTime());

        // A missing preference key becomes an empty string, so the URL is still built, only with
        // blank ids; the argument order has to match the placeholders in ApiConfig.assignmentUrl.
        String url = String.format(ApiConfig.assignmentUrl,
                preferences.getString("SchoolId", ""),
                preferences.getString("AcademicyearId", ""),
                preferences.getString("StandardId", ""),
                preferences.getString("StreamId", ""),
                preferences.getString("DivisionId", ""),
                preferences.getString("StudentTransId", ""));
        // Looks up the Volley cache under the exact URL the request uses, so a response cached
        // earlier for the same six ids is found here.
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            // Show the cached response first, then refresh it when online
            try {
                // The cached bytes are decoded as UTF-8; the checked exception is required by this
                // String constructor.
                String data = new String(entry.data, "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Fills the list and closes the dialog before any refresh is queued, so cached
                    // data appears without waiting on the network.
                    handleAssignmentResponse(jsonObject);

                    // With a cache hit while offline, no request is made and the cached list stays
                    // on screen.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new JsonObjectRequest(Request.Method.GET, url, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // Ignores the reply if the fragment has been detached,
                                        // since handling it touches views and getActivity().
                                        if (!isAdded()) return;
                                        VolleyLog.d("Volley", "Response: " + response.toString());
                                        if (response != null) {
                                            handleAssignmentResponse(response);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isAdded()) return;
                                // On a failed refresh the list keeps whatever it already shows;
                                // only the dialog is closed.
                                loadingDialog.dismiss();
                            }
                        }

                        );

                        AppController.getInstance().addToRequestQueue(request);
                    }

                } catch (JSONException e) {
                    // If the cached body is not valid JSON, no list is shown, no refresh is queued
                    // and the dialog is not dismissed on this path.
                    e.printStackTrace();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            // Cached response doesn't exists. Make network call here
            request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isAdded()) return;
                            VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                handleAssignmentResponse(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    loadingDialog.dismiss();
                }
            }

            );

            // Without a cache entry the request is queued whatever the connectivity; a failure
            // reaches the error listener, which only closes the dialog.
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    void handleAssignmentResponse(JSONObject response) {
        // Cleared first so a refresh replaces entries instead of appending; if parsing stops
        // partway, only the items read before the error remain.
        assignments.clear();

        try {
            JSONObject getAssignmentResult = response.getJSONObject("getAssignmentResult");
            // A missing "getAssignmentResult" object or "Success" key throws and jumps to the
            // catch, which still reaches the notify and dismiss below.
            Boolean success = getAssignmentResult.getBoolean("Success");

            if (success) {
                JSONArray result = getAssignmentResult.getJSONArray("Result");

                // Each element needs all five keys; a missing one throws, ends the loop and keeps
                // the entries added so far.
                for (int i = 0; i < result.length(); i++) {
                    JSONObject object = result.getJSONObject(i);

                    Announcement announcement = new Announcement();
                    // JSON keys are stored in these Announcement slots: description in message,
                    // date in title, filePath in sender, subject in date and standard in
                    // attachment; code reading these objects has to follow this mapping.
                    announcement.setMessage(object.getString("description"));
                    announcement.setTitle(object.getString("date"));
                    announcement.setSender(object.getString("filePath"));
                    announcement.setDate(object.getString("subject"));
                    announcement.setAttachment(object.getString("standard"));

                    assignments.add(announcement);
                }

                // On success a new adapter over the same list replaces the current one, and the
                // notify call below then acts on it.
                AssignmentListAdapter assignmentListAdapter = new AssignmentListAdapter(getActivity(), assignments);
                listView.setAdapter(assignmentListAdapter);

                noDataImage.setVisibility(View.GONE);

            } else {
                // With Success false the list is already empty from the clear above, so only the
                // no-data image is left showing.
                noDataImage.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The shown list is told of the change and the non-cancelable dialog closes after
        // success, Success false and JSON errors alike.
        ((AssignmentListAdapter) listView.getAdapter()).notifyDataSetChanged();
        loadingDialog.dismiss();
    }
}
