/*
 * Displays one holiday homework entry held in the static holidayHomework field and lets the user
 * fetch and open its attachment. onCreate fills the header, date and description views from the
 * entry and shows the attachment icon only when getStatus() is non-empty, because that value is
 * used as the attachment URL. Tapping the icon first secures write access to external storage.
 * openAttachment then opens a copy already saved under StudentApp/holidayhomework or starts
 * HolidayHomeworkDownloadTask. That task writes the file in the background, reports percentage
 * progress to a dialog, and on success asks whether to open the file.
 */
package com.student;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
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
import android.widget.Toast;

import com.credojoy.student.R;
import com.student.model.LeaveRequest;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows one holiday homework entry from the static holidayHomework field, which must be set before
 * this activity starts; when it is null (the process was restarted), the screen closes.
 */
public class HolidayHomeworkDetailActivity extends AppCompatActivity {

    ImageView backView;
    TextView headerView;
    TextView dateView;
    TextView descriptionView;
    ImageView attachmentView;
    /**
     * Regular font loaded once in onCreate and applied to the header, date and description views.
     */
    Typeface typeface;
    /**
     * Set to this activity in onCreate and used by FileHelper.openFile and the failure toast,
     * including from the inner task's callbacks.
     */
    Context context;
    /**
     * Shared with the inner task: getStatus() is both the download URL and, after its last '/',
     * the local file name.
     */
    public static LeaveRequest holidayHomework;
    private LinearLayout adsLayout;

    /**
     * Runs the download off the main thread. The String result is null on success and "failed" on
     * any exception, and showDownloadPrompt turns it into either an open prompt or a toast.
     * Progress travels as percentage strings.
     */
    class HolidayHomeworkDownloadTask extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute and dismissed in showDownloadPrompt; the horizontal style with
         * max 100 lets the published percentages be set directly.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(HolidayHomeworkDetailActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * Called from doInBackground with f_url[0] as the remote file URL. Returns null once the
         * whole stream has been written, or "failed" if anything throws.
         */
        protected String downloadFile(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // Expected byte count, used below as the divisor for the progress percentage.
                int lengthOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                File folder = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/holidayhomework/");
                // mkdirs also creates missing parent folders, so the first download on a device
                // can write its file.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The file name is the URL text after the last '/': ".../files/plan.pdf" is saved
                // as plan.pdf. With no '/', lastIndexOf gives -1, substring(0) is used, and the
                // whole string becomes the name.
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/StudentApp/holidayhomework/" + holidayHomework.getStatus().substring(holidayHomework.getStatus().lastIndexOf("/")+1));

                // Copies in 1 KB chunks.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 cannot overflow an int for large files. For
                    // example, 512 of 2048 bytes gives (512 * 100) / 2048 = 25.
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

            } catch (Exception e) {
                // Removes any partial file so a later openAttachment does not find it and open a
                // truncated copy. The path must match the one built above.
                new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/holidayhomework/" + holidayHomework.getStatus().substring(holidayHomework.getStatus().lastIndexOf("/")+1)).delete();
                Log.e("Error: ", e.getMessage());
                return "failed";
            }

            // null is the success signal that showDownloadPrompt checks.
            return null;

        }

        /**
         * Runs on the UI thread via onProgressUpdate and parses the string back into the 0-100
         * value.
         */
        protected void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // The activity may have been closed while the download ran; the result is then dropped
            // so no dialog or toast is shown for a screen that is going away.
            if (isFinishing() || isDestroyed()) return;
            // dismiss the dialog after the file was downloaded
            showDownloadPrompt(result);
        }

        /**
         * Dismisses the progress dialog first so it does not stay over the prompt. Any non-null
         * result counts as failure and only shows a toast.
         */
        protected void showDownloadPrompt(String result) {
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, "Kindly Contact to Admin..!!", Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HolidayHomeworkDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
            alertDialogBuilder.setMessage("Do you want to see attachment?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Checks the file again: if it was removed after the download, choosing Yes
                    // starts a fresh download instead of opening.
                    String filePath = (Environment.getExternalStorageDirectory().toString() + "/StudentApp/holidayhomework/" + holidayHomework.getStatus().substring(holidayHomework.getStatus().lastIndexOf("/")+1));
                    File f = new File(filePath);
                    if (f.exists()) {
                        FileHelper.openFile(context, f);
                    } else {
                        new HolidayHomeworkDownloadTask().execute(holidayHomework.getStatus());
                    }
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();

            // show alert
            alertDialog.show();
        }

        /**
         * Background entry point; only the first parameter is used as the URL.
         */
        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

    }

    /**
     * Runs once storage permission is settled. A file already on storage opens directly with no
     * network access; otherwise it is downloaded first and the user is prompted afterwards.
     */
    public void openAttachment() {
        File f = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/holidayhomework/" + holidayHomework.getStatus().substring(holidayHomework.getStatus().lastIndexOf("/")+1));
        if (f.exists()) {
            FileHelper.openFile(context, f);
        } else {
            new HolidayHomeworkDownloadTask().execute(holidayHomework.getStatus());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_homework_detail_fragment);
        // Closes before any view is filled; otherwise every later getter call on the null entry
        // would throw a NullPointerException.
        if (holidayHomework == null) { finish(); return; }
        context = this;

        typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);

        adsLayout=findViewById(R.id.llAds);

        // Ads container visibility follows the global AppConstants.showAds flag.
        if(AppConstants.showAds==true) {
            adsLayout.setVisibility(View.VISIBLE);
        }else{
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
        headerView.setTypeface(typeface);
        // The header shows getFromDate() rather than a fixed title.
        headerView.setText(holidayHomework.getFromDate());


        attachmentView = findViewById(R.id.imageViewAttachment);
        attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 permissions are granted at install, so the attachment opens straight
                // away.
                int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Request code 10 is matched in onRequestPermissionsResult, which calls
                // openAttachment once access is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                } else {
                    openAttachment();
                }
            }
        });
        // An empty status means there is no attachment, so the icon is hidden and cannot be
        // tapped. Otherwise FileHelper picks the icon from the URL.
        if (holidayHomework.getStatus().equals("")) {
            attachmentView.setVisibility(View.GONE);
        } else {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setImageResource(FileHelper.getFileIconResource(holidayHomework.getStatus()));

        }
        dateView = (TextView) findViewById(R.id.textViewDate);
        // The date view shows getToDate(), and the description view shows getReason().
        dateView.setText(holidayHomework.getToDate());
        dateView.setTypeface(typeface);

        descriptionView = (TextView) findViewById(R.id.textViewDescription);
        descriptionView.setText(holidayHomework.getReason());
        descriptionView.setTypeface(typeface);
    }

        /**
         * Reads the current permission state instead of grantResults. A denial is not asked again.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            int permissionCheck;
            // Only the code used by the icon click handler triggers the attachment; other request
            // codes fall through to the superclass only.
            if (requestCode == 10) {
                permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Older SDKs proceed straight away. On newer ones the attachment opens only with a
                // current grant, so a denial leaves the screen unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    openAttachment();
                }
            }
        }

}
