/*
 * Shows a fixed list of five video entries built in onCreateView; nothing is loaded from the
 * network or the cache. Tapping a row copies that entry's title, link and id into static fields of
 * ZoomVideoActivity and then starts it, so those fields have to be set before the start call.
 */
package com.student.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.credojoy.student.R;
import com.student.ZoomVideoActivity;
import com.student.adapter.VideoListAdapter;
import com.student.model.Video;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class VideosFragment extends Fragment {
    View rootView;

    Context context;
    SharedPreferences preferences;
    Typeface semiboldTypeface, regularTypeface;

    ListView listView;
    ImageView noDataImage;
    /**
     * Rebuilt each time the view is created; the position the click listener receives indexes this
     * list directly.
     */
    ArrayList<Video> videos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videos, container, false);

        context = getActivity();
        semiboldTypeface = Typeface.createFromAsset(context.getAssets(),
                ApiConfig.fontSemibold);
        regularTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
        preferences = context.getSharedPreferences("StudentPref",
                Context.MODE_PRIVATE);

        listView = (ListView) rootView.findViewById(R.id.listViewVideos);
        noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);
        videos = new ArrayList<>();

        // Each entry takes title, description, link and id in that order, and the id repeats the
        // final path segment of its link; keep the two in step when changing an entry.
        videos.add(new Video("iPhone 8 Plus — Portraits of Her — Apple",
                "Portrait Lighting on iPhone 8 Plus lets you create dramatic studio lighting effects in Portrait mode.",
                "https://youtu.be/REZl-ANYKKY",
                "REZl-ANYKKY"));
        videos.add(new Video("8 things to love about iPhone 8 — Apple",
                "iPhone 8 and iPhone 8 Plus by the numbers. 1. A new, durable glass design. 2. Portrait Lighting on iPhone 8 Plus. 3. Wireless charging. 4. A11 Bionic, the most powerful and smartest chip ever in a smartphone. 5. Even better cameras. 6. Water resistant. 7. New Retina HD display. 8. Augmented",
                "https://youtu.be/uPCMjEsTHag",
                "uPCMjEsTHag"));
        videos.add(new Video("iPhone 8 and iPhone 8 Plus — Unveiled — Apple",
                "iPhone 8 and iPhone 8 Plus. A new durable glass design and Retina HD display with True Tone. Wireless charging, augmented reality, and even better cameras. A11 Bionic, the most powerful and smartest chip in a smartphone. And introducing Portrait Lighting on iPhone 8 Plus.",
                "https://youtu.be/k0DN-BZrM4o",
                "k0DN-BZrM4o"));
        videos.add(new Video("Apple Watch Series 3 + Apple Music — Roll — Apple",
                "Subject to availability. Feel the liberating power of 40 million songs on your Apple Watch Series 3.",
                "https://youtu.be/A9k88sMyiJM",
                "A9k88sMyiJM"));
        videos.add(new Video("Apple Watch Series 3 — Surf — Apple",
                "Introducing Apple Watch Series 3 with cellular. Stay connected, even when you’re away from your phone. Order September 15. ",
                "https://youtu.be/jUvD80mNKBM",
                "jUvD80mNKBM"));

        // Handed to the adapter only after all five entries are added, so the list needs no change
        // notification.
        VideoListAdapter videoListAdapter = new VideoListAdapter(getActivity(), videos);
        listView.setAdapter(videoListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Static hand-off read by ZoomVideoActivity; all three must be set before
                // startActivity, and a later tap overwrites them.
                ZoomVideoActivity.videoTitle = videos.get(i).getTitle();
                ZoomVideoActivity.videoUrl = videos.get(i).getUrl();
                ZoomVideoActivity.videoId = videos.get(i).getVideoId();
                startActivity(new Intent(getActivity(), ZoomVideoActivity.class));
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
