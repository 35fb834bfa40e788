/*
 * Checks the Transport screen of a signed-in app. The bus stop tab's texts are checked in exact
 * order, then the driver and in-charge tabs are switched by tapping their headers. A second test
 * checks that bus stop data stored on an online visit still shows after going offline.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.credojoy.student.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TransportTest extends JobTestBase {

    @Test
    public void busStopDriverAndInChargeTabs() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "Transport");
        View screen = main.findViewById(R.id.scrollView);
        // The bus stop texts appear only after the data has loaded, so the test waits for them
        // before reading.
        waitFor(() -> texts(screen).contains("Route 1"));
        // After the headers, each row gives its label, then the pickup value, then the drop value,
        // in screen order.
        assertEquals(Arrays.asList("Bus Stop Detail", "Pickup", "Drop", "Route", "Route 1", "Route 2", "Area", "Satellite", "Satellite",
                "Point", "Shanti Nagar", "Shanti Nagar", "Time", "07:10 AM", "01:40 PM"), texts(screen));

        main.findViewById(R.id.textViewDriverDetail).performClick();
        List<String> driver = texts(screen);
        assertEquals("Bus Driver Detail", driver.get(0));
        assertTrue(driver.containsAll(Arrays.asList("Ramesh Kumar", "9825000001", "Suresh Shah", "9825000002",
                "Mahesh Joshi", "9825000003", "Dinesh Rao", "9825000004")));

        main.findViewById(R.id.textViewBusInChargeDetail).performClick();
        assertEquals("Bus Incharge Detail", texts(screen).get(0));
        // Tapping the in-charge header replaces the driver rows, so a driver's name must be gone.
        assertFalse(texts(screen).contains("Ramesh Kumar"));
    }

    @Test
    public void offlineShowsStoredBusStop() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "Transport");
        waitFor(() -> texts(main.findViewById(R.id.scrollView)).contains("Route 1"));
        main.onBackPressed();
        settle();
        // The first visit, made online, is what stored the data that this offline visit must show.
        offline();
        openTile(main, "Transport");
        assertTrue(texts(main.findViewById(R.id.scrollView)).containsAll(Arrays.asList("Route 1", "Route 2", "07:10 AM", "01:40 PM")));
    }
}
