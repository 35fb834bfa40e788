/*
 * Shows the photo albums for the ids in the StudentPref preferences as a grid of covers, each
 * album carrying its own list of photo paths. onCreateView sets up an empty grid and a tap
 * handler, then calls loadAlbums. loadAlbums shows a cached reply for the same URL at once and,
 * when online or uncached, requests fresh data. Both paths reach showAlbums, which rebuilds
 * albums, including each album's nested photo list, replaces the adapter and closes the loading
 * dialog. A tap reads the album at that position from the same albums list.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.student.AppController;
import com.student.PhotoGalleryActivity;
import com.student.adapter.AlbumListAdapter;
import com.student.model.PhotoAlbum;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the photo albums as a grid of covers. A tap opens the album's photos in
 * PhotoGalleryActivity.
 */
public class PhotoGalleryFragment extends Fragment {

    View rootView;
    Context context;
    GridView gridView;
    ImageView noDataImage;
    Typeface typeface;
    /**
     * Shared by the adapter, the refill and the tap handler; it is cleared and refilled so
     * positions keep matching the grid.
     */
    ArrayList<PhotoAlbum> albums;
    SharedPreferences prefs;
    Dialog loadingDialog;
    JsonObjectRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo_gallery, container, false);
        context = getActivity();
        typeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        gridView = (GridView) rootView.findViewById(R.id.gridViewAlbum);
        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);
        albums = new ArrayList<>();
        // Starts with an empty adapter; showAlbums later sets a new one over the refilled list.
        gridView.setAdapter(new AlbumListAdapter(context, albums));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The album's photo list and title are passed through static fields on
                // PhotoGalleryActivity, both set before the activity is started.
                PhotoGalleryActivity.photoPaths = albums.get(position).getPhotos();
                PhotoGalleryActivity.albumTitle = albums.get(position).getTitle();
                startActivity(new Intent(getActivity(), PhotoGalleryActivity.class));
            }
        });
        loadAlbums();
        return rootView;
    }

    // Shows cached data first, then refreshes from the network when it is available.
    private void loadAlbums() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(typeface);
        loadingDialog.show();

        // Six stored values fill the URL template; StreamId is not among them, unlike the homework
        // and leave requests.
        String url = String.format(ApiConfig.photoGalleryUrl, prefs.getString("SchoolId", ""),
                prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""),
                prefs.getString("DivisionId", ""), prefs.getString("StudentId", ""),
                prefs.getString("StudentTransId", ""));
        // Looked up by the request URL, so an earlier reply for these same ids lets the covers
        // appear immediately.
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            try {
                showAlbums(new JSONObject(new String(entry.data, "UTF-8")));
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // No request only when a cached reply exists and the device is offline; without a cached
        // reply the request goes out even offline and its error handler closes the dialog.
        if (entry == null || ConnectivityChecker.isNetworkAvailable(context)) {
            request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Returns early when the fragment is no longer attached, so late replies don't
                    // update a grid that has left the screen.
                    if (!isAdded()) return;
                    showAlbums(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    loadingDialog.dismiss();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    void showAlbums(JSONObject response) {
        // Emptied first so the network reply replaces the cached albums instead of adding to them.
        albums.clear();
        try {
            JSONObject resultJson = response.getJSONObject("getPhotoGalleryResult");
            if (resultJson.getBoolean("Success")) {
                JSONArray jArray = resultJson.getJSONArray("Result");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    PhotoAlbum album = new PhotoAlbum();
                    album.setTitle(jObject.getString("title"));
                    album.setCover(jObject.getString("cover"));
                    // Each album brings its own photos array; a missing photos key abandons this
                    // album and all later ones.
                    JSONArray photoArray = jObject.getJSONArray("photos");
                    ArrayList<String> photos = new ArrayList<>();
                    // Copies every path in order into a new list per album, so an empty array
                    // gives the album an empty list.
                    for (int j = 0; j < photoArray.length(); j++) {
                        photos.add(photoArray.getString(j));
                    }
                    album.setPhotos(photos);
                    albums.add(album);
                }
                noDataImage.setVisibility(View.GONE);
            } else {
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // Albums parsed before the failure stay in the grid, and the no-data image keeps its
            // previous visibility.
            e.printStackTrace();
        }
        gridView.setAdapter(new AlbumListAdapter(context, albums));
        // Called again after a cached display; dismissing the already closed dialog does nothing.
        loadingDialog.dismiss();
    }
}
