/*
 * Walks the feedback form end to end. Sending first rejects a missing category. Then a category is
 * picked from a dialog filled from the server, a subject and a text are typed, and the record the
 * server stored is read back from server.data(). The second test makes the send fail with dropped
 * connections and checks the error toast and that the form stays. It then sends again through the
 * server used as proxy, and destroys the activity while the server's lock holds back the reply.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class FeedbackTest extends AppTestBase {

    @Test
    public void sendFeedback() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "Feedback");
        main.findViewById(R.id.buttonSend).performClick();
        // No category has been chosen yet, so sending only shows this toast.
        assertEquals("Please select feedback category", toast());

        main.findViewById(R.id.textViewFeedbackType).performClick();
        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog);
        waitFor(() -> categories.getAdapter().getCount() == 3);
        tapRow(categories, 1);
        assertEquals("Transport", ((TextView) main.findViewById(R.id.textViewFeedbackType)).getText().toString());
        ((TextView) main.findViewById(R.id.editTextSubject)).setText("Bus late");
        ((TextView) main.findViewById(R.id.editTextContent)).setText("The bus came 20 minutes late today.");
        main.findViewById(R.id.buttonSend).performClick();
        // Success is detected by the send button disappearing, meaning the form screen was left.
        waitFor(() -> main.findViewById(R.id.buttonSend) == null);
        assertEquals("Feedback submitted successfully", toast());

        JSONObject sent = server.data().getJSONArray("schools").getJSONObject(0).getJSONArray("feedback").getJSONObject(0);
        // The first stored feedback of the first school carries the category id, the student trans
        // id and the subject; here row 1, Transport, is sent as category 2.
        assertEquals("2 5101 Bus late", sent.getString("categoryId") + " " + sent.getString("studentTransId") + " " + sent.getString("subject"));
        assertEquals("The bus came 20 minutes late today.", sent.getString("description"));
    }

    @Test
    public void failedSendSaysSoAndReplyAfterLeavingIsIgnored() throws Exception {
        ActivityController<MainActivity> launched = launchSignedIn();
        // The drawer's photo is delivered while the screen is there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        MainActivity main = launched.get();
        openTile(main, "Feedback");
        main.findViewById(R.id.textViewFeedbackType).performClick();
        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog);
        waitFor(() -> categories.getAdapter().getCount() == 3);
        tapRow(categories, 0);
        ((TextView) main.findViewById(R.id.editTextSubject)).setText("Homework");
        ((TextView) main.findViewById(R.id.editTextContent)).setText("Too much homework this week.");
        dropConnections();
        main.findViewById(R.id.buttonSend).performClick();
        waitFor(() -> "Kindly Contact to Admin..!!".equals(toast()));
        // The failed send shows the contact-admin toast and the button is still found, so the form
        // was not closed.
        assertNotNull(main.findViewById(R.id.buttonSend));

        // From here the app's requests go through the server, whose lock below holds back the
        // reply to the next send.
        server.useAsHttpProxy();
        // The server answers nothing while its lock is held: the reply comes after the screen is gone.
        synchronized (server) {
            main.findViewById(R.id.buttonSend).performClick();
            launched.pause().stop().destroy();
        }
        // Polling for a stored feedback shows that the request reached the server once the lock
        // was released; settle then handles the reply with no screen left.
        waitFor(() -> server.data().getJSONArray("schools").getJSONObject(0).optJSONArray("feedback") != null);
        settle();
    }
}
