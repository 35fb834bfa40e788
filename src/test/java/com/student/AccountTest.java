/*
 * Exercises sign-in and password recovery through the real activities against the local school
 * server. Sign-in must refuse a missing password and a rejected one without recording anything.
 * The forgot-password screen must send the chosen school, class and mobile, and must get past
 * reload failures. pick waits out the loading dialog before choosing from a picker dialog, and
 * openForgotPassword builds the screen from the intent the login screen started.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.util.LoginDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestBase {

    @Test
    public void signInRefusesEmptyFieldAndWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.editTextUserName)).setText("student1");
        // The toast is read right after the click, without waitFor, so the empty-password refusal
        // must be decided on the main thread before any request.
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter password", toast());

        ((TextView) login.findViewById(R.id.editTextPassword)).setText("wrong");
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Invalid username or password".equals(toast()));
        // settle gives a late success time to show, so the checks below prove the screen stayed
        // open, isLogin stayed false and the login table stayed empty.
        settle();
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", false));
        assertEquals(0, new LoginDatabaseHelper(app).getAllLogins().size());
    }

    /** Opens the picker behind this text, once the loading dialog has gone, and taps the item. */
    private void pick(Activity activity, int textId, String item) throws Exception {
        // Waiting until the latest dialog (the loading one) is hidden keeps getLatestDialog below
        // from returning it instead of the picker.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(textId).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog);
        for (int i = 0; i < list.getCount(); i++) {
            // A row matches when one of its visible texts equals the item exactly; with no match
            // the test fails naming the item.
            if (texts(list.getAdapter().getView(i, null, list)).contains(item)) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    private ForgotPasswordActivity openForgotPassword(LoginActivity login) {
        login.findViewById(R.id.textViewForgotPassword).performClick();
        return Robolectric.buildActivity(ForgotPasswordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void forgotPasswordSendsSchoolClassAndMobile() throws Exception {
        // Renames the first school's first class in the server data before the screen loads, so
        // the class picker must show what the server sends.
        server.data().getJSONArray("schools").getJSONObject(0).getJSONArray("classes").getJSONObject(0).put("standard", "8th Std");
        ForgotPasswordActivity forgot = openForgotPassword(Robolectric.buildActivity(LoginActivity.class).setup().get());
        pick(forgot, R.id.textViewSchool, "Green Valley High School");
        pick(forgot, R.id.textViewClass, "8th Std");
        TextView mobile = (TextView) forgot.findViewById(R.id.editTextMobile);
        // Once both a school and a class are picked, the mobile field must be enabled.
        assertTrue(mobile.isEnabled());
        mobile.setText("9876500011");
        forgot.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> forgot.isFinishing());
        assertEquals("Your password has been sent to your registered mobile number", toast());
    }

    @Test
    public void forgotPasswordListsThatFailToReloadCloseLoading() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgotPasswordActivity forgot = openForgotPassword(login);
        pick(forgot, R.id.textViewSchool, "Green Valley High School");
        // Schools and classes are now cached; reloading them fails.
        dropConnections();
        // Picking again after the drop must still end with the loading dialog hidden, and so must
        // a second forgot-password screen opened from the same login.
        pick(forgot, R.id.textViewSchool, "Green Valley High School");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        openForgotPassword(login);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
