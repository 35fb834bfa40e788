/*
 * Shows one notice that was handed over through the static notice field: its date, its text and an
 * attachment button. The attachment is stored under StudentApp/notice/ on external storage, named
 * after the last path segment of its URL. A tap on the button checks the write permission. Then
 * openAttachment either opens the stored file or starts FileDownloadTask, which shows a progress
 * percentage and afterwards offers to open the file or reports the failure.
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
import com.student.model.Notice;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class NoticeDetailActivity extends AppCompatActivity {

    /**
     * Set by the launching code before the activity starts. onCreate finishes at once when it is
     * null.
     */
    public static Notice notice;
    ImageView backButton, attachmentButton;
    TextView headerView,dateView,descriptionView;
    Context context;

    Typeface typeface;

    private LinearLayout adsLayout;

    /**
     * Path example: a URL ending in "/docs/circular.pdf" maps to "<external
     * storage>/StudentApp/notice/circular.pdf". A file already on disk is opened instead of being
     * downloaded again.
     */
    public void openAttachment(){
        File file = new File(Environment.getExternalStorageDirectory().toString() +"/StudentApp/notice/"+notice.getAttachmentUrl().substring(notice.getAttachmentUrl().lastIndexOf("/")+1));

        if(file.exists()){
            FileHelper.openFile(context, file);
        }else{
            new FileDownloadTask().execute(notice.getAttachmentUrl());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_detail_fragment);
        // Checked after setContentView but before any view is filled in, since every later step
        // reads notice.
        if (notice == null) { finish(); return; }
        context=this;

        typeface = Typeface.createFromAsset(getAssets(),ApiConfig.fontRegular);
        adsLayout = (LinearLayout)findViewById(R.id.llAds);
        // The ads area is always hidden on this screen.
        adsLayout.setVisibility(View.GONE);
        backButton=(ImageView)findViewById(R.id.imageViewBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerView=(TextView)findViewById(R.id.textViewHeader);
        headerView.setTypeface(typeface);

        headerView.setText("Notice Detail");

        attachmentButton = (ImageView)findViewById(R.id.imageViewAttachment);
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int writeExternalPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The runtime request happens only on Android 6.0 and above. Request code 10 is
                // matched in onRequestPermissionsResult, which calls openAttachment once the
                // permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},10);
                    return;
                }

                openAttachment();

            }
        });

        // An empty attachment URL hides the button. Otherwise FileHelper picks the button's icon
        // from the URL.
        if(notice.getAttachmentUrl().equals("")){
            attachmentButton.setVisibility(View.GONE);
        }else{
            attachmentButton.setVisibility(View.VISIBLE);
            attachmentButton.setImageResource(FileHelper.getFileIconResource(notice.getAttachmentUrl()));
        }

        dateView = (TextView)findViewById(R.id.textViewDate);
        dateView.setText(notice.getDate());
        dateView.setTypeface(typeface);

        descriptionView =(TextView)findViewById(R.id.textViewNoticeDescription);
        descriptionView.setText(notice.getText());
        descriptionView.setTypeface(typeface);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only answers to the request made by the attachment button are handled here.
        if(requestCode==10){

            int writeExternalPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // If access is still denied after the answer, nothing is opened and the user is not
            // asked again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            openAttachment();
        }


    }

    /**
     * Takes the attachment URL as its only argument and publishes progress as percentage strings.
     * It returns an empty string on success and null on failure.
     */
    class FileDownloadTask extends AsyncTask<String, String, String>
    {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... url)
        {
            try
            {
                URL downloadUrl = new URL(url[0]);
                URLConnection urlConnection = downloadUrl.openConnection();
                // This connection is used only to read the content length. The bytes are read from
                // a second stream that openStream opens on the same URL.
                urlConnection.connect();

                int fileLength = urlConnection.getContentLength();

                //download the file
                InputStream input = new BufferedInputStream(downloadUrl.openStream(),8192);


                // Creates the notice folder on the first download; mkdirs also creates StudentApp
                // if it is missing.
                File folder = new File(Environment.getExternalStorageDirectory().toString()+"/StudentApp/notice/");
                if(!folder.exists()){
                    folder.mkdirs();
                }


                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()+"/StudentApp/notice/"+notice.getAttachmentUrl().substring(notice.getAttachmentUrl().lastIndexOf("/")+1));

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage is total * 100 / length, computed as a long before the cast.
                    // For example, 512 bytes read of a 2048-byte file gives 25.
                    this.publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            }
            catch (Exception e)
            {
                // A failure leaves no part file and returns null, so the open prompt is not offered.
                new File(Environment.getExternalStorageDirectory().toString()+"/StudentApp/notice/"+notice.getAttachmentUrl().substring(notice.getAttachmentUrl().lastIndexOf("/")+1)).delete();
                Log.e("Error: ", e.getMessage());
                return null;
            }

            // The empty string, not null, tells showDownloadDialog that the download succeeded.
            return "";
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            //progress dialog
            progressDialog = new ProgressDialog(NoticeDetailActivity.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog can be cancelled, but cancelling it does not stop the download task.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            //set current progress
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result)
        {
           // Skips both dialogs when the activity is finishing or destroyed, since a dialog needs
           // a live activity window.
           if (isFinishing() || isDestroyed()) return;
           showDownloadDialog(result);
        }

        /**
         * Always dismisses the progress dialog first. A null result shows a short toast and stops;
         * any other result asks the user whether to open the file.
         */
        protected void showDownloadDialog(String result)
        {
           progressDialog.dismiss();
           if (result == null) {
               Toast.makeText(context, "Kindly Contact to Admin..!!", Toast.LENGTH_SHORT).show();
               return;
           }
            //ask user for open file
                AlertDialog.Builder builder = new AlertDialog.Builder(NoticeDetailActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(NoticeDetailActivity.this.getResources().getString(R.string.app_name));
                builder.setMessage("Do you want to see attachment?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Builds the same path as openAttachment. If the file has gone by
                                // now, the download starts again instead of opening it.
                                String destPath = Environment.getExternalStorageDirectory().toString() +"/StudentApp/notice/"+notice.getAttachmentUrl().substring(notice.getAttachmentUrl().lastIndexOf("/")+1);
                                File file = new File(destPath);
                                if(file.exists()){
                                    FileHelper.openFile(context, file);
                                }else{
                                    new FileDownloadTask().execute(notice.getAttachmentUrl());
                                }

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();


        }
    }
}
