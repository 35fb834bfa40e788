/*
 * Shows one assignment, read from the static field assignment, and lets the user open its
 * attachment, whose URL is the value of getSender(). Tapping the attachment icon checks the
 * write-storage permission and asks for it with request code 10 when needed. openAttachment then
 * either opens the local copy or starts DownloadAttachmentTask. The task streams the file into the
 * StudentApp/assignmemt folder on external storage, shows a horizontal progress dialog and, on
 * success, asks whether to open the file. Each step builds the local file name the same way, from
 * the text after the last slash of getSender().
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.credojoy.student.R;
import com.student.model.Announcement;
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
 * Shows the assignment held in the static field assignment. That field must be set before this
 * activity starts; when it is null (the process was restarted), the screen closes.
 */
public class AssignmentDetailActivity extends AppCompatActivity
{

	TextView headerView, dateView, descriptionView;

	ImageView backButton, attachmentView;
	private LinearLayout adsLayout;
	Context context;

	Typeface typeface;

	public static Announcement assignment;

	public void openAttachment()
	{
		// The local name is the part of getSender() after its last slash, e.g. a sender ending in
		// /docs/hw1.pdf maps to StudentApp/assignmemt/hw1.pdf; with no slash, lastIndexOf gives -1
		// and the whole string is used.
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/"+"StudentApp/assignmemt/" + assignment.getSender().substring(assignment.getSender().lastIndexOf("/") + 1));

		if(file.exists())
		{
			FileHelper.openFile(context, file);
		}
		else
		{
			// A missing file is fetched first, and the task itself offers to open it once the
			// download is done.
			new DownloadAttachmentTask().execute(assignment.getSender());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assignment_detail_fragment);
		if (assignment == null) { finish(); return; }

		context = this;
	    adsLayout = (LinearLayout)findViewById(R.id.llAds);
   		if(AppConstants.showAds)
   		    adsLayout.setVisibility(View.GONE);
   		else
   		    adsLayout.setVisibility(View.GONE);

        typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);

		backButton = (ImageView) findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		headerView = (TextView) findViewById(R.id.textViewHeader);
		headerView.setTypeface(typeface);
		headerView.setText(assignment.getDate());

		attachmentView = (ImageView) findViewById(R.id.imageViewAttachment);
		attachmentView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int hasWritePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

				// Before Android M, permissions are granted at install time, so the check is only
				// acted on from M onward.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasWritePermission != PackageManager.PERMISSION_GRANTED)
				{
					// Request code 10 must match the case in onRequestPermissionsResult, which
					// resumes the open once permission is granted.
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
				}
				else
				{
					openAttachment();
				}
			}
		});
		// An empty getSender() means there is no attachment, so the icon is hidden; otherwise
		// FileHelper picks the icon from the file name.
		if(assignment.getSender().equals(""))
		{
			attachmentView.setVisibility(View.GONE);
		}
		else
		{
			attachmentView.setVisibility(View.VISIBLE);
			attachmentView.setImageResource(FileHelper.getFileIconResource(assignment.getSender()));
		}

		dateView = (TextView) findViewById(R.id.textViewDate);
		dateView.setText("Standard : "+assignment.getAttachment());
		dateView.setTypeface(typeface);

		descriptionView = (TextView) findViewById(R.id.textViewNoticeDescription);
		descriptionView.setText(assignment.getMessage());
		descriptionView.setTypeface(typeface);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode)
		{
			case 10:
				// Permission is checked again here instead of reading grantResults. A denial is not
				// asked again.
				int hasWritePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasWritePermission == PackageManager.PERMISSION_GRANTED)
				{
					openAttachment();
				}
				break;
		}
	}

	/**
	 * Runs the download off the main thread: onPreExecute and onPostExecute run on the UI thread,
	 * doInBackground on a worker, and progress strings come back through onProgressUpdate. It
	 * returns null on success and "failed" on any exception.
	 */
	class DownloadAttachmentTask extends AsyncTask<String, String, String>{

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressDialog = new ProgressDialog(AssignmentDetailActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			progressDialog.setMessage("Downloading file. Please wait...");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... fileUrl)
		{
			try {
				URL url = new URL(fileUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				// The expected size comes from this first connection, while the bytes are read
				// from a second stream opened by url.openStream.
				int lengthOfFile = connection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream(), 8192);

				File dirFile = new File(Environment.getExternalStorageDirectory().toString() + "/StudentApp/assignmemt/");
				// mkdirs also creates any missing parent folders, so the output stream below can
				// be opened.
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}

				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/"+"StudentApp/assignmemt/" + assignment.getSender().substring(assignment.getSender().lastIndexOf("/") + 1));

				byte data[] = new byte[1024];

				long total = 0;

				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percent done is total*100/length computed as a long, e.g. 512 of 2048 bytes
					// gives 25; the string is parsed back to an int in updateProgress.
					publishProgress("" + (int) ((total * 100) / lengthOfFile));

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

			} catch (Exception e) {
				// A failed download leaves no part file behind and is reported instead of the open
				// prompt.
				new File(Environment.getExternalStorageDirectory().toString() + "/"+"StudentApp/assignmemt/" + assignment.getSender().substring(assignment.getSender().lastIndexOf("/") + 1)).delete();
				Log.e("Error: ", e.getMessage());
				return "failed";
			}

			// Null marks success for showOpenPrompt, which treats any non-null result as a
			// failure.
			return null;
		}

		protected void updateProgress(String... progress)
		{
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{
			updateProgress(progress);
		}

		/**
		 * Always dismisses the progress dialog first. On failure it only shows a toast; on success
		 * it asks whether to open the file, and Yes checks the file again and downloads it anew if
		 * it is gone.
		 */
		protected void showOpenPrompt(String result)
		{
			progressDialog.dismiss();
			if (result != null)
			{
				Toast.makeText(context, "Kindly Contact to Admin..!!", Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(AssignmentDetailActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage("Do you want to see attachment?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String path = Environment.getExternalStorageDirectory().toString() + "/" + "StudentApp/assignmemt/" + assignment.getSender().substring(assignment.getSender().lastIndexOf("/") + 1);
							File file = new File(path);

							if(file.exists())
							{
								FileHelper.openFile(context, file);
							}
							else
							{
								new DownloadAttachmentTask().execute(assignment.getSender());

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

		@Override
		protected void onPostExecute(String result)
		{
			// The progress dialog and the prompt need a live window, so nothing is shown once the
			// activity is finishing or destroyed.
			if (isFinishing() || isDestroyed()) return;
			showOpenPrompt(result);
		}
	}

}
