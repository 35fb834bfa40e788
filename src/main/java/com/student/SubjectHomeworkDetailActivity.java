/*
 * Shows one homework Event handed over through the static homework field, and fetches and opens
 * its attachment. The code reads the attachment URL from getEndTime() and uses getStartTime() as a
 * prefix for the local file name. Tapping the file icon checks the write-storage permission,
 * requesting it with code 10 when needed; onRequestPermissionsResult then resumes openAttachment.
 * openAttachment opens a file already on disk or starts HomeworkDownloadTask, which copies the URL
 * to external storage with a progress dialog and then offers to open it. The same local path is
 * built in four places and they must stay identical.
 */
package com.student;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

public class SubjectHomeworkDetailActivity extends AppCompatActivity {

	TextView headerText,descriptionText,subjectText;
	ImageView backButton,attachmentImage;
	/**
	 * Must be set by the caller before this activity starts; onCreate closes the screen when it is
	 * null.
	 */
	public static Event homework;
	Context context;
	ImageView fileImage;

	private LinearLayout adsLayout;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_homework_detail);
		// Returns before any view wiring, because every later step dereferences homework.
		if (homework == null) { finish(); return; }
		context=this;

		adsLayout = findViewById(R.id.llAds);
		// ads are always hidden, whatever the flag says
		adsLayout.setVisibility(View.GONE);

		backButton=(ImageView)findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		headerText=(TextView)findViewById(R.id.textViewHeader);
		headerText.setText("Homework Detail");

		fileImage=(ImageView)findViewById(R.id.ivFile);
		attachmentImage=(ImageView)findViewById(R.id.imageViewAttachment);

		fileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int writePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Below Android M storage access is granted at install time, so the attachment
				// opens directly; the request code 10 is matched in onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && writePermission != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
				}else
					openAttachment();
			}
		});

		// An empty end time means there is no attachment. attachmentImage is hidden in both
		// branches, and only fileImage shows, with an icon that FileHelper picks from the URL.
		if(homework.getEndTime().equals("")){
			attachmentImage.setVisibility(View.GONE);
			fileImage.setVisibility(View.GONE);
		}else{
			attachmentImage.setVisibility(View.GONE);
			fileImage.setVisibility(View.VISIBLE);
			fileImage.setImageResource(FileHelper.getFileIconResource(homework.getEndTime()));
		}

		subjectText=(TextView)findViewById(R.id.textViewSubject);
		// For example, description "Maths" and title "Algebra" give "Maths [Algebra]".
		subjectText.setText(homework.getDescription()+" ["+homework.getTitle()+"]");

		descriptionText=(TextView)findViewById(R.id.textViewNoticeDescription);
		descriptionText.setText(homework.getVenue());
	}

	public void openAttachment(){
		// The local name is the start time, a dash, then the text after the last slash of the URL,
		// so start time "12" and a URL ending in "/files/a.pdf" give homework/12-a.pdf. A URL with
		// no slash is used whole, because lastIndexOf returns -1 and -1 + 1 = 0.
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/"+homework.getStartTime()+"-"+homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/")+1));
		// A file already on disk serves as a cache and is never downloaded again.
		if (file.exists()) {
			FileHelper.openFile(context, file);
		} else {
			// Connectivity is checked only when a download is needed; with no network, the user
			// gets an alert and nothing else happens.
			if (ConnectivityChecker.isNetworkAvailable(context)) {
				new HomeworkDownloadTask().execute(homework.getEndTime());
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Alert");
				builder.setMessage(ApiConfig.noInternetMessage);
				builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				});
				builder.show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The permission is re-checked rather than reading grantResults. On grant the attachment
		// opens; on denial nothing happens.
		if (requestCode == 10) {
			int writePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || writePermission == PackageManager.PERMISSION_GRANTED)
				openAttachment();
		}
	}

	/**
	 * Runs the download off the UI thread and reports true only when the server answered HTTP 200
	 * and the whole body was copied. Progress travels as percentage strings from publishProgress
	 * to updateProgress.
	 */
	class HomeworkDownloadTask extends AsyncTask<String, String, Boolean> {

		ProgressDialog progressDialog;

		@Override
		protected Boolean doInBackground(String... urls) {
			return downloadFile(urls);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SubjectHomeworkDetailActivity.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			progressDialog.setMessage("Downloading file. Please wait...");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips the result dialogs when the activity is already closing, so no dialog is shown
			// on a window that is going away.
			if (isFinishing() || isDestroyed()) return;
			showDownloadResult(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}

		protected Boolean downloadFile(String... urls) {
			try {
				URL url = new URL(urls[0]);

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				Log.e("Not Found: ", " "+connection.getResponseCode());
				// Any status other than 200 returns false, which leads to the "contact admin"
				// dialog.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					connection.connect();
					int fileLength = connection.getContentLength();
					InputStream input = new BufferedInputStream(url.openStream(), 8192);

					// mkdirs creates the whole folder chain on the first download.
					File folder = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/");
					if (!folder.exists()) {
						folder.mkdirs();
					}

					OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/"+homework.getStartTime()+"-"+homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/")+1));
					byte data[] = new byte[1024];
					// The count is kept as a long so total * 100 cannot overflow on large files.
					// For example, 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						publishProgress("" + (int) ((total * 100) / fileLength));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				// Any exception deletes the partial file, so openAttachment never mistakes a
				// truncated file for a finished one.
				new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/"+homework.getStartTime()+"-"+homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/")+1)).delete();
				Log.e("Error: ", e.getMessage());
				return false;
			}
		}

		protected void showDownloadResult(Boolean result) {
			progressDialog.dismiss();
			AlertDialog.Builder builder;
			if (result) {
				builder = new AlertDialog.Builder(SubjectHomeworkDetailActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setTitle(getResources().getString(R.string.app_name));
				builder.setMessage("Do you want to see attachment?")
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// "Yes" checks the disk again and downloads once more if the file
								// has gone missing in the meantime.
								String filepath = Environment.getExternalStorageDirectory().toString() + "/StudentApp/homework/"+homework.getStartTime()+"-"+homework.getEndTime().substring(homework.getEndTime().lastIndexOf("/")+1);
								File file = new File(filepath);
								if (file.exists()) {
									FileHelper.openFile(context, file);
								}else{
									new HomeworkDownloadTask().execute(homework.getEndTime());
								}

							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
			} else {
				builder = new AlertDialog.Builder(SubjectHomeworkDetailActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setTitle(getResources().getString(R.string.app_name));
				builder.setMessage("Kindly Contact to Admin..!!")
						.setCancelable(false)
						.setPositiveButton("Okay", (dialog, id) -> cancelDialog(dialog, id));
			}
			AlertDialog alert = builder.create();
			alert.show();
		}

		private void cancelDialog(DialogInterface dialog, int id){
			dialog.cancel();
		}

		/**
		 * values[0] is the percentage string built in downloadFile, parsed back for a dialog whose
		 * maximum is 100.
		 */
		protected void updateProgress(String... values) {
			progressDialog.setProgress(Integer.parseInt(values[0]));
		}
	}


}
