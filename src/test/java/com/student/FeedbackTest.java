package com.student;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FeedbackTest extends AppTestBase {

    @Test
    public void sendFeedback() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "Feedback");
        main.findViewById(R.id.buttonSend).performClick();
        assertEquals("Please select feedback category", toast());

        main.findViewById(R.id.textViewFeedbackType).performClick();
        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog);
        waitFor(() -> categories.getAdapter().getCount() == 3);
        tapRow(categories, 1);
        assertEquals("Transport", ((TextView) main.findViewById(R.id.textViewFeedbackType)).getText().toString());
        ((TextView) main.findViewById(R.id.editTextSubject)).setText("Bus late");
        ((TextView) main.findViewById(R.id.editTextContent)).setText("The bus came 20 minutes late today.");
        main.findViewById(R.id.buttonSend).performClick();
        waitFor(() -> main.findViewById(R.id.buttonSend) == null);
        assertEquals("Feedback submitted successfully", toast());

        JSONObject sent = server.data().getJSONArray("schools").getJSONObject(0).getJSONArray("feedback").getJSONObject(0);
        assertEquals("2 5101 Bus late", sent.getString("categoryId") + " " + sent.getString("studentTransId") + " " + sent.getString("subject"));
        assertEquals("The bus came 20 minutes late today.", sent.getString("description"));
    }
}
