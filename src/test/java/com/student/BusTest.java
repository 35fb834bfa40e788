/*
 * Drives the dashboard's bus screens against vehicle data in the server. On the Bus Tracking map
 * there must be one marker for the tab's vehicle, and it must keep polling through data changes
 * and the activity's lifecycle. The drop tab switches vehicle and camera, and a vehicle with no
 * position shows no marker. Live Bus must load a tracking page whose type follows the selected
 * tab. map finds the GoogleMap in the fragment inside the main container, and marker formats its
 * single marker as position, title and snippet.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class BusTest extends AppTestBase {

    @Test
    public void mapPollsVehicleOfEachTab() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "Bus Tracking");
        TextView name = (TextView) main.findViewById(R.id.textViewNameValue), speed = (TextView) main.findViewById(R.id.textViewSpeedValue);
        // The speed text is the sign that the first vehicle reply has been shown; the name and
        // marker are read only after it.
        waitFor(() -> speed.getText().toString().equals("32 Kmph"));
        assertEquals("Bus 1", name.getText().toString());
        GoogleMap map = map(main);
        assertEquals("23.0225,72.5714 Bus 1 32 Kmph", marker(map));
        // The camera starts centred on the vehicle's first position.
        assertEquals("23.0225,72.5714", text(map.getCameraTarget()));

        JSONObject bus = server.data().getJSONArray("schools").getJSONObject(0).getJSONArray("vehicles").getJSONObject(0);
        // Changes the first school's first vehicle in place, so the next poll reports latitude
        // 23.03 and speed 41.
        bus.put("latitude", "23.03").put("speed", "41");
        // Advancing the main looper's clock by three seconds runs the delayed poll without real
        // waiting; waitFor then lets the reply arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> speed.getText().toString().equals("41 Kmph"));
        assertEquals("23.03,72.5714 Bus 1 41 Kmph", marker(map));
        // The marker moves from 23.0225 to 23.03 while the camera stays at 23.0225, so later polls
        // do not re-centre the map.
        assertEquals("23.0225,72.5714", text(map.getCameraTarget()));

        // The drop tab shows the second vehicle. Its speed of 0 still reads "0 Kmph", and its
        // position re-centres the camera.
        main.findViewById(R.id.tvDrop).performClick();
        waitFor(() -> name.getText().toString().equals("Bus 2"));
        assertEquals("0 Kmph", speed.getText().toString());
        assertEquals("23.0396,72.566 Bus 2 0 Kmph", marker(map));
        assertEquals("23.0396,72.566", text(map.getCameraTarget()));
    }

    @Test
    public void mapPollingGoesOnWhenScreenComesBack() throws Exception {
        ActivityController<MainActivity> launched = launchSignedIn();
        openTile(launched.get(), "Bus Tracking");
        TextView speed = (TextView) launched.get().findViewById(R.id.textViewSpeedValue);
        waitFor(() -> speed.getText().toString().equals("32 Kmph"));
        // The speed changes while the activity is stopped, and it must show after restart and a
        // three-second tick, so polling resumes with the screen.
        launched.pause().stop();
        server.data().getJSONArray("schools").getJSONObject(0).getJSONArray("vehicles").getJSONObject(0).put("speed", "41");
        launched.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> speed.getText().toString().equals("41 Kmph"));
    }

    @Test
    public void busWithoutPositionShowsNoMarker() throws Exception {
        // An empty latitude for the first vehicle still lets the speed show. settle then gives a
        // marker time to appear before the test asserts none did.
        server.data().getJSONArray("schools").getJSONObject(0).getJSONArray("vehicles").getJSONObject(0).put("latitude", "");
        MainActivity main = startSignedIn();
        openTile(main, "Bus Tracking");
        TextView speed = (TextView) main.findViewById(R.id.textViewSpeedValue);
        waitFor(() -> speed.getText().toString().equals("32 Kmph"));
        settle();
        assertEquals(0, map(main).getMarkers().size());
    }

    @Test
    public void liveBusPageOfEachTab() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "Live Bus");
        WebView web = (WebView) main.findViewById(R.id.webView1);
        // The pages differ only in the type parameter: pickup on the first tab, drop after tapping
        // tvDrop.
        String page = "http://school-portal.example/BusTracking/track.aspx?studentTransId=5101&type=";
        waitFor(() -> (page + "pickup").equals(shadowOf(web).getLastLoadedUrl()));
        main.findViewById(R.id.tvDrop).performClick();
        waitFor(() -> (page + "drop").equals(shadowOf(web).getLastLoadedUrl()));
    }

    private GoogleMap map(MainActivity main) throws Exception {
        Fragment bus = main.getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) bus.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static String marker(GoogleMap map) {
        // Fails unless exactly one marker exists, so every caller also checks that a single marker
        // is drawn.
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        return text(marker.getPosition()) + " " + marker.getTitle() + " " + marker.getSnippet();
    }

    private static String text(LatLng latLng) {
        // The doubles are joined as Java prints them, so 72.566 stays 72.566 with no trailing
        // zeros.
        return latLng.latitude + "," + latLng.longitude;
    }
}
