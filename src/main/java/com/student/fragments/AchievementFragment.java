/*
 * Loads a student's achievements and shows them one per page in a swipeable pager, with a row of
 * indicator dots beneath it. onCreateView finds the views, creates the empty list and the
 * page-change listener, and then calls loadData. loadData shows a blocking loading dialog and
 * builds the request URL from stored preferences. If the shared request queue's cache already
 * holds a response for that URL, it is parsed at once and, when the network is up, a fresh GET
 * follows; otherwise only the GET is sent. Every response goes through parseAchievements, which
 * rebuilds the list, the adapter and the dots and then closes the dialog.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.AppController;
import com.student.adapter.AchievementPagerAdapter;
import com.student.model.UserProfile;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementFragment extends Fragment {
    View view;
    Context context;
    Typeface regularTypeface, boldTypeface;
    SharedPreferences prefs;
    /**
     * Holds the parsed entries. It is created empty in onCreateView and cleared at the start of
     * every parse, so a cached parse followed by a network parse never shows rows twice.
     */
    ArrayList<UserProfile> achievements;
    AchievementPagerAdapter adapter;

    com.android.volley.toolbox.JsonObjectRequest request;
    /**
     * Created anew on each loadData call and dismissed either by parseAchievements or by a request
     * error listener.
     */
    Dialog loadingDialog;

    ImageView noDataImage;
    ViewPager viewPager;

    private LinearLayout dotsContainer;
    /**
     * One indicator per achievement, rebuilt on each parse. dotCount keeps its length so the page
     * listener loops over exactly the current dots.
     */
    private ImageView[] dots;
    private int dotCount;

    /**
     * Expects the body shaped as getAchievementResult holding a Success flag and a Result array.
     * Each array entry becomes a UserProfile whose setters carry the achievement values, so the
     * adapter must read them back through the matching getters. A missing key throws
     * JSONException, which is printed and leaves the entries parsed so far in the list without a
     * new adapter. The dialog is dismissed in every case.
     */
    void parseAchievements(JSONObject response) {
        achievements.clear();
        try {
            JSONObject mainObject = response.getJSONObject("getAchievementResult");
            // When Success is false the list stays cleared and only the no-data image is shown;
            // the pager adapter is not replaced.
            if (mainObject.getBoolean("Success")) {
                JSONArray results = mainObject.getJSONArray("Result");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject resultObject = results.getJSONObject(i);
                    UserProfile achievement = new UserProfile();
                    // Field mapping: actName goes to name, classSection to phone, date to address,
                    // groupName to email, levelName to gender, positionName to bloodGroup, remark
                    // to dateOfBirth and studentName to photoUrl.
                    achievement.setName(resultObject.getString("actName"));
                    achievement.setPhone(resultObject.getString("classSection"));
                    achievement.setAddress(resultObject.getString("date"));
                    achievement.setEmail(resultObject.getString("groupName"));
                    achievement.setGender(resultObject.getString("levelName"));
                    achievement.setBloodGroup(resultObject.getString("positionName"));
                    achievement.setDateOfBirth(resultObject.getString("remark"));
                    achievement.setPhotoUrl(resultObject.getString("studentName"));
                    achievements.add(achievement);
                }

                // A new adapter is built on every parse instead of notifying the old one. The dot
                // row built below therefore starts with page 0 highlighted to match.
                adapter = new AchievementPagerAdapter(context, achievements);
                viewPager.setAdapter(adapter);

                // Old dots are removed first. Without this, a cached parse followed by a network
                // parse would append a second row.
                dotsContainer.removeAllViews();
                dotCount = achievements.size();
                dots = new ImageView[dotCount];

                for (int i = 0; i < dotCount; i++) {
                    dots[i] = new ImageView(context);
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // Margins are in raw pixels, 4 on each side, which gives 8 pixels between
                    // neighbouring dots.
                    params.setMargins(4, 0, 4, 0);
                    dotsContainer.addView(dots[i], params);
                }
                // Guards an empty Result array: with zero dots there is no index 0 to highlight.
                if (dotCount > 0) {
                    dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
                }

                noDataImage.setVisibility(View.GONE);
            } else {
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after success, after a false Success flag and after a caught parse error, so the
        // dialog is closed once any response has been handled.
        loadingDialog.dismiss();
    }

    // Shows cached data first, then refreshes from the network when it is available.
    private void loadData() {
        // A non-cancelable dialog blocks the screen until parseAchievements or an error listener
        // dismisses it.
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);

        TextView text = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        text.setTypeface(boldTypeface);
        loadingDialog.show();

        // Fills the three placeholders of achievementUrl in order: school id, academic year id,
        // student transaction id. The resulting string is also the cache key, so it must match the
        // URL used by the earlier request exactly.
        String url = String.format(ApiConfig.achievementUrl, prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""), prefs.getString("StudentTransId", ""));
        // Looks up the raw bytes Volley cached for this URL. A hit is shown immediately, without
        // waiting for the network.
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                // Cached bytes are decoded as UTF-8 before JSON parsing.
                String data = new String(entry.data, "UTF-8");
                try {
                    JSONObject response = new JSONObject(data);
                    parseAchievements(response);
                    // The refresh is sent only when connectivity is reported. Offline, the cached
                    // parse is the final result and has already dismissed the dialog.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The fragment may have been detached before the response arrives.
                                // getResources and the views are unusable then, so the callback
                                // returns early.
                                if (!isAdded()) return;
                                com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                if (response != null) {
                                    parseAchievements(response);
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                if (!isAdded()) return;
                                // After a cached hit, a network error leaves the cached list on
                                // screen.
                                loadingDialog.dismiss();
                            }
                        });
                        AppController.getInstance().addToRequestQueue(request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Without a cache entry the request is sent without checking connectivity. On failure
            // the error listener only dismisses the dialog, and the views stay as inflated.
            request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isAdded()) return;
                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                    if (response != null) {
                        parseAchievements(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    if (!isAdded()) return;
                    loadingDialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_achievement,
                container, false);
        // The host activity serves as the context for the dialog, the typefaces, the preferences
        // and the adapter.
        context = getActivity();

        boldTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontSemibold);
        regularTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
        // Reads the same StudentPref store whose ids form the request URL in loadData.
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        noDataImage = (ImageView) view.findViewById(R.id.imageViewNoData);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerAchievement);
        dotsContainer = (LinearLayout) view.findViewById(R.id.viewPagerCountDots);

        // Must exist before loadData runs, because a cache hit parses synchronously inside that
        // call.
        achievements = new ArrayList<>();

        // Keeps the dot row in step with the visible page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Highlights the dot of the selected page.
            @Override
            public void onPageSelected(int position) {
                // Resets every dot and then highlights the selected one. For example, moving to
                // page 2 of 4 resets dots 0 to 3 and marks dots[2].
                for (int i = 0; i < dotCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                }
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

            }
        });


        // Called last, so the views, preferences and list are all ready for a synchronous cached
        // parse.
        loadData();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
