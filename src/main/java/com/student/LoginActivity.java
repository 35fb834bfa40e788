/*
 * Signs a student in and prepares the app's stored session. The username and password are checked
 * for emptiness, then LoginTask posts a JSON login body on a background thread. On success, the
 * returned identifiers go into the "StudentPref" shared preferences. fetchProfile then uses the
 * SchoolId and StudentTransId just stored to load the profile through the Volley queue.
 * handleProfileResponse copies the profile into the same preferences, saves the login through
 * LoginDatabaseHelper and opens MainActivity as a fresh task. prefs (RegId, imei, login ids) and
 * loadingDialog are shared by all these steps.
 */
package com.student;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;
import com.student.util.LoginDatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The "StudentPref" store, assigned in onCreate; every other method reads or writes it, so
     * none of them may run before onCreate.
     */
    SharedPreferences prefs;
    TextInputLayout usernameLayout;
    TextInputLayout passwordLayout;
    EditText usernameInput, passwordInput;
    Button submitButton;
    TextView signinText, forgotPasswordText, textViewBottom;
    Context context;
    JsonObjectRequest request;
    Typeface typeface;
    /**
     * These defaults are kept and sent as they are when the package lookup fails or the
     * phone-state permission is missing.
     */
    String appVersionName = "-", appVersionCode = "-", imei = "denide";
    /**
     * Shared across steps: LoginTask.onPreExecute creates and shows it, fetchProfile assigns a
     * fresh one, and the login and profile callbacks dismiss whatever instance the field holds at
     * that moment.
     */
    Dialog loadingDialog;

    /**
     * Blocks until the server answers or times out, so it is only called from LoginTask's
     * background thread. Returns the body lines joined with no line breaks. A non-200 status or an
     * IOException yields an empty buffer instead of an exception; for example, a 500 response
     * returns "". The caller then sees that as unparseable JSON.
     */
    private StringBuffer postJson(String url, String json) {
        StringBuffer response = new StringBuffer("");
        try {
            URL URL_connect = new URL(url);

            HttpURLConnection conn = null;
            conn = (HttpURLConnection) URL_connect.openConnection();
            conn.setRequestProperty("User-Agent", "");
            conn.setRequestProperty("Content-Type",
                    "application/json");
            conn.setRequestMethod("POST");
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The body must be written and the stream closed before getResponseCode, which is the
            // call that completes the exchange.
            OutputStream os = conn.getOutputStream();
            os.write(json.toString().getBytes("UTF-8"));
            os.close();

            int responseCode = conn.getResponseCode();
            Log.i("WS", "POST Response Code :: " + responseCode);
            // Only exactly 200 is read; any other status, including other 2xx codes, leaves the
            // response empty.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // success
                InputStream is = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String strLine;
                // Get the response
                while ((strLine = in.readLine()) != null) {
                    response.append(strLine);
                }
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Stores the device id, or "denide" when READ_PHONE_STATE is not granted, both in the imei
     * field and under "imei" in prefs. It is called at start when permission is already held, and
     * from the permission callback whatever the user chose. The check here therefore decides which
     * value is written.
     */
    private void loadImei() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            imei = "denide";
        } else {
            imei = telephonyManager.getDeviceId();
        }
        prefs.edit().putString("imei", imei).apply();

    }

    /**
     * Must run after handleLoginResponse has stored the ids it formats into the URL. If Volley's
     * cache already holds an entry for this URL, the request is sent only when the network is
     * available; with no cache entry it is always sent. Success hands the reply to
     * handleProfileResponse, which navigates away. An error only dismisses the dialog, leaving the
     * user on the login screen.
     */
    private void fetchProfile() {

        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView tvLoading = loadingDialog.findViewById(R.id.textViewLoading);
        tvLoading.setTypeface(typeface);

        // Argument order matters: the first placeholder receives StudentTransId and the second
        // SchoolId; a missing preference becomes "".
        String URL_FETCH_PROFILE = String.format(ApiConfig.profileUrl, prefs.getString("StudentTransId", ""), prefs.getString("SchoolId", ""));

        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(URL_FETCH_PROFILE);

        if (entry != null) {
            try {
                new String(entry.data, "UTF-8");
                boolean isNetworkAvailable = ConnectivityChecker.isNetworkAvailable(context);
                // With a cached entry and no network, nothing is queued, so neither callback runs
                // and nothing is dismissed.
                if (isNetworkAvailable) {
                    request = new JsonObjectRequest(Request.Method.GET, URL_FETCH_PROFILE, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                handleProfileResponse(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    });

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(request);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, URL_FETCH_PROFILE, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d("Volley", "Response: " + response.toString());
                    if (response != null) {
                        handleProfileResponse(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDialog.dismiss();
                }
            });
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * The hint text is drawn by a helper object inside TextInputLayout, not by its EditText, so
     * reflection is used to reach that helper's paint and set the typeface. Any failure, such as a
     * field missing in the support library in use, is swallowed and the hint keeps its default
     * font. It must run after typeface is loaded.
     */
    public void applyTypefaceToHint(TextInputLayout layout) {
        try {
            Field f = layout.getClass().getDeclaredField("mCollapsingTextHelper");
            f.setAccessible(true);
            Object obj = f.get(layout);

            Field f2 = obj.getClass().getDeclaredField("mTextPaint");
            f2.setAccessible(true);
            TextPaint textPaint = (TextPaint) f2.get(obj);

            textPaint.setTypeface(typeface);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads loginV2Result from the reply. On Success, it stores the session ids plus the
     * credentials under keys suffixed with the returned StudentId; for example, StudentId "42"
     * gives "username_42", "enteredPassword_42" and "password_42", the last holding the server's
     * EncPass. A missing key throws JSONException, which skips the remaining steps. An empty reply
     * from a failed post leaves result without loginV2Result, so only the dismissal happens.
     */
    void handleLoginResponse(JSONObject result) {
        try {
            JSONObject loginResult = result.getJSONObject("loginV2Result");
            Boolean success = loginResult.getBoolean("Success");
            if (success) {
                JSONObject authenticateResult = loginResult.getJSONObject("Result");

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isLogin", true);
                editor.putString("AcademicyearId", authenticateResult.getString("AcademicyearId"));
                editor.putString("DivisionId", authenticateResult.getString("DivisionId"));
                editor.putString("SchoolId", authenticateResult.getString("SchoolId"));
                editor.putString("StandardId", authenticateResult.getString("StandardId"));
                editor.putString("StreamId", authenticateResult.getString("StreamId"));
                editor.putString("StudentId", authenticateResult.getString("StudentId"));
                editor.putString("StudentTransId", authenticateResult.getString("StudentTransId"));
                // Rewrites RegId with its current value, taken from the token stored by onCreate
                // or the messaging service.
                editor.putString("RegId", prefs.getString("RegId", ""));
                editor.putString("enteredUsername_" + authenticateResult.getString("StudentId"), usernameInput.getText().toString().trim());
                editor.putString("enteredPassword_" + authenticateResult.getString("StudentId"), passwordInput.getText().toString().trim());
                editor.putString("username_" + authenticateResult.getString("StudentId"), usernameInput.getText().toString().trim());
                editor.putString("password_" + authenticateResult.getString("StudentId"), authenticateResult.getString("EncPass"));
                // apply writes to disk later, but the in-memory values are visible at once to
                // fetchProfile's reads.
                editor.apply();
            }
            if (success) {
                if (!loginResult.getString("Message").equals("")) {
                    Toast.makeText(context, loginResult.getString("Message"), Toast.LENGTH_SHORT).show();
                }
                // A zero delay still defers fetchProfile until after this method returns, so the
                // dismissal below runs first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchProfile();
                    }
                }, 0);

            } else {
                if (!loginResult.getString("Message").equals("")) {
                    Toast.makeText(context, loginResult.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs for success, server refusal and parse failure alike; on success it runs before
        // fetchProfile starts.
        loadingDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = LoginActivity.this;
        prefs = context.getSharedPreferences("StudentPref", MODE_PRIVATE);
        // The push token arrives asynchronously and is stored as RegId; the keyboard login path
        // refuses to start until it is present.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                prefs.edit().putString("RegId", newToken).apply();
            }
        });
        // Loaded before any view or hint is styled, because applyTypefaceToHint and the
        // setTypeface calls below all read this field.
        typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);
        usernameLayout = findViewById(R.id.input_layout_username);
        usernameLayout.getEditText().setTypeface(typeface);
        passwordLayout = findViewById(R.id.input_layout_password);
        passwordLayout.getEditText().setTypeface(typeface);
        applyTypefaceToHint(usernameLayout);
        applyTypefaceToHint(passwordLayout);
        textViewBottom = findViewById(R.id.textViewBottom);
        textViewBottom.setTypeface(typeface);
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setTypeface(typeface);
        usernameInput = findViewById(R.id.editTextUserName);
        usernameInput.setTypeface(typeface);
        passwordInput = findViewById(R.id.editTextPassword);
        passwordInput.setTypeface(typeface);
        signinText = findViewById(R.id.textViewSignin);
        signinText.setTypeface(typeface);
        forgotPasswordText = findViewById(R.id.textViewForgotPassword);
        forgotPasswordText.setTypeface(typeface);
        forgotPasswordText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The keyboard Done action repeats the submit button's checks and also requires a
        // non-empty RegId.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    boolean isNetworkAvailable = ConnectivityChecker.isNetworkAvailable(context);
                    if (isNetworkAvailable) {
                        if (usernameInput.getText().toString().equals("")) {
                            Toast.makeText(context, "Please enter username", Toast.LENGTH_SHORT).show();
                            return false;
                        } else if (passwordInput.getText().toString().equals("")) {
                            Toast.makeText(context, "Please enter password", Toast.LENGTH_SHORT).show();
                            return false;
                        } else if (prefs.getString("RegId", "").equals("")) {
                            Toast.makeText(context, "Please try after some time", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        new LoginTask(context).execute();

                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle("Alert");
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(ApiConfig.noInternetMessage);
                        alertDialogBuilder.setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        // show it
                        alertDialogBuilder.show();
                    }
                }
                // Always returns false, so the keyboard's default Done handling still runs after
                // the login starts.
                return false;
            }
        });
        //Check permission
        int phoneStatePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // Below M, the permission is granted at install time, so the id is read directly.
        // Otherwise request code 10 is sent and is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
        } else {
            loadImei();
        }
    }

    /**
     * The submit path checks network and non-empty fields but not RegId, so the login body may
     * carry an empty regid. The forgot-password link only opens its activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                boolean isNetworkAvailable = ConnectivityChecker.isNetworkAvailable(context);
                if (isNetworkAvailable) {
                    if (usernameInput.getText().toString().equals("")) {
                        Toast.makeText(context, "Please enter username", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (passwordInput.getText().toString().equals("")) {
                        Toast.makeText(context, "Please enter password", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new LoginTask(context).execute();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle("Alert");
                    // set dialog message
                    alertDialogBuilder
                            .setMessage(ApiConfig.noInternetMessage);
                    alertDialogBuilder.setPositiveButton("ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    // show it
                    alertDialogBuilder.show();
                }
                break;
            case R.id.textViewForgotPassword:
                startActivity(new Intent(context, ForgotPasswordActivity.class));
                break;
        }
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground runs the blocking post, and
     * onPostExecute hands result to handleLoginResponse back on the UI thread. The result field
     * carries the parsed reply between threads and stays an empty object if parsing fails. The
     * Boolean is always true and handleLoginResponse never reads it.
     */
    class LoginTask extends AsyncTask<String, Void, Boolean> {
        Context context;
        JSONObject result = new JSONObject();

        public LoginTask(Context context) {
            this.context = context;
        }

        /**
         * Runs off the UI thread yet reads the text fields and prefs. It also fills the outer
         * version fields that are sent in the body.
         */
        protected Boolean login(String... arg) {
            try {
                JSONObject value = new JSONObject();
                try {
                    PackageInfo pInfo = LoginActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersionName = pInfo.versionName;
                    appVersionCode = pInfo.versionCode + "";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                value.put("userName", usernameInput.getText().toString().trim());
                value.put("password", passwordInput.getText().toString().trim());
                value.put("regid", prefs.getString("RegId", ""));
                value.put("deviceType", 1);
                value.put("schoolIds", AppConstants.schoolIds);
                value.put("appVersionName", appVersionName);
                value.put("appVersionCode", appVersionCode);
                value.put("osVersion", Build.VERSION.RELEASE);
                value.put("modelNumber", Build.BRAND + "-" + Build.MODEL);
                value.put("imeiNo", imei);
                // An empty reply makes the JSONObject constructor throw, which is caught below and
                // leaves result as an empty object.
                final String postLogin = postJson(ApiConfig.loginUrl, value.toString()).toString();
                result = new JSONObject(postLogin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new Dialog(context, R.style.TransparentBackground);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.activity_loading);
            // The dialog cannot be cancelled, so the user stays blocked until a response handler
            // dismisses it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onLoginFinished(aBoolean);
        }

        /**
         * Passes the stored result rather than the flag, so handleLoginResponse decides success
         * from the server's reply alone.
         */
        protected void onLoginFinished(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            handleLoginResponse(result);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return login(strings);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Code 10 matches the request made in onCreate; loadImei re-checks the permission, so
            // a denial stores "denide".
            case 10: {
                loadImei();
            }
            break;

        }
    }

    /**
     * Copies profileV1Result.Result into prefs when Success is true. It then always saves the
     * login and opens MainActivity, even when Success is false or a field is missing. A
     * JSONException stops the copy partway, so fields before the missing one are committed and the
     * rest are not.
     */
    void handleProfileResponse(JSONObject response) {
        try {
            JSONObject profileResult = response.getJSONObject("profileV1Result");
            Boolean success = Boolean.valueOf(profileResult.getBoolean("Success"));
            if (success) {
                JSONObject Result = profileResult.getJSONObject("Result");

                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("address", Result.getString("address"));
                editor.putString("address2", Result.getString("address2"));
                editor.putString("address3", Result.getString("address3"));
                editor.putString("bloodGroup", Result.getString("bloodGroup"));
                editor.putString("cast", Result.getString("cast"));
                editor.putString("division", Result.getString("division"));
                editor.putString("emailId", Result.getString("emailId"));
                editor.putString("empName", Result.getString("empName"));
                editor.putString("gender", Result.getString("gender"));
                editor.putString("grnNo", Result.getString("grnNo"));
                editor.putString("mobile", Result.getString("mobile"));
                editor.putString("mobile2", Result.getString("mobile2"));
                editor.putString("paddress1", Result.getString("paddress1"));
                editor.putString("paddress2", Result.getString("paddress2"));
                editor.putString("paddress3", Result.getString("paddress3"));
                editor.putString("pcity", Result.getString("pcity"));
                editor.putString("photo", Result.getString("photo"));
                editor.putString("ppincode", Result.getString("ppincode"));
                editor.putString("pstate", Result.getString("pstate"));
                editor.putString("religion", Result.getString("religion"));
                editor.putString("rollNo", Result.getString("rollNo"));
                editor.putString("standard", Result.getString("standard"));
                editor.putString("state", Result.getString("state"));
                editor.putString("studentName", Result.getString("studentName"));
                editor.putString("subCast", Result.getString("subCast"));
                editor.putString("zipcode", Result.getString("zipcode"));
                // Keeps only the text before the first space, dropping any time part; a value with
                // no space is stored whole.
                editor.putString("dob", Result.getString("dob").split(" ")[0]);
                editor.putString("isFoodObtained", Result.getString("isFoodObtained"));
                editor.putString("mealMenuObtained", Result.getString("mealMenuObtained"));
                // commit writes synchronously, so the values are on disk before saveLogin reads
                // prefs and MainActivity starts.
                editor.commit();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoginDatabaseHelper databaseHelper = new LoginDatabaseHelper(context);
        databaseHelper.saveLogin(prefs);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // Together these flags start MainActivity in a new task with the old one cleared, so Back
        // cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
