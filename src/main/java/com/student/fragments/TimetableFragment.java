/*
 * Fetches the student's timetable record, keeps its file in a timetable folder on external storage
 * and opens it. onCreateView asks for storage write permission on Android M and later before
 * calling loadTimetable; onRequestPermissionsResult and the view button call it again when needed.
 * loadTimetable uses the network when online and the Volley-cached response only when offline,
 * passing either one to showTimetable. showTimetable stores the record and opens the local file or
 * starts TimetableDownloadTask, which streams the file under a progress dialog and then offers to
 * open it. The stored path in timetable yields the same local file name everywhere.
 */
package com.student.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.credojoy.student.R;
import com.student.AppController;
import com.student.model.ContactCard;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;
import com.student.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TimetableFragment extends Fragment {

    Context context;
    View rootView;
    Typeface typeface;
    /**
     * Holds the last loaded record: name is the id, email the standard, phone the division and
     * address the remote file path. The address alone decides both the download source and the
     * local file name.
     */
    ContactCard timetable;
    Button viewButton;
    ImageView timetableImage, noDataImage;
    /**
     * Replaced on each load; the callbacks and showTimetable close whichever dialog is stored
     * here.
     */
    Dialog loadingDialog;
    SharedPreferences prefs;
    com.android.volley.toolbox.JsonObjectRequest request;

    private void loadTimetable() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();
        // Seven values fill ApiConfig.timeTableUrl: the five class ids, StudentId and
        // StudentTransId. Missing keys become empty strings.
        String url = String.format(ApiConfig.timeTableUrl, prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""),
                prefs.getString("StreamId", ""), prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""), prefs.getString("StudentTransId", ""));
        // Volley's cache is keyed by this URL.
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                // Online, the cached copy is not shown and only the network response is; the
                // cached text is parsed only when offline.
                if (ConnectivityChecker.isNetworkAvailable(context)) {
                    // Making json object request
                    request = new com.android.volley.toolbox.JsonObjectRequest(
                            com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dropped once the fragment is detached, since showTimetable touches
                            // views and may start a download.
                            if (!isAdded()) {
                                return;
                            }
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                showTimetable(response);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // A failed request only closes the dialog; the cached copy is not used
                            // as a fallback in this branch.
                            loadingDialog.dismiss();
                        }
                    });
                    AppController.getInstance().addToRequestQueue(request);
                } else {
                    try {
                        showTimetable(new JSONObject(data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                    if (!isAdded()) {
                        return;
                    }
                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                    if (response != null) {
                        showTimetable(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // With nothing cached, the request is sent whether or not a connection exists,
                    // and any failure ends with only the dialog closed.
                    loadingDialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timetable, container, false);
        context = getActivity();
        typeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        // A fresh record, since the button can read its address before any load has filled it.
        timetable = new ContactCard();
        viewButton = (Button) rootView.findViewById(R.id.buttonView);
        timetableImage = (ImageView) rootView.findViewById(R.id.imageViewTimetable);
        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);
        viewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a stored path, the local copy is opened if present and otherwise
                // downloaded. With an empty path the load is retried, first asking for storage
                // permission on M and later if it is missing.
                if (!timetable.getAddress().equals("")) {
                    String fileUrl = "";
                    // The local name is the text after the last '/', so a path ending in
                    // "files/tt.pdf" is saved as "tt.pdf". A path with no '/' gives lastIndexOf
                    // -1, and the whole path is used.
                    fileUrl = Environment.getExternalStorageDirectory().toString() + "/StudentApp/timetable/" +
                            timetable.getAddress().substring(timetable.getAddress().lastIndexOf("/") + 1);
                    File file = new File(fileUrl);
                    if (file.exists()) {
                        FileHelper.openFile(context, file);
                    } else {
                        new TimetableDownloadTask().execute(timetable.getAddress());
                    }
                } else {
                    int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                10);
                    } else {
                        loadTimetable();
                    }
                }
            }
        });
        // On M and later the first load waits for the permission answer; older versions grant
        // permissions at install time and load right away.
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10);
        } else {
            loadTimetable();
        }
        return rootView;
    }

    /**
     * Code 10 matches the requests made in this class. Once the permission is granted the load
     * runs; a denial is not asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10: {
                int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Below M, runtime permissions do not apply, so the load runs whatever the check
                // returned.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    loadTimetable();
                }
                return;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects getTimeTableResult with a Success flag and a single Result object, not an array.
     */
    void showTimetable(JSONObject response) {
        try {
            JSONObject getTimeTableResultJson = response.getJSONObject("getTimeTableResult");
            Boolean success = getTimeTableResultJson.getBoolean("Success");
            if (success) {
                JSONObject resultJson = getTimeTableResultJson.getJSONObject("Result");
                timetable.setName(resultJson.getString("id"));
                timetable.setEmail(resultJson.getString("standard"));
                timetable.setPhone(resultJson.getString("division"));
                // The file path is stored before the local name is derived from it, and the button
                // and download task read it from here later.
                timetable.setAddress(resultJson.getString("filePath"));
                String fileUrl = Environment.getExternalStorageDirectory().toString() + "/StudentApp/timetable/" +
                        timetable.getAddress().substring(timetable.getAddress().lastIndexOf("/") + 1);
                File file = new File(fileUrl);
                // Each successful load opens the timetable straight away: from disk if an earlier
                // download exists, otherwise after downloading it.
                if (file.exists()) {
                    FileHelper.openFile(context, file);
                } else {
                    new TimetableDownloadTask().execute(timetable.getAddress());
                }
                // The views are switched right after the open or download is started; the download
                // itself continues in the background.
                noDataImage.setVisibility(View.GONE);
                timetableImage.setVisibility(View.VISIBLE);
                viewButton.setVisibility(View.VISIBLE);
            } else {
                // A Success of false shows the no-data image and hides the button, so the button
                // offers no retry in that state.
                noDataImage.setVisibility(View.VISIBLE);
                timetableImage.setVisibility(View.GONE);
                viewButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after either branch and after a JSONException, so the loading dialog closes in
        // those cases.
        loadingDialog.dismiss();
    }

    /**
     * Takes the remote URL as its only argument, reports percentages as strings and returns the
     * URL on success. It is started from UI-thread callbacks, as AsyncTask requires, and
     * onPreExecute builds the progress dialog that the later callbacks use.
     */
    class TimetableDownloadTask extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute and closed in showDownloadPrompt.
         */
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... url) {
            try {
                // Only the first argument is used.
                URL fileURL = new URL(url[0]);
                URLConnection conecction = fileURL.openConnection();
                // This connection only supplies the content length; the data itself is read
                // through a second stream opened by openStream.
                conecction.connect();
                // this will be useful so that you can show a tipical progress
                // bar
                int lenghtOfFile = conecction.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(fileURL.openStream(),
                        8192);
                //create folder
                File folder = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/timetable/");
                // mkdirs also creates any missing parent folders; the output stream below needs
                // the folder to exist.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Output stream
                OutputStream output = new FileOutputStream(
                        Environment.getExternalStorageDirectory().toString()
                                + "/StudentApp/timetable/" +
                                timetable.getAddress().substring(timetable.getAddress().lastIndexOf("/") + 1));
                // The file is copied in 1024-byte chunks. Progress is total*100/length: for a
                // 4096-byte file, after two chunks total is 2048, and 204800/4096 publishes "50".
                // Because total is a long, the multiplication is done in long arithmetic before
                // the division.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // Returning the URL signals success to onPostExecute.
                return url[0];
            } catch (Exception e) {
                // Any failure is logged and the part written is deleted, so no prompt appears.
                new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/timetable/" + timetable.getAddress().substring(timetable.getAddress().lastIndexOf("/") + 1)).delete();
                Log.e("Error: ", e.getMessage());
            }
            // The result is null after a failure. showDownloadPrompt rebuilds the path from
            // timetable instead of using this value.
            return null;
        }

        /**
         * Runs on the UI thread through onProgressUpdate; the string percentage is parsed back to
         * an int for the 0-100 bar.
         */
        protected void updateProgress(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(String url) {
            // After the fragment detaches, the prompt is skipped, because it needs getResources()
            // and the fragment's context.
            if (!isAdded()) {
                return;
            }
            showDownloadPrompt(url);
        }

        /**
         * "Yes" opens the saved file, or starts another download when none exists. A failed
         * download only shows a message.
         */
        protected void showDownloadPrompt(String url) {
            // The progress dialog closes after both success and failure.
            progressDialog.dismiss();
            if (url == null) {
                Toast.makeText(context, "Kindly Contact to Admin..!!", Toast.LENGTH_SHORT).show();
                return;
            }

            // setCancelable(false) below means the prompt must be answered with Yes or No.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            // set title
            alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));

            // set dialog message
            alertDialogBuilder.setMessage("Do you want to see attachment?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // open the downloaded file, or download it again if missing
                            String fileUrl = Environment.getExternalStorageDirectory().toString() + "/StudentApp/timetable/" +
                                    timetable.getAddress().substring(timetable.getAddress().lastIndexOf("/") + 1);
                            File file = new File(fileUrl);
                            if (file.exists()) {
                                FileHelper.openFile(context, file);
                            } else {
                                new TimetableDownloadTask().execute(timetable.getAddress());
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. setMax(100) matches the percentages
            // published by the download loop.
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling only closes this dialog; the download keeps running, because no cancel
            // listener is attached.
            progressDialog.setCancelable(true);
            // show progress bar
            progressDialog.show();
        }
    }

}
