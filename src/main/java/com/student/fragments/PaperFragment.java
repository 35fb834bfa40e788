/*
 * Shows a list of the student's papers fetched from a web service and opens a detail screen for
 * the one tapped. onCreateView sets up the list and its click handling, then calls fetchPapers.
 * fetchPapers builds the service URL from "StudentPref" values, shows any Volley-cached reply
 * immediately and then requests a fresh one. Cached and network replies both go through
 * parsePapers, which refills the papers list, installs a new adapter on Success and dismisses the
 * loading dialog that fetchPapers created.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.student.AppController;
import com.student.PaperDetailActivity;
import com.student.adapter.PaperAdapter;
import com.student.model.Paper;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperFragment extends Fragment {

    View rootView;
    Typeface typeface;
    Context context;

    ListView listView;
    JsonObjectRequest paperRequest;
    /**
     * Created once in onCreateView and refilled in place by parsePapers; item clicks index into it
     * by row position.
     */
    ArrayList<Paper> papers;
    ImageView noDataImage;

    SharedPreferences prefs;
    /**
     * Created in fetchPapers and dismissed by parsePapers or by a failed request; it is not
     * cancelable by the user.
     */
    Dialog loadingDialog;

    private void fetchPapers() {
        // Built before the cache lookup because parsePapers, which dismisses it, may run
        // synchronously below.
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        ((TextView) loadingDialog.findViewById(R.id.textViewLoading)).setTypeface(typeface);
        loadingDialog.show();

        // Seven preference values fill ApiConfig.paperUrl in this order: SchoolId, AcademicyearId,
        // StandardId, StreamId, DivisionId, StudentId, StudentTransId; missing keys become empty
        // strings, and the same string is the cache key.
        String url = String.format(ApiConfig.paperUrl, prefs.getString("SchoolId", ""), prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""), prefs.getString("StreamId", ""), prefs.getString("DivisionId", ""), prefs.getString("StudentId", ""), prefs.getString("StudentTransId", ""));

        // Show the cached response first, then refresh it from the network when online
        Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (cacheEntry != null) {
            try {
                // Cached bytes are decoded as UTF-8 and parsed; if parsing throws, the trace is
                // printed and no refresh is queued.
                String data = new String(cacheEntry.data,
                        "UTF-8");
                try {
                    parsePapers(new JSONObject(data));

                    // Offline, only the cached list is shown; online, a fresh reply calls
                    // parsePapers again and replaces the list.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        paperRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                                new Response.Listener<JSONObject>() {

                                    void handleResponse(JSONObject response) {
                                        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                        if (response != null) {
                                            parsePapers(response);
                                        }
                                    }

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // A reply that arrives after the fragment has been
                                        // detached is ignored.
                                        if (!isAdded()) return;
                                        handleResponse(response);
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isAdded()) return;
                                // A failed refresh only closes the dialog and keeps the cached
                                // papers on screen.
                                loadingDialog.dismiss();
                            }
                        });
                        AppController.getInstance().addToRequestQueue(paperRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // On a cache miss the request is queued without a connectivity check, and the dialog
            // stays until Volley answers.
            paperRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        void handleResponse(JSONObject response) {
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                parsePapers(response);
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
            AppController.getInstance().addToRequestQueue(paperRequest);
        }
    }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.activity_paper_fragment, container, false);
      this.context = this.getActivity();
      this.typeface = Typeface.createFromAsset(this.getActivity().getAssets(), ApiConfig.fontRegular);
      this.prefs = this.context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
      this.listView = (ListView)this.rootView.findViewById(R.id.listViewPaper);
      this.noDataImage = (ImageView)this.rootView.findViewById(R.id.imageViewNoData);
      this.papers = new ArrayList();
      // An adapter is installed on the empty list up front so that parsePapers can always cast and
      // notify one, even when the reply reports failure.
      this.listView.setAdapter(new PaperAdapter(this.getActivity(), this.papers));
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped Paper is passed through the static PaperDetailActivity.paper field, which
            // has to be set before startActivity.
            PaperDetailActivity.paper = PaperFragment.this.papers.get(position);
            Intent intent = new Intent(PaperFragment.this.getActivity(), PaperDetailActivity.class);
            PaperFragment.this.startActivity(intent);
         }
      });
      // fetchPapers runs last because a cache hit calls parsePapers at once, and parsePapers uses
      // papers, listView and noDataImage.
      this.fetchPapers();
      return this.rootView;
   }

   /**
    * Expects {"getPaperResult": {"Success": bool, "Result": [{"id", "standard", "subject", "date",
    * "description", "type", "filePath"}, ...]}}; the list is cleared first, so each reply replaces
    * the previous one.
    */
   void parsePapers(JSONObject response) {
      this.papers.clear();
      try {
         JSONObject paperResult = response.getJSONObject("getPaperResult");
         if(paperResult.getBoolean("Success")) {
            JSONArray jarray = paperResult.getJSONArray("Result");
            // A missing key makes getString throw and stops the loop: if the second entry lacks
            // "filePath", only the first paper stays in the list.
            for(int i = 0; i < jarray.length(); ++i) {
               JSONObject paperJson = jarray.getJSONObject(i);
               Paper paperObject = new Paper();
               paperObject.setId(paperJson.getString("id"));
               paperObject.setStandard(paperJson.getString("standard"));
               paperObject.setSubject(paperJson.getString("subject"));
               paperObject.setDate(paperJson.getString("date"));
               paperObject.setDescription(paperJson.getString("description"));
               paperObject.setType(paperJson.getString("type"));
               paperObject.setFilePath(paperJson.getString("filePath"));
               this.papers.add(paperObject);
            }

            // On Success a new PaperAdapter replaces the old one, and the no-data image is hidden
            // even when Result was empty.
            this.listView.setAdapter(new PaperAdapter(this.getActivity(), this.papers));
            this.noDataImage.setVisibility(View.GONE);
         } else {
            this.noDataImage.setVisibility(View.VISIBLE);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
      ((PaperAdapter) this.listView.getAdapter()).notifyDataSetChanged();

      // Reached after both success and failure, including a JSONException, so the dialog closes
      // once each reply is handled.
      this.loadingDialog.dismiss();
   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
