/*
 * Covers the notice list and its Circular tab, using the attachment helpers from
 * AttachmentTestBase. It checks the full list, the filter down to circulars, the detail screen and
 * opening its PDF. Further tests check that a dropped download leaves no partial file and that a
 * denied permission isn't requested again. The last checks that a refresh arriving while the
 * Circular tab is shown keeps the filter.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.credojoy.student.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeTest extends AttachmentTestBase {

    @Test
    public void noticesShowAllAndCircularsAndOpenTheCircular() throws Exception {
        MainActivity main = startSignedIn();
        ListView list = openList(main, "Notice", R.id.listViewNotice);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is read by position, so the order of notices as listed is part of what is tested.
        assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("Science project submission for 8th A on 18-12-2026."));

        main.findViewById(R.id.tvCircular).performClick();
        // The Circular tab filters the same list view in place, from three rows down to one.
        assertEquals(1, list.getAdapter().getCount());
        NoticeDetailActivity detail = openRow(list, 0, NoticeDetailActivity.class);
        assertTrue(shows(detail, "Winter vacation from 24-12-2026 to 01-01-2027."));
        assertTrue(shows(detail, "10-12-2026"));

        detail.findViewById(R.id.imageViewAttachment).performClick();
        // The attachment opens only after the confirmation step. The opened file is then checked
        // by folder, name and PDF MIME type.
        confirmOpen();
        assertOpened("notice", "circular.pdf", "circular.pdf", "application/pdf");
    }

    @Test
    public void circularDropOffersNoPartFileAndDenialIsNotAskedAgain() throws Exception {
        MainActivity main = startSignedIn();
        ListView list = openList(main, "Notice", R.id.listViewNotice);
        main.findViewById(R.id.tvCircular).performClick();
        NoticeDetailActivity detail = openRow(list, 0, NoticeDetailActivity.class);
        // The relative path names the file that must not be left behind after the download is
        // dropped.
        assertDropKeepsNoFile(() -> detail.findViewById(R.id.imageViewAttachment).performClick(), "notice/circular.pdf");
        assertDenialAsksOnce(detail, () -> detail.findViewById(R.id.imageViewAttachment).performClick());
    }

    @Test
    public void refreshArrivingOnTheCircularTabKeepsTheCirculars() throws Exception {
        openList(startSignedIn(), "Notice", R.id.listViewNotice);
        // With mobile removed, the new MainActivity fills it in again. Waiting for a non-empty
        // mobile together with a loaded menu marks its start-up as done before the notices are
        // opened.
        prefs().edit().remove("mobile").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> menuGrid(main).getCount() > 0 && !prefs().getString("mobile", "").isEmpty());
        settle();
        synchronized (server) {
            // The next visit shows the cached notices; the server holds the refresh until the user is on Circular.
            openTile(main, "Notice");
            main.findViewById(R.id.tvCircular).performClick();
        }
        // settle() runs only after the lock is released, so the held refresh lands while the
        // Circular tab is already selected.
        settle();
        // One row means the refresh kept the Circular filter; three would mean the full list
        // replaced it.
        assertEquals(1, ((ListView) main.findViewById(R.id.listViewNotice)).getAdapter().getCount());
    }
}
