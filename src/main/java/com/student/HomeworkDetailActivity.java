/*
 * Displays one homework Event held in the static homework field and lets the user download and
 * open its attached file. onCreate shows a fixed header, puts getTitle() in the date view and
 * getVenue() in the description view, and shows the file icon only when getEndTime() is non-empty,
 * because that value is the attachment URL. Tapping the icon obtains external-storage write
 * permission. openAttachment then opens a saved copy, starts HomeworkDownloadTask when a network
 * is available, or shows a no-internet alert. The task requires an HTTP 200 response before
 * streaming the file and reports a Boolean outcome that leads to an open prompt or an error
 * dialog.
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
 * The caller must set homework before starting this activity; if it is null, onCreate closes the
 * screen before touching any view.
 */
public class HomeworkDetailActivity extends AppCompatActivity {

    ImageView backView;
    TextView headerView;
    TextView dateView;
    TextView descriptionView;
    ImageView attachmentView;
    /**
     * The tappable attachment icon. attachmentView stays hidden in both branches of onCreate, so
     * this view is the only way to reach the file.
     */
    ImageView fileIconView;
    Context context;
    /**
     * The local file name joins getStartTime(), a '-', and the URL's last path segment. A start
     * time of 10 with URL ".../sheet.pdf" gives 10-sheet.pdf, so entries with the same file name
     * are kept apart.
     */
    public static Event homework;
    private LinearLayout adsLayout;

    /**
     * The result is true only when the server answered 200 and the whole file was written. It is
     * false for any other response code or any exception.
     */
    class HomeworkDownloadTask extends AsyncTask<String, String, Boolean> {

        /**
         * Created in onPreExecute and dismissed in showDownloadPrompt; max 100 matches the
         * published percentages.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(HomeworkDetailActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * f_url[0] is the attachment URL. getResponseCode performs the request itself, so the
         * status is known before anything is written locally.
         */
        protected Boolean downloadFile(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                Log.e("Not Found: ", " " + httpConnection.getResponseCode());
                // A non-200 answer such as 404 returns before the folder or file is created, so
                // there is no partial file to remove.
                if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                httpConnection.connect();

                int lengthOfFile = httpConnection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                File folder = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/");
                // mkdirs also creates missing parent folders under external storage.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // This path must equal the one built in openAttachment, the catch block and the
                // Yes handler, or a finished download will not be found.
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/" + homework.getStartTime() + "-" + homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/") + 1));

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // The long total avoids int overflow in total * 100. For example, 3072 of 4096
                    // bytes gives (3072 * 100) / 4096 = 75.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return true;
            } catch (Exception e) {
                // Deletes any partly written file so openAttachment will download again instead of
                // opening a truncated copy.
                new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/" + homework.getStartTime() + "-" + homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/") + 1)).delete();
                Log.e("Error: ", e.getMessage());
                return false;
            }
        }

        /**
         * Runs on the UI thread via onProgressUpdate and turns the percentage string back into an
         * int for the bar.
         */
        protected void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The download can outlive the screen; if the activity is finishing or destroyed, no
            // dialog is shown.
            if (isFinishing() || isDestroyed()) return;
            showDownloadPrompt(result);
        }

        /**
         * Success offers to open the file. Failure shows a non-cancelable dialog that has only an
         * Okay button and offers no retry.
         */
        protected void showDownloadPrompt(Boolean result) {
            progressDialog.dismiss();
            AlertDialog.Builder alertDialogBuilder;
            if (result) {
                alertDialogBuilder = new AlertDialog.Builder(HomeworkDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
                alertDialogBuilder.setMessage("Do you want to see attachment?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Checks for the file again, so a copy removed since the download leads to
                        // a new download rather than a failed open.
                        String filePath = (Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/" + homework.getStartTime() + "-" + homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/") + 1));
                        File f = new File(filePath);
                        if (f.exists()) {
                            FileHelper.openFile(context, f);
                        } else {
                            new HomeworkDownloadTask().execute(homework.getEndTime());
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
            } else {
                alertDialogBuilder = new AlertDialog.Builder(HomeworkDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
                alertDialogBuilder.setMessage("Kindly Contact to Admin..!!").setCancelable(false).setPositiveButton("Okay", (dialog, id) -> {
                    dismissDialog(dialog, id);
                });
            }

            AlertDialog alertDialog = alertDialogBuilder.create();

            // show alert
            alertDialog.show();
        }

        /**
         * Only closes the error dialog; nothing else happens after a failed download.
         */
        private void dismissDialog(DialogInterface dialog, int id) {
            dialog.cancel();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Background entry point; the first parameter is the URL.
            return downloadFile(params);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

    }

    /**
     * A saved file opens without any network check. A download starts only when
     * ConnectivityChecker reports a network; otherwise the user sees ApiConfig.noInternetMessage.
     */
    public void openAttachment() {
        File f = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/" + homework.getStartTime() + "-" + homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/") + 1));
        if (f.exists()) {
            FileHelper.openFile(context, f);
        } else if (ConnectivityChecker.isNetworkAvailable(context)) {
            new HomeworkDownloadTask().execute(homework.getEndTime());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Alert");
            builder.setMessage(ApiConfig.noInternetMessage);

            // The button has no action of its own; pressing it simply closes the alert.
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail_fragment_new);
        // Closes before reading views or the entry; every getter below would otherwise throw a
        // NullPointerException.
        if (homework == null) { finish(); return; }

        context = this;

        adsLayout = findViewById(R.id.llAds);
        if (AppConstants.showAds) {
            adsLayout.setVisibility(View.GONE);
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        backView = (ImageView) findViewById(R.id.imageViewBack);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerView = (TextView) findViewById(R.id.textViewHeader);
        headerView.setText("Homework Detail");


        fileIconView = findViewById(R.id.ivFile);
        attachmentView = findViewById(R.id.imageViewAttachment);
        // Request code 10 here must match the check in onRequestPermissionsResult. When access is
        // already granted, or before API 23, the attachment opens directly.
        fileIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Below API 23 no runtime request is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                } else {
                    openAttachment();
                }
            }
        });
        // An empty end time means there is no attachment, so the icon is hidden. Otherwise
        // FileHelper chooses the icon from the URL's file type.
        if (homework.getEndTime().equals("")) {
            attachmentView.setVisibility(View.GONE);
            fileIconView.setVisibility(View.GONE);
        } else {
            attachmentView.setVisibility(View.GONE);
            fileIconView.setVisibility(View.VISIBLE);
            fileIconView.setImageResource(FileHelper.getFileIconResource(homework.getEndTime()));
        }
        dateView = (TextView) findViewById(R.id.textViewDate);
        // The date view is filled from getTitle() and the description view from getVenue().
        dateView.setText(homework.getTitle());

        descriptionView = (TextView) findViewById(R.id.textViewNoticeDescription);
        descriptionView.setText(homework.getVenue());

    }

    /**
     * Request code 10 matches the request made in the icon click handler. A denial is not asked
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int permissionCheck;
        if (requestCode == 10) {
            permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Older SDKs proceed at once. On newer ones the current permission state decides, so a
            // denied request leaves the screen as it was.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionCheck == PackageManager.PERMISSION_GRANTED) {
                openAttachment();
            }
        }
    }

}
