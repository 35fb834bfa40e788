/*
 * Shows one syllabus ClassSession handed over through the static syllabus field, and fetches and
 * opens its attachment. The code reads the attachment URL from getTeacherName(); the header, date,
 * subject and body come from the notes, course name, schedule and start time. Both the attachment
 * image and the action-bar download item check the write-storage permission, requesting it with
 * code 10 when needed, and onRequestPermissionsResult then resumes openAttachment.
 * SyllabusDownloadTask copies the file to external storage with a progress dialog, then offers to
 * open it or shows a toast on failure.
 */
package com.student;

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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.credojoy.student.R;
import com.student.model.ClassSession;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class SyllabusDetailActivity extends AppCompatActivity {

	TextView headerText,descriptionText,titleText, dateText;
	ImageView backButton,attachmentImage;
	/**
	 * Must be set by the caller before launch; onCreate closes the screen when it is null.
	 */
	public static ClassSession syllabus;
	Context context;
	Typeface typeface;
	private LinearLayout adsLayout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_syllabus_detail_fragment);
		// Returns before any view wiring, since all later steps read syllabus.
		if (syllabus == null) { finish(); return; }
		context=this;
		typeface= Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);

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
		headerText.setTypeface(typeface);
		headerText.setText(syllabus.getNotes());

		attachmentImage=(ImageView)findViewById(R.id.imageViewAttachment);
		attachmentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int writePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Below Android M storage access is granted at install time, so the attachment
				// opens directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && writePermission != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
				}else
					openAttachment();
			}
		});

		// An empty URL means there is no attachment, so the icon is hidden; otherwise FileHelper
		// picks the icon from the file type in the URL.
		if(syllabus.getTeacherName().equals(""))
			attachmentImage.setVisibility(View.GONE);
		else{
			attachmentImage.setVisibility(View.VISIBLE);
			attachmentImage.setImageResource(FileHelper.getFileIconResource(syllabus.getTeacherName()));
		}

		dateText=(TextView)findViewById(R.id.textViewDate);
		dateText.setText("Date : "+syllabus.getCourseName());
		dateText.setTypeface(typeface);

		titleText=(TextView)findViewById(R.id.textViewNoticeTitle);
		titleText.setText("Subject : "+syllabus.getSchedule());
		titleText.setTypeface(typeface);

		descriptionText=(TextView)findViewById(R.id.textViewNoticeDescription);
		descriptionText.setText(syllabus.getStartTime());
		descriptionText.setTypeface(typeface);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_notice_detail, menu);
		// The download action shows under the same condition as the attachment icon.
		if(syllabus.getTeacherName().equals(""))
			menu.findItem(R.id.action_download).setVisible(false);
		else
			menu.findItem(R.id.action_download).setVisible(true);
		return true;
	}

	public void openAttachment(){
		// The local name is only the text after the last slash of the URL, so a URL ending in
		// "/docs/plan.pdf" maps to syllebus/plan.pdf, and any two syllabi with that file name
		// share one cached copy.
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/syllebus/"+syllabus.getTeacherName().substring(syllabus.getTeacherName().lastIndexOf("/")+1));
		if (file.exists()) {
			FileHelper.openFile(context, file);
		} else {
			// There is no connectivity check here; a failed connection surfaces as an exception
			// inside the task and ends in the failure toast.
			new SyllabusDownloadTask().execute(syllabus.getTeacherName());
		}
	}

	/**
	 * The String result is null on success and non-null on failure, which is how
	 * showDownloadResult chooses its branch.
	 */
	class SyllabusDownloadTask extends AsyncTask<String, String, String>{

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SyllabusDetailActivity.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			progressDialog.setMessage("Downloading file. Please wait...");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}

		@Override
		protected String doInBackground(String... params) {
			return downloadFile(params);
		}

		protected String downloadFile(String... urls) {
			try {
				URL url = new URL(urls[0]);
				URLConnection connection = url.openConnection();
				// No status code is checked; for HTTP, an error status makes url.openStream throw,
				// and that is handled in the catch.
				connection.connect();
				int fileLength = connection.getContentLength();
				InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);

				File folder = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/syllebus/");
				if (!folder.exists()) {
					folder.mkdirs();
				}
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/StudentApp/syllebus/"+syllabus.getTeacherName().substring(syllabus.getTeacherName().lastIndexOf("/")+1));
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = inputStream.read(data)) != -1) {
					total += count;
					// Percentage = bytes so far * 100 / content length, computed in long. For
					// example, 300 of 1200 bytes gives 25.
					publishProgress("" + (int) ((total * 100) / fileLength));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				inputStream.close();
				return null;
			} catch (Exception e) {
				// Removes any partial file so it is not later opened as a cached copy.
				new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/syllebus/"+syllabus.getTeacherName().substring(syllabus.getTeacherName().lastIndexOf("/")+1)).delete();
				Log.e("Error: ", e.getMessage());
			}
			// Reached only through the catch, because a successful download has already returned
			// null.
			return "failed";
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips the toast and dialog when the activity is already closing.
			if (isFinishing() || isDestroyed()) return;
			showDownloadResult(result);
		}

		protected void showDownloadResult(String result) {
			progressDialog.dismiss();
			// Any non-null result means the download failed, so a toast is shown instead of the
			// open prompt.
			if (result != null) {
				Toast.makeText(context, "Kindly Contact to Admin..!!", Toast.LENGTH_SHORT).show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(SyllabusDetailActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage("Do you want to see attachment?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// "Yes" checks the disk again and downloads once more if the file is
							// missing.
							String filepath = Environment.getExternalStorageDirectory().toString() + "/StudentApp/syllebus/"+syllabus.getTeacherName().substring(syllabus.getTeacherName().lastIndexOf("/")+1);
							File file = new File(filepath);
							if (file.exists()) {
								FileHelper.openFile(context, file);
							}else{
								new SyllabusDownloadTask().execute(syllabus.getTeacherName());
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

		protected void updateProgress(String... values) {
			// Parses back the percentage string published in downloadFile.
			progressDialog.setProgress(Integer.parseInt(values[0]));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			finish();
			return true;
		}else if (id == R.id.action_download) {
			int writePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && writePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
			}else
				openAttachment();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Re-checks the live permission instead of reading grantResults, and opens the attachment
		// only when it is granted.
		if (requestCode == 10) {
			int writePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || writePermission == PackageManager.PERMISSION_GRANTED)
				openAttachment();
		}
	}

}
