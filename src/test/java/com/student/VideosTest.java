/*
 * Opens the Videos tile, checks that the list has five rows and taps the second one. It then
 * starts the player from the intent that the tap sent and checks that the player shows that row's
 * title and loads the video link in its WebView.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideosTest extends AppTestBase {

    @Test
    public void tapVideoOpensPlayer() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "Videos");
        ListView list = (ListView) main.findViewById(R.id.listViewVideos);
        assertEquals(5, list.getCount());
        String title = texts(list.getAdapter().getView(1, null, list)).get(0);
        tapRow(list, 1);
        // Robolectric does not start the activity the tap asked for, so it is built here from the
        // intent that the tap sent.
        Activity player = Robolectric.buildActivity(ZoomVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(title, ((TextView) player.findViewById(R.id.textViewHeader)).getText().toString());
        assertEquals("https://youtu.be/uPCMjEsTHag", shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
