/*
 * Displays the exam timetable of the stored student and downloads or opens each entry's attached
 * file. fetchSchedule builds a URL from six stored ids. It shows Volley's cached response when
 * there is one and sends a request when there is no cache or a network is available. parseSchedule
 * stores each entry in a BusRoute holder: the stop name is the description, the route name is the
 * exam name, the bus number is the reformatted update date, and the driver name is the file URL. A
 * tap stores selectedItem and passes the write-storage check; openAttachment then opens the local
 * copy or starts TimetableDownloadTask, whose result asks the user before opening the file. The
 * local file name is always taken again from selectedItem, so every step acts on the row tapped
 * last.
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
import com.student.adapter.ExamScheduleAdapter;
import com.student.model.BusRoute;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamScheduleFragment extends android.support.v4.app.Fragment {

    View rootView;
    Context context;
    /**
     * fetchSchedule is the only code here that creates this dialog. The download task uses its own
     * progressDialog.
     */
    Dialog loadingDialog;
    Typeface typeface;
    ListView listView;
    ImageView noDataImage;
    /**
     * Rows for the list, refilled by parseSchedule.
     */
    ArrayList<BusRoute> examSchedules;
    SharedPreferences prefs;
    com.android.volley.toolbox.JsonObjectRequest request;
    /**
     * Starts as an empty BusRoute rather than null. Its driver name field holds the file URL that
     * the download and the local file name come from.
     */
    BusRoute selectedItem = new BusRoute();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_exam_schedual, container, false);

        context = getActivity();
        typeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        listView = (ListView) rootView.findViewById(R.id.listViewExamSchedule);

        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);

        examSchedules = new ArrayList<>();
        // The adapter wraps the same list that parseSchedule fills later.
        listView.setAdapter(new ExamScheduleAdapter(getActivity(), examSchedules));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row is stored before the permission check because onRequestPermissionsResult
                // opens the attachment with no row index.
                selectedItem = examSchedules.get(i);

                int hasWritePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // Runtime permission is only asked on Android 6.0 (M) and above. On older versions
                // the install-time grant lets the attachment open at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasWritePermission != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                } else {
                    openAttachment();
                }
            }
        });

        // This runs on every view creation, so the schedule loads again whenever the view is
        // rebuilt.
        fetchSchedule();

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int grantResults[]) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 10 comes from the item click handler. The grant array is not read: the permission
        // is checked again, and a denial is not asked again.
        switch (requestCode) {

            case 10: {

                int hasWritePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasWritePermission == PackageManager.PERMISSION_GRANTED) {
                    openAttachment();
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
     * network, or both. parseSchedule closes the dialog after a parse, and the error listeners
     * close it when a request fails.
     */
    private void fetchSchedule() {

        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textView = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textView.setTypeface(typeface);
        loadingDialog.show();

        // Missing ids become empty strings. The six values must follow the placeholder order of
        // ApiConfig.examTimeTableUrl, which, unlike the results URL, has no stream id.
        String url = String.format(ApiConfig.examTimeTableUrl,
                prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""),
                prefs.getString("StandardId", ""),
                prefs.getString("DivisionId", ""),
                prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));

        // Volley caches GET responses under their URL, so an earlier fetch with the same ids is
        // found here.
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {

            try {
                String data = new String(entry.data, "UTF-8");

                try {
                    // Cached rows show first. A network response later replaces them, because
                    // parseSchedule clears the list.
                    parseSchedule(new JSONObject(data));

                    // With no network, only the cached rows are shown and no request is sent.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {

                        request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
                                new com.android.volley.Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        // A late response after the fragment is detached is
                                        // ignored, because parseSchedule needs getActivity() and
                                        // the views.
                                        if (!isAdded()) {

                                            return;
                                        }

                                        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());

                                        if (response != null) {

                                            parseSchedule(response);
                                        }
                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {

                                // A failed refresh leaves the cached rows, or an empty list, on
                                // screen.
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

                                parseSchedule(response);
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
     * Expects {"getExamTimeTableResult": {"Success": bool, "Result": [{Description, ExamName,
     * UpdatedOn, FilePath}, ...]}}. The list is cleared first, so each call replaces the rows. A
     * false Success shows the no-data image. A JSON or date error is logged, and rows added before
     * it stay. The loading dialog is dismissed on every path.
     */
    void parseSchedule(JSONObject response) {

        examSchedules.clear();

        try {
            JSONObject object = response.getJSONObject("getExamTimeTableResult");

            // The input looks like month/day/year with a 12-hour time and an AM/PM marker.
            // Locale.US makes the English AM/PM markers parse on any device.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
            // The output keeps only day-month-year, so the time of day is dropped from the
            // displayed date.
            SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy");

            if (object.getBoolean("Success")) {

                JSONArray array = object.getJSONArray("Result");

                for (int i = 0; i < array.length(); i++) {

                    JSONObject scheduleObject = array.getJSONObject(i);

                    BusRoute busRoute = new BusRoute();

                    busRoute.setStopName(scheduleObject.getString("Description"));
                    busRoute.setRouteName(scheduleObject.getString("ExamName"));

                    String dateString = scheduleObject.getString("UpdatedOn");

                    // An UpdatedOn value that does not match the input pattern throws a
                    // ParseException, which ends the loop.
                    busRoute.setBusNumber(newFormat.format(dateFormat.parse(dateString)));

                    // Spaces become %20 so that new URL accepts the string. The local name is cut
                    // from this encoded form, so "Exam Plan.pdf" is saved as "Exam%20Plan.pdf".
                    busRoute.setDriverName(scheduleObject.getString("FilePath").replace(" ", "%20"));

                    examSchedules.add(busRoute);
                }

                // A new adapter is set over the same list instead of notifying the old one.
                listView.setAdapter(new ExamScheduleAdapter(getActivity(), examSchedules));

                noDataImage.setVisibility(View.GONE);

            } else {

                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        loadingDialog.dismiss();
    }

    public void openAttachment() {

        // The local name is the text after the last '/'. For ".../files/a.pdf" it is "a.pdf"; with
        // no '/', lastIndexOf gives -1, so the whole string is used.
        File file1 = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/examtimetable/" + selectedItem.getDriverName().substring(selectedItem.getDriverName().lastIndexOf("/") + 1));

        if (file1.exists()) {

            FileHelper.openFile(context, file1);
        } else {

            // When no local copy exists, the file is downloaded from the encoded URL that
            // parseSchedule stored.
            new TimetableDownloadTask().execute(selectedItem.getDriverName());
        }
    }

    class TimetableDownloadTask extends AsyncTask<String, String, String> {

        /**
         * This bar runs from 0 to 100 and is the only dialog the task shows while downloading.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Cancelable is true, so the user can close the bar while the download keeps running
            // in the background.
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * Runs off the UI thread through doInBackground. It returns the url once the file is saved;
         * an error deletes the part written and returns null.
         */
        protected String downloadFile(String... url) {

            int count;
            try {
                URL url1 = new URL(url[0]);
                URLConnection conection = url1.openConnection();
                conection.connect();

                // The total length from this first connection is the divisor for the percent. The
                // body is read from a second stream below.
                int lenghtOfFile = conection.getContentLength();

                InputStream input = new BufferedInputStream(url1.openStream(), 8192);

                // The folder is created before the output stream opens, because FileOutputStream
                // fails when its parent folder is missing.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/examtimetable/");

                if (!file.exists()) {

                    file.mkdirs();
                }

                // The file name is read from selectedItem at this moment, not taken from the url
                // argument.
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                        + "/StudentApp/examtimetable/" + selectedItem.getDriverName().substring(selectedItem.getDriverName().lastIndexOf("/") + 1));

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent is total × 100 / length in long arithmetic; for example, 3072 of
                    // 4096 bytes gives 75.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                return url[0];
            } catch (Exception e) {
                // The partial file is removed, so a later tap or Yes finds no file and downloads
                // again.
                new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/examtimetable/" + selectedItem.getDriverName().substring(selectedItem.getDriverName().lastIndexOf("/") + 1)).delete();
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

            // When the fragment is detached, no dialog is built, because showOpenDialog needs
            // getResources() and the fragment's context.
            if (!isAdded()) {

                return;
            }

            showOpenDialog(file_url);
        }

        /**
         * Runs on the UI thread after the download and asks before opening. Yes checks for the
         * file again and starts another download if it is still missing; No only closes the
         * dialog. A failed download only shows a message.
         */
        protected void showOpenDialog(String file) {

            // The bar closes before the success check, so it does not stay open after a failure.
            progressDialog.dismiss();

            if (file == null) {

                Toast.makeText(context, "Kindly Contact to Admin..!!", Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            // The dialog title is the app name. The user's choice decides whether the file opens
            // now.
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage("Do you want to see attachment?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            // The path is rebuilt when Yes is clicked, using the same name rule as
                            // openAttachment.
                            String path = Environment.getExternalStorageDirectory().toString() + "/StudentApp/examtimetable/" + selectedItem.getDriverName().substring(selectedItem.getDriverName().lastIndexOf("/") + 1);

                            File file = new File(path);

                            if (file.exists()) {

                                FileHelper.openFile(context, file);
                            } else {

                                new TimetableDownloadTask().execute(selectedItem.getDriverName());
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.create().show();
        }
    }
}
