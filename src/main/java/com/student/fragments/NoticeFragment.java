/*
 * Lists school notices under two tabs, All and Circular, sharing one ListView. onCreateView wires
 * the tab and item click handlers, selects the All tab, then calls fetchNotices. fetchNotices
 * builds the service URL from "StudentPref" values, shows any Volley-cached reply at once and
 * requests a fresh one. Every reply goes through parseNotices, which refills both lists from one
 * JSON array and notifies whichever adapter the active tab installed. The tab handlers swap the
 * adapter between allNotices and circularNotices, and item clicks treat a visible allContainer as
 * meaning the All tab is active.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.student.NoticeDetailActivity;
import com.student.adapter.NoticeAdapter;
import com.student.model.Notice;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFragment extends Fragment {

    View rootView;
    /**
     * selectedTypeface marks the active tab label and the loading text; normalTypeface marks the
     * inactive tab label.
     */
    Typeface selectedTypeface, normalTypeface;
    Context context;

    /**
     * The tab handlers keep exactly one of these VISIBLE; the item click handler reads
     * allContainer to tell which list the rows come from.
     */
    View allContainer, circularContainer;

    ListView listView;
    JsonObjectRequest noticeRequest;
    TextView allTab, circularTab;
    /**
     * Both lists are created once in onCreateView and cleared and refilled in place by
     * parseNotices; circularNotices holds a subset of the same Notice objects found in allNotices.
     */
    ArrayList<Notice> allNotices, circularNotices;
    /**
     * Shown when the active tab's list is empty or the service reports failure.
     */
    ImageView noDataImage;

    SharedPreferences prefs;
    /**
     * Created in fetchNotices and dismissed by parseNotices or by a failed request; it is not
     * cancelable, so the user cannot close it by hand.
     */
    Dialog loadingDialog;

    private void fetchNotices() {
        // The dialog must exist before the cache lookup, because parseNotices dismisses it and can
        // run synchronously below.
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        ((TextView) loadingDialog.findViewById(R.id.textViewLoading)).setTypeface(selectedTypeface);
        loadingDialog.show();

        // Six values fill ApiConfig.noticeUrl in this order: SchoolId, AcademicyearId,
        // StudentTransId, StandardId, StreamId, DivisionId; missing keys become empty strings, and
        // the same string is the cache key looked up next.
        String url = String.format(ApiConfig.noticeUrl, prefs.getString("SchoolId", ""), prefs.getString("AcademicyearId", ""), prefs.getString("StudentTransId", ""), prefs.getString("StandardId", ""), prefs.getString("StreamId", ""), prefs.getString("DivisionId", ""));

        // Show the cached response first, then refresh it from the network when online
        Cache.Entry cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (cacheEntry != null) {
            try {
                // Cached bytes are decoded as UTF-8 and parsed; if parsing throws, the trace is
                // printed and no refresh is queued.
                String data = new String(cacheEntry.data,
                        "UTF-8");
                try {
                    parseNotices(new JSONObject(data));

                    // Offline, the cached notices stay as shown; online, a fresh reply calls
                    // parseNotices again and replaces both lists.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        noticeRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                                new Response.Listener<JSONObject>() {

                                    void handleResponse(JSONObject response) {
                                        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                        if (response != null) {
                                            parseNotices(response);
                                        }
                                    }

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // The reply arrives after the request is queued; if the
                                        // fragment has been detached by then, it is ignored.
                                        if (!isAdded()) return;
                                        handleResponse(response);
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isAdded()) return;
                                // A failed refresh only closes the dialog and leaves the cached
                                // notices in place.
                                loadingDialog.dismiss();
                            }
                        });
                        AppController.getInstance().addToRequestQueue(noticeRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // On a cache miss the request is queued without a connectivity check; the dialog stays
            // until Volley reports success or failure.
            noticeRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        void handleResponse(JSONObject response) {
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) {
                                parseNotices(response);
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
            AppController.getInstance().addToRequestQueue(noticeRequest);
        }
    }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.activity_notice_fragment, container, false);
      this.context = this.getActivity();
      this.selectedTypeface = Typeface.createFromAsset(this.getActivity().getAssets(), ApiConfig.fontSemiboldAlt);
      this.normalTypeface = Typeface.createFromAsset(this.getActivity().getAssets(), ApiConfig.fontRegular);
      this.prefs = this.context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
      this.listView = (ListView)this.rootView.findViewById(R.id.listViewNotice);
      this.noDataImage = (ImageView)this.rootView.findViewById(R.id.imageViewNoData);
      this.allContainer = this.rootView.findViewById(R.id.viewAll);
      this.circularContainer = this.rootView.findViewById(R.id.viewCircular);
      this.allTab = (TextView)this.rootView.findViewById(R.id.tvAll);
      this.circularTab = (TextView)this.rootView.findViewById(R.id.tvCircular);
      // The lists are allocated before any adapter or handler can reach them, and parseNotices
      // never replaces them, so these two objects last as long as the view.
      this.allNotices = new ArrayList();
      this.circularNotices = new ArrayList();
      // The starting adapter wraps allNotices; each tab click later installs a fresh one.
      this.listView.setAdapter(new NoticeAdapter(this.getActivity(), this.allNotices));
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<Notice> notices;
            // The visible container tells which tab is active, and position
            // indexes the list behind that tab's adapter.
            if(NoticeFragment.this.allContainer.getVisibility() == View.VISIBLE) {
               notices = NoticeFragment.this.allNotices;
            } else {
               notices = NoticeFragment.this.circularNotices;
            }

            // The tapped Notice is handed over through the static NoticeDetailActivity.notice
            // field, which has to be set before startActivity.
            NoticeDetailActivity.notice = notices.get(position);
            Intent intent = new Intent(NoticeFragment.this.getActivity(), NoticeDetailActivity.class);
            NoticeFragment.this.startActivity(intent);
         }
      });
      // Selecting All shows its container, recolours and restyles both labels, and installs a new
      // adapter on allNotices; for example, with 5 notices of which none has an attachment,
      // switching to Circular shows the no-data image and switching back to All hides it.
      this.allTab.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            NoticeFragment.this.allContainer.setVisibility(View.VISIBLE);
            NoticeFragment.this.circularContainer.setVisibility(View.GONE);
            NoticeFragment.this.allTab.setTextColor(ContextCompat.getColor(NoticeFragment.this.getActivity(), R.color.colorPrimary));
            NoticeFragment.this.circularTab.setTextColor(ContextCompat.getColor(NoticeFragment.this.getActivity(), R.color.colorText));
            NoticeFragment.this.allTab.setTypeface(NoticeFragment.this.selectedTypeface);
            NoticeFragment.this.circularTab.setTypeface(NoticeFragment.this.normalTypeface);
            NoticeFragment.this.listView.setAdapter(new NoticeAdapter(NoticeFragment.this.getActivity(), NoticeFragment.this.allNotices));
            if(NoticeFragment.this.allNotices.size() > 0) {
               NoticeFragment.this.noDataImage.setVisibility(View.GONE);
            } else {
               NoticeFragment.this.noDataImage.setVisibility(View.VISIBLE);
            }

         }
      });
      // Same steps as the All handler, with the roles reversed and the adapter built on
      // circularNotices.
      this.circularTab.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            NoticeFragment.this.allContainer.setVisibility(View.GONE);
            NoticeFragment.this.circularContainer.setVisibility(View.VISIBLE);
            NoticeFragment.this.allTab.setTextColor(ContextCompat.getColor(NoticeFragment.this.getActivity(), R.color.colorText));
            NoticeFragment.this.circularTab.setTextColor(ContextCompat.getColor(NoticeFragment.this.getActivity(), R.color.colorPrimary));
            NoticeFragment.this.allTab.setTypeface(NoticeFragment.this.normalTypeface);
            NoticeFragment.this.circularTab.setTypeface(NoticeFragment.this.selectedTypeface);
            NoticeFragment.this.listView.setAdapter(new NoticeAdapter(NoticeFragment.this.getActivity(), NoticeFragment.this.circularNotices));
            if(NoticeFragment.this.circularNotices.size() > 0) {
               NoticeFragment.this.noDataImage.setVisibility(View.GONE);
            } else {
               NoticeFragment.this.noDataImage.setVisibility(View.VISIBLE);
            }

         }
      });
      // performClick sets the initial tab state before any data exists: All visible, adapter on
      // the empty allNotices, and so the no-data image shows until a reply is parsed.
      this.allTab.performClick();
      // fetchNotices comes after the lists, adapter and handlers are set, because on a cache hit
      // it calls parseNotices at once, and parseNotices uses all of them.
      this.fetchNotices();
      return this.rootView;
   }
    /**
     * Expects {"getNoticeNewResult": {"Success": bool, "Result": [{"text", "noticeDate",
     * "docPath"}, ...]}}. Both lists are emptied first, so each reply replaces the previous
     * contents instead of adding to them.
     */
    void parseNotices(JSONObject response) {
        allNotices.clear();
        circularNotices.clear();
        try {
            JSONObject noticeResult = response.getJSONObject("getNoticeNewResult");
            if (noticeResult.getBoolean("Success")) {
                JSONArray jarray = noticeResult.getJSONArray("Result");
                // getString throws on a missing key, and that ends the loop: if the third entry
                // lacks "docPath", the first two notices stay in the lists and the rest are
                // skipped.
                for (int j = 0; j < jarray.length(); j++) {
                    JSONObject noticeJson = jarray.getJSONObject(j);
                    Notice noticeObject = new Notice();
                    noticeObject.setText(noticeJson.getString("text"));
                    noticeObject.setNoticeDate(noticeJson.getString("noticeDate"));
                    noticeObject.setDocPath(noticeJson.getString("docPath"));
                    // Every parsed notice goes into allNotices, and the same object may also be
                    // added to circularNotices.
                    allNotices.add(noticeObject);
                    // Notices with an attached document are circulars
                    if (!noticeObject.getAttachmentUrl().equals("")) {
                        circularNotices.add(noticeObject);
                    }
                }
                // On Success the no-data image is hidden whatever the array length, even for an
                // empty Result; only the tab handlers decide by list size.
                noDataImage.setVisibility(View.GONE);
            } else {
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((NoticeAdapter) listView.getAdapter()).notifyDataSetChanged();
        // Reached on every path, including after a JSONException, so the dialog closes once each
        // reply has been handled.
        loadingDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
