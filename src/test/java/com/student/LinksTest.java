/*
 * Checks that each link tile opens a chooser wrapping a VIEW intent for the expected URI. For
 * Direction that URI is a maps query from the current location to the school address. After every
 * tile has been opened the header must still read the dashboard title, so link tiles don't replace
 * the visible screen.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class LinksTest extends AppTestBase {

    @Test
    public void linkTilesOpenServerLinksAndDirections() throws Exception {
        MainActivity main = startSignedIn();
        String[][] links = {{"Website", "http://school-portal.example/"}, {"Facebook", "http://school-portal.example/facebook"},
                {"Picasa", "http://school-portal.example/picasa"}, {"News", "http://school-portal.example/news"},
                {"Direction", "http://maps.google.com/maps?saddr=My Location&daddr=Green Valley High School, Ring Road, Ahmedabad"}};
        for (String[] link : links) {
            openTile(main, link[0]);
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The intent that actually opens the link is carried inside the chooser's
            // EXTRA_INTENT.
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getData().toString());
        }
        assertEquals("My Dashboard", MainActivity.headerText.getText().toString());
    }
}
