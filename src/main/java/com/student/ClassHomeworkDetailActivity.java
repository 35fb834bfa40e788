/*
 * Shows one homework entry from the static field homework and lets the user open its attachment.
 * The attachment is cached on external storage under a name built from getStartTime() and the last
 * path segment of the getEndTime() URL. Tapping the file icon checks the storage permission, then
 * openFile() opens the cached copy. If there is no cached copy, openFile() starts a DownloadTask
 * when the network is up and shows an alert when it is not. DownloadTask streams the file to that
 * same path, updates a progress dialog, and ends in showResult(), which offers to open the file or
 * shows an error.
 */
package com.student;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.Event;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;
import com.student.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows one homework entry taken from the static field homework. That field must be set before
 * this activity starts; when it is null (the process was restarted), the screen closes.
 */
public class ClassHomeworkDetailActivity extends AppCompatActivity {

    /**
     * Read by onCreate, openFile and DownloadTask; getEndTime() holds the attachment URL (empty
     * means no attachment) and getStartTime() prefixes the cached file name.
     */
    public static Event homework;

    TextView subjectText, descriptionText;
    TextView headerText;
    ImageView backButton;
    ImageView fileIcon, attachmentIcon;
    Context context;
    private LinearLayout adsLayout;

    /**
     * Runs on the UI thread, either from the file icon once the permission is held or from
     * onRequestPermissionsResult after it is granted.
     */
    public void openFile() {
        // If the URL ends in /sheet.pdf, the file is <startTime>-sheet.pdf; with no "/" in the
        // URL, lastIndexOf gives -1, so the whole string is used.
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/" + homework.getStartTime() + "-" + homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/") + 1));
        if (file.exists()) {
            FileHelper.openFile(context, file);
        } else {

            if (ConnectivityChecker.isNetworkAvailable(context)) {
                // The download runs off the main thread and reports back through showResult().
                new DownloadTask().execute(homework.getEndTime());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Alert");
                builder.setMessage(ApiConfig.noInternetMessage);
                // The handler is empty; the positive button only dismisses the dialog.
                builder.setPositiveButton(
                        "ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_homework_detail);
        // The null check returns straight away, so no view is looked up and no homework field is
        // read.
        if (homework == null) { finish(); return; }
        context = this;
        adsLayout = (LinearLayout) findViewById(R.id.llAds);
        adsLayout.setVisibility(View.GONE);

        backButton = (ImageView) findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerText = (TextView) findViewById(R.id.textViewHeader);
        headerText.setText("Class Work Detail");

        fileIcon = (ImageView) findViewById(R.id.ivFile);
        attachmentIcon = (ImageView) findViewById(R.id.imageViewAttachment);

        fileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Below Android M the permission is granted at install, so the icon goes straight
                // to openFile(); request code 10 is the one onRequestPermissionsResult matches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED)
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);

                else {
                    openFile();
                }
            }
        });

        // An empty URL hides both icons; otherwise only fileIcon is shown, with an image
        // FileHelper picks from the URL.
        if (homework.getEndTime().equals("")) {
            attachmentIcon.setVisibility(View.GONE);
            fileIcon.setVisibility(View.GONE);
        } else {
            attachmentIcon.setVisibility(View.GONE);
            fileIcon.setVisibility(View.VISIBLE);
            fileIcon.setImageResource(FileHelper.getFileIconResource(homework.getEndTime()));
        }
        subjectText = (TextView) findViewById(R.id.textViewSubject);
        // With description D and title T, the text reads "D [T]".
        subjectText.setText(homework.getDescription() + " [" + homework.getTitle() + "]");

        descriptionText = (TextView) findViewById(R.id.textViewNoticeDescription);
        // The body text comes from getVenue().
        descriptionText.setText(homework.getVenue());
    }

    /**
     * This checks the permission again instead of reading grantResults. A denial is not asked
     * again; once granted, the file opens or downloads.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        if (requestCode == 10) {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionCheck == PackageManager.PERMISSION_GRANTED) {
                openFile();
            }
        }

    }

    /**
     * Inner class, so it reads homework and context from the activity. params[0] is the URL,
     * progress values are percentage strings, and the Boolean result chooses the dialog in
     * showResult().
     */
    class DownloadTask extends AsyncTask<String, String, Boolean> {

        /**
         * Created in onPreExecute on the UI thread, and used later by updateProgress and
         * showResult.
         */
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //create and show progress bar dialog
            progressDialog = new ProgressDialog(ClassHomeworkDetailActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling only closes the dialog; nothing here calls cancel() on the task, so the
            // download keeps going.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread with the values passed to publishProgress.
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Skips the result dialogs when the activity is already going away, because a dialog
            // cannot be shown on a window that is gone.
            if (isFinishing() || isDestroyed()) return;
            showResult(result);
        }

        /**
         * Returns false on a non-200 response or any exception. Otherwise it writes the whole body
         * to the cache path openFile() looks for and returns true.
         */
        protected Boolean download(String... params) {

            try {
                //get the download URL for the file
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                Log.e("Not Found: ", " " + connection.getResponseCode());
                // Returning here happens before any output file exists, so there is no partial
                // file to remove.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return false;
                //connect to the URL using java's http url connection
                connection.connect();
                //get the length of the file to be downloaded
                int lengthOfFile = connection.getContentLength();
                //open a stream to the file URL and read it sequentially from the server
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                File folder = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/");
                if (!folder.exists()) {
                    // mkdirs also creates the missing parent folders.
                    folder.mkdirs();
                }

                // The name matches the one openFile() builds, so the next tap finds the cached
                // copy instead of downloading again.
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/" +
                        homework.getStartTime() + "-" + homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/") + 1));
                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while (true) {
                    //read the contents of the file from input stream
                    count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    //add up the number of bytes read so far
                    total += count;
                    //publishing the progress to show progress bar
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    //writing data to file
                    output.write(data, 0, count);
                }

                //flushing the output stream to the file
                output.flush();
                //closing the output stream to the file
                output.close();
                //closing input stream
                input.close();

            } catch (Exception e) {
                // Any failure, whether a bad URL, a network error or a write error, deletes the part
                // file and returns false, which leads to the contact-admin dialog.
                new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/" + homework.getStartTime() + "-" + homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/") + 1)).delete();
                Log.e("Error: ", e.getMessage());
                return false;
            }

            // Reached only after both streams close without an exception.
            return true;
        }

        protected void updateProgress(String... progress) {
            //set current progress
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        protected void showResult(Boolean result) {
            //hide the progress dialog
            progressDialog.dismiss();
            AlertDialog.Builder builder = null;
            // On success the user is asked before the file opens.
            if (result) {
                builder = new AlertDialog.Builder(
                        ClassHomeworkDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage("Do you want to see attachment?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                (dialog,
                                 which) -> {
                                    String path = Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/" +
                                            homework.getStartTime() + "-" + homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/") + 1);
                                    File file = new File(path);
                                    if (file.exists()) {
                                        FileHelper.openFile(context, file);
                                    } else {
                                        // Downloads again if the file has disappeared since the
                                        // download ended.
                                        new DownloadTask().execute(homework.getEndTime());
                                    }
                                })
                        .setNegativeButton("No", (dialog, which) -> dialog.cancel());

            } else {
                builder = new AlertDialog.Builder(
                        ClassHomeworkDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(getResources().getString(R.string.app_name));
                // Any failure, whether a non-200 response or an exception, ends here.
                builder.setMessage("Kindly Contact to Admin..!!").setCancelable(false).setPositiveButton("Okay", (dialog, which) -> onCancelClick(dialog, which));

            }
            builder.create().show();
        }

        private void onCancelClick(DialogInterface dialog,
                                   int which) {
            dialog.cancel();
        }
    }
}
