/*
 * Feeds push payloads straight into MyFirebaseMessagingService.onMessageReceived and follows the
 * notification that results. The payload is a JSON string under the message key, giving type,
 * title, text, notification id and the student it belongs to. A Notice push must post on channel
 * schoolApp under its id. Opening its content intent must switch to that student and show the
 * Notice screen. A push without a message posts nothing, and a push for a screen missing from the
 * menu leaves the dashboard in place.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.credojoy.student.R;
import com.google.firebase.messaging.RemoteMessage;
import com.student.fragments.DashboardFragment;
import com.student.fragments.NoticeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class PushTest extends AppTestBase {

    @Test
    public void noticePushOpensNoticesOfItsStudent() throws Exception {
        storeAccount(1);
        // Both accounts are stored, so opening a push for StudentId 1002 has to pick that account
        // from several.
        storeAccount(0);
        String message = new JSONObject().put("type", "Notice").put("title", "Sports Day on 16-12-2026")
                .put("message", "Come in sports uniform").put("id", 7).put("StudentId", "1002").put("StudentTransId", "5102").toString();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", message)));

        // The notification is found under the payload's id, 7.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("schoolApp", posted.getChannelId());
        assertEquals("Notice", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sports Day on 16-12-2026", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The pending intent's saved intent is what a tap would send; building MainActivity from
        // it replays the tap.
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        // Finding a NoticeFragment in the container, not just the header text, shows the push
        // chose the screen.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NoticeFragment);
        assertEquals("Notice", MainActivity.headerText.getText().toString());
        assertEquals("1002", prefs().getString("StudentId", ""));
        TextView name = (TextView) main.findViewById(R.id.fragment_drawer).findViewById(R.id.textViewName);
        // The drawer's name must become the pushed student's, so the switch reaches the visible
        // profile and not only preferences.
        waitFor(() -> name.getText().toString().equals("Diya Shah"));
    }

    @Test
    public void pushWithoutMessagePostsNothing() throws Exception {
        storeAccount(0);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "Sports Day")));
        // size() counts every posted notification, so zero means none was posted under any id.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void pushOfScreenMissingFromMenuKeepsDashboard() throws Exception {
        storeAccount(0);
        JSONArray menu = server.data().getJSONArray("schools").getJSONObject(0).getJSONArray("menu");
        // The loop walks from the end so removing index i doesn't shift entries it has yet to
        // visit; every entry with id 20 goes.
        for (int i = menu.length() - 1; i >= 0; i--) {
            if (menu.getJSONObject(i).getString("id").equals("20")) {
                menu.remove(i);
            }
        }
        String message = new JSONObject().put("type", "PTM").put("title", "PTM on 18-12-2026").put("message", "")
                .put("id", 8).put("StudentId", "1001").put("StudentTransId", "5101").toString();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", message)));

        Intent tapped = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        waitFor(() -> menuGrid(main).getCount() > 0);
        // settle() after the menu loads gives any screen switch time to happen, so a
        // DashboardFragment found afterwards means none was made.
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
        assertEquals("My Dashboard", MainActivity.headerText.getText().toString());
    }
}
