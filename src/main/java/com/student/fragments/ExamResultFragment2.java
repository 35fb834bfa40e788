/*
 * Lets a student choose an exam type, then an exam of that type, and shows the subject-wise
 * results for that exam. onCreateView wires the views and calls loadExamTypes. Tapping the type
 * text opens a list dialog; picking a type sets selectedTypeId and calls loadExamList. Tapping the
 * exam text does the same for selectedExamId and calls loadExamResults. Each loader builds a URL
 * from the student ids stored in SharedPreferences, shows a loading dialog and parses a cached
 * Volley response when there is one, refetching when online. The parse methods fill the shared
 * lists, set view visibility and dismiss whatever the shared dialog field holds.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.AppController;
import com.student.adapter.SankalpExamResultAdapter;
import com.student.adapter.SelectItemAdapter;
import com.student.model.CourseInfo;
import com.student.model.Holiday;
import com.student.model.SchoolEvent;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields set up in onCreateView. Selection order matters: the exam list is fetched
 * per selectedTypeId, and the result fetch uses both selectedTypeId and selectedExamId.
 */
public class ExamResultFragment2 extends Fragment {
    /**
     * typeText and examText show the chosen names and are also the tap targets that open the
     * selection dialogs.
     */
    TextView typeTitleText, typeText, examTitleText, examText;
    LinearLayout headerLayout;
    /**
     * The first four are column headings in the title font, and obtainText, totalText and passText
     * use the body font. None of them is written to elsewhere in this class.
     */
    TextView subjectText, totalMarkText, passMarkText, obtainMarkText, obtainText, totalText, passText;
    SharedPreferences prefs;
    /**
     * Holds the most recently created dialog, either a loading dialog or a selection list. The
     * parse methods and error listeners dismiss whatever this field refers to at the time they
     * run.
     */
    Dialog dialog;
    ListView resultList;
    Context context;
    /**
     * examTypeNames holds the display names for the type dialog, and examTypes holds the matching
     * Holiday items. Both are appended in the same loop, so index i in one matches index i in the
     * other.
     */
    ArrayList<String> examTypeNames;
    ArrayList<Holiday> examTypes;
    /**
     * examNames and exams are parallel in the same way: a dialog row position indexes straight
     * into exams.
     */
    ArrayList<String> examNames;
    ArrayList<SchoolEvent> exams;
    /**
     * The same list instance is passed to every SankalpExamResultAdapter, so clearing or filling
     * it changes what the list can show.
     */
    ArrayList<CourseInfo> results;
    Typeface titleTypeface, bodyTypeface;
    View rootView;
    /**
     * Both ids start empty and are formatted straight into request URLs. Until the user picks a
     * type, selectedTypeId is sent as an empty string.
     */
    String selectedTypeId = "", selectedExamId = "";
    /**
     * Keeps only the most recently built request. Each load call overwrites it.
     */
    com.android.volley.toolbox.JsonObjectRequest request;
    ImageView noDataImage;

    /**
     * Fetches the results for the chosen type and exam and hands them to parseExamResults, which
     * fills results and dismisses the loading dialog. It reads selectedTypeId and selectedExamId,
     * so both selections must be made first.
     */
    private void loadExamResults() {
        // The loading dialog cannot be cancelled, so it stays up until a parse method or an error
        // listener dismisses it.
        dialog = new Dialog(context,
                R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_loading);
        dialog.setCancelable(false);
        TextView textLoading = (TextView) dialog
                .findViewById(R.id.textViewLoading);
        textLoading.setTypeface(bodyTypeface);

        dialog.show();

        // The argument order must match the placeholders in detailedExamResultDataUrl: the six
        // stored ids, then the type id, then the exam id. A missing preference becomes an empty
        // string rather than an error.
        String url = String.format(ApiConfig.detailedExamResultDataUrl,
                prefs.getString("SchoolId", ""),prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),prefs.getString("StudentTransId", ""),
                selectedTypeId,selectedExamId);

        // Show the cached response first, then refresh it from the network when online
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        // On a cache hit the cached body is shown at once. Without a hit, only the network path
        // below runs, and the screen waits for it.
        if (entry != null) {
            try {
                // Volley keeps the raw response bytes, which are decoded as UTF-8. An
                // UnsupportedEncodingException is only possible if that charset were unavailable.
                String data = new String(entry.data,
                        "UTF-8");
                // Parsing JSON
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Parsing the cached copy dismisses the loading dialog, so the user sees
                    // cached results while the refresh runs. The later refresh parse clears
                    // results first, so its data replaces the cached rows rather than adding to
                    // them.
                    parseExamResults(jsonObject);

                    // When offline, no request is sent, and the cached results stay on screen as
                    // they are.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new com.android.volley.toolbox.JsonObjectRequest(
                                com.android.volley.Request.Method.GET, url, null,
                                new com.android.volley.Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        // Returns without parsing once the fragment is detached
                                        // from its activity. This keeps parseExamResults from
                                        // touching views or calling getActivity() after the user
                                        // has left.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        handleResponse((JSONObject) response);
                                    }

                                    public void handleResponse(JSONObject response) {
                                        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                        if (response != null) {
                                            parseExamResults(response);
                                        }
                                    }

                                }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError e) {
                                // A failed request only closes the dialog. Lists and visibility
                                // keep whatever the last successful parse left.
                                dialog.dismiss();
                            }
                        });
                        AppController.getInstance()
                                .addToRequestQueue(request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // With no cached entry, the network is the only source. The loading dialog stays up
            // until the response or the error arrives.
            request = new com.android.volley.toolbox.JsonObjectRequest(
                    com.android.volley.Request.Method.GET, url, null,
                    new com.android.volley.Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            if (!isAdded()) {
                                return;
                            }
                            handleResponse((JSONObject) response);
                        }

                        public void handleResponse(JSONObject response) {
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                parseExamResults(response);
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError e) {
                    dialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Fetches the list of exam types for the student and passes it to parseExamTypes, using the
     * same cache-then-refresh pattern as loadExamResults. Only the six stored ids go into the URL,
     * so it can run before any selection is made, and onCreateView calls it first.
     */
    private void loadExamTypes() {
        dialog = new Dialog(context,
                R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_loading);
        dialog.setCancelable(false);
        TextView textLoading = (TextView) dialog
                .findViewById(R.id.textViewLoading);
        textLoading.setTypeface(bodyTypeface);

        dialog.show();

        // Six format arguments, in the order SchoolId, AcademicyearId, StandardId, DivisionId,
        // StudentId, StudentTransId. A missing preference becomes an empty string.
        String url = String.format(ApiConfig.detailedExamResultTypeUrl,
                prefs.getString("SchoolId", ""),prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),prefs.getString("StudentTransId", ""));

        // Show the cached response first, then refresh it from the network when online
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                String data = new String(entry.data,
                        "UTF-8");
                // Parsing JSON
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Fills examTypes and examTypeNames from the cached body and dismisses the
                    // loading dialog.
                    parseExamTypes(jsonObject);

                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new com.android.volley.toolbox.JsonObjectRequest(
                                com.android.volley.Request.Method.GET, url, null,
                                new com.android.volley.Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        handleResponse((JSONObject) response);
                                    }

                                    public void handleResponse(JSONObject response) {
                                        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                        if (response != null) {
                                            parseExamTypes(response);
                                        }
                                    }

                                }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError e) {
                                dialog.dismiss();
                            }
                        });
                        AppController.getInstance()
                                .addToRequestQueue(request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new com.android.volley.toolbox.JsonObjectRequest(
                    com.android.volley.Request.Method.GET, url, null,
                    new com.android.volley.Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((JSONObject) response);
                        }

                        public void handleResponse(JSONObject response) {
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                parseExamTypes(response);
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError e) {
                    dialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Fetches the exams belonging to selectedTypeId and passes them to parseExamList. It is called
     * from the type dialog after selectedTypeId has been set, so the URL carries the chosen type.
     */
    private void loadExamList() {
        dialog = new Dialog(context,
                R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_loading);
        dialog.setCancelable(false);
        TextView textLoading = (TextView) dialog
                .findViewById(R.id.textViewLoading);
        textLoading.setTypeface(bodyTypeface);

        dialog.show();

        // Seven format arguments: the six stored ids, then selectedTypeId as the last placeholder.
        String url = String.format(ApiConfig.detailedExamResultListUrl,
                prefs.getString("SchoolId", ""),prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),prefs.getString("StudentTransId", ""),
                selectedTypeId);

        // Show the cached response first, then refresh it from the network when online
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                String data = new String(entry.data,
                        "UTF-8");
                // Parsing JSON
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Because the cache is keyed by the full URL, each type has its own cached
                    // exam list.
                    parseExamList(jsonObject);

                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new com.android.volley.toolbox.JsonObjectRequest(
                                com.android.volley.Request.Method.GET, url, null,
                                new com.android.volley.Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        handleResponse((JSONObject) response);
                                    }

                                    public void handleResponse(JSONObject response) {
                                        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                        if (response != null) {
                                            parseExamList(response);
                                        }
                                    }

                                }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError e) {
                                dialog.dismiss();
                            }
                        });
                        AppController.getInstance()
                                .addToRequestQueue(request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new com.android.volley.toolbox.JsonObjectRequest(
                    com.android.volley.Request.Method.GET, url, null,
                    new com.android.volley.Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((JSONObject) response);
                        }

                        public void handleResponse(JSONObject response) {
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                parseExamList(response);
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError e) {
                    dialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Inflates the layout, applies typefaces, creates the data lists and the first adapter, starts
     * the type fetch and attaches the two selection click handlers. A fresh set of lists is built
     * each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exam_result_sankalp,
                container, false);

        // Stored so the dialogs, adapters and connectivity checks created later can use it.
        context = getActivity();
        titleTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                ApiConfig.fontSemibold);
        bodyTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                ApiConfig.fontRegular);

        // The private preferences file StudentPref supplies every id used in the request URLs.
        prefs = context.getSharedPreferences(
                "StudentPref", Context.MODE_PRIVATE);

        typeTitleText = (TextView) rootView
                .findViewById(R.id.textViewTypeTitle);
        typeTitleText.setTypeface(titleTypeface);
        examTitleText = (TextView) rootView
                .findViewById(R.id.textViewExamTitle);
        examTitleText.setTypeface(titleTypeface);
        typeText = (TextView) rootView.findViewById(R.id.textViewType);
        typeText.setTypeface(bodyTypeface);
        examText = (TextView) rootView.findViewById(R.id.textViewExam);
        examText.setTypeface(bodyTypeface);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header);
        subjectText = (TextView) rootView.findViewById(R.id.textViewSubject);
        subjectText.setTypeface(titleTypeface);
        totalMarkText = (TextView) rootView.findViewById(R.id.textViewTotalMark);
        totalMarkText.setTypeface(titleTypeface);
        passMarkText = (TextView) rootView.findViewById(R.id.textViewPassMark);
        passMarkText.setTypeface(titleTypeface);
        obtainMarkText = (TextView) rootView.findViewById(R.id.textViewObtainMark);
        obtainMarkText.setTypeface(titleTypeface);
        obtainText = (TextView) rootView.findViewById(R.id.textViewObtain);
        obtainText.setTypeface(bodyTypeface);
        totalText = (TextView) rootView.findViewById(R.id.textViewTotal);
        totalText.setTypeface(bodyTypeface);
        passText = (TextView) rootView.findViewById(R.id.textViewPass);
        passText.setTypeface(bodyTypeface);

        resultList = (ListView) rootView.findViewById(R.id.listViewExamResult);
        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);

        examTypeNames = new ArrayList<>();
        examTypes = new ArrayList<>();
        examNames = new ArrayList<>();
        exams = new ArrayList<>();
        results = new ArrayList<>();

        // Attaching an adapter here means resultList.getAdapter() is already a
        // SankalpExamResultAdapter when the type handler casts it. That holds even before any
        // results have been parsed.
        SankalpExamResultAdapter sankalpExamResultAdapter = new SankalpExamResultAdapter(getActivity(), results);
        resultList.setAdapter(sankalpExamResultAdapter);

        // Runs once per view creation. Until it completes, the type dialog has no rows because
        // examTypeNames is still empty.
        loadExamTypes();

        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the shared dialog field, so while this list is open, dialog refers to it
                // and not to a loading dialog.
                dialog = new Dialog(context, R.style.TransparentBackground);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_select_list);
                // The list dialog ignores back presses and outside taps. It closes only through
                // the Cancel button or a row tap.
                dialog.setCancelable(false);

                TextView dialogTitleText = (TextView) dialog.findViewById(R.id.textViewDialogTitle);
                dialogTitleText.setTypeface(bodyTypeface);
                dialogTitleText.setText("Select Exam Type");

                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                btnCancel.setTypeface(bodyTypeface);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                ListView dialogList = (ListView) dialog.findViewById(R.id.listViewDialog);
                // Rows come from examTypeNames. A tapped position is then looked up in examTypes,
                // which relies on the two lists being parallel.
                SelectItemAdapter adapter = new SelectItemAdapter(context,
                        examTypeNames);
                dialogList.setAdapter(adapter);
                dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The selection dialog is cancelled before loadExamList replaces the
                        // dialog field with a new loading dialog.
                        dialog.cancel();
                        // The Holiday item carries typeId in its name and typeName in its date, as
                        // set in parseExamTypes.
                        selectedTypeId = examTypes.get(position).getName();
                        typeText.setText(examTypes.get(position).getDate());

                        // Clearing results here makes parseExamList hide the header and list and
                        // show the no-data image, because it sets visibility from results.size().
                        // The adapter is told about the clear, so the shown rows go at once.
                        selectedExamId = "";
                        examText.setText("Select Exam");
                        results.clear();
                        ((SankalpExamResultAdapter) resultList.getAdapter()).notifyDataSetChanged();

                        // This loader builds a new loading dialog and reads the selectedTypeId
                        // just assigned above.
                        loadExamList();
                    }
                });

                dialog.show();
            }});

        // Opens the exam choice built from examNames. Before any type has been chosen and its list
        // loaded, that list is empty and the dialog shows no rows.
        examText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new Dialog(context, R.style.TransparentBackground);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_select_list);
                dialog.setCancelable(false);

                TextView dialogTitleText = (TextView) dialog.findViewById(R.id.textViewDialogTitle);
                dialogTitleText.setTypeface(bodyTypeface);
                dialogTitleText.setText("Select Exam");

                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                btnCancel.setTypeface(bodyTypeface);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                ListView dialogList = (ListView) dialog.findViewById(R.id.listViewDialog);
                // Rows come from examNames, whose positions match exams.
                SelectItemAdapter adapter = new SelectItemAdapter(context,
                        examNames);
                dialogList.setAdapter(adapter);
                dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.cancel();
                        // The SchoolEvent item carries ExamId in its title and ExamName in its
                        // date, as set in parseExamList.
                        selectedExamId = exams.get(position).getTitle();
                        examText.setText(exams.get(position).getDate());

                        // selectedTypeId is already set by the earlier type choice, so the result
                        // URL carries both ids.
                        loadExamResults();
                    }
                });

                dialog.show();
            }});

        return rootView;
    }

    /**
     * Does nothing beyond the framework call. All setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds examTypes and examTypeNames from the response. On any failure the lists stay empty,
     * so the type dialog lists nothing.
     */
    void parseExamTypes(JSONObject response) {
        examTypes.clear();
        examTypeNames.clear();
        try {
            // Throws JSONException if the wrapper key is missing. The catch below then leaves both
            // lists cleared, and the dialog is still dismissed afterwards.
            JSONObject jsonObject = response.getJSONObject("getSankalpExamResultTypeResult");
            Boolean success = jsonObject
                    .getBoolean("Success");
            // When Success is false, no rows are added and the lists stay empty.
            if (success) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    Holiday item = new Holiday();
                    item.setName(c.getString("typeId"));
                    item.setDate(c.getString("typeName"));
                    examTypes.add(item);
                    examTypeNames.add(item.getDate());
                }
            }

            // Visibility depends on results, not on the types just parsed. On the first load
            // results is empty, so the header and list are hidden and the no-data image is shown.
            if (results.size() > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.VISIBLE);
                noDataImage.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the dialog closes for malformed responses as well as good
        // ones.
        dialog.dismiss();
    }

    /**
     * Rebuilds exams and examNames for the chosen type. Earlier entries are cleared first, so
     * switching types never mixes exams from two types.
     */
    void parseExamList(JSONObject response) {
        exams.clear();
        examNames.clear();
        try {
            // A missing wrapper key or Success flag goes to the catch, with the lists left empty.
            JSONObject jsonObject = response.getJSONObject("getSankalpExamResultListResult");
            Boolean success = jsonObject
                    .getBoolean("Success");
            if (success) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    SchoolEvent item = new SchoolEvent();
                    item.setTitle(c.getString("ExamId"));
                    item.setDate(c.getString("ExamName"));
                    exams.add(item);
                    examNames.add(item.getDate());
                }
            }

            // After a type change results has just been cleared, so this branch hides the table
            // and shows the no-data image until an exam is picked.
            if (results.size() > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.VISIBLE);
                noDataImage.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Closes whichever dialog the field holds. After a type choice, that is the loading dialog
        // created by loadExamList.
        dialog.dismiss();
    }

    /**
     * Clears results and refills it from the response's Result array. It then sets a new adapter
     * and shows the table when Success is true, and hides the table when it is false.
     */
    void parseExamResults(JSONObject response) {
        results.clear();
        try {
            // Without this key, JSONException skips the refill, so results stays cleared but the
            // visibility is not changed.
            JSONObject jsonObject = response.getJSONObject("getSankalpExamResultDataResult");
            Boolean success = jsonObject
                    .getBoolean("Success");
            if (success) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    CourseInfo item = new CourseInfo();
                    // Each JSON field is stored in a CourseInfo setter whose name does not match
                    // it. The adapter reads these rows, so the pairing here must stay in step with
                    // it.
                    item.setCourseCode(c.getString("EexamStatus"));
                    item.setCourseName(c.getString("ExamDate"));
                    item.setDepartment(c.getString("ExamPassMarks"));
                    item.setCredits(c.getString("ExamTotalMarks"));
                    item.setSemester(c.getString("Grade"));
                    item.setDuration(c.getString("MarksObtain"));
                    item.setFee(c.getString("MarksOfGraphReportCard"));
                    item.setDescription(c.getString("SubjectDisplayText"));
                    results.add(item);
                }
                // Builds a new adapter over the same results list rather than notifying the old
                // one. It is still a SankalpExamResultAdapter, so the cast in the type handler
                // keeps working.
                SankalpExamResultAdapter sankalpExamResultAdapter = new SankalpExamResultAdapter(getActivity(), results);
                resultList.setAdapter(sankalpExamResultAdapter);

                // These run whenever Success is true, even when Result has no rows. For example,
                // an empty array leaves results at size 0 but still shows the header over an empty
                // list.
                headerLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.VISIBLE);
                noDataImage.setVisibility(View.GONE);

            } else {
                // When Success is false, results stays cleared from above, and the no-data image
                // replaces the table.
                headerLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs for both the cached parse and the refresh parse. Because the cached parse has
        // already dismissed the loading dialog, the second call does not reopen anything.
        dialog.dismiss();
    }
}
