/*
 * Fetches the current student's remarks, shows them in a list and opens a detail screen when one
 * is tapped. onCreateView attaches an adapter over an empty list and then calls loadData. loadData
 * shows a blocking loading dialog and builds the request URL from stored ids. It parses a cached
 * response right away when one exists and then refreshes over the network if connected; with no
 * cache it only sends the request. parseRemarks turns every response into DailyEntry objects,
 * replaces the list adapter and closes the dialog. The tapped entry is handed to the detail screen
 * through a static field set just before that screen starts.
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

import com.credojoy.student.R;
import com.student.AppController;
import com.student.RemarkDetailActivity;
import com.student.adapter.RemarkAdapter;
import com.student.model.DailyEntry;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemarkFragment extends Fragment {

    View view;
    Context context;
    ListView listView;
    ImageView noDataImage;
    Typeface typeface;
    /**
     * Shared by the adapter and the item click listener. Positions in the list index directly into
     * this list.
     */
    ArrayList<DailyEntry> remarks;
    SharedPreferences prefs;
    Dialog loadingDialog;

    com.android.volley.toolbox.JsonObjectRequest request;

    /**
     * Reads getRemarkResult, its Success flag and its Result array. id is kept as id, title goes
     * to date, type to status, desc to remark, date to subject, by to teacher and category to
     * period. The adapter and the detail screen must read the values back through those same
     * getters. A missing key throws JSONException, which is printed, and the dialog is still
     * dismissed.
     */
    void parseRemarks(JSONObject response) {
        // Cleared first, so a cached parse followed by a network parse does not duplicate rows.
        remarks.clear();
        try {
            JSONObject mainObject = response.getJSONObject("getRemarkResult");
            if (mainObject.getBoolean("Success")) {
                JSONArray results = mainObject.getJSONArray("Result");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject resultObject = results.getJSONObject(i);
                    DailyEntry remark = new DailyEntry();
                    remark.setId(resultObject.getString("id"));
                    remark.setDate(resultObject.getString("title"));
                    remark.setStatus(resultObject.getString("type"));
                    remark.setRemark(resultObject.getString("desc"));
                    remark.setSubject(resultObject.getString("date"));
                    remark.setTeacher(resultObject.getString("by"));
                    remark.setPeriod(resultObject.getString("category"));
                    remarks.add(remark);
                }
                // A fresh adapter over the same list replaces the one attached in onCreateView.
                listView.setAdapter(new RemarkAdapter(getActivity(), remarks));
                noDataImage.setVisibility(View.GONE);
            } else {
                // On a false Success flag the cleared list stays on screen behind the no-data
                // image.
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((RemarkAdapter) listView.getAdapter()).notifyDataSetChanged();

        // Runs on every path, including a caught parse error, so a handled response always closes
        // the dialog.
        loadingDialog.dismiss();
    }

    // Shows cached data first, then refreshes from the network when it is available.
    private void loadData() {
        // A non-cancelable dialog blocks input until a parse or an error listener dismisses it.
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);

        TextView text = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        text.setTypeface(typeface);
        loadingDialog.show();

        // Fills the three placeholders of remarkUrl with school id, academic year id and student
        // transaction id. The same string is the cache key looked up next.
        String url = String.format(ApiConfig.remarkUrl, prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""), prefs.getString("StudentTransId", ""));
        // A cache hit is parsed before any network call, so stored remarks appear immediately.
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                try {
                    JSONObject response = new JSONObject(data);
                    parseRemarks(response);
                    // The refresh runs only when connectivity is reported; offline, the cached
                    // list is final.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Returns early if the fragment was detached before the response
                                // arrived, since the views are gone by then.
                                if (!isAdded()) return;
                                com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                if (response != null) {
                                    parseRemarks(response);
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                if (!isAdded()) return;
                                loadingDialog.dismiss();
                            }
                        });
                        AppController.getInstance().addToRequestQueue(request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // With no cache the request is sent without a connectivity check. An error only
            // dismisses the dialog.
            request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isAdded()) return;
                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                    if (response != null) {
                        parseRemarks(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    if (!isAdded()) return;
                    loadingDialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_remark_fragment,
                container, false);

        context = getActivity();
        // The regular font is applied to the loading dialog's text.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        listView = (ListView) view.findViewById(R.id.listViewRemark);
        noDataImage = (ImageView) view.findViewById(R.id.imageViewNoData);

        remarks = new ArrayList<>();

        // An adapter is attached before any data arrives. The click listener therefore works over
        // the empty list, and the cast of getAdapter at the end of parseRemarks always finds a
        // RemarkAdapter.
        listView.setAdapter(new RemarkAdapter(getActivity(), remarks));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is passed through a static field on RemarkDetailActivity, so it
                // must be set before startActivity.
                RemarkDetailActivity.remark = remarks.get(position);
                startActivity(new Intent(getActivity(), RemarkDetailActivity.class));
            }
        });

        // Called after the list, the preferences and the remarks list exist, because a cached
        // parse runs synchronously.
        loadData();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
