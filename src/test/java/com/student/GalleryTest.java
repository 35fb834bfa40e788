/*
 * Follows the photo gallery from the album grid into PhotoGalleryActivity, whose grid items are
 * photo URLs built on the FILES prefix. From there it moves into a full-screen pager and a zoom
 * dialog, and checks that back hides the pager again.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.credojoy.student.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class GalleryTest extends AppTestBase {

    static final String FILES = "http://files.school-portal.example/";

    @Test
    public void albumPhotosPagerAndZoom() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "Photo Gallery");
        GridView albums = (GridView) main.findViewById(R.id.gridViewAlbum);
        waitFor(() -> albums.getCount() == 2);
        assertEquals(Arrays.asList("Sports Day"), texts(albums.getAdapter().getView(0, null, albums)));
        assertEquals(Arrays.asList("Annual Day 8th A"), texts(albums.getAdapter().getView(1, null, albums)));

        tapRow(albums, 0);
        // Tapping an album only records the start intent in Robolectric, so the gallery activity
        // is built from that intent by hand.
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shows(gallery, "Sports Day"));
        GridView photos = (GridView) gallery.findViewById(R.id.gridViewAlbum);
        // Each grid item is a full URL made of the FILES prefix and the file name.
        assertEquals(Arrays.asList(FILES + "sports-day.png", FILES + "annual-day.png"),
                Arrays.asList(photos.getAdapter().getItem(0), photos.getAdapter().getItem(1)));

        tapRow(photos, 1);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Tapping photo 1 opens the pager on that same index.
        assertEquals(1, pager.getCurrentItem());
        // Pages are tagged with their URL, which is how the page on screen is found.
        View shown = pager.findViewWithTag(FILES + "annual-day.png");
        shown.performClick();
        View zoom = ShadowDialog.getLatestDialog().findViewById(R.id.imgDisplayZoom);
        // Zoom is confirmed through the type of touch listener attached to the dialog's image.
        assertTrue(shadowOf(zoom).getOnTouchListener() instanceof ImageMatrixTouchHandler);

        gallery.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
    }
}
