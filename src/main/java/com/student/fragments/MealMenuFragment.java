/*
 * Shows the meal menu for one day and lets the user pick another day, fetching each day's menu
 * from the server with Volley. Ids kept in the "StudentPref" preferences build the menu URL.
 * fetchMealMenu shows a blocking loading dialog and routes cached or network JSON to
 * parseMealMenu, which fills the shared meals list and dismisses that dialog. The shared calendar
 * holds the chosen day: it seeds each date picker, and dateSetListener updates it before
 * refetching. fetchProfile runs on each view creation, and saveProfile writes the profile into the
 * same preferences, then redraws the meal status banner from them.
 */
package com.student.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.AppController;
import com.student.adapter.MealMenuAdapter;
import com.student.model.Meal;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealMenuFragment extends Fragment {

    View rootView;
    TextView dateText;
    ListView mealListView;
    /**
     * Backing list for the adapter. parseMealMenu clears and refills it in place, so every adapter
     * set on the list view wraps this same list object.
     */
    ArrayList<Meal> meals;
    /**
     * The currently selected day. It starts at today, seeds every DatePickerDialog and is changed
     * only by dateSetListener, so a reopened picker starts on the last chosen day.
     */
    Calendar calendar;

    Context context;
    ImageView calendarIcon;

    /**
     * Replaced on each fetchMealMenu call; the callbacks dismiss whichever dialog this field holds
     * at that moment.
     */
    Dialog loadingDialog;

    Typeface typeface;
    Typeface secondaryTypeface;
    /**
     * The shared "StudentPref" store. It supplies the ids for both URLs, the hint flag and the
     * banner text, and it receives the profile fields written by saveProfile.
     */
    SharedPreferences prefs;
    ImageView noDataImage;
    RelativeLayout hintLayout;
    TextView mealMenuText;

    /**
     * Holds the most recently built request, meal or profile; the code only assigns it and then
     * queues it.
     */
    com.android.volley.toolbox.JsonObjectRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_meal_fragment, container, false);
        context = getActivity();
        typeface = Typeface.createFromAsset(context.getAssets(), com.student.util.ApiConfig.fontSemibold);
        secondaryTypeface = Typeface.createFromAsset(context.getAssets(), com.student.util.ApiConfig.fontRegular);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);


        meals = new ArrayList<>();
        dateText = (TextView) rootView.findViewById(R.id.textViewDate);
        dateText.setTypeface(typeface);
        mealListView = (ListView) rootView.findViewById(R.id.listViewMealMenu);
        calendarIcon = (ImageView) rootView.findViewById(R.id.imageViewCalender);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.layoutHint);
        mealMenuText = (TextView) rootView.findViewById(R.id.textViewmealMenuObtained);
        mealMenuText.setTypeface(typeface);
        // The hint overlay stays visible until the user taps it once, and the tap stores the flag
        // so later views skip it. With no stored flag, the default false shows the overlay.
        if(!prefs.getBoolean("isHintMealMenu", false)){
            hintLayout.setVisibility(View.VISIBLE);
        }
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLayout.setVisibility(View.GONE);
                prefs.edit().putBoolean("isHintMealMenu", true).apply();
            }
        });
        // An adapter is attached before any data arrives, so the cast in parseMealMenu finds a
        // MealMenuAdapter even when the response fails or reports no success.
        mealListView.setAdapter(new MealMenuAdapter(getActivity(),meals));
        noDataImage = (ImageView)rootView.findViewById(R.id.imageViewNoData);
        noDataImage.setVisibility(View.GONE);
        // The same moment is formatted twice: year-month-day for the request URL and
        // day-month-year for the visible label. Both strings must be rebuilt together whenever the
        // day changes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
        calendar = Calendar.getInstance();
        String dateString = format.format(calendar.getTime());
        String dateString2 = format2.format(calendar.getTime());
        dateText.setText(dateString2);
        // Loads today's menu right away; later days are loaded through dateSetListener.
        fetchMealMenu(dateString);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and the icon both open a picker seeded from the calendar field, and
                // both hand the result to the shared dateSetListener.
                DatePickerDialog dialog = new DatePickerDialog(context,dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(context,dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        // The banner appears only when "mealMenuObtained" holds text. Its background is green when
        // "isFoodObtained" is "Yes" and red for any other value, including a missing key, which
        // defaults to "No".
        if(prefs.getString("mealMenuObtained","").equals("")){
            mealMenuText.setVisibility(View.GONE);
        }else{
            mealMenuText.setVisibility(View.VISIBLE);
            mealMenuText.setText(prefs.getString("mealMenuObtained",""));

            if(prefs.getString("isFoodObtained","No").equals("Yes")){
                mealMenuText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
            }else{
                mealMenuText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
            }

        }
        // Refreshes the profile; saveProfile repeats the banner logic above once the response is
        // stored.
        fetchProfile();
        return rootView;
    }

    /**
     * Builds the menu URL for the given yyyy-MM-dd day and serves it cache-first. A cached copy is
     * shown at once and refreshed only when a network is available; without a cache entry the
     * request goes out unconditionally.
     */
    private void fetchMealMenu(String dateString) {
        loadingDialog=new Dialog(context,R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        // Not cancelable, so the user waits until parseMealMenu or an error listener dismisses it.
        loadingDialog.setCancelable(false);
        TextView textView =(TextView)loadingDialog.findViewById(R.id.textViewLoading);
        textView.setTypeface(typeface);
        loadingDialog.show();

        // Missing preference ids become empty strings in the URL. The same URL is the Volley cache
        // key looked up below.
        String url = String.format(ApiConfig.mealMenuUrl, prefs.getString("SchoolId",""), prefs.getString("AcademicyearId",""), prefs.getString("StandardId",""),dateString);
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);

        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                try {
                    // Renders the cached copy synchronously. This also dismisses the loading
                    // dialog, so a later network response only replaces the list.
                    parseMealMenu(new JSONObject(data));
                    if(ConnectivityChecker.isNetworkAvailable(context)){
                        request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url,
                                null, new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The response can arrive after the fragment is detached;
                                // returning early keeps the callback from touching views or
                                // getActivity of a fragment that is gone.
                                if (!isAdded()) return;
                                com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                if (response != null) {
                                    parseMealMenu(response);
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                if (!isAdded()) return;
                                // On failure only the dialog closes; the list keeps the cached
                                // menu already shown.
                                loadingDialog.dismiss();
                            }
                        });

                        // add the request object to the queue to be executed
                        AppController.getInstance().addToRequestQueue(request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {

            // With no cached copy, the list keeps its previous contents until this response is
            // parsed.
            request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url,
                    null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isAdded()) return;
                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                    if (response != null) {
                        parseMealMenu(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    if (!isAdded()) return;
                    // A failed request leaves the list and the no-data image as they were.
                    loadingDialog.dismiss();
                }
            });

            // add the request object to the queue to be executed
            AppController.getInstance().addToRequestQueue(request);
        }
    }
    /**
     * Requests the student profile for the stored student and school ids and hands the response to
     * saveProfile. Unlike fetchMealMenu, a cached entry is not parsed. It only decides whether a
     * request is sent, and with a cache entry but no network nothing is requested.
     */
    private void fetchProfile() {

        String url = String.format(ApiConfig.profileUrl, prefs.getString("StudentTransId",""), prefs.getString("SchoolId",""));
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);

        if (entry != null) {
            try {
                new String(entry.data, "UTF-8");
                if(ConnectivityChecker.isNetworkAvailable(context)){
                    request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url,
                            null, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                saveProfile(response);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        // Errors are ignored, so the preferences and the banner keep their earlier
                        // values.
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {

                        }
                    });

                    // add the request object to the queue to be executed
                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {

            request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url,
                    null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                    if (response != null) {
                        saveProfile(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                }
            });

            // add the request object to the queue to be executed
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Copies the profile from "profileV1Result.Result" into preferences when "Success" is true,
     * then redraws the meal status banner from the preferences. getString throws on any missing
     * key, which skips apply, so either every field is written or none is.
     */
    void saveProfile(JSONObject jsonObject){
        try {
            JSONObject result = jsonObject.getJSONObject("profileV1Result");
            Boolean success = result.getBoolean("Success");
            if(success) {
                JSONObject profileObject = result.getJSONObject("Result");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("address", profileObject.getString("address"));
                editor.putString("address2", profileObject.getString("address2"));
                editor.putString("address3", profileObject.getString("address3"));
                editor.putString("bloodGroup", profileObject.getString("bloodGroup"));
                editor.putString("cast", profileObject.getString("cast"));
                editor.putString("cast", profileObject.getString("cast"));
                editor.putString("division", profileObject.getString("division"));
                editor.putString("emailId", profileObject.getString("emailId"));
                editor.putString("empName", profileObject.getString("empName"));
                editor.putString("gender", profileObject.getString("gender"));
                editor.putString("grnNo", profileObject.getString("grnNo"));
                editor.putString("mobile", profileObject.getString("mobile"));
                editor.putString("mobile2", profileObject.getString("mobile2"));
                editor.putString("paddress1", profileObject.getString("paddress1"));
                editor.putString("paddress2", profileObject.getString("paddress2"));
                editor.putString("paddress3", profileObject.getString("paddress3"));
                editor.putString("pcity", profileObject.getString("pcity"));
                editor.putString("photo", profileObject.getString("photo"));
                editor.putString("ppincode", profileObject.getString("ppincode"));
                editor.putString("pstate", profileObject.getString("pstate"));
                editor.putString("religion", profileObject.getString("religion"));
                editor.putString("rollNo", profileObject.getString("rollNo"));
                editor.putString("standard", profileObject.getString("standard"));
                editor.putString("state", profileObject.getString("state"));
                editor.putString("studentName", profileObject.getString("studentName"));
                editor.putString("subCast", profileObject.getString("subCast"));
                editor.putString("zipcode", profileObject.getString("zipcode"));
                String dob = profileObject.getString("dob");
                // Keeps only the text before the first space, so "a b" stores "a". A value without
                // a space is kept whole.
                String dob_list[] = dob.split(" ");
                editor.putString("dob", dob_list[0]);
                // These two keys drive the banner below and the banner in onCreateView.
                editor.putString("isFoodObtained",profileObject.getString("isFoodObtained"));
                editor.putString("mealMenuObtained",profileObject.getString("mealMenuObtained"));

                editor.apply();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether or not the response succeeded, so the banner always reflects what the
        // preferences hold now.
        if(prefs.getString("mealMenuObtained","").equals("")){
            mealMenuText.setVisibility(View.GONE);
        }else{
            mealMenuText.setVisibility(View.VISIBLE);
            mealMenuText.setText(prefs.getString("mealMenuObtained",""));
            if(prefs.getString("isFoodObtained","No").equals("Yes")){
                mealMenuText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
            }else{
                mealMenuText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
            }

        }
    }

    /**
     * Replaces the list only when "Success" is true; false hides the list and shows the no-data
     * image. A true result with an empty array shows an empty list without that image. A JSON
     * error leaves the views as they were, and the list shows the meals parsed before it.
     */
    void parseMealMenu(JSONObject jsonObject){
        try {
            JSONObject result = jsonObject.getJSONObject("getMealMenuResult");
            Boolean success = result.getBoolean("Success");
            if(success) {
                JSONArray resultArray = result.getJSONArray("Result");
                // Cleared only after "Result" has been read as an array, so a response without
                // that array keeps the old meals.
                meals.clear();
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject mealObject = resultArray.getJSONObject(i);
                    Meal meal = new Meal();
                    meal.setId(mealObject.getString("id"));
                    meal.setContent( mealObject.getString("content"));
                    meal.setType( mealObject.getString("type"));
                    meal.setMealDate(mealObject.getString("mealDate"));
                    noDataImage.setVisibility(View.GONE);
                    meals.add(meal);
                }
                // A new adapter is set on each success, wrapping the same meals list.
                mealListView.setAdapter(new MealMenuAdapter(getActivity(),meals));
                mealListView.setVisibility(View.VISIBLE);
                noDataImage.setVisibility(View.GONE);
            }else{
                mealListView.setVisibility(View.GONE);
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((MealMenuAdapter) mealListView.getAdapter()).notifyDataSetChanged();
        // Dismisses the dialog after every parse, cached or network, including parses that hit a
        // JSON error.
        loadingDialog.dismiss();
    }

    /**
     * Receives the picked day. monthOfYear is zero-based like Calendar.MONTH, so it is stored
     * unchanged. The calendar is updated first so the next picker opens on this day, then the
     * label is redrawn and that day's menu is fetched.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
                    String dateString = sdf.format(calendar.getTime());
                    String dateString2 = sdf2.format(calendar.getTime());
                    dateText.setText(dateString2);
                    fetchMealMenu(dateString);

                }
            };
}
