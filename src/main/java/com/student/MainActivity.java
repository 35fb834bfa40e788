/*
 * Runs the student app's main screen: it reads the saved session from the StudentPref preferences,
 * logs in again in the background once a Firebase token arrives, and swaps the dashboard and other
 * screens into the container when drawer items are chosen. A successful login stores the server's
 * ids and fetches the profile. A profile reload from the drawer instead starts a chain in which
 * each Volley callback starts the next request, and only the last step or an error dismisses the
 * shared loadingDialog. Every URL is built from ids in the preferences, so those must be written
 * before a loader runs.
 */
package com.student;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.credojoy.student.R;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.student.adapter.LoginUserAdapter;
import com.student.fragments.ChangePasswordFragment;
import com.student.fragments.DashboardFragment;
import com.student.model.Account;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;
import com.student.util.LoginDatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives drawer picks through onItemSelected. Positions 0 and 1 swap a fragment into
 * R.id.container and push it on the back stack; every other position acts directly and returns
 * without a transaction.
 */
public class MainActivity extends AppCompatActivity implements
        DrawerSelectListener {

    /**
     * Set to this activity at the start of every onCreate. Being static, it always refers to the
     * most recently created instance, and it is the Context handed to dialogs, the database
     * helper, both tasks, Picasso and the connectivity checks.
     */
    public static Context appContext;
    /**
     * Drawer fragment declared in the layout and found in onCreate. The menu button and
     * onBackPressed open and close it, and both profile handlers call refreshHeader on it after
     * saving new profile data.
     */
    private NavigationDrawerFragment navigationDrawer;
    private Toolbar toolbar;
    private LinearLayout adsLayout;
    /**
     * Assigned last in onCreate and read nowhere else in this class; being static, it holds the
     * support manager of the latest instance.
     */
    public static FragmentManager fragmentManager;
    /**
     * Shared header views. headerText gets the dashboard title in onCreate and again whenever
     * onBackPressed rebuilds the dashboard; lastUpdateText starts hidden.
     */
    public static TextView headerText, lastUpdateText;
    ImageView menuButton;
    ArrayList<Object> items;
    CircularImageView profileImage;
    Typeface typeface;
    /**
     * Saved-account list shown under the profile picture; hidden at start and toggled each time
     * the picture is tapped.
     */
    ListView accountList;
    /**
     * Logins read once in onCreate. A tapped list position indexes straight into this list, so it
     * must stay in the same order as the list given to the adapter.
     */
    ArrayList<Account> accounts;
    /**
     * One-time hint overlay about switching accounts; a tap on it or on the profile picture hides
     * it.
     */
    RelativeLayout hintLayout;
    /**
     * redirectAction holds the redirect type parsed from the launching intent in onItemSelected
     * and is emptied again once it has been handed to the dashboard.
     */
    String collegeId = "", userId = "", redirectAction = "";
    /**
     * Shared progress dialog. loadProfile, loadProfileWithDialog and both tasks each replace it,
     * and every chained loader's error listener dismisses whichever instance is current, so one of
     * those must have assigned it before any chained loader's error listener runs.
     */
    Dialog loadingDialog;
    /**
     * Most recently built Volley request. Each loader overwrites it just before adding it to the
     * queue, so it only ever refers to the last request queued.
     */
    JsonObjectRequest request;
    /**
     * StudentPref preferences: the single store for ids, credentials, RegId and profile fields
     * that every loader, handler and task reads or writes.
     */
    SharedPreferences prefs;

    /**
     * Yes action of the exit confirmation. Finishing the activity is what leaves the app, because
     * onBackPressed never calls the superclass.
     */
    private void exitApp(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * No action of the exit confirmation; static because it touches only the dialog it is given.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Builds the screen and wires its listeners. Network work starts here only in three places:
     * the token listener that starts the auto-login, the version check and the academic-year
     * fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: the preferences lookup below and every listener created in this method
        // go through appContext.
        appContext = this;
        prefs = appContext.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_main);

        // One asset font is loaded once and applied to the header, the last-update text and each
        // loading dialog's label.
        typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);

        collegeId = prefs.getString("CollegeId", "");
        userId = prefs.getString("UserId", "");

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        items = new ArrayList<Object>();

        adsLayout = (LinearLayout) findViewById(R.id.llAds);

        if (AppConstants.showAds == true) {
            adsLayout.setVisibility(View.GONE);
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        // Auto-login waits for the Firebase token. RegId is saved before AutoLoginTask starts
        // because the login body sends it, and logout refuses to run while RegId is empty. If the
        // token lookup never succeeds, this instance never logs in again and never fetches the
        // profile.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String mToken = instanceIdResult.getToken();
                        prefs.edit().putString("RegId", mToken).apply();
                        new AutoLoginTask(appContext).execute(new String[0]);
                    }
                });

        // RateThisApp must record this launch in onCreate before init and showRateDialogIfNeeded.
        // The last call decides from the library's stored counts whether to prompt with the
        // rateUsMessage text.
        com.kobakei.ratethisapp.RateThisApp.onCreate(this);
        com.kobakei.ratethisapp.RateThisApp.Config mRate = new com.kobakei.ratethisapp.RateThisApp.Config(7, 10);
        mRate.setMessage(R.string.rateUsMessage);
        com.kobakei.ratethisapp.RateThisApp.init(mRate);
        com.kobakei.ratethisapp.RateThisApp.showRateDialogIfNeeded(this);

        menuButton = (ImageView) findViewById(R.id.imageViewMenu);
        accountList = (ListView) findViewById(R.id.listViewUsers);
        accountList.setVisibility(View.GONE);
        headerText = (TextView) findViewById(R.id.textViewHeader);
        headerText.setTypeface(typeface);
        headerText.setText(getString(R.string.my_dashboard));
        lastUpdateText = (TextView) findViewById(R.id.textViewLastUpdate);
        lastUpdateText.setTypeface(typeface);
        lastUpdateText.setVisibility(View.GONE);
        profileImage = (CircularImageView) findViewById(R.id.imageViewProfile);

        // A stored photo URL is loaded into the round profile view. An empty value, as before the
        // first profile fetch has saved one, leaves the image set in the layout.
        if (!prefs.getString("photo", "").equals("")) {
            com.squareup.picasso.Picasso.with(appContext).load(prefs.getString("photo", "")).into(profileImage);
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // hintLayout is only assigned further down in onCreate. This is fine here because
                // a click can only be delivered after onCreate has returned.
                hintLayout.setVisibility(View.GONE);

                if (accountList.getVisibility() == View.VISIBLE) {
                    accountList.setVisibility(View.GONE);
                } else {
                    accountList.setVisibility(View.VISIBLE);
                }

            }
        });

        // A new helper is built for each use. getAllLogins supplies every stored account, and the
        // adapter shows them in that same order, which the item click below relies on.
        accounts = new LoginDatabaseHelper(appContext).getAllLogins();
        accountList.setAdapter(new LoginUserAdapter(appContext, accounts));

        hintLayout = (RelativeLayout) findViewById(R.id.layoutHint);

        // The hint is shown once only. With two or more stored accounts and the flag unset, the
        // flag is saved at once and the overlay is shown, so later launches skip it. With a single
        // account nothing happens and the flag stays false, so the hint can still appear once a
        // second account is added.
        if (accounts.size() > 1 && prefs.getBoolean("isHintAccount", false) == false) {
            prefs.edit().putBoolean("isHintAccount", true).apply();

            hintLayout.setVisibility(View.VISIBLE);
        }

        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintLayout.setVisibility(View.GONE);
            }
        });

        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // loadLogin writes the chosen account's saved values into prefs. The activity then
                // restarts with CLEAR_TASK and NEW_TASK, so a fresh onCreate reads the new ids and
                // logs in again as that account; finish also closes this instance.
                new LoginDatabaseHelper(appContext).loadLogin(accounts.get(position).getId(), prefs);

                accountList.setVisibility(View.GONE);
                Intent intent = new Intent(appContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        // The version check and the academic year only run when online. Offline, a dialog shows
        // ApiConfig.noInternetMessage and its ok button only closes it. The token-driven
        // auto-login above is not gated by this check.
        if (ConnectivityChecker.isNetworkAvailable(appContext)) {
            loadAppVersion();
            loadAcademicYear();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);

            // set title
            alertDialogBuilder.setTitle("Alert");

            // set dialog message
            alertDialogBuilder
                    .setMessage(ApiConfig.noInternetMessage)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }

        // The drawer fragment comes from the layout, so it is looked up rather than created; setUp
        // ties it to the DrawerLayout before any listener can ask for it.
        navigationDrawer = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        navigationDrawer.setUp(R.id.fragment_drawer,
                (DrawerLayout) findViewById(R.id.drawer), null);

        // The menu button only ever opens the drawer. Closing is left to the drawer itself and to
        // onBackPressed.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navigationDrawer.isDrawerOpen() == false) {
                    navigationDrawer.openDrawer();
                }
            }
        });

        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Compares the installed versionCode with the server's Result.version and shows the update
     * dialog only when the server's value is higher. For example, installed 12 and server 14 shows
     * it, while 14 and 14, or 15 and 14, do not. A false Success or a missing key shows nothing.
     */
    void onVersionChecked(JSONObject response) {
        try {
            JSONObject resultObject = response.getJSONObject("checkVersionResult");

            if (resultObject.getBoolean("Success")) {
                JSONObject versionObject = resultObject.getJSONObject("Result");

                // Stays 0 when this package's info cannot be read, so any positive server version
                // then shows the dialog.
                Integer appVersion = 0;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersion = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                int apkVersion = versionObject.getInt("version");

                if (appVersion < apkVersion) {
                    showUpdateDialog();
                }
            }
        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

    }

    /**
     * Stores the academic year's days, end date, start date and name. apply is reached only after
     * all four reads succeed, so one missing key leaves every previously saved value in place.
     */
    void onAcademicYearLoaded(JSONObject response) {
        try {
            JSONObject resultObject = response.getJSONObject("getAcademicYearResult");

            if (resultObject.getBoolean("Success")) {
                JSONObject yearObject = resultObject.getJSONObject("Result");

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("AcademicYearDays", yearObject.getString("days"));
                editor.putString("AcademicYearEndDate", yearObject.getString("endDate"));
                editor.putString("AcademicYearStartDate", yearObject.getString("startDate"));
                editor.putString("AcademicYearName", yearObject.getString("year"));
                editor.apply();
            }
        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

    }

    /**
     * Handles the auto-login reply. On Success it writes the ids that every loader URL needs, plus
     * the server's EncPass under password_<StudentId>, then starts the profile fetch. Otherwise
     * control moves to the next stored account or to the login screen.
     */
    void onLoginResponse(JSONObject response) {
        try {
            JSONObject resultObject = response.getJSONObject("loginV2Result");

            if (resultObject.getBoolean("Success")) {
                JSONObject profileObject = resultObject.getJSONObject("Result");

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isLogin", true);
                editor.putString("AcademicyearId", profileObject.getString("AcademicyearId"));
                editor.putString("DivisionId", profileObject.getString("DivisionId"));
                editor.putString("SchoolId", profileObject.getString("SchoolId"));
                editor.putString("StandardId", profileObject.getString("StandardId"));
                editor.putString("StreamId", profileObject.getString("StreamId"));
                editor.putString("StudentId", profileObject.getString("StudentId"));
                editor.putString("StudentTransId", profileObject.getString("StudentTransId"));
                // Keyed by StudentId, so this overwrites whatever AutoLoginTask's key migration
                // copied into password_<StudentId>.
                editor.putString("password_" + profileObject.getString("StudentId"), profileObject.getString("EncPass"));
                editor.apply();

                // apply updates the in-memory preferences at once, so loadProfile already builds
                // its URL from the ids written just above.
                loadProfile();
            } else {
                // Posting with no delay runs the switch after the current callback has returned,
                // instead of starting an activity from inside it.
                new Handler().postDelayed(() -> openNextAccountOrLogin(), 0);
            }
        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

    }

    /**
     * If any stored login is left, the first one is loaded into prefs and the activity restarts as
     * that account. If none is left, isLogin is cleared and LoginActivity opens. Either way this
     * instance finishes.
     */
    private void openNextAccountOrLogin() {
        Intent intent;

        if (new LoginDatabaseHelper(appContext).getAllLogins().size() > 0) {
            new LoginDatabaseHelper(appContext).loadFirstLogin(prefs);
            intent = new Intent(appContext, MainActivity.class);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isLogin", false);
            editor.apply();
            intent = new Intent(appContext, LoginActivity.class);
        }

        startActivity(intent);
        finish();
    }

    /**
     * Timetable is the twelfth request of the reload chain. Its body is not read here; the handler
     * only starts the next request, holiday homework.
     */
    void onTimetableLoaded(JSONObject response) {
        loadHolidayHomework();
    }

    /**
     * Holiday homework leads on to achievements. As in every chain step, the response body itself
     * is ignored.
     */
    void onHolidayHomeworkLoaded(JSONObject response) {
        loadAchievements();
    }

    /**
     * Achievements lead on to papers.
     */
    void onAchievementsLoaded(JSONObject response) {
        loadPapers();
    }

    /**
     * Papers lead on to the PTM request.
     */
    void onPapersLoaded(JSONObject response) {
        loadPtm();
    }

    /**
     * PTM leads on to the exam timetable, the last request of the chain.
     */
    void onPtmLoaded(JSONObject response) {
        loadExamTimetable();
    }

    /**
     * End of the reload chain started by loadProfileWithDialog. The dialog shown there is closed
     * only here or by a chain step's error listener.
     */
    void onExamTimetableLoaded(JSONObject response) {
        loadingDialog.dismiss();
    }

    /**
     * Reply to the profile fetch made after auto-login. On Success every profile field is copied
     * into prefs, the stored account is rewritten from prefs through updateLogin, and the drawer
     * header reloads. refreshTopFragment runs whatever the outcome, so the visible screen rereads
     * prefs. Unlike onProfileRefreshed, no further request follows.
     */
    void onProfileLoaded(JSONObject response) {
        try {
            JSONObject resultObject = response.getJSONObject("profileV1Result");

            if (resultObject.getBoolean("Success")) {
                JSONObject profileObject = resultObject.getJSONObject("Result");

                SharedPreferences.Editor editor = prefs.edit();
                // Any missing key throws before apply, so a partial profile saves nothing and also
                // skips updateLogin and the header refresh.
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
                // photo is the value onCreate loads into the profile picture the next time the
                // activity starts.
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
                // Only the text before the first space is kept, so a dob carrying a time part
                // after a space loses that part. A dob with no space is stored whole.
                editor.putString("dob", profileObject.getString("dob").split(" ")[0]);
                editor.putString("isFoodObtained", profileObject.getString("isFoodObtained"));
                editor.putString("mealMenuObtained", profileObject.getString("mealMenuObtained"));

                editor.apply();

                // updateLogin must follow apply, because it takes the account's values from prefs.
                new LoginDatabaseHelper(appContext).updateLogin(prefs);

                navigationDrawer.refreshHeader();
            }
        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

        // Runs even when the reply failed or could not be parsed, so a screen committed before the
        // reply still gets rebuilt.
        refreshTopFragment();
    }

    /**
     * Reply to the drawer's profile reload. It saves the same fields as onProfileLoaded, then
     * starts the chain at monthly attendance even when Success is false or parsing failed. This
     * way the dialog shown by loadProfileWithDialog is still closed by the chain's end or by an
     * error.
     */
    void onProfileRefreshed(JSONObject response) {
        try {
            JSONObject resultObject = response.getJSONObject("profileV1Result");

            if (resultObject.getBoolean("Success")) {
                JSONObject profileObject = resultObject.getJSONObject("Result");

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
                editor.putString("dob", profileObject.getString("dob").split(" ")[0]);
                editor.putString("isFoodObtained", profileObject.getString("isFoodObtained"));
                editor.putString("mealMenuObtained", profileObject.getString("mealMenuObtained"));

                editor.apply();

                new LoginDatabaseHelper(appContext).updateLogin(prefs);

                navigationDrawer.refreshHeader();
            }
        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

        // A fresh Calendar is passed because loadMonthlyAttendance moves the day of month of the
        // one it receives.
        loadMonthlyAttendance(Calendar.getInstance());
    }

    /**
     * Second step: attendance leads on to notices.
     */
    void onMonthlyAttendanceLoaded(JSONObject response) {
        loadNotices();
    }

    /**
     * Notices lead on to homework.
     */
    void onNoticesLoaded(JSONObject response) {
        loadHomework();
    }

    /**
     * Homework leads on to transport.
     */
    void onHomeworkLoaded(JSONObject response) {
        loadTransport();
    }

    /**
     * Transport leads on to fees.
     */
    void onTransportLoaded(JSONObject response) {
        loadFees();
    }

    /**
     * Fees lead on to remarks.
     */
    void onFeesLoaded(JSONObject response) {
        loadRemarks();
    }

    /**
     * Remarks lead on to the photo gallery.
     */
    void onRemarksLoaded(JSONObject response) {
        loadPhotoGallery();
    }

    /**
     * The gallery leads on to syllabus.
     */
    void onPhotoGalleryLoaded(JSONObject response) {
        loadSyllabus();
    }

    /**
     * Syllabus leads on to assignments.
     */
    void onSyllabusLoaded(JSONObject response) {
        loadAssignments();
    }

    /**
     * Assignments lead on to leave.
     */
    void onAssignmentsLoaded(JSONObject response) {
        loadLeave();
    }

    /**
     * Leave leads on to the timetable, which then continues into the holiday-homework part of the
     * chain.
     */
    void onLeaveLoaded(JSONObject response) {
        loadTimetable();
    }

    /**
     * Called by the drawer with the picked position. 0 builds a new dashboard, first applying any
     * redirect carried in the launching intent. 1 shows the change-password screen. Both fall
     * through to the back-stack commit at the end. 2 adds an account, 3 reloads the profile, 4
     * opens the store page and 5 asks to log out; these and any other position return without a
     * transaction.
     */
    @Override
    public void onItemSelected(int position) {

        FragmentTransaction fragmentTransaction = null;

        if (position == 0) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment homeFragment = new DashboardFragment();

            // A notification launch can carry "<type>#@#@#<studentId>" as the intent action. For
            // "T#@#@#42" the split gives T and 42, so account 42 is loaded into prefs and
            // redirectAction becomes T. For "T#@#@#" split drops the trailing empty part, the
            // length is 1, and only the redirect is kept.
            if (getIntent().getAction() != null && getIntent().getAction().contains("#@#@#")) {
                String studentId = "";

                // Index 1 exists only when something follows the separator.
                if (getIntent().getAction().split("#@#@#").length > 1) {
                    studentId = getIntent().getAction().split("#@#@#")[1];
                }

                // An empty id leaves the account currently in prefs untouched.
                if (!studentId.equals("")) {
                    new LoginDatabaseHelper(appContext).loadLogin(studentId, prefs);
                }

                // Part 0 is the redirect type. It is read from the original action before the
                // action is cleared on the next line.
                redirectAction = getIntent().getAction().split("#@#@#")[0];
                // Clearing the action means a later dashboard pick from the drawer does not switch
                // accounts or redirect again.
                getIntent().setAction("");
            } else {
                redirectAction = "";
            }

            Log.w("notiTypeForRedirect", redirectAction);

            // The redirect type reaches DashboardFragment as its notiTypeForRedirect argument.
            // Without a redirect, the fragment gets no arguments at all.
            if (!redirectAction.equals("")) {
                Bundle args = new Bundle();
                args.putString("notiTypeForRedirect", redirectAction);
                homeFragment.setArguments(args);

                redirectAction = "";
            }

            // replace removes whatever screen the container held, and the commit at the end
            // records it on the back stack.
            fragmentTransaction.replace(R.id.container, homeFragment);
        } else if (position == 1) { //change Password
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment newFragment = new ChangePasswordFragment();
            fragmentTransaction.replace(R.id.container, newFragment);
        } else if (position == 2) { //add account

            // LoginActivity takes over to add another account, and this screen finishes instead of
            // staying beneath it.
            startActivity(new Intent(appContext, LoginActivity.class));
            finish();
            return;
        } else if (position == 3) { //profile
            // Shows the loading dialog and starts the profile reload chain; no fragment changes.
            loadProfileWithDialog();
            return;
        } else if (position == 4) { //rate us

            // The market scheme opens the store app at this package. If no app handles it, the web
            // store page is tried. If nothing handles that either, a toast is shown. The two flags
            // are set only on the first attempt.
            Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appContext.getPackageName())));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "You don't have any app that can open this link",
                            Toast.LENGTH_SHORT).show();
                }
            }

            return;
        } else if (position == 5) { //logout

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Set the alert dialog title
            builder.setTitle(getResources().getString(R.string.app_name));

            // Display a message on alert dialog
            builder.setMessage("Are you sure want to Logout?")

                    .setCancelable(false)

                    // When the user clicks yes the current account is logged out
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // RegId is sent in the logout body, so logout is refused until the
                            // Firebase token has been saved.
                            if (prefs.getString("RegId", "").equals("")) {
                                Toast.makeText(appContext, "Please try after some time", Toast.LENGTH_SHORT).show();
                            } else {
                                // Posting runs the task after this click callback has returned.
                                // StudentTransId is read when the task is built, and later decides
                                // which stored login is cleared.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String studentTransId = prefs.getString("StudentTransId", "");
                                        new LogoutTask(appContext, studentTransId).execute(new String[0]);
                                    }
                                }, 0);
                            }

                        }

                    })

                    // If user click no then dialog box is canceled.
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            // Create the alert dialog
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            return;
        } else {
            return;
        }

        // Only positions 0 and 1 reach this point. Every such transaction goes on the back stack,
        // and refreshTopFragment relies on that count being non-zero once a screen has been
        // committed.
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();
    }

    /**
     * Forces the fragment in R.id.container to rebuild its view so that it rereads prefs after a
     * profile fetch.
     */
    public void refreshTopFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A screen committed just before (a notification's redirect) must be on top before it is looked up.
        fragmentManager.executePendingTransactions();

        // An empty back stack means no drawer screen has been committed yet, so there is nothing
        // to rebuild.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            return;
        }

        Fragment topFragment = getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (topFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Detaching destroys the fragment's view and attaching it in the same transaction
            // creates the view again, keeping the same fragment instance and its arguments.
            ft.detach(topFragment);
            ft.attach(topFragment);
            ft.commit();
        }

    }

    /**
     * Back never calls the superclass, so it never pops the back stack or closes the activity by
     * itself. It closes an open drawer, returns a dashboard sub-screen to a fresh dashboard, or
     * asks before exiting.
     */
    @Override
    public void onBackPressed() {

        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.closeDrawer();

        } else {

            // DashboardFragment.titleUpdated is a static flag. When it is set, it is cleared here
            // and a new dashboard is pushed without arguments, so any earlier redirect is not
            // applied again.
            if (DashboardFragment.titleUpdated == true) {
                DashboardFragment.titleUpdated = false;
                headerText.setText(getString(R.string.my_dashboard));

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment homeFragment = new DashboardFragment();
                fragmentTransaction.replace(R.id.container, homeFragment).addToBackStack("");
                fragmentTransaction.commit();

            } else {
                // The dialog uses appContext, which is this activity; Yes goes through exitApp to
                // finish it, and No only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure you want to exit the application?");
                builder.setPositiveButton("Yes", (dialog, which) -> exitApp(dialog, which));
                builder.setNegativeButton("No", (dialog, which) -> dismissDialog(dialog, which));
                builder.show();

            }
        }

    }

    /**
     * Offers the store page when onVersionChecked finds a newer server version. It cannot be
     * dismissed by back or by an outside tap. Yes opens the web store page, or shows a toast when
     * nothing can open it; Cancel and Later only close the dialog. The title shown is the text
     * from the later setTitle call.
     */
    void showUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the alert dialog title
        builder.setTitle(getResources().getString(R.string.app_name));

        // Display a message on alert dialog
        builder.setTitle("New update found")
                .setMessage("Check out the new update for " + getString(R.string.app_name) + ".\n Available now on Google Play Store.")
                .setCancelable(false)

                // When the user clicks yes the store page is opened
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + appContext.getPackageName())));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(appContext, "You don't have any app that can open this link",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                })

                // If user click cancel then dialog box is canceled.
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })

                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Queues a GET for the version check, keyed by SchoolId, only when online. Errors are ignored,
     * so a failed check simply shows nothing.
     */
    private void loadAppVersion() {
        String url = String.format(ApiConfig.checkVersionUrl,
                prefs.getString("SchoolId", ""));

        if (ConnectivityChecker.isNetworkAvailable(appContext)) {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        // The listener is raw, so onResponse receives Object and forwards it cast
                        // to JSONObject, which is the type JsonObjectRequest delivers.
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onVersionChecked(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            );

            // AppController supplies the request queue. Volley delivers responses on the main
            // thread, where these callbacks touch views, preferences and dialogs.
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Fetches the academic year for SchoolId and AcademicyearId and stores it through
     * onAcademicYearLoaded. Unlike the chained loaders, it has empty error listeners and never
     * touches loadingDialog, so it can run before any dialog exists.
     */
    private void loadAcademicYear() {
        String url = String.format(ApiConfig.academicYearUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""));

        // The formatted URL is also the key looked up in the queue's cache. A cached entry only
        // changes whether connectivity is checked before queueing.
        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        // With a cached entry, a request is queued only when online. Without one, it is queued
        // regardless, and an offline attempt ends in the error listener.
        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onAcademicYearLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onAcademicYearLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Holiday homework for the student's class and ids: the thirteenth request of the chain,
     * reached from onTimetableLoaded. With a cached entry and no network, nothing is queued and
     * neither callback runs, so the chain stops there and loadingDialog is left as it is. The same
     * holds for every chained loader below.
     */
    private void loadHolidayHomework() {
        String url = String.format(ApiConfig.holidayHomeworkUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onHolidayHomeworkLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Any failure ends the chain at this step. Dismissing the
                                    // shared dialog is the only cleanup, and later steps are not
                                    // attempted.
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Without a cached entry, the request is queued even offline; a failure then reaches
            // the error listener below and ends the chain.
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onHolidayHomeworkLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Achievements for the student's trans id, with SchoolId and AcademicyearId. This is the
     * fourteenth chain step and continues to papers.
     */
    private void loadAchievements() {
        String url = String.format(ApiConfig.achievementUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onAchievementsLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onAchievementsLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Papers, using the class ids, StudentId and StudentTransId in the order ApiConfig.paperUrl's
     * placeholders expect; the chain continues to PTM.
     */
    private void loadPapers() {
        String url = String.format(ApiConfig.paperUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onPapersLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onPapersLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * PTM details, built from six ids without StreamId; the chain continues to the exam timetable.
     */
    private void loadPtm() {
        String url = String.format(ApiConfig.ptmUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onPtmLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onPtmLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Exam timetable, the last request of the chain. Its success callback closes the dialog; its
     * error listener does the same.
     */
    private void loadExamTimetable() {
        String url = String.format(ApiConfig.examTimeTableUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onExamTimetableLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onExamTimetableLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Fetches the profile after a successful auto-login. The dialog is built and assigned but not
     * shown, so the error listener below still has an instance to dismiss. The reply goes to
     * onProfileLoaded, which refreshes the visible screen and starts no chain.
     */
    private void loadProfile() {
        loadingDialog = new Dialog(appContext, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);

        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);

        // Argument order is StudentTransId then SchoolId, the reverse of most loaders, and it must
        // match the placeholders of ApiConfig.profileUrl.
        String url = String.format(ApiConfig.profileUrl,
                prefs.getString("StudentTransId", ""),
                prefs.getString("SchoolId", ""));

        // With a cached profile and no network, nothing is queued, onProfileLoaded is not called,
        // and the visible screen is not refreshed after login.
        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onProfileLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onProfileLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Drawer profile reload. It shows the blocking dialog, then fetches the profile into
     * onProfileRefreshed, which starts the full chain; the dialog is closed at the chain's end or
     * on the first error.
     */
    private void loadProfileWithDialog() {
        loadingDialog = new Dialog(appContext, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);

        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();

        String url = String.format(ApiConfig.profileUrl,
                prefs.getString("StudentTransId", ""),
                prefs.getString("SchoolId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onProfileRefreshed(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(appContext, ApiConfig.noInternetMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // No cached profile: the request is queued even offline, and its error listener closes
            // the dialog.
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onProfileRefreshed(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Attendance for the calendar month of c, the second chain step. c is moved to day 1 for the
     * start date and to the month's last day for the end date. A 30-day month gives yyyy-MM-01 and
     * yyyy-MM-30, and getActualMaximum makes February follow leap years.
     */
    private void loadMonthlyAttendance(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String startDate = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        String endDate = sdf.format(c.getTime());

        // startDate is passed twice, filling two successive placeholders of
        // ApiConfig.attendanceDetailUrl ahead of endDate.
        String url = String.format(ApiConfig.attendanceDetailUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""),
                startDate,
                startDate,
                endDate);

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onMonthlyAttendanceLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    // Only this loader replaces Volley's default retry policy. Its policy reports
                    // a 50000 ms timeout for each attempt, far longer than the default, for this
                    // one request.
                    request.setRetryPolicy(new RetryPolicy() {
                        @Override
                        public int getCurrentTimeout() {
                            return 50000;
                        }

                        @Override
                        public void retry(VolleyError error) {

                        }

                        @Override
                        public int getCurrentRetryCount() {
                            return 50000;
                        }
                    });

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onMonthlyAttendanceLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) {

                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }
            });

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Notices. The argument order puts StudentTransId third, before the class ids, to fill
     * ApiConfig.noticeUrl; the chain continues to homework.
     */
    private void loadNotices() {
        String url = String.format(ApiConfig.noticeUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StudentTransId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""),
                prefs.getString("DivisionId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onNoticesLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onNoticesLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Homework for the class, built from five ids with no student id; the chain continues to
     * transport.
     */
    private void loadHomework() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String currentDate = sdf.format(c.getTime());

        String url = String.format(ApiConfig.homeworkUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""),
                prefs.getString("DivisionId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onHomeworkLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onHomeworkLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Transport details for the student's trans id; the chain continues to fees.
     */
    private void loadTransport() {
        String url = String.format(ApiConfig.transportDetailUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onTransportLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onTransportLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Fee details, using the same three ids as transport; the chain continues to remarks.
     */
    private void loadFees() {
        String url = String.format(ApiConfig.feesUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onFeesLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onFeesLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Remarks for the student's trans id; the chain continues to the photo gallery.
     */
    private void loadRemarks() {
        String url = String.format(ApiConfig.remarkUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onRemarksLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onRemarksLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Photo gallery, using six ids without StreamId; the chain continues to syllabus.
     */
    private void loadPhotoGallery() {
        String url = String.format(ApiConfig.photoGalleryUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onPhotoGalleryLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onPhotoGalleryLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Syllabus, using the class ids with StreamId plus StudentTransId but no StudentId; the chain
     * continues to assignments.
     */
    private void loadSyllabus() {
        String url = String.format(ApiConfig.syllabusUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onSyllabusLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onSyllabusLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Assignments, using the same six ids as syllabus; the chain continues to leave.
     */
    private void loadAssignments() {
        String url = String.format(ApiConfig.assignmentUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onAssignmentsLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onAssignmentsLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Leave records, using all seven ids; the chain continues to the timetable.
     */
    private void loadLeave() {
        String url = String.format(ApiConfig.leaveUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onLeaveLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onLeaveLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Timetable, using all seven ids. Its success callback turns the chain toward holiday
     * homework, achievements, papers, PTM and the exam timetable.
     */
    private void loadTimetable() {
        String url = String.format(ApiConfig.timeTableUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));

        com.android.volley.Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        String cachedResponse = "";

        if (cacheEntry != null) {
            try {
                cachedResponse = new String(cacheEntry.data, "UTF-8");

                if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                    request = new JsonObjectRequest(Request.Method.GET, url,
                            null,

                            new Response.Listener() {
                                public void handleResponse(JSONObject response) {

                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                    if (response != null) {
                                        onTimetableLoaded(response);
                                    }
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((JSONObject) o);

                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, url,
                    null,

                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {
                                onTimetableLoaded(response);
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Blocking POST of a JSON string, called only from the two tasks' background threads. The body
     * is sent as UTF-8 with 15-second connect and read timeouts. A 200 reply's lines are joined
     * with their line breaks removed. Any other code, or an IOException, yields an empty buffer,
     * which the callers' JSONObject parse then rejects.
     */
    private StringBuffer postJson(String apiUrl, String json) {

        HttpURLConnection urlConnection = null;

        StringBuffer response = new StringBuffer("");

        try {
            URL url = new URL(apiUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", "");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestMethod("POST");

            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            byte[] outputInBytes = json.toString().getBytes("UTF-8");
            OutputStream os = urlConnection.getOutputStream();
            os.write(outputInBytes);
            // Closing the output stream ends the request body before getResponseCode waits for the
            // reply.
            os.close();

            int responseCode = urlConnection.getResponseCode();
            Log.i("WS", "POST Response Code :: " + responseCode);

            // Only HTTP_OK reads the body; for other codes the reply body is never read and the
            // buffer stays empty.
            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                InputStream is = urlConnection.getInputStream();

                BufferedReader in = new BufferedReader(new InputStreamReader(is));

                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                return response;
            } else {
                // failure
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Logs in again in the background with the credentials saved for the current StudentId.
     * doInBackground returns whether the server reported Success. onPostExecute runs on the main
     * thread and either hands the parsed reply to onLoginResponse, or clears this login and
     * restarts. It reads and writes the outer activity's prefs and loadingDialog.
     */
    class AutoLoginTask extends
            AsyncTask {

        Context context;
        /**
         * Parsed server reply, written on the background thread and read in onLoginChecked after
         * doInBackground returns; it stays an empty object if parsing fails.
         */
        JSONObject response = new JSONObject();

        public AutoLoginTask(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            // Builds and assigns the shared dialog without showing it, so loadingDialog is
            // non-null before any later loader's error listener can run.
            loadingDialog = new Dialog(context, R.style.TransparentBackground);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.activity_loading);
            loadingDialog.setCancelable(false);

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {
                JSONObject jsonParams = new JSONObject();
                String username;
                String password;

                String appVersionName = "";
                String appVersionCode = "";

                // The version name and code are sent with the login; both stay empty if this
                // package's info cannot be read.
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersionName = pInfo.versionName;
                    appVersionCode = "" + pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String IMEINumber = "";

                // Without READ_PHONE_STATE granted, a fixed placeholder string is sent as imeiNo.
                // With it granted, the device id from TelephonyManager is sent.
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    IMEINumber = "denide";
                } else {
                    IMEINumber = tm.getDeviceId();
                }

                // move credentials stored under the older key format to the per-student keys
                if (prefs.getString("enteredUsername_" + prefs.getString("StudentId", ""), "").equals("")) {

                    // With StudentId 42 and StudentTransId 7, the old keys are enteredUsername427,
                    // enteredPassword427 and password427. They are copied to enteredUsername_42,
                    // enteredPassword_42, username_42 and password_42, and username_42 takes the
                    // old entered username. Missing old keys copy empty strings, and the copy is
                    // repeated on later runs while enteredUsername_42 is still empty.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("enteredUsername_" + prefs.getString("StudentId", ""), prefs.getString("enteredUsername" + prefs.getString("StudentId", "") + prefs.getString("StudentTransId", ""), ""));
                    editor.putString("enteredPassword_" + prefs.getString("StudentId", ""), prefs.getString("enteredPassword" + prefs.getString("StudentId", "") + prefs.getString("StudentTransId", ""), ""));
                    editor.putString("username_" + prefs.getString("StudentId", ""), prefs.getString("enteredUsername" + prefs.getString("StudentId", "") + prefs.getString("StudentTransId", ""), ""));
                    editor.putString("password_" + prefs.getString("StudentId", ""), prefs.getString("password" + prefs.getString("StudentId", "") + prefs.getString("StudentTransId", ""), ""));
                    editor.apply();
                }

                // Read after apply, which has already updated the in-memory preferences, so
                // migrated values are seen here.
                username = prefs.getString("enteredUsername_" + prefs.getString("StudentId", ""), "");
                password = prefs.getString("enteredPassword_" + prefs.getString("StudentId", ""), "");

                Log.w("login username", username);

                // No saved username means no request. Returning false sends onLoginChecked down
                // the clear-and-restart path.
                if (username.equals("")) {
                    return false;
                }

                jsonParams.put("userName", username);
                jsonParams.put("password", password);
                // RegId is the Firebase token saved just before this task was started.
                jsonParams.put("regid", prefs.getString("RegId", ""));
                // Both tasks send the same deviceType value. schoolIds comes from AppConstants,
                // and the remaining fields describe this handset and build.
                jsonParams.put("deviceType", 1);
                jsonParams.put("schoolIds", AppConstants.schoolIds);
                jsonParams.put("appVersionName", appVersionName);
                jsonParams.put("appVersionCode", appVersionCode);
                jsonParams.put("osVersion", Build.VERSION.RELEASE);
                jsonParams.put("modelNumber", Build.BRAND + "-" + Build.MODEL);
                jsonParams.put("imeiNo", IMEINumber);

                // postJson returns an empty string on failure; parsing that throws JSONException,
                // which skips straight to the final return true.
                String response = postJson(ApiConfig.loginUrl, jsonParams.toString()).toString();

                this.response = new JSONObject(response);

                JSONObject mainObject = this.response.getJSONObject("loginV2Result");
                Boolean booleanSuccess = mainObject.getBoolean("Success");

                return booleanSuccess;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached only after a JSONException. true sends whatever is in response to
            // onLoginResponse, whose own lookup of loginV2Result then throws and is caught, so
            // nothing further happens in that case.
            return true;
        }

        /**
         * On true, the reply is processed as a login. On false, the current StudentId's login goes
         * through clearLogin, and isLogin, read afterwards, picks the next screen: MainActivity
         * when still true, LoginActivity otherwise.
         */
        protected void onLoginChecked(Boolean b) {
            super.onPostExecute(b);

            if (b) {
                onLoginResponse(response);
            } else {
                new LoginDatabaseHelper(context).clearLogin(prefs.getString("StudentId", ""), prefs);

                Intent i;

                if (prefs.getBoolean("isLogin", false)) {
                    i = new Intent(context, MainActivity.class);
                } else {
                    i = new Intent(context, LoginActivity.class);
                }

                startActivity(i);
                finish();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // The raw AsyncTask passes Object. doInBackground returns a Boolean on every path, so
            // the cast holds.
            onLoginChecked((Boolean) o);
        }
    }

    /**
     * Posts the student's trans id, RegId, device type and SchoolId to ApiConfig.logoutUrl, then
     * clears the stored login and restarts. doInBackground returns true on every path, so
     * onLogoutFinished behaves the same whether or not the post succeeded.
     */
    class LogoutTask extends AsyncTask {

        Context context;
        /**
         * Captured when the task is built. onLogoutFinished clears the stored login by this value,
         * not by whatever prefs holds at that time.
         */
        String studentTransId;
        JSONObject response = new JSONObject();

        public LogoutTask(Context context, String studentTransId) {
            this.context = context;
            this.studentTransId = studentTransId;
        }

        @Override
        protected void onPreExecute() {
            // Assigned but not shown, as in AutoLoginTask.
            loadingDialog = new Dialog(context, R.style.TransparentBackground);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.activity_loading);
            loadingDialog.setCancelable(false);

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {
                JSONObject jsonParams = new JSONObject();

                // The body reads StudentTransId from prefs again instead of the captured field;
                // both come from the same preference.
                jsonParams.put("studentTransId", prefs.getString("StudentTransId", ""));
                jsonParams.put("regid", prefs.getString("RegId", ""));
                jsonParams.put("deviceType", 1);
                jsonParams.put("schoolId", prefs.getString("SchoolId", ""));
                Log.w("json", "" + jsonParams.toString());

                // An empty reply from a failed post makes the parse below throw; the exception is
                // caught and logged, and the task still returns true.
                String response = postJson(ApiConfig.logoutUrl, jsonParams.toString()).toString();
                Log.w("postLogin", "" + response);

                this.response = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }

        protected void onLogoutFinished(Boolean b) {
            super.onPostExecute(b);

            // clearLogin receives the trans id captured at construction, together with prefs.
            new LoginDatabaseHelper(context).clearLogin(studentTransId, prefs);

            Intent i;

            // isLogin, read after clearing, picks the next screen: when still true this activity
            // restarts, otherwise LoginActivity opens. finish closes this instance either way.
            if (prefs.getBoolean("isLogin", false)) {
                i = new Intent(context, MainActivity.class);
            } else {
                i = new Intent(context, LoginActivity.class);
            }

            startActivity(i);
            finish();

        }

        @Override
        protected void onPostExecute(Object o) {
            onLogoutFinished((Boolean) o);
        }
    }
}
