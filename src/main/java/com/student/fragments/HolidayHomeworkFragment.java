/*
 * Fetches the student's holiday homework for the ids stored in the StudentPref preferences and
 * shows it in a list. onCreateView builds the list and immediately calls loadHomework.
 * loadHomework may fill the list twice, once from the request queue's cache and once from the
 * network, both through showHomework. showHomework clears and refills homeworkList, the same list
 * the click listener indexes, so a tapped position always matches an entry in it. loadHomework
 * creates the loading dialog, and whichever path finishes closes it.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.student.AppController;
import com.student.HolidayHomeworkDetailActivity;
import com.student.adapter.HolidayHomeworkAdapter;
import com.student.model.LeaveRequest;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the student's holiday homework. A tap opens HolidayHomeworkDetailActivity.
 */
public class HolidayHomeworkFragment extends Fragment {

    View rootView;
    Context context;
    ListView listView;
    ImageView noDataImage;
    Typeface typeface;
    /**
     * Shared by the adapter, the click handler and showHomework; it holds LeaveRequest objects
     * because each holiday item is packed into that model.
     */
    ArrayList<LeaveRequest> homeworkList;
    SharedPreferences prefs;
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
        homeworkList = new ArrayList<>();
        // An empty adapter is attached first so the list exists before any data arrives;
        // showHomework swaps in a new one.
        listView.setAdapter(new HolidayHomeworkAdapter(context, homeworkList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is handed over through a static field on the detail activity,
                // set before the activity starts.
                HolidayHomeworkDetailActivity.holidayHomework = homeworkList.get(position);
                startActivity(new Intent(getActivity(), HolidayHomeworkDetailActivity.class));
            }
        });
        loadHomework();
        return rootView;
    }

    // Shows cached data first, then refreshes from the network when it is available.
    private void loadHomework() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();

        // The seven stored values fill the URL template in this order; a key that was never saved
        // contributes the empty default.
        String url = String.format(ApiConfig.holidayHomeworkUrl, prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""), prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""), prefs.getString("StudentTransId", ""));
        // Looked up by the same URL the request uses, so an entry exists only after an earlier
        // response for exactly these ids.
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                showHomework(new JSONObject(new String(entry.data, "UTF-8")));
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // With a cache hit and no network, the cached list is all the user gets and no request is
        // sent. With no cache hit, the request goes out even offline, and its error handler then
        // closes the dialog.
        if (entry == null || ConnectivityChecker.isNetworkAvailable(context)) {
            request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply can arrive after the fragment has left its activity; returning
                    // early keeps it from touching views that are no longer shown.
                    if (!isAdded()) return;
                    showHomework(response);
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

    // LeaveRequest fields are reused: title→fromDate, date→toDate, text→reason, filePath→status.
    void showHomework(JSONObject response) {
        homeworkList.clear();
        try {
            JSONObject resultJson = response.getJSONObject("getHolidayHomworkResult");
            // When Success is false the list stays empty after the clear above and the no-data
            // image is shown.
            if (resultJson.getBoolean("Success")) {
                JSONArray jArray = resultJson.getJSONArray("Result");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    LeaveRequest homework = new LeaveRequest();
                    homework.setFromDate(jObject.getString("title"));
                    homework.setToDate(jObject.getString("date"));
                    homework.setReason(jObject.getString("text"));
                    homework.setStatus(jObject.getString("filePath"));
                    homeworkList.add(homework);
                }
                noDataImage.setVisibility(View.GONE);
            } else {
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A missing key stops parsing here; items parsed before it stay in the list and the
            // image keeps its previous visibility.
            e.printStackTrace();
        }
        listView.setAdapter(new HolidayHomeworkAdapter(context, homeworkList));
        // Also reached after a cached display, when the dialog is already closed; dismissing it
        // again has no effect.
        loadingDialog.dismiss();
    }
}
