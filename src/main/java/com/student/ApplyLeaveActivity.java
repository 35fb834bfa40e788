/*
 * Runs a screen where a student fills in a leave request, picks its dates, type and any
 * attachment, and posts it to the school server. On creation it loads the leave types, from the
 * Volley cache first and then from the network, into two parallel lists that back the type picker.
 * The picker, the date listeners and the attachment flows (gallery, camera or a PDF found by
 * scanning storage) all write shared fields such as leaveTypeId, fromDate, toDate,
 * requiresDocument, isImageAttachment, attachmentPath and attachmentBitmap. The save button checks
 * the form in a fixed order and then starts SubmitLeaveTask, which reads those fields to build the
 * JSON body and closes the screen when the server reports success.
 */
package com.student;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.credojoy.student.R;
import com.student.adapter.FileAdapter;
import com.student.adapter.SelectItemAdapter;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;
import com.student.model.LeaveType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyLeaveActivity extends AppCompatActivity {
    Context context;
    ImageView backButton;
    TextView headerText;
    TextView fromTitle;
    TextView toTitle;
    TextView daysTitle;
    TextView leaveTitle;
    TextView contentTitle;
    TextView attachmentTitle;
    TextView fromDateText;
    TextView toDateText;
    TextView daysText;
    TextView leaveTypeText;
    EditText contentEditText;
    TextView attachmentText;
    ImageView fromDateButton;
    ImageView toDateButton;
    ImageView attachmentButton;
    ImageView saveButton;
    RelativeLayout attachmentLayout;
    /**
     * Chosen leave type; stays empty until an entry in the type picker is tapped, and the
     * description field is only enabled once both id and name are non-empty.
     */
    String leaveTypeId = "";
    String leaveTypeName = "";
    /**
     * Copied from the chosen LeaveType; it decides whether the attachment row is shown, whether
     * save insists on an attachment and whether SubmitLeaveTask sends file data.
     */
    Boolean requiresDocument = false;
    /**
     * Dates as sent to the server, in yyyy-MM-dd form, set by the date listeners; the screen shows
     * them separately in dd-MM-yyyy form.
     */
    String fromDate = "";
    String toDate = "";
    /**
     * For a gallery pick this is the media path, for a camera shot the saved JPEG, for a PDF the
     * file path; only the PDF case reads it again at submit time.
     */
    String attachmentPath = "";
    String pendingText = "";
    Calendar fromCalendar;
    Calendar toCalendar;

    SharedPreferences preferences;
    Typeface labelTypeface;
    Typeface valueTypeface;
    /**
     * Shared by the leave-type loading dialog, the attachment chooser and the leave-type picker,
     * so whichever was created last is the one a later dismiss() acts on.
     */
    Dialog dialog;
    /**
     * Parallel to leaveTypeNames: index i in the names list shown by the picker is the LeaveType
     * at index i here, which is how a tapped row is mapped back to its id.
     */
    ArrayList<LeaveType> leaveTypes;
    ArrayList<String> leaveTypeNames;
    JsonObjectRequest request;
    ArrayList<File> pdfFiles;
    Bitmap attachmentBitmap;
    /**
     * True for gallery and camera attachments (sent from attachmentBitmap as JPEG), false after a
     * PDF is picked (sent from the file bytes at attachmentPath).
     */
    Boolean isImageAttachment = true;
    /**
     * Parses the academic year start and end dates kept in preferences, a 12-hour time with an
     * AM/PM marker; Locale.US keeps the marker text parseable whatever the device locale.
     */
    SimpleDateFormat academicYearDateFormat = new SimpleDateFormat(
            "MM/dd/yyyy hh:mm:ss aaa", Locale.US);
    private LinearLayout adsLayout;
    Dialog fileListDialog;

    /**
     * Blocking HTTP POST of a JSON string, so it must run off the main thread; here it is only
     * called from SubmitLeaveTask.doInBackground. The body is sent as UTF-8 with 15-second connect
     * and read timeouts. The response body is read only for HTTP 200 and its lines are joined
     * without separators; on any other status or on an IOException the returned buffer is empty,
     * or holds what was read before the failure.
     */
    private StringBuffer postJson(String strUrl, String jsonStr) {
        HttpURLConnection con;
        StringBuffer response = new StringBuffer("");

        try {

            URL url = new URL(strUrl);

            con = (HttpURLConnection) url.openConnection();

            con.setRequestProperty("User-Agent", "");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setReadTimeout(15000);
            con.setConnectTimeout(15000);
            con.setDoInput(true);
            con.setDoOutput(true);
            // Writing to the output stream sends the request; getResponseCode below then waits for
            // the server's reply.
            OutputStream os = con.getOutputStream();
            os.write(jsonStr.toString().getBytes("UTF-8"));
            os.close();
            // read the response
            int responseCode = con.getResponseCode();
            Log.i("WS", "POST Response Code :: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = con.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        inputStream));
                String inputLine;

                // Buffer the result into a string
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Never null, so callers can call toString() directly, but an empty result is not valid
        // JSON for the caller to parse.
        return response;
    }

    // Returns the whole file content, or null if it could not be read completely
    private static byte[] readFileBytes(File file) {
        try {
            InputStream is = new FileInputStream(file);
            // offset counts the bytes read so far; read may return fewer bytes than asked, so the
            // loop keeps reading into the rest of the array until it is full or read returns -1 at
            // end of stream.
            int offset = 0;
            int numRead = 0;
            byte[] bytes = new byte[(int) file.length()];
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // A file that shrank after its length was taken ends the loop early; this turns that
            // into an IOException, which the catch below turns into a null return.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }

            is.close();
            return bytes;

        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the filled-in leave request in the background while a non-cancelable loading dialog
     * blocks the screen, then shows the server's message on the main thread.
     */
    class SubmitLeaveTask extends AsyncTask<String, Integer, Boolean> {
        Context context;
        Dialog progressDialog;
        Boolean success = false;
        String responseMessage;

        public SubmitLeaveTask(Context context) {
            this.context = context;
        }

        /**
         * Builds the request body from the ids saved in the "StudentPref" preferences plus the
         * form fields, posts it, and stores the server's Success flag and Message in success and
         * responseMessage. It always returns true; the real outcome is carried by those two
         * fields. A JSONException, including an empty or non-JSON response from postJson, is only
         * logged, leaving success false and responseMessage unset.
         */
        protected Boolean submitLeave(String... args) {

            try {

                JSONObject jsonBody = new JSONObject();

                jsonBody.put("schoolId", preferences.getString("SchoolId", ""));
                jsonBody.put("academicTransId", preferences.getString("AcademicyearId", ""));
                jsonBody.put("academicYearName", preferences.getString("AcademicYearName", ""));
                jsonBody.put("standardId", preferences.getString("StandardId", ""));
                jsonBody.put("streamId", preferences.getString("StreamId", ""));
                jsonBody.put("divisionId", preferences.getString("DivisionId", ""));
                jsonBody.put("studentId", preferences.getString("StudentId", ""));
                jsonBody.put("studentTransId", preferences.getString("StudentTransId", ""));
                jsonBody.put("leaveTypeId", leaveTypeId);
                jsonBody.put("fromDate", fromDate);
                jsonBody.put("toDate", toDate);
                jsonBody.put("description", contentEditText.getText().toString().trim());
                // Attachments travel inside the JSON as Base64 text with a matching fileExtension;
                // when the leave type needs no document both keys are still sent, as empty
                // strings.
                if (requiresDocument) {
                    String fileString = "";
                    if (isImageAttachment) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Camera and gallery images are re-encoded from the bitmap at full
                        // quality, so the saved camera file on disk is not what gets uploaded.
                        attachmentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        fileString = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
                        jsonBody.put("fileExtension", "jpg");
                    } else {
                        // The PDF goes up byte for byte; readFileBytes returns null if the file
                        // can no longer be read completely.
                        fileString = Base64.encodeToString(readFileBytes(new File(attachmentPath)), Base64.DEFAULT);
                        jsonBody.put("fileExtension", "pdf");
                    }
                    jsonBody.put("fileData", fileString);
                } else {
                    jsonBody.put("fileExtension", "");
                    jsonBody.put("fileData", "");
                }

                Log.w("json", jsonBody.toString() + "");

                StringBuffer response = postJson(
                        ApiConfig.newLeaveUrl,
                        jsonBody.toString());
                String res = response.toString();
                Log.w("postAttRes", res + "");
                // Expects a reply shaped like {"newLeaveResult": {"Success": ..., "Message":
                // ...}}; a missing key throws JSONException and is handled by the catch below.
                JSONObject resObj = new JSONObject(res);
                success = resObj.getJSONObject("newLeaveResult").getBoolean("Success");
                responseMessage = resObj.getJSONObject("newLeaveResult").getString("Message");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Runs on the main thread after the POST; the screen only closes when the server said
         * Success, otherwise the form stays filled so the user can try again.
         */
        protected void showResult(Boolean result) {
            progressDialog.dismiss();
            Toast.makeText(context, responseMessage, Toast.LENGTH_SHORT).show();
            if (success)
                finish();
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return submitLeave(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Built in onPreExecute because that runs on the main thread before doInBackground, so
            // the dialog is visible for the whole upload.
            progressDialog = new Dialog(context, R.style.TransparentBackground);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.activity_loading);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Scans external storage for PDF files in the background, then lets the user pick one from a
     * list dialog; the picked file becomes the leave attachment.
     */
    class PdfPickerTask extends AsyncTask<String, Integer, Boolean> {
        Context context;
        Dialog progressDialog;

        public PdfPickerTask(Context context) {
            this.context = context;
        }

        /**
         * A fresh list is assigned first because findPdfFiles adds into the pdfFiles field itself,
         * so this both clears results from an earlier scan and gives the recursion a list to
         * append to.
         */
        protected Boolean scanPdfFiles(String... args) {
            pdfFiles = new ArrayList<File>();
            pdfFiles = findPdfFiles(Environment.getExternalStorageDirectory());
            return true;
        }

        protected void showPdfList(Boolean result) {
            progressDialog.dismiss();
            // With at least one PDF found, the list dialog prepared in onPreExecute is filled and
            // shown; with none, only a toast appears and the attachment stays as it was.
            if (pdfFiles.size() > 0) {
                TextView dialogTitle = (TextView) fileListDialog.findViewById(R.id.textViewDialogTitle);
                dialogTitle.setTypeface(labelTypeface);
                Button dialogButton = (Button) fileListDialog.findViewById(R.id.btnCancel);
                dialogButton.setTypeface(labelTypeface);
                ListView fileListView = (ListView) fileListDialog.findViewById(R.id.listViewFiles);
                fileListView.setAdapter(new FileAdapter(context, pdfFiles));
                fileListView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        fileListDialog.dismiss();
                        // Switches the attachment to PDF mode, so the save check and
                        // SubmitLeaveTask use attachmentPath instead of attachmentBitmap.
                        isImageAttachment = false;
                        attachmentPath = pdfFiles.get(position).getPath();
                        attachmentText.setText("1 File Attached");

                    }
                });

                dialogButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fileListDialog.dismiss();
                    }
                });

                fileListDialog.show();
            } else {
                Toast.makeText(context, "No pdf files are found", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return scanPdfFiles(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showPdfList(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(context, R.style.TransparentBackground);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.activity_loading);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The file list dialog is created here on the main thread but only filled and shown in
            // showPdfList once the scan is done.
            fileListDialog = new Dialog(context, R.style.TransparentBackground);
            fileListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fileListDialog.setContentView(R.layout.dialog_file_list);
            fileListDialog.setCancelable(false);
            super.onPreExecute();
        }
    }

    /**
     * Shows a loading dialog and fills the leave type lists. If Volley's cache holds a response
     * for this URL it is parsed at once, and a network refresh is queued only when the device is
     * online; without a cache entry the request is always queued. Either way parseLeaveTypes
     * dismisses the loading dialog, and a failed request dismisses it in the error listener.
     */
    private void loadLeaveTypes() {
        dialog = new Dialog(context, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_loading);
        dialog.setCancelable(false);
        TextView loadingTextView = (TextView) dialog
                .findViewById(R.id.textViewLoading);
        loadingTextView.setTypeface(labelTypeface);
        dialog.show();

        // ApiConfig.leaveTypeUrl is a format string with six placeholders, filled in order with
        // school, academic year, standard, stream, division and student-transaction ids; the same
        // URL is the cache key looked up below.
        String leaveUrl = String.format(ApiConfig.leaveTypeUrl, preferences.getString("SchoolId", ""), preferences.getString("AcademicyearId", ""), preferences.getString("StandardId", ""), preferences.getString("StreamId", ""), preferences.getString("DivisionId", ""), preferences.getString("StudentTransId", ""));

        // Show cached leave types first, then refresh them when online
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache()
                .get(leaveUrl);
        if (entry != null) {
            try {
                String jsonString = new String(entry.data, "UTF-8");

                try {
                    // A successful parse here already dismisses the loading dialog, so the refresh
                    // below updates the lists silently when it arrives.
                    parseLeaveTypes(new JSONObject(jsonString));
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new JsonObjectRequest(Request.Method.GET, leaveUrl, null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        VolleyLog.d("Volley", "Response: "
                                                + response.toString());

                                        if (response != null) {
                                            parseLeaveTypes(response);
                                        }
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dialog.dismiss();
                            }

                        });

                        AppController.getInstance().addToRequestQueue(
                                request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else {
            // No cached copy: the loading dialog stays up until this request answers or fails.
            request = new JsonObjectRequest(Request.Method.GET, leaveUrl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d("Volley", "Response: "
                                    + response.toString());

                            if (response != null) {
                                parseLeaveTypes(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                }

            });

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Looks up the file path behind a gallery content Uri through the MediaStore DATA column,
     * reading the first row of the managed cursor.
     */
    public String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Request code 10 is the one used when the attachment row asks for storage read access. The
     * permission is checked again instead of reading grantResults; when it is still missing the
     * method returns with no message, and when granted the attachment chooser opens right away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10: {

                int readExternalPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (readExternalPermission != PackageManager.PERMISSION_GRANTED) {
                        return;
                    } else {
                        showAttachmentDialog();
                    }
                } else {
                    showAttachmentDialog();
                }
            }

        }
    }

    /**
     * Walks the directory tree depth first and adds every file whose name ends in ".pdf" (lower
     * case only) to the pdfFiles field. The recursive calls' return values are ignored because
     * they add to that same list; unreadable directories, where listFiles returns null, are
     * skipped.
     */
    public ArrayList<File> findPdfFiles(File root) {
        File[] list = root.listFiles();

        if (list == null) return pdfFiles;

        for (int f = 0; f < list.length; f++) {
            if (list[f].isDirectory()) {
                findPdfFiles(list[f]);
            } else {
                String fileName = list[f].getName();
                if (fileName.endsWith(".pdf")) {
                    pdfFiles.add(list[f]);

                }
            }
        }
        return pdfFiles;
    }

    /**
     * Rebuilds both leave type lists from a reply shaped like {"getLeaveTypeResult": {"Success":
     * ..., "Result": [{"id", "text", "isRequiredDocument"}, ...]}}. The lists are cleared first so
     * a later refresh replaces rather than appends, keeping them the same length and order. When
     * Success is false the lists stay empty; a JSONException part way leaves only the entries
     * parsed so far. The loading dialog is dismissed in every case.
     */
    void parseLeaveTypes(JSONObject response) {

        try {
            leaveTypeNames.clear();
            leaveTypes.clear();

            JSONObject objResponse = response.getJSONObject("getLeaveTypeResult");

            if (objResponse.getBoolean("Success")) {
                JSONArray array = objResponse.getJSONArray("Result");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    LeaveType leaveType = new LeaveType();
                    leaveType.setId(object.getString("id"));
                    leaveType.setText(object.getString("text"));
                    leaveType.setRequiredDocument(object.getBoolean("isRequiredDocument"));

                    leaveTypeNames.add(object.getString("text"));
                    leaveTypes.add(leaveType);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * Offers three ways to attach a document: pick a gallery image (request 111), take a photo
     * (request 222), or choose a PDF through PdfPickerTask. Each choice closes this dialog before
     * starting its flow.
     */
    void showAttachmentDialog() {
        dialog = new Dialog(context, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_attachment_list);
        dialog.setCancelable(false);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.textViewDialogTitle);
        dialogTitle.setTypeface(labelTypeface);
        Button dialogButton = (Button) dialog.findViewById(R.id.btnCancel);
        dialogButton.setTypeface(labelTypeface);
        dialogButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView pickImageText = (TextView) dialog.findViewById(R.id.textViewPickImage);
        pickImageText.setTypeface(labelTypeface);

        TextView takeImageText = (TextView) dialog.findViewById(R.id.textViewTakeImage);
        takeImageText.setTypeface(labelTypeface);

        TextView pickDocumentText = (TextView) dialog.findViewById(R.id.textViewPickDocument);
        pickDocumentText.setTypeface(labelTypeface);

        pickImageText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(Intent.createChooser(i, "Select Picture"), 111);
            }
        });

        takeImageText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                startActivityForResult(intent, 222);
            }
        });

        pickDocumentText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new PdfPickerTask(context).execute();
            }
        });

        dialog.show();
    }

    /**
     * Handles the two image request codes from showAttachmentDialog. Either way on success the
     * attachment switches to image mode, attachmentText shows it is attached and attachmentBitmap
     * holds what SubmitLeaveTask will upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                isImageAttachment = true;
                Uri uri = data.getData();
                String path = getPathFromUri(uri);
                System.out.println("Image Path Gallery : " + path);

                attachmentPath = path;
                attachmentText.setText("1 File Attached");

                // decodeFile yields null if the path cannot be decoded, in which case the save
                // check treats the attachment as missing.
                Bitmap bitmap = BitmapFactory
                        .decodeFile(path);
                attachmentBitmap = bitmap;

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(context, "Cancelled", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                isImageAttachment = true;
                // Without an output Uri the camera returns only a small bitmap in the "data"
                // extra; it is compressed at quality 90 and saved to a file named by the current
                // time in milliseconds under StudentApp/leaveCamera.
                Bitmap bitmap = (Bitmap) data.getExtras()
                        .get("data");

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                File f = new File(
                        Environment.getExternalStorageDirectory() + "/StudentApp/leaveCamera",
                        System.currentTimeMillis() + ".jpg");

                try {
                    File leaveCameraDir = new File(Environment.getExternalStorageDirectory() + "/StudentApp/leaveCamera");
                    // mkdirs creates the folder and any missing parents before createNewFile,
                    // which would fail on a missing directory.
                    if (!leaveCameraDir.exists()) {
                        leaveCameraDir.mkdirs();
                    }
                    f.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f);
                    // write the bytes in file
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.out.println("Image Path Camera : " + f.getPath());

                attachmentPath = f.getPath();

                attachmentText.setText("1 File Attached");

                attachmentBitmap = bitmap;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(context, "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sets up fonts, preferences and views, starts loading leave types, and wires the pickers and
     * save button. Controls are unlocked in order: the description only after a leave type is
     * chosen, the to-date button only after a from date is picked, and the attachment row only for
     * types that need a document.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_leave);

        context = this;

        labelTypeface = Typeface.createFromAsset(getAssets(),
                ApiConfig.fontSemiboldAlt);

        valueTypeface = Typeface.createFromAsset(getAssets(),
                ApiConfig.fontRegular);

        preferences = context.getSharedPreferences("StudentPref",
                Context.MODE_PRIVATE);

        adsLayout = (LinearLayout) findViewById(R.id.llAds);
        if (AppConstants.showAds) {
            adsLayout.setVisibility(View.GONE);
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        // Created before loadLeaveTypes runs, since a cached response is parsed into these lists
        // during that call.
        leaveTypeNames = new ArrayList<String>();
        leaveTypes = new ArrayList<LeaveType>();

        backButton = (ImageView) findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerText = (TextView) findViewById(R.id.textViewHeader);
        headerText.setTypeface(valueTypeface);
        headerText.setText("New Leave");

        fromTitle = (TextView) findViewById(R.id.textViewFromTitle);
        toTitle = (TextView) findViewById(R.id.textViewToTitle);
        daysTitle = (TextView) findViewById(R.id.textViewDaysTitle);
        leaveTitle = (TextView) findViewById(R.id.textViewLeaveTitle);
        contentTitle = (TextView) findViewById(R.id.textViewContentTitle);
        attachmentTitle = (TextView) findViewById(R.id.textViewAttachmentTitle);
        fromTitle.setTypeface(labelTypeface);
        toTitle.setTypeface(labelTypeface);
        daysTitle.setTypeface(labelTypeface);
        leaveTitle.setTypeface(labelTypeface);
        contentTitle.setTypeface(labelTypeface);
        attachmentTitle.setTypeface(labelTypeface);

        fromDateText = (TextView) findViewById(R.id.textViewFrom);
        toDateText = (TextView) findViewById(R.id.textViewTo);
        daysText = (TextView) findViewById(R.id.textViewDays);
        leaveTypeText = (TextView) findViewById(R.id.textViewLeaveType);
        contentEditText = (EditText) findViewById(R.id.editTextContent);
        attachmentText = (TextView) findViewById(R.id.textViewAttachment);

        fromDateText.setTypeface(valueTypeface);
        toDateText.setTypeface(valueTypeface);
        daysText.setTypeface(valueTypeface);
        leaveTypeText.setTypeface(valueTypeface);
        contentEditText.setTypeface(valueTypeface);

        // Locked until a leave type with non-empty id and name is picked in the dialog below.
        contentEditText.setEnabled(false);

        fromDateButton = (ImageView) findViewById(R.id.imageViewFrom);
        toDateButton = (ImageView) findViewById(R.id.imageViewTo);
        attachmentButton = (ImageView) findViewById(R.id.imageViewAttachment);

        toDateButton.setEnabled(false);

        daysText.setText("-");

        saveButton = (ImageView) findViewById(R.id.imageViewSave);

        attachmentLayout = (RelativeLayout) findViewById(R.id.layoutAttachment);
        attachmentLayout.setVisibility(View.GONE);

        loadLeaveTypes();

        leaveTypeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = new Dialog(context, R.style.TransparentBackground);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_select_list);
                dialog.setCancelable(false);
                TextView dialogTitle = (TextView) dialog.findViewById(R.id.textViewDialogTitle);
                dialogTitle.setTypeface(labelTypeface);
                dialogTitle.setText("Select Leave Type");
                Button dialogButton = (Button) dialog.findViewById(R.id.btnCancel);
                dialogButton.setTypeface(labelTypeface);
                dialogButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                ListView listViewDialog = (ListView) dialog
                        .findViewById(R.id.listViewDialog);
                listViewDialog
                        .setAdapter(new SelectItemAdapter(context, leaveTypeNames));
                listViewDialog.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        dialog.cancel();
                        // position indexes both lists the same way because parseLeaveTypes fills
                        // them together.
                        leaveTypeId = leaveTypes.get(position).getId();
                        leaveTypeName = leaveTypes.get(position).getText();
                        requiresDocument = leaveTypes.get(position)
                                .isRequiredDocument();
                        leaveTypeText.setText(leaveTypeName);
                        if (leaveTypeId.equals("") || leaveTypeName.equals(""))
                            contentEditText.setEnabled(false);
                        else
                            contentEditText.setEnabled(true);
                        if (requiresDocument)
                            attachmentLayout.setVisibility(View.VISIBLE);
                        else
                            attachmentLayout.setVisibility(View.GONE);

                    }
                });

                dialog.show();
            }
        });

        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        fromDateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on the last picked from date, or today. The picker is limited to the
                // academic year from preferences; if the start date fails to parse neither limit
                // is set, and if only the end fails the minimum still applies.
                DatePickerDialog dialog = new DatePickerDialog(context,
                        fromDateListener, fromCalendar.get(Calendar.YEAR),
                        fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                try {
                    Date date = academicYearDateFormat.parse(preferences.getString("AcademicYearStartDate", ""));
                    dialog.getDatePicker().setMinDate(date.getTime());
                    date = academicYearDateFormat.parse(preferences.getString("AcademicYearEndDate", ""));
                    dialog.getDatePicker().setMaxDate(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dialog.show();
            }
        });

        toDateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(context,
                        toDateListener, toCalendar.get(Calendar.YEAR),
                        toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                // The to date cannot fall before the chosen from date; the upper limit is the
                // academic year end.
                dialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
                try {
                    Date date = academicYearDateFormat.parse(preferences.getString("AcademicYearEndDate", ""));
                    dialog.getDatePicker().setMaxDate(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dialog.show();
            }
        });

        attachmentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // On Android 6.0 (API 23) and later, storage read access must be granted at run
                // time before the chooser opens; the answer comes back in
                // onRequestPermissionsResult with code 10. Older versions open the chooser
                // directly.
                int readExternalPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (readExternalPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                10);
                        return;
                    } else {
                        showAttachmentDialog();
                    }
                } else {
                    showAttachmentDialog();
                }

            }
        });

        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is reported. The shown
                // placeholder texts act as "not chosen" markers, and the to-date text goes back to
                // its placeholder whenever the from date changes. When a document is required it
                // must be chosen and usable: a decoded bitmap for images, a readable file for
                // PDFs.
                if (fromDateText.getText().toString().equals("Select Date"))
                    Toast.makeText(context, "Please select from date", Toast.LENGTH_SHORT).show();
                else if (toDateText.getText().toString().equals("Select Date"))
                    Toast.makeText(context, "Please select to date", Toast.LENGTH_SHORT).show();
                else if (leaveTypeText.getText().toString().equals("Select Leave Type"))
                    Toast.makeText(context, "Please select leave type", Toast.LENGTH_SHORT).show();
                else if (contentEditText.getText().toString().equals(""))
                    Toast.makeText(context, "Please enter description", Toast.LENGTH_SHORT).show();
                else if (!requiresDocument) {
                    new SubmitLeaveTask(context).execute();
                } else if (requiresDocument && !attachmentText.getText().toString().equals("Select Attachment")
                        && (isImageAttachment ? attachmentBitmap != null : new File(attachmentPath).canRead()))
                    new SubmitLeaveTask(context).execute();
                else
                    Toast.makeText(context, "Please select attachment", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sets the from date and moves toCalendar to the same day, so the to-date picker opens there
     * and its minimum matches. The to date is reset to its placeholder so it has to be picked
     * again, which keeps it on or after the new from date.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Two formats: yyyy-MM-dd for the value sent to the server and dd-MM-yyyy for the
            // on-screen text.
            SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            fromDate = postDateFormat.format(fromCalendar.getTime());
            String strDate = sdf.format(fromCalendar.getTime());
            fromDateText.setText(strDate);

            toDateText.setText("Select Date");
            toDateButton.setEnabled(true);

        }
    };

    /**
     * Stores the to date, shows it, and fills in the day count, which counts both ends.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            toDate = postDateFormat.format(toCalendar.getTime());
            String strDate = sdf.format(toCalendar.getTime());
            toDateText.setText(strDate);

            // The difference is rounded to whole days (a daylight-saving change leaves it an hour
            // off) and then one is added because both ends count. For example, from the 3rd to the
            // 5th gives a difference of 2 days, so 3 Days are shown. The same day on both ends
            // shows 1.
            long diff = toCalendar.getTimeInMillis()
                    - fromCalendar.getTimeInMillis();

            // both ends count as leave days
            long days = Math.round(diff / (1000.0 * 60 * 60 * 24));
            days++;
            daysText.setText(days + " Days");
        }
    };

}
