/*
 * Shows a student's exam results for an exam type the user picks. On creation the fragment loads
 * the list of exam types. Tapping the type view opens a picker built from the type names, and a
 * pick stores that type's id in selectedTypeId and then loads results for it. Both loaders read
 * any Volley cache entry for the request URL and show it at once, then go to the network: only
 * when online if a cache entry exists, and always on a cache miss. Both parsers refill the shared
 * lists and dismiss loadingDialog.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.AppController;
import com.student.adapter.ExamResultAdapter;
import com.student.adapter.SelectItemAdapter;
import com.student.model.ContactPerson;
import com.student.model.Holiday;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultFragment extends android.support.v4.app.Fragment {

    Context context;
    SharedPreferences prefs;
    /**
     * One field serves both the loading spinners and the exam picker. Every dismiss or cancel call
     * acts on whichever dialog was assigned to it most recently.
     */
    Dialog loadingDialog;
    Typeface typeface;
    ListView resultList;
    /**
     * The ExamResultAdapter is built over this same list object, so clearing or adding to it
     * changes what the adapter reads.
     */
    ArrayList<ContactPerson> examResults;
    View rootView;
    /**
     * Empty until a type is picked. It fills the last format slot of the results URL and is
     * compared by the results refresh callback.
     */
    String selectedTypeId = "";
    /**
     * Holds only the most recent request, because each loader overwrites it.
     */
    com.android.volley.toolbox.JsonObjectRequest request;
    /**
     * examTypes and examTypeNames are parallel: index i of examTypeNames is the name of
     * examTypes.get(i). The picker's click position is used to index examTypes.
     */
    ArrayList<Holiday> examTypes;
    ArrayList<String> examTypeNames;
    TextView typeTitleView, typeView;
    ImageView noDataImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exam_result, container, false);
        context = getActivity();
        typeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);
        // Supplies the ids used in both URLs. A missing key becomes an empty string inside the
        // URL.
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        typeView = (TextView) rootView.findViewById(R.id.textViewType);
        typeView.setTypeface(typeface);
        typeTitleView = (TextView) rootView.findViewById(R.id.textViewTypeTitle);
        typeTitleView.setTypeface(typeface);
        resultList = (ListView) rootView.findViewById(R.id.listViewExamResult);
        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);
        examTypeNames = new ArrayList<String>();
        examTypes = new ArrayList<Holiday>();
        examResults = new ArrayList<ContactPerson>();
        // An adapter is attached over the empty list so that parseExamResults can cast
        // getAdapter() even on its first call.
        resultList.setAdapter(new ExamResultAdapter(getActivity(), examResults));
        // Runs asynchronously. The picker reads examTypeNames at each tap, so a tap before the
        // types arrive shows an empty list.
        loadExamTypes();
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker dialog is built on every tap and stored in loadingDialog, replacing
                // the reference to any earlier dialog.
                loadingDialog = new Dialog(context, R.style.TransparentBackground);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(R.layout.dialog_select_list);
                // Because the dialog is not cancelable, the back key does not close it. Only the
                // Cancel button or picking a row closes it.
                loadingDialog.setCancelable(false);
                TextView textViewDialogTitle = (TextView) loadingDialog.findViewById(R.id.textViewDialogTitle);
                textViewDialogTitle.setTypeface(typeface);
                textViewDialogTitle.setText("Select Exam");

                Button btnCancel = (Button) loadingDialog.findViewById(R.id.btnCancel);
                btnCancel.setTypeface(typeface);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.cancel();
                    }
                });
                ListView listViewDialog = (ListView) loadingDialog.findViewById(R.id.listViewDialog);
                listViewDialog.setAdapter(new SelectItemAdapter(context, examTypeNames));
                listViewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        loadingDialog.cancel();
                        // The position maps straight into examTypes because parseExamTypes adds to
                        // both lists in the same order.
                        selectedTypeId = examTypes.get(position).getId();
                        typeView.setText(examTypes.get(position).getName());
                        // loadExamResults reads selectedTypeId when it builds the URL, so the
                        // field must be set before this call.
                        loadExamResults();
                    }
                });
                loadingDialog.show();
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the loading spinner and builds the results URL from seven stored ids plus the selected
     * type id. It then parses any cached response for that URL and refreshes from the network.
     */
    private void loadExamResults() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();

        // Format arguments in order: SchoolId, AcademicyearId, StandardId, StreamId, DivisionId,
        // StudentId, StudentTransId, then the type id. The URL also serves as the cache key, so
        // the same ids and type always hit the same entry.
        String url = String.format(ApiConfig.customExamResultUrl, prefs.getString("SchoolId", ""), prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""), prefs.getString("StreamId", ""), prefs.getString("DivisionId", ""), prefs.getString("StudentId", ""), prefs.getString("StudentTransId", ""), selectedTypeId);
        // Captures the selection at request time. For example, if type 3 is requested and the user
        // then picks 5, the late response carries typeId 3, which fails to equal 5.
        final String typeId = selectedTypeId;

        // Show cached data first, then refresh from the network when online
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);

        if (entry != null) {
            try {
                // The request is only built inside this try, so a decoding or JSON failure on the
                // cached bytes also skips the network refresh.
                String data = new String(entry.data, "UTF-8");
                try {
                    parseExamResults(new JSONObject(data));
                    // Offline with a cached copy, the cached data stays on screen and no request
                    // is made. A refresh that returns after another type was picked is dropped.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
                                new com.android.volley.Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // Once the fragment is detached, the response is ignored
                                        // rather than written into views that are no longer shown.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                        if (response != null && typeId.equals(selectedTypeId)) {
                                            parseExamResults(response);
                                        }
                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                // On a network error only the spinner is dismissed. Cached rows
                                // already parsed stay on screen.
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
            // On a cache miss the request is queued without a connectivity check, so an offline
            // failure reaches the error listener.
            request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isAdded()) {
                                return;
                            }
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                parseExamResults(response);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    loadingDialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Follows the same cache-then-network flow as loadExamResults. It uses the type-list URL,
     * which takes the seven stored ids but no type id.
     */
    private void loadExamTypes() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();

        String url = String.format(ApiConfig.customExamResultTypeUrl, prefs.getString("SchoolId", ""), prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""), prefs.getString("StreamId", ""), prefs.getString("DivisionId", ""), prefs.getString("StudentId", ""), prefs.getString("StudentTransId", ""));

        // Show cached data first, then refresh from the network when online
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);

        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                try {
                    // Parsing the cached list first gives the picker entries even when offline.
                    parseExamTypes(new JSONObject(data));
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
                                new com.android.volley.Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                        if (response != null) {
                                            parseExamTypes(response);
                                        }
                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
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
            request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                parseExamTypes(response);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    loadingDialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Clears the rows and notifies the adapter before parsing, so old rows disappear even if
     * parsing fails. When the response reports success, each Result element becomes one row
     * holding the Subject, MarkObtain and GradeObtain strings.
     */
    void parseExamResults(JSONObject jsonObj) {
        examResults.clear();
        ((ExamResultAdapter) resultList.getAdapter()).notifyDataSetChanged();
        try {
            // getJSONObject, getBoolean and getString throw JSONException when a key is missing or
            // has the wrong type. The catch then leaves the rows cleared and the no-data image as
            // it was.
            JSONObject jsonObject = jsonObj.getJSONObject("getAnandNiketanExamResultResult");
            Boolean success = jsonObject.getBoolean("Success");
            if (success) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                // If Success is true but the array is empty, the list stays empty and the no-data
                // image is hidden.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job = jsonArray.getJSONObject(i);

                    ContactPerson contactPerson = new ContactPerson();

                    contactPerson.setSubject(job.getString("Subject"));
                    contactPerson.setMarkObtain(job.getString("MarkObtain"));
                    contactPerson.setGradeObtain(job.getString("GradeObtain"));

                    examResults.add(contactPerson);
                }
                // A fresh adapter is attached over the same list rather than notifying the
                // existing one.
                resultList.setAdapter(new ExamResultAdapter(getActivity(), examResults));
                noDataImage.setVisibility(View.GONE);
            } else {
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after both the success path and the exception path, so the spinner closes
        // whether or not parsing worked.
        loadingDialog.dismiss();
    }

    /**
     * Clears both lists together so their indexes stay aligned. Each Result element supplies a
     * typeId and a typeName, stored as a Holiday's id and name.
     */
    void parseExamTypes(JSONObject jsonObj) {
        examTypes.clear();
        examTypeNames.clear();
        try {
            JSONObject jsonObject = jsonObj.getJSONObject("getAnandNiketanExamResultTypeResult");
            Boolean success = jsonObject.getBoolean("Success");
            if (success) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job = jsonArray.getJSONObject(i);

                    Holiday holiday = new Holiday();

                    holiday.setId(job.getString("typeId"));
                    holiday.setName(job.getString("typeName"));

                    examTypes.add(holiday);
                    examTypeNames.add(holiday.getName());
                }
            }
            // Visibility depends on how many result rows exist, not on how many types were parsed.
            // On the first load examResults is still empty, so the image shows until results are
            // parsed.
            if (examResults.size() > 0) {
                noDataImage.setVisibility(View.GONE);
            } else {
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Closes whichever dialog loadingDialog currently references, after both the success path
        // and the exception path.
        loadingDialog.dismiss();
    }
}
