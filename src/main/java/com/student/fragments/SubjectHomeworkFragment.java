/*
 * Shows one day's subject homework for the student's class, starting with today and letting the
 * user pick another day between the academic year start and now. onCreateView reads the class ids
 * from the "StudentPref" preferences, attaches an empty list and calls loadHomework with the API
 * form of the date; each day picked through dateSetListener calls it again. loadHomework shows any
 * Volley-cached response for the URL at once and, when online, refreshes it from the network.
 * Every response reaches showHomework, which rebuilds homeworkList, shows either the list or the
 * no-data image, and closes the loading dialog. Tapping a row hands that Event to the detail
 * screen through a static field.
 */
package com.student.fragments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.AppController;
import com.student.SubjectHomeworkDetailActivity;
import com.student.adapter.SubjectHomeworkAdapter;
import com.student.model.Event;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectHomeworkFragment extends Fragment {

    ListView listView;
    Context context;
    /**
     * Rows behind the list, cleared and refilled by each showHomework call; a tap indexes it by
     * list position, so it has to match the adapter's rows in order.
     */
    ArrayList<Event> homeworkList;
    View rootView;
    /**
     * Holds the currently chosen day. It seeds the picker and is changed in place by
     * dateSetListener, so reopening the picker starts on the last chosen day.
     */
    Calendar calendar;
    TextView dateText;
    Typeface typeface, typefaceSecondary;
    /**
     * Replaced on every loadHomework call; the network callbacks and showHomework dismiss
     * whichever dialog is stored here at that moment.
     */
    Dialog loadingDialog;
    SharedPreferences prefs;
    com.android.volley.toolbox.JsonObjectRequest request;
    ImageView noDataImage;

    /**
     * Both callers pass the date already in yyyy-MM-dd form; it fills the last of the six values
     * formatted into ApiConfig.subjectHomeworkUrl, after the five class ids.
     */
    private void loadHomework(final String date) {
        // The dialog cannot be cancelled by the user, so it stays up until showHomework or an
        // error listener dismisses it.
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();
        Calendar c = Calendar.getInstance();
        // Keys missing from the preferences become empty strings in the URL rather than raising an
        // error. The whole URL, date included, is Volley's cache key, so each day is cached
        // separately.
        String url = String.format(ApiConfig.subjectHomeworkUrl, prefs.getString("SchoolId", ""), prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""), prefs.getString("StreamId", ""), prefs.getString("DivisionId", ""), date);
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                // The cached bytes are decoded as UTF-8 before being parsed as JSON.
                String data = new String(entry.data, "UTF-8");
                try {
                    // Showing the cached copy also dismisses the loading dialog, so the refresh
                    // below runs without it; its response then replaces the list again.
                    showHomework(new JSONObject(data));
                    // Offline, the cached copy is all that is shown and no request is queued.
                    if(ConnectivityChecker.isNetworkAvailable(context)) {
                        // Making json object request
                        request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
                            url, null, new com.android.volley.Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // Callbacks can arrive after the fragment has left its activity;
                                // showHomework needs getActivity() and the views, so the response
                                // is dropped in that case.
                                if (!isAdded()) return;
                                com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                if (response != null) {
                                    showHomework(response);
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                if (!isAdded()) return;
                                // On a failed refresh the cached list stays on screen; dismissing
                                // a dialog that is already closed has no effect.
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
            // Making json object request
            request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
                    url, null, new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    if (!isAdded()) return;
                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                    if (response != null) {
                        showHomework(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    if (!isAdded()) return;
                    loadingDialog.dismiss();
                }
            });
            // With nothing cached, the request is sent even without a connection; a failure then
            // only closes the dialog and leaves the list and image as they were.
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subject_homework, container, false);
        context = getActivity();
        typeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontSemibold);
        typefaceSecondary = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
        // All ids for the request URL are read from this private preferences file.
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        listView = (ListView) rootView.findViewById(R.id.listViewAssignment);
        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);
        dateText = (TextView) rootView.findViewById(R.id.textViewDate);
        dateText.setTypeface(typeface);
        homeworkList = new ArrayList<Event>();
        // The list starts empty until loadHomework delivers data.
        listView.setAdapter(new SubjectHomeworkAdapter(getActivity(), homeworkList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail activity reads the chosen homework from its static field, so the
                // field is set before the activity starts.
                SubjectHomeworkDetailActivity.homework = homeworkList.get(position);
                Intent homeworkDetailIntent = new Intent(getActivity(), SubjectHomeworkDetailActivity.class);
                startActivity(homeworkDetailIntent);
            }
        });
        // Two forms of the same day: yyyy-MM-dd goes into the request URL, and dd-MM-yyyy is shown
        // in the label.
        final SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        calendar = Calendar.getInstance();
        String formatApi = sdfApi.format(calendar.getTime());
        String date = sdf.format(calendar.getTime());
        dateText.setText(date);
        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the day currently held in calendar.
                DatePickerDialog dateDialog = new DatePickerDialog(context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                try {
                    // AcademicYearStartDate is parsed with the US-locale pattern in dateFormat. If
                    // parsing fails, the exception skips both setMinDate and setMaxDate, so the
                    // picker opens without limits.
                    Date strtDate = dateFormat.parse(prefs.getString("AcademicYearStartDate", ""));
                    dateDialog.getDatePicker().setMinDate(strtDate.getTime());
                    Calendar currentCal = Calendar.getInstance();
                    // The upper bound is the current moment, so days after today cannot be chosen.
                    dateDialog.getDatePicker().setMaxDate(currentCal.getTimeInMillis());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dateDialog.show();
            }
        });
        // The first load always uses today's date.
        loadHomework(formatApi);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Field initialisers run when the fragment is constructed, so this format exists before
     * onCreateView installs the click listener that uses it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa", Locale.US);

    /**
     * Calendar and DatePicker both count months from zero, so month is stored without adjustment;
     * the label and the request are then both taken from the updated calendar.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            final SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd");
            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String formatApi = sdfApi.format(calendar.getTime());
            String date = sdf.format(calendar.getTime());
            dateText.setText(date);
            loadHomework(formatApi);
        }
    };

    /**
     * Expects getSubjectHomeworkResult holding a Success flag and a Result array. Each item needs
     * all seven keys: getString throws on a missing one, and the catch ends the loop, keeping only
     * the items added before it.
     */
    void showHomework(JSONObject response) {
        // Clearing first makes each call replace rather than append, which matters because a
        // cached and a network response can both arrive for one load.
        homeworkList.clear();
        try {
            JSONObject getHomeworkJson = response.getJSONObject("getSubjectHomeworkResult");
            Boolean success = getHomeworkJson.getBoolean("Success");
            if (success) {
                JSONArray jArray = getHomeworkJson.getJSONArray("Result");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    // Event's setters carry homework fields under unrelated names: venue holds the
                    // text, title the date, date the isAttachment flag, startTime the upload
                    // count, endTime the file path, organizer the subject id and description the
                    // subject name. Any reader of these objects must use this same mapping.
                    Event homework = new Event();
                    homework.setVenue(jObject.getString("text"));
                    homework.setTitle(jObject.getString("date"));
                    homework.setDate(jObject.getString("isAttachment"));
                    homework.setStartTime(jObject.getString("noOfUpload"));
                    homework.setEndTime(jObject.getString("filePath"));
                    homework.setOrganizer(jObject.getString("subjectId"));
                    homework.setDescription(jObject.getString("subjectName"));
                    homeworkList.add(homework);
                }
                // A new adapter over homeworkList is attached before the list is made visible.
                listView.setAdapter(new SubjectHomeworkAdapter(getActivity(), homeworkList));
                listView.setVisibility(View.VISIBLE);
                noDataImage.setVisibility(View.GONE);
            } else {
                // A Success of false counts as no homework: the cleared list is attached and the
                // no-data image takes the list's place.
                listView.setAdapter(new SubjectHomeworkAdapter(getActivity(), homeworkList));
                listView.setVisibility(View.GONE);
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((SubjectHomeworkAdapter) listView.getAdapter()).notifyDataSetChanged();
        loadingDialog.dismiss();
    }

    /**
     * Only request code 10 is handled. On Android M and later, if storage write permission is
     * still missing when the answer arrives, the same request is made again, so this method runs
     * again on the next answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10: {
                int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            10);
                }
                return;
            }
        }
    }
}
