/*
 * Opens the fee payment page in an embedded WebView and passes the student's stored username and
 * password as headers on the first load. PaymentWebViewClient keeps every navigation inside the
 * WebView and shows a blocking loading dialog from each page start until that page finishes.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.util.ApiConfig;

import java.util.HashMap;
import java.util.Map;

public class FeesPayFragment extends Fragment {
    View rootView;
    Context context;

    WebView webView;
    Dialog loadingDialog;
    SharedPreferences preferences;

    Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_fees_pay_fragment, container, false);

        context = getActivity();
        typeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontSemibold);
        preferences = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        webView = (WebView) rootView.findViewById(R.id.webView1);
        // JavaScript and DOM storage are turned on so the payment page's scripts can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the WebView blocks mixed HTTP content on HTTPS pages by default;
            // compatibility mode lets it load some of that content.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // The stored login credentials are sent to the payment page as request headers
        Map<String, String> params = new HashMap<>();
        // Credentials are stored per student under the key prefixes username_ and password_
        // followed by the StudentId; an absent key gives an empty string.
        String username = preferences.getString("username_" + preferences.getString("StudentId", ""), "");
        String password = preferences.getString("password_" + preferences.getString("StudentId", ""), "");

        Log.w("fees username", username);

        // loadUrl sends the map entries as extra HTTP headers named param1 and param2.
        params.put("param1", username);
        params.put("param2", password);

        // Built here but not shown; onPageStarted shows it when the first load begins.
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);

        TextView textView = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textView.setTypeface(typeface);

        webView.loadUrl(ApiConfig.feesCollectUrl, params);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page, including redirected ones; the dialog cannot be cancelled, so
            // this is the only place it closes.
            loadingDialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingDialog.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this WebView instead of an outside browser. These follow-up
            // loads carry no extra headers, so only the first request sends the credentials.
            view.loadUrl(url);
            return true;
        }
    }
}
