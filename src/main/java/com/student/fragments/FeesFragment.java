/*
 * Shows the student's fee summary as an expandable list, with one group per fee item and its
 * total, paid and remaining amounts as children. On view creation fetchFees builds the URL from
 * the stored school, academic year and student ids. It parses any Volley-cached copy at once and
 * refreshes from the network when online. Both sources go through parseFees, which rebuilds the
 * lists, the adapter and the visibility of the graph button and no-data image, then dismisses the
 * loading dialog. The graph button opens FeesActivity.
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
import android.widget.Button;
import android.widget.ExpandableListView;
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
import com.student.FeesActivity;
import com.student.adapter.FeesExpandableAdapter;
import com.student.model.Assignment;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeesFragment extends Fragment {

    View rootView;
    Context context;
    ExpandableListView feesList;
    ListView listView;
    TextView statusText;
    List<String> groupTitles;
    /**
     * Maps each group title to its three child lines. Because it is keyed by title, two fee rows
     * with the same text share one entry and the later row's amounts replace the earlier ones,
     * while both titles stay in groupTitles.
     */
    HashMap<String, List<String>> childItems;
    FeesExpandableAdapter adapter;
    Dialog loadingDialog;
    Typeface typeface;
    Button graphButton;

    SharedPreferences preferences;
    ImageView noDataImage;

    /**
     * Static, so one list is shared by all instances and each parse clears and refills it. The fee
     * values are stored in the subject, due date and description fields of each Assignment.
     */
    public static ArrayList<Assignment> feeItems;
    JsonObjectRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_fees_fragment, container, false);

        context = getActivity();
        typeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontSemibold);
        preferences = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        listView = (ListView) rootView.findViewById(R.id.listViewFees);
        feesList = (ExpandableListView) rootView.findViewById(R.id.lvExp);
        statusText = (TextView) rootView.findViewById(R.id.textViewFeesStatus);
        statusText.setTypeface(typeface);

        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);
        graphButton = (Button) rootView.findViewById(R.id.buttonGraph);
        graphButton.setTypeface(typeface);
        // Hidden until a successful parse makes it visible.
        graphButton.setVisibility(View.GONE);

        feeItems = new ArrayList<>();
        groupTitles = new ArrayList<>();
        childItems = new HashMap<>();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // The header shows the date on which the view was created, in day-month-year form.
        statusText.setText("Fees status on " + sdf.format(calendar.getTime()));

        // Keep only one group expanded at a time
        feesList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Groups exist only after parseFees has set an adapter, so adapter is already
                // assigned whenever a group can be expanded.
                int len = adapter.getGroupCount();
                for (int i = 0; i < len; i++) {
                    if (i != groupPosition) {
                        feesList.collapseGroup(i);
                    }
                }
            }
        });

        graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FeesActivity.class));
            }
        });

        // Called last so the listeners and empty collections exist before cached data is parsed
        // synchronously inside it.
        fetchFees();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the blocking loading dialog, then does one of two things. With a Volley cache entry
     * for the fees URL it parses that entry at once and queues a refresh only when online; with no
     * entry it always queues a network request. A network error only dismisses the dialog and
     * leaves whatever was already shown.
     */
    private void fetchFees() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);

        TextView textView = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textView.setTypeface(typeface);

        loadingDialog.show();

        // The format arguments fill the template in the order SchoolId, AcademicyearId,
        // StudentTransId. A missing preference becomes an empty string, and the formatted URL is
        // also the cache key.
        String apiUrl = String.format(ApiConfig.feesUrl,
                preferences.getString("SchoolId", ""),
                preferences.getString("AcademicyearId", ""),
                preferences.getString("StudentTransId", ""));
        // Show cached fees first, then refresh them from the network when online
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(apiUrl);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    parseFees(jsonObject);

                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new JsonObjectRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Drops responses that arrive after the fragment has detached,
                                // since parseFees updates its views.
                                if (!isAdded()) return;
                                VolleyLog.d("Volley", "Response: " + response.toString());

                                if (response != null) {
                                    parseFees(response);
                                }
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isAdded()) return;
                    VolleyLog.d("Volley", "Response: " + response.toString());

                    if (response != null) {
                        parseFees(response);
                    }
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

    /**
     * Rebuilds all three collections from getFeesResult.Result. A row {"text":"Term
     * 1","totalFees":"5000","paidAmount":"3000","remainAmount":"2000"} adds the group "Term 1"
     * with the children "Total Fees : 5000", "Paid Fees : 3000" and "Remain Fees : 2000". It
     * always ends by dismissing loadingDialog, even after a JSONException.
     */
    void parseFees(JSONObject response) {
        // Clearing before parsing makes the network refresh replace the cached rows instead of
        // adding to them.
        feeItems.clear();
        groupTitles.clear();
        childItems.clear();

        try {
            JSONObject feeObject = response.getJSONObject("getFeesResult");
            Boolean status = feeObject.getBoolean("Success");
            if (status) {
                JSONArray resultArray = feeObject.getJSONArray("Result");
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject object = resultArray.getJSONObject(i);

                    Assignment assignment = new Assignment();
                    assignment.setTitle(object.getString("text"));
                    assignment.setSubject(object.getString("totalFees"));
                    assignment.setDueDate(object.getString("paidAmount"));
                    assignment.setDescription(object.getString("remainAmount"));

                    feeItems.add(assignment);
                    groupTitles.add(assignment.getTitle());

                    List<String> items = new ArrayList<>();
                    items.add("Total Fees : " + assignment.getSubject());
                    items.add("Paid Fees : " + assignment.getDueDate());
                    items.add("Remain Fees : " + assignment.getDescription());

                    childItems.put(assignment.getTitle(), items);
                }

                if (groupTitles.size() > 0) {
                    // A new adapter is created on each parse that has rows, and the first group is
                    // expanded so one fee item is open by default.
                    adapter = new FeesExpandableAdapter(context, groupTitles, childItems);
                    feesList.setAdapter(adapter);
                    feesList.expandGroup(0);

                    graphButton.setVisibility(View.VISIBLE);
                }

                // When Success is true, the no-data image is hidden and the graph button shown
                // even if Result is empty; the image appears only when Success is false.
                noDataImage.setVisibility(View.GONE);
                graphButton.setVisibility(View.VISIBLE);
            } else {
                noDataImage.setVisibility(View.VISIBLE);
                graphButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Notifies whichever adapter was last created, including one left from an earlier parse
        // when this parse made no new adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadingDialog.dismiss();
    }
}
