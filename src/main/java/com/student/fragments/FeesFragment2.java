/*
 * Shows a student's fee-payment page in a WebView: a web service is asked for the page address,
 * and that address is then loaded with the student's identifiers sent as request headers.
 * onCreateView configures the WebView and its download handling, then calls fetchFeesUrl.
 * fetchFeesUrl builds the service URL from "StudentPref" values, renders any Volley-cached reply
 * at once and then requests a fresh one. Cached and network replies both go through loadFeesPage,
 * which reads the page address and dismisses the loading dialog. FeesWebViewClient shows that same
 * dialog while each page loads and hides it when loading ends, so loadingDialog must exist before
 * the first page starts.
 */
package com.student.fragments;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.student.AppController;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeesFragment2 extends Fragment {

    WebView webView;
    WebSettings webSettings;
    /**
     * Created anew on each fetchFeesUrl call and shared by loadFeesPage, the error listeners and
     * FeesWebViewClient, which show and dismiss it; it is not cancelable, so only those calls
     * close it.
     */
    Dialog loadingDialog;
    /**
     * Opened in onCreateView from "StudentPref"; every identifier sent to the service and to the
     * fee page is read from here, with an empty string for any missing key.
     */
    SharedPreferences prefs;

    View rootView;
    Typeface typeface;
    Context context;

    /**
     * Holds the request most recently queued by fetchFeesUrl.
     */
    JsonObjectRequest feesRequest;

    private void fetchFeesUrl() {

        // The dialog is built before any lookup because loadFeesPage, which dismisses it, can run
        // synchronously below on a cache hit.
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        ((TextView) loadingDialog.findViewById(R.id.textViewLoading)).setTypeface(typeface);
        loadingDialog.show();

        // Six preference values fill the ApiConfig.feesPaymentUrl template in this order:
        // SchoolId, AcademicyearId, StandardId, DivisionId, StudentId, StudentTransId; a missing
        // key leaves an empty string in its slot, and the cache lookup below uses this same string
        // as its key.
        String url = String.format(ApiConfig.feesPaymentUrl, prefs.getString("SchoolId", ""), prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""), prefs.getString("DivisionId", ""), prefs.getString("StudentId", ""), prefs.getString("StudentTransId", ""));

        // Use the cached response first, then refresh it from the network when online
        Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (cacheEntry != null) {
            try {
                // Cached bytes are decoded as UTF-8 and parsed as a JSON object; if parsing
                // throws, the stack trace is printed and no refresh request is queued.
                String data = new String(cacheEntry.data,
                        "UTF-8");
                try {
                    loadFeesPage(new JSONObject(data));
                    // Offline, the cached page is all that is shown; online, a fresh reply calls
                    // loadFeesPage again, which reloads the WebView with the address from the new
                    // reply.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        feesRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                                new Response.Listener<JSONObject>() {

                                    void handleResponse(JSONObject response) {
                                        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                        if (response != null) {
                                            loadFeesPage(response);
                                        }
                                    }

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // Volley delivers the reply later on the main thread; if
                                        // the fragment is no longer attached by then, the reply is
                                        // dropped without touching the views.
                                        if (!isAdded()) return;
                                        handleResponse(response);
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isAdded()) return;
                                // A failed refresh only closes the dialog, so whatever the cached
                                // reply loaded stays on screen.
                                loadingDialog.dismiss();
                            }
                        });
                        AppController.getInstance().addToRequestQueue(feesRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // On a cache miss the request is queued without a connectivity check, and the dialog
            // stays up until Volley reports success or failure.
            feesRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        void handleResponse(JSONObject response) {
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                loadFeesPage(response);
                            }
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isAdded()) return;
                            handleResponse(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    loadingDialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(feesRequest);
        }
    }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.activity_fees_pay_fragment, container, false);
      this.context = this.getActivity();
      // This typeface is applied only to the loading dialog's text in fetchFeesUrl.
      this.typeface = Typeface.createFromAsset(this.getActivity().getAssets(), ApiConfig.fontSemibold);
      this.prefs = this.context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
      this.webView = (WebView)this.rootView.findViewById(R.id.webView1);
      // Downloads started by a page are handed to the system DownloadManager instead of being
      // shown in the WebView.
      this.webView.setDownloadListener(new DownloadListener() {
         public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            // The WebView's cookies for this URL and its user agent are copied onto the download
            // request, so the file is fetched under the same session as the page.
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription("Downloading file...");
            // URLUtil.guessFileName uses the Content-Disposition header and MIME type when the URL
            // alone does not name the file; the same name serves as the notification title and as
            // the saved file name in the public Downloads folder.
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
            request.allowScanningByMediaScanner();
            // The notification shows during the download
            // and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
            ((DownloadManager)FeesFragment2.this.getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            Toast.makeText(FeesFragment2.this.getActivity(), "Downloading File", Toast.LENGTH_LONG).show();
         }
      });
      this.webSettings = this.webView.getSettings();
      // JavaScript and DOM storage are switched on for the scripts of the loaded pages.
      this.webSettings.setJavaScriptEnabled(true);
      this.webSettings.setDomStorageEnabled(true);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         // From API 21 on, http content inside an https page is blocked; older versions lack this
         // setting, hence the version check.
         this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
      }

      // FeesWebViewClient keeps followed links inside this WebView and ties the loading dialog to
      // page loads.
      this.webView.setWebViewClient(this.new FeesWebViewClient());
      this.webView.setWebChromeClient(new WebChromeClient());
      HashMap credentials = new HashMap();
      String username = this.prefs.getString("username_" + this.prefs.getString("StudentId", ""), "");
      String password = this.prefs.getString("password_" + this.prefs.getString("StudentId", ""), "");
      Log.w("fees username", username);
      credentials.put("param1", username);
      credentials.put("param2", password);
      // fetchFeesUrl runs last because it needs context, typeface and prefs set above, and on a
      // cache hit it loads into webView straight away.
      this.fetchFeesUrl();
      return this.rootView;
   }

/**
 * Expects a reply shaped as {"getFeesUrlResult": {"Success": bool, "Result": address}}. On Success
 * the WebView loads Result with headers param1 to param7, which carry SchoolId, AcademicyearId,
 * StandardId, DivisionId, StudentId, StudentTransId and RegId in that order.
 */
void loadFeesPage(JSONObject response) {
      try {
         JSONObject feesResult = response.getJSONObject("getFeesUrlResult");
         if(feesResult.getBoolean("Success")) {
            Map<String, String> headers = new HashMap<>();
            headers.put("param1", this.prefs.getString("SchoolId", ""));
            headers.put("param2", this.prefs.getString("AcademicyearId", ""));
            headers.put("param3", this.prefs.getString("StandardId", ""));
            headers.put("param4", this.prefs.getString("DivisionId", ""));
            headers.put("param5", this.prefs.getString("StudentId", ""));
            headers.put("param6", this.prefs.getString("StudentTransId", ""));
            headers.put("param7", this.prefs.getString("RegId", ""));
            String feesUrl = feesResult.getString("Result");
            // These headers go with this one load only; later navigations through
            // FeesWebViewClient call loadUrl without them.
            this.webView.loadUrl(feesUrl, headers);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // The dialog is dismissed whether Success was true or false and even after a JSONException;
      // because loadUrl is asynchronous, onPageStarted shows the dialog again once a page actually
      // begins loading.
      this.loadingDialog.dismiss();
   }

    public class FeesWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingDialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is shown at each page start and closed again in onPageFinished.
            loadingDialog.show();
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
