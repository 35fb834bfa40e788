/*
 * Signs in through the login form and follows it into the dashboard. It checks the student id
 * saved in preferences, that exactly one login row is stored, and that the menu and student name
 * from the server are shown.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.util.LoginDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void signInReachesDashboardWithServerMenu() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form is filled only after RegId is non-empty, so the sign-in runs with a
        // registration id already available.
        waitFor(() -> !prefs().getString("RegId", "").isEmpty());
        ((TextView) login.findViewById(R.id.editTextUserName)).setText("student1");
        ((TextView) login.findViewById(R.id.editTextPassword)).setText("pass123");
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> login.isFinishing());

        assertEquals("1001", prefs().getString("StudentId", ""));
        assertEquals(1, new LoginDatabaseHelper(app).getAllLogins().size());
        // The login screen finishes and queues MainActivity; building it from that intent carries
        // over whatever the login put into it.
        Intent next = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> menuGrid(main) != null && menuGrid(main).getCount() > 0);
        assertTrue(shows(main, "Attendance"));
        assertTrue(shows(main, "Aarav Patel"));
    }
}
