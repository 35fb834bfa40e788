/*
 * Covers the signed-in session around MainActivity: sign-in again from stored accounts, dropping a
 * broken account and switching between stored students. It also covers the drawer actions for add
 * account, change password, refresh, rate and logout, plus start-up prompts and the profile
 * screens. Drawer rows are addressed by position through tapDrawer. server.data() is read and
 * edited as the live record the app talks to, so a test can change a value before acting and check
 * the stored result afterwards.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.util.ApiConfig;
import com.student.util.LoginDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionTest extends AppTestBase {

    private JSONObject student(int i) throws Exception {
        // Returns the live JSON object for student i, so put calls on it change the data the app
        // receives afterwards.
        return server.data().getJSONArray("students").getJSONObject(i);
    }

    /** Taps row n of the drawer's list. */
    private void tapDrawer(MainActivity main, int n) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.drawerList);
        // The row is scrolled into view and the main looper idled so a view holder exists for
        // position n. findViewHolderForAdapterPosition returns null for rows that haven't been
        // laid out.
        list.scrollToPosition(n);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        settle();
    }

    private String nextStarted() {
        // Takes the next queued start off the application, so a second call returns the one after
        // it. If nothing was started, the getComponent call throws.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherStartSignsInAgainAndShowsDashboard() throws Exception {
        storeAccount(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        View dashboard = main.findViewById(R.id.container);
        // Only a non-empty menu together with the phone number, which appears once the profile has
        // loaded, marks the dashboard as complete.
        waitFor(() -> texts(dashboard).contains("9876500011") && menuGrid(main).getCount() > 0);

        assertTrue(texts(dashboard).containsAll(Arrays.asList("Aarav Patel", "8th-A", "9876500011")));
        assertTrue(texts(menuGrid(main).getAdapter().getView(0, null, menuGrid(main))).contains("Profile"));
        assertEquals("My Dashboard", ((TextView) main.findViewById(R.id.textViewHeader)).getText().toString());
        // The student's devices must hold this RegId, so the launcher start registered the device
        // again.
        assertTrue(student(0).getJSONObject("devices").has(prefs().getString("RegId", "")));
        assertEquals("06/01/2026 12:00:00 AM", prefs().getString("AcademicYearStartDate", ""));
    }

    @Test
    public void emptyStoredUsernameRemovesOnlyThatAccount() throws Exception {
        storeAccount(1);
        storeAccount(0);
        // An empty saved username for 1001 makes that account unusable. The app drops only it,
        // switches to 1002 and starts MainActivity afresh.
        prefs().edit().putString("enteredUsername_1001", "").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.isFinishing());

        assertEquals(1, new LoginDatabaseHelper(app).getAllLogins().size());
        assertEquals("1002", prefs().getString("StudentId", ""));
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void accountListSwitchesToStoredStudent() throws Exception {
        storeAccount(1);
        storeAccount(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty mobile shows start-up has loaded the profile before the account list is
        // opened.
        waitFor(() -> !prefs().getString("mobile", "").isEmpty());
        main.findViewById(R.id.imageViewProfile).performClick();
        ListView users = (ListView) main.findViewById(R.id.listViewUsers);
        assertEquals(View.VISIBLE, users.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.getCount(); i++) {
            // Each row's texts are joined with spaces, so a name matches only a row whose texts
            // join to exactly that name.
            names.add(String.join(" ", texts(users.getAdapter().getView(i, null, users))));
        }
        assertTrue(names.containsAll(Arrays.asList("Aarav Patel", "Diya Shah")));
        // The row is found by name, so the test doesn't rely on the order of the account list.
        tapRow(users, names.indexOf("Diya Shah"));

        assertEquals("1002", prefs().getString("StudentId", ""));
        MainActivity next = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(texts(next.findViewById(R.id.container)).contains("Diya Shah"));
    }

    @Test
    public void addAccountOpensSignIn() throws Exception {
        MainActivity main = startSignedIn();
        // Row 2 is add account; it finishes MainActivity and queues LoginActivity.
        tapDrawer(main, 2);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void logoutForgetsDeviceAndOpensSignIn() throws Exception {
        MainActivity main = startSignedIn();
        String regId = prefs().getString("RegId", "");
        assertTrue(student(0).getJSONObject("devices").has(regId));
        tapDrawer(main, 5);
        // Logout first asks for confirmation, and only the positive button goes on to sign out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.isFinishing());

        // The RegId must be gone from the student's devices and no login row may remain.
        assertFalse(student(0).getJSONObject("devices").has(regId));
        assertEquals(0, new LoginDatabaseHelper(app).getAllLogins().size());
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void refreshAppReloadsProfileAndCloses() throws Exception {
        MainActivity main = startSignedIn();
        student(0).getJSONObject("profile").put("studentName", "Aarav K. Patel");
        // Row 3 is refresh app. Its loading dialog must close when it is done, and the changed
        // name must reach the drawer and the stored account list shown by a fresh MainActivity.
        tapDrawer(main, 3);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.findViewById(R.id.textViewLoading) != null);
        waitFor(() -> !loading.isShowing());
        assertEquals("Aarav K. Patel", ((TextView) main.findViewById(R.id.fragment_drawer).findViewById(R.id.textViewName)).getText().toString());
        ListView users = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listViewUsers);
        assertTrue(texts(users.getAdapter().getView(0, null, users)).contains("Aarav K. Patel"));
    }

    @Test
    public void refreshAppClosesDialogWhenStepFailsOrOffline() throws Exception {
        MainActivity main = startSignedIn();
        // A row the server cannot read: the chain's timetable step gets a server error.
        server.data().getJSONArray("schools").getJSONObject(0).put("timeTable", new JSONArray().put("broken"));
        tapDrawer(main, 3);
        Dialog failed = ShadowDialog.getLatestDialog();
        // The dialog has to close even when a step fails, so the user isn't left behind it.
        waitFor(() -> !failed.isShowing());

        // With no active network the refresh still shows and closes its dialog, and the
        // no-internet toast appears.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapDrawer(main, 3);
        Dialog offline = ShadowDialog.getLatestDialog();
        waitFor(() -> !offline.isShowing());
        assertEquals(ApiConfig.noInternetMessage, toast());
    }

    @Test
    public void refreshAppLeftBeforeReplyDoesNotCrash() throws Exception {
        ActivityController<MainActivity> main = launchSignedIn();
        // The server answers only once the user has left the app.
        synchronized (server) {
            tapDrawer(main.get(), 3);
            // The activity is destroyed while the reply is held, so the reply arrives after it is
            // gone. The test passes if the dialog closes without a crash.
            main.pause().stop().destroy();
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void rateUsOpensStorePage() throws Exception {
        MainActivity main = startSignedIn();
        // Row 4 opens the store page for this package through a market URI.
        tapDrawer(main, 4);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    @Test
    public void startPromptsForNewerVersionAndRating() throws Exception {
        // The server's version is raised to 2 so an update prompt appears. The rating preferences
        // record nine launches and a first launch 8 × 86400000 ms, eight days, ago so the rating
        // prompt shows as well.
        server.data().getJSONArray("schools").getJSONObject(0).getJSONObject("checkVersion").put("version", 2);
        app.getSharedPreferences("RateThisApp", 0).edit().putInt("launch_times", 9)
                .putLong("first_launch_time", System.currentTimeMillis() - 8 * 86400000L).commit();
        storeAccount(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> shown = new ArrayList<>();
        waitFor(() -> {
            // The list is rebuilt on every check because dialogs appear one after another. The
            // update title is what is waited for, and the rating message must be present by then.
            shown.clear();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog) {
                    shown.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
                    shown.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
                }
            }
            return shown.contains("New update found");
        });
        assertTrue(shown.contains(app.getString(R.string.rateUsMessage)));
    }

    @Test
    public void changePasswordChangesItOnServer() throws Exception {
        // The server's password is set first so the form's current-password field matches it.
        student(0).put("password", "river#9");
        MainActivity main = startSignedIn();
        tapDrawer(main, 1);
        View form = main.findViewById(R.id.container);
        ((TextView) form.findViewById(R.id.editTextCurrentPassword)).setText("river#9");
        ((TextView) form.findViewById(R.id.editTextNewPassword)).setText("moon#7");
        ((TextView) form.findViewById(R.id.editTextConfirmPassword)).setText("moon#7");
        form.findViewById(R.id.btnSubmit).performClick();
        // The constant comes first in equals, so a null toast gives false instead of throwing.
        waitFor(() -> "Password changed successfully".equals(toast()));

        assertEquals("moon#7", student(0).getString("password"));
        assertEquals("moon#7", prefs().getString("enteredPassword_1001", ""));
        // Removing mobile makes the next MainActivity sign in again with the stored password. It
        // staying open shows the new password was saved and accepted.
        prefs().edit().remove("mobile").commit();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !prefs().getString("mobile", "").isEmpty());
        assertFalse(next.isFinishing());
    }

    @Test
    public void profileBlockAndTileShowStudent() throws Exception {
        MainActivity main = startSignedIn();
        // The same nine values must appear on the screen opened from the profile block and in the
        // Profile tile's fragment.
        List<String> data = Arrays.asList("Aarav Patel", "GR1001", "8th-A", "Male", "Mrs. Mehta", "9876500011",
                "aarav.parent@mail.example", "01/15/2013", "12, Shanti Nagar");
        main.findViewById(R.id.layoutProfile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(texts(profile.getWindow().getDecorView()).containsAll(data));
        openTile(main, "Profile");
        assertTrue(texts(main.findViewById(R.id.container)).containsAll(data));
        assertEquals("Profile", ((TextView) main.findViewById(R.id.textViewHeader)).getText().toString());
    }
}
