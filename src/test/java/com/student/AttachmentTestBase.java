/*
 * Helpers for tests that open a dashboard list, tap a row into its detail screen and follow an
 * attachment download. openList and openRow reach the screen, and confirmOpen accepts the prompt
 * shown after the download. assertOpened checks the view intent and that the saved bytes match the
 * served file. assertDropKeepsNoFile runs a tap against dropped connections and, when its checks
 * pass, restores the server proxy.
 */
package com.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Opens a dashboard list, a row's detail screen, and checks the attachment the app saves and opens. */
public abstract class AttachmentTestBase extends AppTestBase {

    /** Taps the tile and waits for its list to fill. */
    protected ListView openList(MainActivity main, String tile, int listId) throws Exception {
        openTile(main, tile);
        ListView list = (ListView) main.findViewById(listId);
        // The adapter may be set only once the response arrives, so both a null adapter and an
        // empty one count as not loaded yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps a row and starts the detail screen the app asked for. */
    protected <T extends Activity> T openRow(ListView list, int row, Class<T> screen) throws Exception {
        // Clearing first makes getNextStartedActivity return the intent started by this tap, not
        // one left by an earlier screen.
        shadowOf(app).clearNextStartedActivities();
        tapRow(list, row);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The intent's component must name the expected class; that class is then built from the
        // intent and taken through setup to a resumed state.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Answers Yes to "Do you want to see attachment?" once the download is done. */
    protected void confirmOpen() throws Exception {
        waitForMessage("Do you want to see attachment?");
        // Presses the positive button of the latest alert, which the wait above showed carries the
        // prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The tap's download, whose connection drops, tells the user to contact the admin, offers no attachment and
     * leaves no part file at StudentApp/saved. */
    protected void assertDropKeepsNoFile(Runnable tap, String saved) throws Exception {
        dropConnections();
        tap.run();
        // The app may report the failure either as a toast or as an alert, so either one ends the
        // wait.
        waitFor(() -> "Kindly Contact to Admin..!!".equals(toast()) || "Kindly Contact to Admin..!!".equals(shownMessage()));
        assertNotEquals("Do you want to see attachment?", shownMessage());
        // The path is resolved directly under StudentApp, so saved must include any folder the
        // screen uses.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "StudentApp/" + saved).exists());
        // Reached only when the checks above pass; later requests go to the server again.
        server.useAsHttpProxy();
    }

    /** The message of the alert on screen, or null. */
    protected static String shownMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no alert or the latest one is closed; String.valueOf turns a null
        // message into the text "null".
        return alert != null && alert.isShowing() ? String.valueOf(shadowOf(alert).getMessage()) : null;
    }

    /** Waits for an alert with this message. */
    protected void waitForMessage(String message) throws Exception {
        waitFor(() -> message.equals(shownMessage()));
    }

    /** The app saved the served file as StudentApp/folder/saved and asked to view it through the FileProvider. */
    protected void assertOpened(String folder, String saved, String served, String type) throws Exception {
        // Peeking leaves the intent in place, so the wait does not use up the one the next line
        // takes.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        // Scheme and authority are compared as one string. The path must then be the provider's
        // external_files root followed by StudentApp/folder/saved.
        assertEquals("content://com.example.student.provider", view.getData().getScheme() + "://" + view.getData().getAuthority());
        assertEquals("/external_files/StudentApp/" + folder + "/" + saved, view.getData().getPath());
        // Byte-for-byte comparison of the served file with the saved copy; readAllBytes throws if
        // either file is missing.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files", served).toPath()), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "StudentApp/" + folder + "/" + saved).toPath()));
    }
}
