/*
 * Displays the exam results of the student whose ids are kept in the "StudentPref" preferences,
 * and downloads or opens each result's mark sheet PDF. fetchResults builds the request URL from
 * seven stored ids. If Volley's cache already holds a response for that URL, it is parsed at once,
 * and a fresh request is sent only when a network is available. parseResults turns the JSON into
 * FeeInfo rows for the list. A tap records selectedResult and passes the write-storage permission
 * check; openMarkSheet then opens the local copy or starts MarkSheetDownloadTask. markSheetFile,
 * openMarkSheet and the task each rebuild the file path from selectedResult, so they always act on
 * the row tapped last.
 */
package com.student.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.credojoy.student.R;
import com.student.AppController;
import com.student.adapter.ExamResultsAdapter;
import com.student.model.FeeInfo;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;
import com.student.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultFragment3 extends android.support.v4.app.Fragment {

    View rootView;
    Context context;
    /**
     * fetchResults and MarkSheetDownloadTask each put a new dialog in this field, so any later
     * dismiss closes whichever dialog was created last.
     */
    Dialog loadingDialog;
    Typeface typeface;
    ListView listView;
    ImageView noDataImage;
    /**
     * FeeInfo is used only as a holder here: the fee type holds the term id, the amount holds the
     * exam type name, and the due date holds the mark sheet URL.
     */
    ArrayList<FeeInfo> examResults;
    com.android.volley.toolbox.JsonObjectRequest request;
    SharedPreferences prefs;
    /**
     * Starts as an empty FeeInfo rather than null, because markSheetFile reads its amount field to
     * build the file name.
     */
    FeeInfo selectedResult = new FeeInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_exam_results, container, false);

        context = getActivity();
        typeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        listView = (ListView) rootView.findViewById(R.id.listViewExamResult);

        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);

        examResults = new ArrayList<>();

        // The adapter wraps the same list that parseResults later fills, so the list starts empty
        // until the cache or network data arrives.
        listView.setAdapter(new ExamResultsAdapter(getActivity(), examResults));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row is stored before the permission check because the permission callback
                // later opens the mark sheet with no row index to hand.
                selectedResult = examResults.get(i);

                int hasWritePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // Runtime permission is only asked on Android 6.0 (M) and above. Older versions
                // grant it at install, so the sheet opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasWritePermission != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                } else {
                    openMarkSheet();
                }
            }
        });

        // This runs on every view creation, so coming back to the fragment loads the list again.
        fetchResults();

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int grantResults[]) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 10 is the write-permission request from the item click handler. The grant array is
        // not read: the permission is checked again, and a denial is not asked again.
        switch (requestCode) {

            case 10: {

                int hasWritePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasWritePermission == PackageManager.PERMISSION_GRANTED) {

                    openMarkSheet();
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Shows a loading dialog that cannot be cancelled, then fills the list from the cache, the
     * network, or both. parseResults closes the dialog after any successful parse, and each error
     * listener closes it when a request fails.
     */
    private void fetchResults() {

        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textView = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textView.setTypeface(typeface);
        loadingDialog.show();

        // A missing preference becomes an empty string, so the URL is still built. The seven
        // values must stay in the order of the placeholders in ApiConfig.examResultsUrl.
        String url = String.format(ApiConfig.examResultsUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));

        // Volley caches GET responses under their URL, so this finds a response stored by an
        // earlier request with the same ids.
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {

            try {
                // The cached bytes are decoded as UTF-8 before being parsed as JSON.
                String data = new String(entry.data, "UTF-8");

                try {
                    // Cached rows are shown first. A later network response replaces them, because
                    // parseResults clears the list before it adds rows.
                    parseResults(new JSONObject(data));

                    // Without a network, the cached list stays on screen and no request is sent.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {

                        request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
                                new com.android.volley.Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        // A response that arrives after the fragment is detached
                                        // is dropped, because parseResults needs getActivity() and
                                        // the fragment's views.
                                        if (!isAdded()) {

                                            return;
                                        }

                                        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                        if (response != null) {

                                            parseResults(response);
                                        }
                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {

                                // On failure the list keeps whatever it already holds, either the
                                // cached rows or nothing.
                                loadingDialog.dismiss();
                            }
                        });

                        // Adding request to request queue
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

                            if (!isAdded()) {

                                return;
                            }

                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                            if (response != null) {

                                parseResults(response);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                    loadingDialog.dismiss();
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request);
        }


    }

    /**
     * Expects {"getExamResultsResult": {"Success": bool, "Result": [{termId, examTypeName,
     * marksheetPath}, ...]}}. When Success is false, the no-data image is shown. A missing key
     * throws a JSONException, which is logged, and any rows added before it stay in the list. The
     * loading dialog is dismissed on every path.
     */
    void parseResults(JSONObject response) {

        examResults.clear();

        try {
            JSONObject object = response.getJSONObject("getExamResultsResult");

            if (object.getBoolean("Success")) {

                JSONArray array = object.getJSONArray("Result");

                for (int i = 0; i < array.length(); i++) {

                    JSONObject resultObject = array.getJSONObject(i);

                    FeeInfo feeInfo = new FeeInfo();
                    feeInfo.setFeeType(resultObject.getString("termId"));
                    feeInfo.setAmount(resultObject.getString("examTypeName"));
                    feeInfo.setDueDate(resultObject.getString("marksheetPath"));

                    examResults.add(feeInfo);
                }

                // A new adapter is set over the same list instead of notifying the old one.
                listView.setAdapter(new ExamResultsAdapter(getActivity(), examResults));

                noDataImage.setVisibility(View.GONE);

            } else {

                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadingDialog.dismiss();
    }

    /**
     * Builds <external storage>/StudentApp/examMarkSheet/<exam type name>.pdf and returns it only
     * if its canonical path stays inside that folder. For example, "Term 1" gives
     * .../examMarkSheet/Term 1.pdf, while "../x" resolves to .../StudentApp/x.pdf and gives null.
     * The separator added to the prefix stops a sibling folder such as examMarkSheetX from
     * matching.
     */
    private File markSheetFile() {

        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/examMarkSheet/");
        File file = new File(dir, selectedResult.getAmount() + ".pdf");

        try {
            if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            // A failed canonical-path lookup also falls through to the null result below.
            Log.e("Error: ", String.valueOf(e.getMessage()));
        }

        Log.e("Error: ", "Invalid mark sheet name");
        return null;
    }

    /**
     * If the file is already on disk, it opens with no network access. A null path from
     * markSheetFile ends here without telling the user.
     */
    public void openMarkSheet() {

        File file1 = markSheetFile();

        if (file1 == null) {

            return;
        }

        if (file1.exists()) {

            FileHelper.openFile(context, file1);
        } else {

            // The task downloads from the marksheetPath that parseResults stored in the due date
            // field.
            new MarkSheetDownloadTask().execute(selectedResult.getDueDate());
        }
    }
    /*AsyncTask for downloading attachment-----------------------*/

    class MarkSheetDownloadTask extends AsyncTask<String, String, String> {

        /**
         * This bar is set for 0 to 100, updated by updateProgress and dismissed at the end. The
         * dialog this task actually shows is loadingDialog.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);

            // This overwrites the fragment's loadingDialog, so the dismiss in openDownloadedFile
            // closes this dialog and not the one from fetchResults.
            loadingDialog = new Dialog(context, R.style.TransparentBackground);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.activity_loading_1);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        /**
         * Runs off the UI thread through doInBackground. It always returns null, so the caller works
         * out the path again; an error deletes the part written, so no file is found there.
         */
        protected String downloadFile(String... url) {

            int count;
            try {
                // This stops before any network access when the name fails the folder check.
                File markSheet = markSheetFile();

                if (markSheet == null) {

                    return null;
                }

                URL url1 = new URL(url[0]);
                URLConnection conection = url1.openConnection();
                conection.connect();

                int lenghtOfFile = conection.getContentLength();

                // The body is read from a second stream on the URL. The first connection is used
                // only for its content length.
                InputStream input = new BufferedInputStream(url1.openStream(), 8192);

                // The folder must exist before FileOutputStream opens the file, because creating
                // the file fails when its parent folder is missing.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/examMarkSheet/");

                if (!file.exists()) {

                    file.mkdirs();
                }

                OutputStream output = new FileOutputStream(markSheet);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent is bytes so far × 100 / total length; for example, 512 of 2048 bytes
                    // gives 25. The long arithmetic keeps the product from overflowing an int on
                    // large files.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                markSheetFile().delete();
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        @Override
        protected String doInBackground(String... url) {

            return downloadFile(url);
        }

        protected void updateProgress(String... progress) {

            // Runs on the UI thread with the percent string sent by publishProgress.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(String file_url) {

            openDownloadedFile(file_url);
        }

        /**
         * Runs on the UI thread after the download and ignores its argument. If the file is still
         * missing, the download failed and a message says so.
         */
        protected void openDownloadedFile(String file) {

            // Both dialogs are dismissed before the result is checked, so neither stays open after
            // a failure.
            progressDialog.dismiss();
            loadingDialog.dismiss();

            final File file1 = markSheetFile();

            if (file1 == null) {

                return;
            }

            if (file1.exists()) {

                FileHelper.openFile(context, file1);
            } else {

                Toast.makeText(context, "Kindly Contact to Admin..!!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
