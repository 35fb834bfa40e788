/*
 * Lets a student pick a feedback category and send a subject and description to the server. On
 * view creation it loads the category list for the stored school. It shows any Volley-cached copy
 * at once and refreshes from the network when a connection is available, while a blocking loading
 * dialog stays up until parsing ends. Tapping the category label opens a picker built from the
 * parsed names, and picking one records the id and name that the submit task later reads. The send
 * button checks the three inputs and runs SubmitFeedbackTask, which posts a JSON body through
 * postRequest and closes the screen when the server reports success.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.student.AppController;
import com.student.adapter.SelectItemAdapter;
import com.student.model.Message;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {
    View rootView;
    SharedPreferences preferences;
    TextView categoryText;
    EditText subjectInput, descriptionInput;
    Button sendButton;

    Typeface primaryTypeface, secondaryTypeface;
    Context context;
    /**
     * Shared by the loading spinner in fetchCategories and the category picker: each tap on the
     * label replaces it with a new picker dialog, and parseCategories dismisses whichever dialog
     * the field holds at that moment.
     */
    Dialog loadingDialog;
    JsonObjectRequest volleyRequest;
    /**
     * categoryNames and categories are filled in the same order by parseCategories, so a picker
     * position i indexes both lists. categoryNames feeds the picker adapter, and categories keeps
     * the id in sender and the name in body.
     */
    ArrayList<String> categoryNames;
    ArrayList<Message> categories;

    /**
     * Both stay empty until a category is picked; the submit task sends selectedCategoryId as
     * categoryId.
     */
    String selectedCategoryId = "", selectedCategoryName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        context = getActivity();
        // StudentPref holds the ids read later for the category URL and the submit body, such as
        // SchoolId, AcademicyearId and StudentId; a missing key is read as an empty string.
        preferences = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        primaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontSemiboldAlt);
        secondaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);

        categoryNames = new ArrayList<>();
        categories = new ArrayList<>();

        categoryText = (TextView) rootView.findViewById(R.id.textViewFeedbackType);
        subjectInput = (EditText) rootView.findViewById(R.id.editTextSubject);
        descriptionInput = (EditText) rootView.findViewById(R.id.editTextContent);
        sendButton = (Button) rootView.findViewById(R.id.buttonSend);

        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh picker dialog is built on every tap, so its adapter always wraps the
                // current contents of categoryNames without needing a change notification.
                loadingDialog = new Dialog(context, R.style.TransparentBackground);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(R.layout.dialog_select_list);
                // Back presses and outside touches do not close it; only the cancel button or
                // picking an item does.
                loadingDialog.setCancelable(false);

                TextView textViewTitle = (TextView) loadingDialog.findViewById(R.id.textViewDialogTitle);
                textViewTitle.setTypeface(primaryTypeface);
                textViewTitle.setText("Select Feedback Category");

                Button button = (Button) loadingDialog.findViewById(R.id.btnCancel);
                button.setTypeface(primaryTypeface);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.cancel();
                    }
                });

                ListView dialogList = (ListView) loadingDialog.findViewById(R.id.listViewDialog);
                dialogList.setAdapter(new SelectItemAdapter(context, categoryNames));
                dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        loadingDialog.cancel();
                        selectedCategoryId = categories.get(i).getSender();
                        selectedCategoryName = categories.get(i).getBody();
                        categoryText.setText(selectedCategoryName);

                        // The subject and description inputs are enabled only when the picked
                        // entry has both a non-empty id and a non-empty name; otherwise they are
                        // disabled.
                        subjectInput.setEnabled(!selectedCategoryId.equals("") && !selectedCategoryName.equals(""));
                        descriptionInput.setEnabled(!selectedCategoryId.equals("") && !selectedCategoryName.equals(""));
                    }
                });

                loadingDialog.show();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label keeps the prompt text "Select Category" until a pick replaces it with
                // a category name, so that text means nothing was chosen. The checks run in order
                // and stop at the first failure, showing a single toast.
                if (categoryText.getText().toString().equals("Select Category")) {
                    Toast.makeText(context, "Please select feedback category", Toast.LENGTH_SHORT).show();
                } else if (subjectInput.getText().toString().equals("")) {
                    Toast.makeText(context, "Please enter subject", Toast.LENGTH_SHORT).show();
                } else if (descriptionInput.getText().toString().equals("")) {
                    Toast.makeText(context, "Please enter description", Toast.LENGTH_SHORT).show();
                } else {
                    // A new task is created on every tap because an AsyncTask instance can run
                    // only once; the task reads the inputs and preferences itself.
                    new SubmitFeedbackTask(context).execute();
                }
            }
        });

        // Called after the listeners are set; the loading dialog it shows blocks the screen until
        // parsing or a network error dismisses it.
        fetchCategories();

        return rootView;
    }

    /**
     * Shows the blocking loading dialog and fills the category lists. If the Volley cache has an
     * entry for the URL, the cached JSON is parsed at once and a network refresh is queued only
     * when online. If there is no entry, a network request is always queued. Both network paths
     * parse the response into the same lists, so fresh data replaces cached data.
     */
    private void fetchCategories() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);

        TextView textView = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textView.setTypeface(primaryTypeface);

        loadingDialog.show();

        // The URL template takes the stored SchoolId as its only format argument, and the
        // resulting string is also the cache key.
        String apiUrl = String.format(ApiConfig.feedbackCategoryUrl, preferences.getString("SchoolId", ""));
        // Show cached categories first, then refresh them from the network when online
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(apiUrl);
        if (entry != null) {
            try {
                // The cache holds raw response bytes, which are decoded as UTF-8 before JSON
                // parsing.
                String data = new String(entry.data, "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    parseCategories(jsonObject);

                    // Offline with a cache entry, only the cached categories are shown and no
                    // request is queued.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        volleyRequest = new JsonObjectRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A response can arrive after the fragment has left its activity;
                                // returning early avoids updating a fragment that is no longer
                                // attached.
                                if (!isAdded()) return;
                                VolleyLog.d("Volley", "Response: " + response.toString());

                                if (response != null) {
                                    parseCategories(response);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isAdded()) return;
                                // If the refresh fails, the cached categories that were already
                                // parsed stay in place and only the dialog is dismissed.
                                loadingDialog.dismiss();
                            }
                        });

                        AppController.getInstance().addToRequestQueue(volleyRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // With no cached copy, the network response is the only source; on an error the lists
            // stay empty, so the picker opens with no items.
            volleyRequest = new JsonObjectRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isAdded()) return;
                    VolleyLog.d("Volley", "Response: " + response.toString());

                    if (response != null) {
                        parseCategories(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    loadingDialog.dismiss();
                }
            });

            AppController.getInstance().addToRequestQueue(volleyRequest);
        }
    }

    /**
     * Replaces both lists with the rows of getFeedbackCategoryResult.Result, keeping them in step.
     * It always ends by dismissing loadingDialog, even when expected keys are missing. When
     * Success is false the lists stay empty, and a JSONException partway through keeps the rows
     * added before it. A row {"id":"4","name":"Transport"} becomes a Message with sender "4" and
     * body "Transport", plus "Transport" in categoryNames.
     */
    void parseCategories(JSONObject response) {
        try {
            // Clearing first makes the network refresh replace the cached rows instead of adding
            // duplicates after them.
            categoryNames.clear();
            categories.clear();

            JSONObject categoryResult = response.getJSONObject("getFeedbackCategoryResult");
            Boolean success = categoryResult.getBoolean("Success");
            if (success) {
                JSONArray categoryArray = categoryResult.getJSONArray("Result");
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject object = categoryArray.getJSONObject(i);
                    Message message = new Message();
                    message.setSender(object.getString("id"));
                    message.setBody(object.getString("name"));

                    categoryNames.add(object.getString("name"));
                    categories.add(message);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadingDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Posts the feedback off the main thread. doInBackground returns true whenever the reply
     * parses, whatever its Success flag, and false on a JSON error. The separate success field
     * carries the server's flag, so onPostExecute can show the server's message yet keep the form
     * open.
     */
    class SubmitFeedbackTask extends AsyncTask<String, String, Boolean> {
        Dialog progressDialog;
        String resultMessage;
        Boolean success = false;
        Context context;

        public SubmitFeedbackTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(context, R.style.TransparentBackground);
            progressDialog.setCancelable(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.activity_loading);

            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject parameters = new JSONObject();
                parameters.put("categoryId", selectedCategoryId);
                parameters.put("schoolId", preferences.getString("SchoolId", ""));
                parameters.put("academicTransId", preferences.getString("AcademicyearId", ""));
                parameters.put("academicYearName", preferences.getString("AcademicYearName", ""));
                parameters.put("studentId", preferences.getString("StudentId", ""));
                parameters.put("studentTransId", preferences.getString("StudentTransId", ""));
                parameters.put("subject", subjectInput.getText().toString().trim());
                parameters.put("description", descriptionInput.getText().toString().trim());

                Log.w("json", "" + parameters.toString());

                // postRequest blocks until the server replies or a 15 second timeout passes, so it
                // has to run on this background thread.
                StringBuffer response = postRequest(ApiConfig.giveFeedbackUrl, parameters.toString());

                String res = response.toString();
                Log.w("GiveFeedbackRes", "" + res);

                JSONObject jsonObject = new JSONObject(res);
                success = jsonObject.getJSONObject("giveFeedbackResult").getBoolean("Success");
                resultMessage = jsonObject.getJSONObject("giveFeedbackResult").getString("Message");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Skips all UI work if the fragment was detached during the request; getActivity()
            // would then return null for the back navigation.
            if (!isAdded()) return;
            progressDialog.dismiss();
            // aBoolean only says whether the reply was parsed: true shows the server's message,
            // false shows the fixed fallback text. For example, a reply with Success false and
            // Message "Invalid" shows "Invalid" and leaves the form open.
            Toast.makeText(context, aBoolean ? resultMessage : "Kindly Contact to Admin..!!", Toast.LENGTH_SHORT).show();

            if (success) {
                // Leaves the form through the activity's back handling, and only when the server
                // reported success.
                getActivity().onBackPressed();
            }

            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Sends values as a UTF-8 JSON POST body and returns the response lines joined without
     * separators. The body is read only for HTTP 200. Any other status, or an IOException at any
     * step, gives an empty or partly filled buffer instead of an exception, so callers detect
     * failure when parsing the result.
     */
    private StringBuffer postRequest(String backendUrl, String values) {
        StringBuffer buffer = new StringBuffer("");
        try {
            URL url = new URL(backendUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            // The 15 second read and connect timeouts limit how long the background task can
            // block.
            connection.setReadTimeout(15 * 1000);
            connection.setConnectTimeout(15 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The body has to be written before getResponseCode, because getResponseCode sends the
            // request and the output stream can no longer be written after that.
            OutputStream os = connection.getOutputStream();
            os.write(values.toString().getBytes("UTF-8"));
            os.close();

            int HttpResult = connection.getResponseCode();
            Log.i("WS", "POST Response Code :: " + HttpResult);

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                String inputLine;
                while ((inputLine = rd.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // line, which still parses as the same JSON.
                    buffer.append(inputLine);
                }
                rd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }
}
