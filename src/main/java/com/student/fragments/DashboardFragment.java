/*
 * Builds the student dashboard: a header card filled from saved preferences and a grid of menu
 * tiles whose contents come from a server menu response. onCreateView reads the stored ids, fills
 * the card, wires the grid click handler and calls loadMenu. loadMenu shows the menu from the
 * request queue's cache and refreshes it over the network, or fetches it when nothing is cached.
 * Each menu response goes through populateMenu, which rebuilds the index-aligned menuEntries and
 * menuKeys lists, sets the grid adapter and then calls openRedirectedFragment to jump to a screen
 * named in the fragment arguments. A tap and a redirect both swap the chosen screen into the
 * activity's container and set the shared header text.
 */
package com.student.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.student.AppController;
import com.student.MainActivity;
import com.student.ProfileActivity;
import com.student.adapter.MenuAdapter;
import com.student.model.KeyValueEntry;
import com.student.model.MenuItem2;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard screen hosted in MainActivity; it opens other screens by replacing itself in the
 * activity's container view.
 */
public class DashboardFragment extends Fragment {

    View rootView;
    TextView textViewName, textViewDepartmentTitle, textViewDepartment, textViewSemesterTitle, textViewSemester, textViewPoweredBy;
    CircularImageView imageViewProfile;
    Typeface typefaceSemibold, typefaceRegular;
    private int year;
    private int month;
    private int day;
    GridView gridViewMenu;
    ArrayList<MenuItem2> dashboardItems;
    String collegeId = "", academicTransId = "", termId = "", userId = "";
    SharedPreferences preferences;
    /**
     * Set in onAttach, which the lifecycle runs before onCreateView, so the preference, Picasso,
     * connectivity and adapter calls below can use it.
     */
    Context context;
    LinearLayout layoutProfile;
    /**
     * Static, so every instance and any other class share one value; the dashboard sets it to true
     * whenever it writes a screen title into the header.
     */
    public static Boolean titleUpdated = false;
    /**
     * Menu tiles built by populateMenu in server order after filtering; the grid adapter is built
     * on this list, so a tapped grid position indexes into it directly.
     */
    ArrayList<KeyValueEntry> menuEntries;
    LinearLayout layoutAttendance;
    String todayDate = "";
    /**
     * Holds the type id of each entry at the same index as menuEntries, so indexOf on a type id
     * gives that entry's position.
     */
    ArrayList<String> menuKeys = new ArrayList<>();
    /**
     * Holds the most recently queued menu request, either the first fetch or the refresh.
     */
    JsonObjectRequest menuRequest;

    public DashboardFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_dashboard_fragment, container, false);

        typefaceSemibold = Typeface.createFromAsset(getResources().getAssets(), ApiConfig.fontSemiboldAlt);
        typefaceRegular = Typeface.createFromAsset(getResources().getAssets(), ApiConfig.fontRegular);
        // Each missing key reads as an empty string, so the ids and the texts below are never
        // null.
        preferences = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        collegeId = preferences.getString("CollegeId", "");
        academicTransId = preferences.getString("AcademicTransId", "");
        userId = preferences.getString("UserId", "");
        termId = preferences.getString("TermId", "");
        menuEntries = new ArrayList<>();
        // Runs on every view creation, so coming back to the dashboard through the back stack
        // resets the header to the dashboard title.
        MainActivity.headerText.setText(getString(R.string.my_dashboard));
        textViewName = (TextView) rootView.findViewById(R.id.textViewName);
        textViewDepartmentTitle = (TextView) rootView.findViewById(R.id.textViewDepartmentTitle);
        textViewDepartment = (TextView) rootView.findViewById(R.id.textViewDepartment);
        textViewSemesterTitle = (TextView) rootView.findViewById(R.id.textViewSemesterTitle);
        textViewSemester = (TextView) rootView.findViewById(R.id.textViewSemester);
        textViewPoweredBy = (TextView) rootView.findViewById(R.id.textViewPoweredBy);
        imageViewProfile = (CircularImageView) rootView.findViewById(R.id.imageViewProfile);
        layoutProfile = (LinearLayout) rootView.findViewById(R.id.layoutProfile);
        layoutAttendance = (LinearLayout) rootView.findViewById(R.id.layoutAttendance);
        textViewName.setTypeface(typefaceSemibold);
        textViewDepartmentTitle.setTypeface(typefaceSemibold);
        textViewDepartment.setTypeface(typefaceRegular);
        textViewSemesterTitle.setTypeface(typefaceSemibold);
        textViewSemester.setTypeface(typefaceRegular);
        textViewPoweredBy.setTypeface(typefaceSemibold);
        gridViewMenu = (GridView) rootView.findViewById(R.id.gridViewMenu);
        dashboardItems = ApiConfig.buildMenu();
        gridViewMenu.setOnItemClickListener((parent, view, position, id) -> {
            // Grid positions follow menuEntries, which populateMenu rebuilds in place before
            // setting a new adapter on the same list.
            KeyValueEntry kv = menuEntries.get(position);
            String label = kv.getValue();
            Fragment fragment = null;
            String type = kv.getType();
            // Entries whose type matches no case leave fragment null; the header is still set to
            // the label below, but nothing is opened.
            switch (type) {
                case "1":
                    fragment = new ProfileFragment();
                    break;
                case "8":
                    fragment = new PhotoGalleryFragment();
                    break;
                case "3":
                    fragment = new NoticeFragment();
                    break;
                case "16":
                case "15":
                case "34":
                case "18":
                    // These four types treat the entry's detail text as a URI and let the user
                    // choose an app to view it; the dashboard stays in place.
                    Intent browse = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(kv.getName()));
                    startActivity(Intent.createChooser(browse, "Open with"));
                    break;
                case "17":
                    // The entry's detail text becomes the destination of a directions query that
                    // starts from the user's current location.
                    Intent directions = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr=My Location&daddr=" + kv.getName()));
                    startActivity(Intent.createChooser(directions, "Open with"));
                    break;
                case "2":
                    fragment = new AttendanceFragment();
                    break;
                case "9":
                    fragment = new MealMenuFragment();
                    break;
                case "20":
                    fragment = new PtmFragment();
                    break;
                case "10":
                    fragment = new SyllabusFragment();
                    break;
                case "4":
                    fragment = new HomeworkFragment2();
                    break;
                case "14":
                    fragment = new HolidayHomeworkFragment();
                    break;
                case "11":
                    fragment = new AssignmentFragment();
                    break;
                case "6":
                    fragment = new FeesFragment();
                    break;
                case "13":
                    fragment = new TimetableFragment();
                    break;
                case "5":
                    fragment = new TransportFragment();
                    break;
                case "22":
                    fragment = new ExamScheduleFragment();
                    break;
                case "7":
                    fragment = new RemarkFragment();
                    break;
                case "31":
                    fragment = new HomeworkFragment();
                    break;
                case "30":
                    fragment = new SubjectHomeworkFragment();
                    break;
                case "12":
                    fragment = new LeaveFragment();
                    break;
                case "21":
                    fragment = new AchievementFragment();
                    break;
                case "23":
                    fragment = new ExamResultFragment();
                    break;
                case "27":
                    fragment = new CalendarFragment();
                    break;
                case "28":
                    fragment = new FeedbackFragment();
                    break;
                case "29":
                    fragment = new BusTrackingFragment2();
                    break;
                case "25":
                    fragment = new BusTrackingFragment();
                    break;
                case "24":
                    fragment = new ExamResultFragment3();
                    break;
                case "26":
                    fragment = new PaperFragment();
                    break;
                case "19":
                    fragment = new FeesPayFragment();
                    break;
                case "100":
                    fragment = new VideosFragment();
                    break;
                case "32":
                    fragment = new ExamResultFragment2();
                    break;
                case "33":
                    fragment = new FeesFragment2();
                    break;
            }

            // Entries that open an external app keep the current title
            if (!type.equals("15") && !type.equals("16") && !type.equals("17") && !type.equals("18") && !type.equals("34"))
                titleUpdated = true;
            if (!type.equals("15") && !type.equals("16") && !type.equals("17") && !type.equals("18") && !type.equals("34"))
                MainActivity.headerText.setText(label);

            // getFragmentManager returns null once the fragment is detached, so a late tap does
            // nothing. Adding to the back stack lets Back return to the dashboard.
            if (fragment != null && getFragmentManager() != null) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack("")
                        .commit();
            }
        });
        // The photo is loaded only when a path is stored; otherwise the layout's own image stays.
        if (!preferences.getString("photo", "").isEmpty()) {
            com.squareup.picasso.Picasso.with(context).load(preferences.getString("photo", "")).into(imageViewProfile);
        }
        textViewName.setText(preferences.getString("studentName", ""));
        // Joins standard and division with a dash, for example "5" and "B" give "5-B"; with
        // neither stored the text is just "-".
        textViewDepartment.setText(preferences.getString("standard", "") + "-" + preferences.getString("division", ""));
        // Shows the stored mobile number, or "-" when none is stored.
        textViewSemester.setText(preferences.getString("mobile", "").isEmpty() ? "-" : preferences.getString("mobile", ""));
        layoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });
        layoutAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at zero, so one is added before padding; for example month 2 and
        // day 5 format as "03" and "05", giving year-03-05.
        todayDate = year + "-" + (new DecimalFormat("00").format(month + 1)) + "-" + new DecimalFormat("00").format(day);
        imageViewProfile.setOnClickListener(DashboardFragment::onImageClick);
        textViewPoweredBy.setOnClickListener(this::onWebsiteClick);

        // Called last, after the grid and its click handler exist, because a cached menu is shown
        // synchronously inside this call.
        loadMenu();
        LinearLayout llAds = (LinearLayout) rootView.findViewById(R.id.llAds);

        return rootView;
    }

    // Shows the cached menu first and refreshes it from the network when online
    private void loadMenu() {
        // The school id is filled into the menu URL, and the same URL is the cache key, so each
        // school has its own cached menu.
        String menuUrl = String.format(ApiConfig.menuUrl, preferences.getString("SchoolId", ""));
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(menuUrl);
        // With a cached copy, the menu appears at once and the network is only asked for a refresh
        // when it is reachable; without one, the request is sent whatever the connectivity.
        if (entry != null) {
            try {
                // Cached bytes are decoded as UTF-8 before parsing. If decoding or parsing fails,
                // nothing is shown and no refresh request is sent, because the request is built
                // inside the same try.
                String data = new String(entry.data, "UTF-8");
                try {
                    JSONObject response = new JSONObject(data);
                    populateMenu(response);
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        menuRequest = new JsonObjectRequest(Request.Method.GET, menuUrl, null, this::onDashboardResponse, DashboardFragment::ignoreDashboardError);
                        AppController.getInstance().addToRequestQueue(menuRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // First-time fetch: until this succeeds the grid has no adapter, and a failure leaves
            // the grid empty.
            menuRequest = new JsonObjectRequest(Request.Method.GET, menuUrl, null, this::onMenuResponse, DashboardFragment::ignoreMenuError);
            AppController.getInstance().addToRequestQueue(menuRequest);
        }
    }

    private void onMenuResponse(JSONObject response) {
        VolleyLog.d("Volley", "Response: " + response.toString());
        populateMenu(response);
    }

    private static void ignoreMenuError(VolleyError volleyError) {
    }

    /**
     * Handles the refresh after a cached menu was shown; populateMenu rebuilds the grid from the
     * new response.
     */
    private void onDashboardResponse(JSONObject response) {
        VolleyLog.d("Volley", "Response: " + response.toString());
        populateMenu(response);
    }

    /**
     * Refresh errors are dropped, so the menu already shown from the cache stays.
     */
    private static void ignoreDashboardError(VolleyError volleyError) {
    }

    private void onWebsiteClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/")));
    }

    private static void onImageClick(View view) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects the response wrapped in a getMenuForAndroidResult object holding a Success flag and
     * a Result array of items with status, id, detail, orderNo and title.
     */
    void populateMenu(JSONObject response) {
        // Both lists are cleared together before rebuilding, so repeated calls from the cache and
        // then the network do not duplicate tiles, and the two lists keep matching indexes.
        menuEntries.clear();
        menuKeys.clear();
        try {
            response = response.getJSONObject("getMenuForAndroidResult");
            if (response.getBoolean("Success")) {
                JSONArray array = response.getJSONArray("Result");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    KeyValueEntry kv = new KeyValueEntry();
                    // An item is kept only when its status is true and its lower-cased id appears
                    // in ApiConfig.menuTitles; the icon is taken from menuIconIds at that same
                    // index.
                    if (jo.getBoolean("status")) {
                        int index = ApiConfig.menuTitles.indexOf(jo.getString("id").toLowerCase());
                        if (index != -1) {
                            kv.setIconId(ApiConfig.menuIconIds.get(index));
                            kv.setName(jo.getString("detail"));
                            kv.setType(jo.getString("id"));
                            // The value holds the title shown in the header.
                            kv.setOrderNo(jo.getString("orderNo"));
                            kv.setValue(jo.getString("title"));
                            menuEntries.add(kv);
                            // Adding to menuKeys right after menuEntries keeps the two lists
                            // aligned index for index.
                            menuKeys.add(kv.getType());
                        }
                    }
                }
                gridViewMenu.setAdapter(new MenuAdapter(context, menuEntries));
            } else {
                // When Success is false the grid gets an adapter over the just-cleared list, so
                // the menu shows no tiles.
                gridViewMenu.setAdapter(new MenuAdapter(context, menuEntries));
            }
        } catch (JSONException e) {
            // A parse error part-way through leaves the entries added so far in the lists and
            // skips setting the adapter, but the redirect below still runs.
            e.printStackTrace();
        }
        // Runs after every populateMenu call, so when both the cached and the network menu arrive,
        // the redirect in the arguments is handled once for each.
        openRedirectedFragment();
    }

    // Opens the screen that a notification asked for through the arguments
    void openRedirectedFragment() {
        // The arguments bundle stays attached to this fragment after use, so the requested type is
        // read again on every menu load.
        Bundle bundle = DashboardFragment.this.getArguments();
        if (bundle != null) {
            String noti_type = bundle.getString("notiTypeForRedirect", "");
            Fragment fragment = null;
            String label = "";
            switch (noti_type) {
                case "homework":
                    fragment = new HomeworkFragment2();
                    // The title is found by the type id's index in menuKeys, and that index is
                    // used to read menuEntries. A type id missing from the menu gives no title.
                    label = menuKeys.contains("4") ? menuEntries.get(menuKeys.indexOf("4")).getValue() : null;
                    break;
                case "subject homework":
                    fragment = new SubjectHomeworkFragment();
                    label = menuKeys.contains("30") ? menuEntries.get(menuKeys.indexOf("30")).getValue() : null;
                    break;
                case "class homework":
                    fragment = new HomeworkFragment();
                    label = menuKeys.contains("31") ? menuEntries.get(menuKeys.indexOf("31")).getValue() : null;
                    break;
                case "notice":
                    fragment = new NoticeFragment();
                    label = menuKeys.contains("3") ? menuEntries.get(menuKeys.indexOf("3")).getValue() : null;
                    break;
                case "album":
                    fragment = new PhotoGalleryFragment();
                    label = menuKeys.contains("8") ? menuEntries.get(menuKeys.indexOf("8")).getValue() : null;
                    break;
                case "assignment":
                    fragment = new AssignmentFragment();
                    label = menuKeys.contains("11") ? menuEntries.get(menuKeys.indexOf("11")).getValue() : null;
                    break;
                case "syllabus":
                    fragment = new SyllabusFragment();
                    label = menuKeys.contains("10") ? menuEntries.get(menuKeys.indexOf("10")).getValue() : null;
                    break;
                case "time table":
                    fragment = new TimetableFragment();
                    label = menuKeys.contains("13") ? menuEntries.get(menuKeys.indexOf("13")).getValue() : null;
                    break;
                case "holiday homework":
                    fragment = new HolidayHomeworkFragment();
                    label = menuKeys.contains("14") ? menuEntries.get(menuKeys.indexOf("14")).getValue() : null;
                    break;
                case "attendance":
                    fragment = new AttendanceFragment();
                    label = menuKeys.contains("2") ? menuEntries.get(menuKeys.indexOf("2")).getValue() : null;
                    break;
                case "ptm":
                    fragment = new PtmFragment();
                    label = menuKeys.contains("20") ? menuEntries.get(menuKeys.indexOf("20")).getValue() : null;
                    break;
                case "mealmenu":
                    fragment = new MealMenuFragment();
                    label = menuKeys.contains("9") ? menuEntries.get(menuKeys.indexOf("9")).getValue() : null;
                    break;
            }

            // A screen missing from the loaded menu is not opened. For a type with no case, the
            // header is set to the empty label and nothing is opened.
            if (label == null) return;
            // Reached with a non-null label, including the empty label of a type with no case; the
            // header and the shared flag are set before any screen is opened.
            MainActivity.headerText.setText(label);
            titleUpdated = true;
            // fragment is null only for a type with no case; the transaction is also skipped once
            // the fragment is detached.
            if (fragment != null && getFragmentManager() != null) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack("")
                        .commit();
            }
        }
    }
}
