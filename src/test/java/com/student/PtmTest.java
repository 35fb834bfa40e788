/*
 * Checks the parent-teacher meeting list: each row's texts and the colour of its strip, compared
 * with the app's color resources. The row where a parent attended shows green, and the row where
 * nobody came shows red.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.credojoy.student.R;

import org.junit.Test;

import java.util.Arrays;

public class PtmTest extends AppTestBase {

    @Test
    public void meetingsListed() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "PTM");
        // The meeting rows live in the view with id listViewAssignment, so that is the list read
        // here.
        ListView list = (ListView) main.findViewById(R.id.listViewAssignment);
        waitFor(() -> list.getCount() == 2);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertTrue(texts(first).containsAll(Arrays.asList("05-12-2026", "Father", "Regular", "Second term preparation",
                "Will help with Mathematics.", "Good progress in Science.")));
        assertEquals(ContextCompat.getColor(app, R.color.colorGreen), strip(first));
        assertTrue(texts(second).containsAll(Arrays.asList("10-10-2026", "None", "Parents did not attend.")));
        assertEquals(ContextCompat.getColor(app, R.color.colorRed), strip(second));
    }

    /**
     * Reads the solid colour of the row's type strip; the cast requires its background to be a
     * ColorDrawable.
     */
    private static int strip(View row) {
        return ((ColorDrawable) row.findViewById(R.id.layoutType).getBackground()).getColor();
    }
}
