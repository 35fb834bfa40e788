/*
 * Runs a password-recovery screen where the user picks a school, then a class from that school,
 * then enters a mobile number and submits all three to the server. Schools are fetched when the
 * screen opens. Choosing a school resets the class and fetches that school's classes. Each fetch
 * follows the same pattern: show a blocking loading dialog, consult the Volley cache for the URL,
 * then either send a fresh request or, when offline, parse the cached body, and hand the JSON to a
 * matching handle method that fills the lists and dismisses the dialog. The selection fields, the
 * parallel id and name lists and the shared loadingDialog field tie the click handlers, loaders
 * and response handlers together.
 */
package com.student;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.student.adapter.SelectItemAdapter;
import com.student.util.ConnectivityChecker;
import com.student.util.ApiConfig;
import com.student.model.LoginInfo;
import com.student.model.ChangePassword;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    TextView retrieveText;
    TextView forgotPasswordText;
    Button submitButton;
    /**
     * Both spinners get adapters when data arrives, but the selection the user makes through the
     * school and class text views is what sets the ids that submit sends.
     */
    Spinner schoolSpinner, standardSpinner;
    EditText mobileEdit;
    /**
     * Wraps the mobile field; its floating hint is restyled by setHintTypeface.
     */
    TextInputLayout mobileLayout;
    Typeface typeface;
    SharedPreferences prefs;
    /**
     * Holds one entry per class, with the id stored through setOldPassword and the display name
     * through setNewPassword; index i matches index i of standardNames.
     */
    ArrayList<ChangePassword> standards;
    /**
     * Holds one entry per school, with the id stored through setUserName and the display name
     * through setPassword; index i matches index i of schoolNames.
     */
    ArrayList<LoginInfo> schools;
    /**
     * Names shown in the class picker, rebuilt together with standards so a clicked list position
     * can be looked up in standards.
     */
    ArrayList<String> standardNames;
    /**
     * Names shown in the school picker, rebuilt together with schools so a clicked list position
     * can be looked up in schools.
     */
    ArrayList<String> schoolNames;
    TextView schoolText;
    TextView classText;
    TextView classTitleText;
    TextView schoolTitleText;
    TextView bottomText;
    /**
     * An empty string means no school is chosen; submit refuses to send while it is empty.
     */
    String schoolId = "";
    String schoolName = "";
    /**
     * An empty string means no class is chosen; it is reset to empty whenever a different school
     * is picked.
     */
    String standardId = "";
    String standardName = "";
    /**
     * Shared by the loading overlays and the pick-list dialogs, and replaced each time one is
     * built; response handlers dismiss whatever dialog this field holds when they run, so it must
     * still be the loading dialog shown for that request.
     */
    Dialog loadingDialog;
    /**
     * Keeps the most recently built request; each load or submit overwrites it.
     */
    JsonObjectRequest request;

    /**
     * Fetches the class list for the school in schoolId and passes it to handleStandardsResponse,
     * which also closes the loading dialog on both success and parse failure.
     */
    private void loadStandards() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();
        // The school id is substituted into the standard URL, so each school gets its own cache
        // key.
        String URL = String.format(ApiConfig.standardUrl, schoolId);
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(URL);
        // A cached body counts only as an offline fallback: with a network the server is always
        // asked again, and without one the stored JSON is parsed directly.
        if (entry != null) {
            try {
                // Volley keeps the raw response bytes; they are decoded as UTF-8 before being
                // parsed as JSON.
                String data = new String(entry.data, "UTF-8");
                if (ConnectivityChecker.isNetworkAvailable(context)) {
                    request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                handleStandardsResponse(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error the lists keep their previous contents
                            // and only the overlay is closed.
                            loadingDialog.dismiss();
                        }
                    });
                    AppController.getInstance().addToRequestQueue(request);
                } else {
                    try {
                        JSONObject response = new JSONObject(data);
                        // Parsing the cached body here runs synchronously on the calling thread,
                        // unlike the queued request above.
                        handleStandardsResponse(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d("Volley", "Response: " + response.toString());
                    if (response != null) {
                        handleStandardsResponse(response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Fetches every school and passes the result to handleSchoolsResponse; it follows the same
     * cache-then-network pattern as loadStandards, keyed on the fixed schools URL.
     */
    private void loadSchools() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();
        String URL = String.format(ApiConfig.schoolsUrl);
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(URL);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                if (ConnectivityChecker.isNetworkAvailable(context)) {
                    request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                handleSchoolsResponse(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    });
                    AppController.getInstance().addToRequestQueue(request);
                } else {
                    try {
                        JSONObject response = new JSONObject(data);
                        handleSchoolsResponse(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d("Volley", "Response: " + response.toString());
                    if (response != null) {
                        handleSchoolsResponse(response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Checks the inputs in a fixed order, school first, then class, then mobile number, and shows
     * a toast for the first one missing; only when all three are present does it show the overlay
     * and send the request.
     */
    private void submit() {
        if (schoolId.equals("")) {
            Toast.makeText(context, "Please select school", Toast.LENGTH_SHORT).show();
        } else if (standardId.equals("")) {
            Toast.makeText(context, "Please select class", Toast.LENGTH_SHORT).show();
        } else if (!mobileEdit.getText().toString().equals("")) {
            loadingDialog = new Dialog(context, R.style.TransparentBackground);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.activity_loading);
            loadingDialog.setCancelable(false);
            TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
            textViewLoading.setTypeface(typeface);
            loadingDialog.show();

            // The argument order must match the placeholders in forgotPasswordUrl: school id,
            // class id, class name, mobile number, each URL-encoded.
            String URL = String.format(ApiConfig.forgotPasswordUrl, Uri.encode(schoolId), Uri.encode(standardId),
                    Uri.encode(standardName), Uri.encode(mobileEdit.getText().toString().trim()));
            // For example, a class named "Class 5" is sent as "Class%205" because Uri.encode
            // escapes the space.
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(URL);
            // When this URL is already cached, a request is made only if a network is available;
            // the decoded cache body is not used for the response.
            if (entry != null) {
                try {
                    new String(entry.data, "UTF-8");
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                VolleyLog.d("Volley", "Response: " + response.toString());
                                if (response != null) {
                                    handleSubmitResponse(response);
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                loadingDialog.dismiss();
                            }
                        });
                        AppController.getInstance().addToRequestQueue(request);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        VolleyLog.d("Volley", "Response: " + response.toString());
                        if (response != null) {
                            handleSubmitResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                    }
                });
                AppController.getInstance().addToRequestQueue(request);
            }
        } else {
            Toast.makeText(context, "Please enter mobile number", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reaches into the private fields of TextInputLayout by reflection to set the typeface of the
     * paint that draws the floating hint, which has no public setter in this code path. If a field
     * name is not found or access fails, the exception is ignored and the hint keeps its default
     * font.
     */
    public void setHintTypeface(final TextInputLayout textInputLayout) {
        try {
            // The field names must match the private members of the support library's
            // TextInputLayout and its helper object.
            Field fCollapsingTextHelper = textInputLayout.getClass().getDeclaredField("mCollapsingTextHelper");
            fCollapsingTextHelper.setAccessible(true);
            Object objCollapsingTextHelper = fCollapsingTextHelper.get(textInputLayout);
            Field fTextPaint = objCollapsingTextHelper.getClass().getDeclaredField("mTextPaint");
            fTextPaint.setAccessible(true);
            ((TextPaint) fTextPaint.get(objCollapsingTextHelper)).setTypeface(typeface);
        } catch (Exception ignored) {
            // ignore exception here
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        context = this;
        // These preferences are opened here but not read or written anywhere in this class.
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        // The shared typeface is created once and applied to every text view, the button, the hint
        // and each dialog built later.
        typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);
        mobileLayout = (TextInputLayout) findViewById(R.id.input_layout_mobile);
        mobileLayout.getEditText().setTypeface(typeface);
        setHintTypeface(mobileLayout);
        schoolText = (TextView) findViewById(R.id.textViewSchool);
        schoolText.setTypeface(typeface);
        classText = (TextView) findViewById(R.id.textViewClass);
        classText.setTypeface(typeface);
        classTitleText = (TextView) findViewById(R.id.textViewClassTitle);
        classTitleText.setTypeface(typeface);
        schoolTitleText = (TextView) findViewById(R.id.textViewSchoolTitle);
        schoolTitleText.setTypeface(typeface);
        standardSpinner = (Spinner) findViewById(R.id.spinnerStandard);
        schoolSpinner = (Spinner) findViewById(R.id.spinnerSchool);
        bottomText = (TextView) findViewById(R.id.textViewBottom);
        bottomText.setTypeface(typeface);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setTypeface(typeface);
        mobileEdit = (EditText) findViewById(R.id.editTextMobile);
        mobileEdit.setTypeface(typeface);
        retrieveText = (TextView) findViewById(R.id.textViewRetrive);
        retrieveText.setTypeface(typeface);
        forgotPasswordText = (TextView) findViewById(R.id.textViewForgotPassword);
        forgotPasswordText.setTypeface(typeface);
        // Tapping this text closes the screen through onClick.
        forgotPasswordText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The lists are created before loadSchools is called, because the response handlers clear
        // and fill them.
        standards = new ArrayList<ChangePassword>();
        standardNames = new ArrayList<String>();
        schools = new ArrayList<LoginInfo>();
        schoolNames = new ArrayList<String>();
        // Pressing the keyboard's Done action submits, just like the submit button, after the same
        // connectivity check.
        mobileEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        submit();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Alert");
                        builder.setMessage(ApiConfig.noInternetMessage);
                        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }

                        });
                        builder.show();
                    }
                }
                // Returning false leaves the event unconsumed, so the framework's default handling
                // for the action still runs.
                return false;
            }
        });
        // The school list is loaded as soon as the screen is built.
        loadSchools();
        // Opens a pick list built from schoolNames; the adapter reads the list as it is at the
        // time of the tap, so it is empty if the schools have not arrived yet.
        schoolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog = new Dialog(context, R.style.TransparentBackground);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(R.layout.dialog_select_list);
                loadingDialog.setCancelable(false);
                TextView textViewTitle = (TextView) loadingDialog.findViewById(R.id.textViewDialogTitle);
                textViewTitle.setTypeface(typeface);
                textViewTitle.setText("Select School");
                Button buttonCancel = (Button) loadingDialog.findViewById(R.id.btnCancel);
                buttonCancel.setTypeface(typeface);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.cancel();
                    }
                });
                ListView listView = (ListView) loadingDialog.findViewById(R.id.listViewDialog);
                listView.setAdapter(new SelectItemAdapter(context, schoolNames));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked position indexes schools directly, which relies on schools
                        // and schoolNames being filled in the same order.
                        loadingDialog.cancel();
                        schoolId = schools.get(position).getUserName();
                        schoolName = schools.get(position).getPassword();
                        schoolText.setText(schoolName);
                        classText.setText("Select Class");
                        // A new school invalidates any previous class choice, so both class fields
                        // are cleared and the label is reset before that school's classes are
                        // fetched.
                        standardId = "";
                        standardName = "";
                        // Because standardId was just cleared, this always disables the mobile
                        // field until a class is chosen.
                        mobileEdit.setEnabled(!standardId.equals("") && !schoolId.equals(""));
                        // This call replaces loadingDialog with a new loading overlay after the
                        // pick list has been cancelled.
                        loadStandards();
                    }
                });
                loadingDialog.show();
            }
        });
        // Opens a pick list of the current school's classes; before any school is chosen,
        // standardNames is empty and the list shows nothing.
        classText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog = new Dialog(context, R.style.TransparentBackground);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(R.layout.dialog_select_list);
                loadingDialog.setCancelable(false);
                TextView textViewTitle = (TextView) loadingDialog.findViewById(R.id.textViewDialogTitle);
                textViewTitle.setTypeface(typeface);
                textViewTitle.setText("Select Class");
                Button buttonCancel = (Button) loadingDialog.findViewById(R.id.btnCancel);
                buttonCancel.setTypeface(typeface);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.cancel();
                    }
                });
                ListView listView = (ListView) loadingDialog.findViewById(R.id.listViewDialog);
                listView.setAdapter(new SelectItemAdapter(context, standardNames));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        loadingDialog.cancel();
                        // The position is looked up in standards, which stays aligned with
                        // standardNames because handleStandardsResponse rebuilds both together.
                        standardId = standards.get(position).getOldPassword();
                        standardName = standards.get(position).getNewPassword();
                        classText.setText(standardName);
                        // Both ids are set at this point, so the mobile field becomes editable.
                        mobileEdit.setEnabled(!standardId.equals("") && !schoolId.equals(""));
                    }
                });
                loadingDialog.show();
            }
        });
        schoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is treated as no choice, so only later positions fetch classes, using
                // whatever schoolId currently holds.
                if (position > 0) {
                    loadStandards();
                } else {
                    // Only the names are cleared here, and the class spinner gets an empty
                    // adapter; the standards list keeps its entries.
                    standardNames.clear();
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, standardNames);
                    dataAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    standardSpinner.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The mobile field starts disabled and is enabled only once both a school and a class have
        // been picked.
        mobileEdit.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Submitting requires a network; otherwise an alert with the configured offline
                // message is shown and its button only closes it.
                if (ConnectivityChecker.isNetworkAvailable(context)) {
                    submit();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Alert");
                    builder.setMessage(ApiConfig.noInternetMessage);
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });
                    builder.show();
                }
                break;
            case R.id.textViewForgotPassword:
                // Closing the screen returns to whatever screen opened it.
                finish();
                break;
        }
    }

    /**
     * Expects an object under "getStandardResult" with a boolean "Success" and, when true, a
     * "Result" array of objects with "id" and "name". If Success is false, the previous class
     * lists are left unchanged.
     */
    void handleStandardsResponse(JSONObject jsonObject) {
        try {
            JSONObject JSON = jsonObject.getJSONObject("getStandardResult");
            Boolean success = JSON.getBoolean("Success");
            if (success) {
                JSONArray result = JSON.getJSONArray("Result");
                // Both lists are cleared together so their indexes stay aligned; a JSONException
                // partway through the loop leaves them holding only the entries read before the
                // failure.
                standards.clear();
                standardNames.clear();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject JSONStandard = result.getJSONObject(i);
                    ChangePassword standard = new ChangePassword();
                    standard.setOldPassword(JSONStandard.getString("id"));
                    standard.setNewPassword(JSONStandard.getString("name"));
                    standards.add(standard);
                    standardNames.add(standard.getNewPassword());
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, standardNames);
                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                standardSpinner.setAdapter(dataAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after both success and failure, so the overlay opened by loadStandards is always
        // closed once a response is handled.
        loadingDialog.dismiss();
    }

    /**
     * Expects "getSchoolsResult" holding "Success" and a "Result" array of objects with "id" and
     * "name"; it mirrors handleStandardsResponse for the school lists.
     */
    void handleSchoolsResponse(JSONObject jsonObject) {
        try {
            JSONObject JSON = jsonObject.getJSONObject("getSchoolsResult");
            Boolean success = JSON.getBoolean("Success");
            if (success) {
                JSONArray result = JSON.getJSONArray("Result");
                schools.clear();
                schoolNames.clear();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject JSONSchool = result.getJSONObject(i);
                    LoginInfo school = new LoginInfo();
                    school.setUserName(JSONSchool.getString("id"));
                    school.setPassword(JSONSchool.getString("name"));
                    schools.add(school);
                    schoolNames.add(school.getPassword());
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, schoolNames);
                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                schoolSpinner.setAdapter(dataAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Closes the overlay opened by loadSchools whether parsing succeeded or not.
        loadingDialog.dismiss();
    }

    /**
     * The overlay is closed first, so it goes away even if the response cannot be parsed.
     */
    void handleSubmitResponse(JSONObject jsonObject) {
        loadingDialog.dismiss();
        try {
            JSONObject JSON = jsonObject.getJSONObject("forgotPasswordResult");
            // The server's message is shown before Success is read, so it appears on both success
            // and failure; if "Message" is missing, the exception skips both the toast and the
            // success check.
            String message = JSON.getString("Message");
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            Boolean success = JSON.getBoolean("Success");
            if (success) {
                // Only a successful result closes the screen; on failure the user stays here with
                // the inputs intact to try again.
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
