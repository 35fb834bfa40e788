/*
 * Reads three password fields, checks them locally, and only then sends a GET request whose URL
 * carries the stored StudentTransId and both passwords. onCreateView wires the submit button to
 * the checks. changePassword shows a blocking loading dialog and queues the request. The response
 * handler closes the dialog, shows the server's message and, on success, saves the new password in
 * the StudentPref preferences and clears the form. The context, preferences and typeface are
 * fields set in onCreateView that the later callbacks reuse, so changePassword only runs after it.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.student.AppController;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in student's password. On success the new password replaces the stored one,
 * so the automatic sign-in at the next start still works.
 */
public class ChangePasswordFragment extends Fragment {

    View rootView;
    Context context;
    SharedPreferences prefs;
    Typeface typeface;
    EditText currentPasswordInput, newPasswordInput, confirmPasswordInput;
    Button submitButton;
    Dialog loadingDialog;
    JsonObjectRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        context = getActivity();
        typeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        currentPasswordInput = (EditText) rootView.findViewById(R.id.editTextCurrentPassword);
        newPasswordInput = (EditText) rootView.findViewById(R.id.editTextNewPassword);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.editTextConfirmPassword);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        submitButton.setTypeface(typeface);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field of only spaces counts as empty and surrounding
                // spaces never reach the server or the stored password.
                String currentPassword = currentPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();
                // Checks run in order and only the first failure is reported. With all fields
                // empty, only the current-password message shows; with new "abc" and confirm
                // "abd", the mismatch message shows and nothing is sent.
                if (currentPassword.equals("")) {
                    Toast.makeText(context, "Please enter current password", Toast.LENGTH_SHORT).show();
                } else if (newPassword.equals("")) {
                    Toast.makeText(context, "Please enter new password", Toast.LENGTH_SHORT).show();
                } else if (confirmPassword.equals("")) {
                    Toast.makeText(context, "Please enter confirm password", Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(context, "New password and confirm password do not match", Toast.LENGTH_SHORT).show();
                } else if (!ConnectivityChecker.isNetworkAvailable(context)) {
                    Toast.makeText(context, ApiConfig.noInternetMessage, Toast.LENGTH_SHORT).show();
                } else {
                    changePassword(currentPassword, newPassword);
                }
            }
        });
        return rootView;
    }

    // An action, so the reply is neither read from nor kept in the request cache.
    private void changePassword(String currentPassword, final String newPassword) {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        // Not cancelable, so the user can't back out while the request runs; only the two response
        // handlers close it.
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();

        // Each value is percent-encoded before it goes into the query, so a password such as "a&b"
        // is sent as "a%26b" and can't split into extra parameters.
        String url = String.format(ApiConfig.changePasswordUrl, Uri.encode(prefs.getString("StudentTransId", "")),
                Uri.encode(currentPassword), Uri.encode(newPassword));
        request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so the dialog closes even when the reply lacks the
                // expected keys and the catch below runs.
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = response.getJSONObject("getChangePasswordResult");
                    // The server's message is shown whether Success is true or false.
                    Toast.makeText(context, resultJson.getString("Message"), Toast.LENGTH_SHORT).show();
                    if (resultJson.getBoolean("Success")) {
                        // Keyed by the stored StudentId, e.g. StudentId "42" writes
                        // enteredPassword_42; apply() saves in the background without blocking the
                        // UI thread.
                        prefs.edit().putString("enteredPassword_" + prefs.getString("StudentId", ""), newPassword).apply();
                        // After clearing, a second tap stops at the empty-field check instead of
                        // sending the same change again.
                        currentPasswordInput.setText("");
                        newPasswordInput.setText("");
                        confirmPasswordInput.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only closes the dialog; no message is shown and the
                // fields keep their text for another try.
                loadingDialog.dismiss();
            }
        });
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }
}
