/*
 * Displays one paper's subject, date, type and description, and lets the user open its attachment.
 * Tapping the attachment button first checks the storage-write permission. If the permission is
 * missing it is requested with code 10, and onRequestPermissionsResult checks again before calling
 * openAttachment. openAttachment opens the file from the StudentApp/paper folder on external
 * storage when it already exists; otherwise it starts a DownloadTask that saves the file there
 * behind a progress dialog and then asks whether to open it. Every step builds the local file name
 * from the text after the last slash of the attachment URL, so all these paths must match.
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
import com.student.model.Paper;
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
 * Shows one paper taken from the static paper field, which must be set before this activity
 * starts. When it is null (the process was restarted), onCreate closes the screen.
 */
public class PaperDetailActivity extends AppCompatActivity {
	ImageView backButton, attachmentButton;
	
	Typeface typeface;
	TextView headerView, dateView, nameView, descriptionView;
	
	public static Paper paper;
	
	Context context;
	
	private LinearLayout adsLayout;
	
	/**
	 * The local name is the URL's last segment, e.g. ".../files/notes.pdf" gives
	 * StudentApp/paper/notes.pdf. An existing file is opened directly and is never downloaded
	 * again.
	 */
	public void openAttachment() {
		File att = new File(Environment.getExternalStorageDirectory().toString()+"/StudentApp/paper/"+paper.getAttachmentUrl().substring(paper.getAttachmentUrl().lastIndexOf("/")+1));
		if(att.exists()) {
			FileHelper.openFile(context, att);
		}
		else {
			new DownloadTask().execute(new String[]{paper.getAttachmentUrl()});
		}
	}
	
	/**
	 * A raw AsyncTask: the URL and progress values travel as String arrays and the result as a
	 * String, and each callback casts them back.
	 */
	class DownloadTask extends AsyncTask {
		/**
		 * Created and shown in onPreExecute and dismissed in showOpenDialog; updateProgress relies
		 * on it existing.
		 */
		ProgressDialog pdialog;
		
		/**
		 * Writes to the same path openAttachment checks, so a file saved here is found on the next
		 * tap. Any exception is logged, the part file is deleted and "failed" is returned; success
		 * returns null.
		 */
		protected String downloadFile(String... sUrl) {
		    try {
		        // Any failure from here on, including a bad URL or an unreachable host, lands in
		        // the catch below.
		        URL url = new URL(sUrl[0]);
		        URLConnection connection = url.openConnection();
		        connection.connect();

		        // this will be useful so that you can show a typical 0-100% progress bar
		        int fileLength = connection.getContentLength();

		        // download the file
		        InputStream input = new BufferedInputStream(url.openStream(), 8192);
		        
		        File root=new File(Environment.getExternalStorageDirectory().toString()+"/StudentApp/paper/");
		        if(!root.exists()) {
		        	// mkdirs creates the whole StudentApp/paper chain, because FileOutputStream
		        	// cannot create missing parent folders.
		        	root.mkdirs();
		        }
		        
		        // Replaces any file of the same name; this is the same path that openAttachment
		        // and the dialog's Yes button check.
		        OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()+"/StudentApp/paper/"+paper.getAttachmentUrl().substring(paper.getAttachmentUrl().lastIndexOf("/")+1));
		        
		        byte data[] = new byte[1024];
		        long total = 0;
		        int count;
		        // Progress is the share of bytes read so far, e.g. 512000 of 1024000 bytes gives
		        // 50, sent as text and parsed again in updateProgress.
		        while ((count = input.read(data)) != -1) {
		            total += count;
		            // publishing the progress....
		            publishProgress(new String[]{(int)(total * 100 / fileLength)+""});
		            output.write(data, 0, count);
		        }

		        output.flush();
		        output.close();
		        input.close();
		    } catch (Exception e) {
		    	// Deleting the partial file matters because openAttachment treats any existing
		    	// file as complete and would open a truncated one.
		    	new File(Environment.getExternalStorageDirectory().toString()+"/StudentApp/paper/"+paper.getAttachmentUrl().substring(paper.getAttachmentUrl().lastIndexOf("/")+1)).delete();
		    	Log.e("Error: ", e.getMessage());
		    	return "failed";
		    }
		    return null;
		}

		/**
		 * A null result means the download succeeded; any other value shows a toast and stops
		 * without asking to open.
		 */
		protected void showOpenDialog(String result) {
			pdialog.dismiss();
			if(result != null) {
				Toast.makeText(context, "Kindly Contact to Admin..!!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(PaperDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle(getResources().getString(R.string.app_name));
	    	builder.setMessage("Do you want to see attachment?")
			       .setCancelable(false)
			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Yes repeats openAttachment's check: it opens the saved file, or
							// starts another download if the file has gone missing since.
							File att = new File(Environment.getExternalStorageDirectory().toString()+"/StudentApp/paper/"+paper.getAttachmentUrl().substring(paper.getAttachmentUrl().lastIndexOf("/")+1));
	        				if(att.exists()) {
	        	    			FileHelper.openFile(context, att);
	        	    		}
	        	    		else {
	        	    			new DownloadTask().execute(new String[]{paper.getAttachmentUrl()});
	        	    		}
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}

		protected void updateProgress(String... progress) {
			// The value arrives as a decimal string from downloadFile and must lie in the 0 to 100
			// range set by setMax.
			pdialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected Object doInBackground(Object... params) {
			return downloadFile((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Skips the dialog when the activity is finishing or destroyed, because a dialog needs
			// a live window to attach to.
			if(isFinishing() || isDestroyed()) return;
			showOpenDialog((String)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(PaperDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pdialog.setMessage("Downloading file. Please wait...");
			pdialog.setIndeterminate(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelling only hides the dialog; nothing here stops the running download.
			pdialog.setCancelable(true);
			pdialog.show();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			updateProgress((String[])values);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// 10 is the request code used by the attachment button's click handler.
		if(requestCode==10) {
			final int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// Before Android M the permission is granted at install, so the attachment opens
			// directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionCheck == PackageManager.PERMISSION_GRANTED) {
				openAttachment();
			}
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_detail_fragment);
		// Without this guard every paper getter below would throw a NullPointerException.
		if(paper == null) { finish(); return; }
		
		context = this;
		
		adsLayout = (LinearLayout) findViewById(R.id.llAds);
		// The ad row is shown only while AppConstants.showAds is set.
		if(AppConstants.showAds){ adsLayout.setVisibility(View.VISIBLE);}
		else {adsLayout.setVisibility(View.GONE);}
		
		backButton = (ImageView) findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		headerView = (TextView) findViewById(R.id.textViewHeader);
		headerView.setTypeface(typeface);
		headerView.setText(paper.getSubject());
		
		attachmentButton = (ImageView) findViewById(R.id.imageViewAttachment);
		attachmentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
				
				// On M and later without the permission, this asks for it. A grant leads to
				// openAttachment through onRequestPermissionsResult; a refusal leaves the screen
				// unchanged.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
					PaperDetailActivity.this.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
				}
				else {
					openAttachment();
				}
			}
		});
		// An empty URL hides the button; otherwise FileHelper picks an icon from the URL.
		if(paper.getAttachmentUrl().equals("")) {
			attachmentButton.setVisibility(View.GONE);
		}
		else {
			attachmentButton.setImageResource(FileHelper.getFileIconResource(paper.getAttachmentUrl()));
			attachmentButton.setVisibility(View.VISIBLE);
		}
		
		// Shared by the date, type and description views below.
		typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);
		
		dateView = (TextView) findViewById(R.id.textViewDate);
		dateView.setText(paper.getDate());
		dateView.setTypeface(typeface);
		
		nameView = (TextView) findViewById(R.id.textViewName);
		nameView.setText("Type : "+paper.getType());
		nameView.setTypeface(typeface);
		
		descriptionView = (TextView) findViewById(R.id.textViewDescription);
		descriptionView.setText(paper.getDescription());
		descriptionView.setTypeface(typeface);
	}
}
