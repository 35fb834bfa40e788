package com.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps a row and starts the detail screen the app asked for. */
    protected <T extends Activity> T openRow(ListView list, int row, Class<T> screen) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        tapRow(list, row);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Answers Yes to "Do you want to see attachment?" once the download is done. */
    protected void confirmOpen() throws Exception {
        waitForMessage("Do you want to see attachment?");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for an alert with this message. */
    protected void waitForMessage(String message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /** The app saved the served file as StudentApp/folder/saved and asked to view it through the FileProvider. */
    protected void assertOpened(String folder, String saved, String served, String type) throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        assertEquals("content://com.example.student.provider", view.getData().getScheme() + "://" + view.getData().getAuthority());
        assertEquals("/external_files/StudentApp/" + folder + "/" + saved, view.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files", served).toPath()), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "StudentApp/" + folder + "/" + saved).toPath()));
    }
}
