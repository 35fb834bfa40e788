/*
 * Exercises the leave screens end to end: the list with its status icons, the detail view, and the
 * apply form with its validation, attachment choices and the record the server ends up holding.
 * Save reports the first missing item, so the apply flow fills type and dates, then content, then
 * attachment, checking each message on the way. A second test covers denied storage permission and
 * attachments that can't be read at send time, where save must keep the form open.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;


public class LeaveTest extends AppTestBase {

    @Test
    public void leaveListDetailAndApply() throws Exception {
        ActivityController<MainActivity> launched = launchSignedIn();
        MainActivity main = launched.get();
        openTile(main, "Leave");
        ListView list = (ListView) main.findViewById(R.id.listViewLeave);
        // Rows are read by position below, so both must be present before the icons are checked;
        // row 0 carries the approved icon and row 1 the rejected one.
        waitFor(() -> list.getCount() == 2);
        assertEquals(R.drawable.ic_approved, statusIcon(list, 0));
        assertEquals(R.drawable.ic_rejected, statusIcon(list, 1));

        tapRow(list, 0);
        // Tapping the row only queues the detail intent on the main activity; the detail screen is
        // built here from that intent so its extras decide what it shows.
        Activity detail = Robolectric.buildActivity(LeaveDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shows(detail, "03-12-2026 - 03-12-2026", "Fever", "Approved"));

        main.findViewById(R.id.buttonApply).performClick();
        ApplyLeaveActivity apply = Robolectric.buildActivity(ApplyLeaveActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View save = apply.findViewById(R.id.imageViewSave);
        // Saving an empty form reports the missing from date, so the date check comes before every
        // other field check.
        save.performClick();
        assertEquals("Please select from date", toast());

        pickTypeAndDates(apply);
        // The range counts both ends: days 21 to 22 give 22 - 21 + 1 = 2.
        assertEquals("2 Days", ((TextView) apply.findViewById(R.id.textViewDays)).getText().toString());
        ((TextView) apply.findViewById(R.id.editTextContent)).setText("Viral fever");
        save.performClick();
        assertEquals("Please select attachment", toast());

        apply.findViewById(R.id.layoutAttachment).performClick();
        // The camera option starts an activity whose result is fed back by hand, carrying an 8x8
        // bitmap under the data extra in place of a captured thumbnail.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewTakeImage).performClick();
        Intent camera = shadowOf(apply).getNextStartedActivity();
        shadowOf(apply).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        save.performClick();
        waitFor(() -> apply.isFinishing());
        assertEquals("Leave applied successfully", toast());

        // The student's list already holds two leaves, so the new one sits at index 2. Its four
        // fields are joined with spaces to compare them in one assertion.
        JSONArray leaves = server.data().getJSONArray("students").getJSONObject(0).getJSONArray("leaves");
        JSONObject sent = leaves.getJSONObject(2);
        assertEquals("21-12-2026 22-12-2026 Viral fever Sick Leave", sent.getString("fromDate") + " " + sent.getString("toDate")
                + " " + sent.getString("reason") + " " + sent.getString("leaveType"));
        assertTrue(sent.getString("document").endsWith(".jpg"));

        // Cycling the controller through pause, stop, restart, start and resume makes the list
        // reload on return. The new row at index 2 must then show the pending icon, unlike the two
        // preset rows.
        launched.pause().stop().restart().start().resume();
        waitFor(() -> list.getCount() == 3);
        assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("21-12-2026 - 22-12-2026"));
        assertEquals(R.drawable.ic_pending, statusIcon(list, 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does
    public void attachmentDenialIsNotAskedAgainAndAnUnreadableOneIsAskedFor() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "Leave");
        main.findViewById(R.id.buttonApply).performClick();
        ApplyLeaveActivity apply = Robolectric.buildActivity(ApplyLeaveActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        pickTypeAndDates(apply);
        ((TextView) apply.findViewById(R.id.editTextContent)).setText("Viral fever");
        View attach = apply.findViewById(R.id.layoutAttachment);

        // Storage access is denied first so the helper can check the app asks only once. The grant
        // that follows is needed for the file picker used next.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertDenialAsksOnce(apply, attach::performClick);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // a chosen PDF that is gone by the time of sending
        File pdf = new File(Environment.getExternalStorageDirectory(), "note.pdf");
        // A small file beginning with a PDF header gives the picker one entry, taken at row 0. It
        // is deleted before saving, so the chosen attachment is gone when the form is sent.
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4".getBytes());
        }
        attach.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewPickDocument).performClick();
        // The file list belongs to a newer dialog than the chooser, so the wait is for that list
        // view to appear in the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listViewFiles) != null);
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFiles), 0);
        assertTrue(pdf.delete());
        assertSaveAsksForAttachment(apply);

        // a gallery image whose file cannot be read
        attach.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewPickImage).performClick();
        Intent gallery = shadowOf(apply).getNextStartedActivity();
        // The cursor answers every column with index 0 and returns the deleted file's path, so the
        // gallery URI resolves to a file that no longer exists.
        shadowOf(apply.getContentResolver()).setCursor(new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return pdf.getPath(); }
        });
        shadowOf(apply).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        assertSaveAsksForAttachment(apply);
    }

    /** Picks the first leave type, from the 21st to the 22nd. */
    private void pickTypeAndDates(ApplyLeaveActivity apply) throws Exception {
        apply.findViewById(R.id.textViewLeaveType).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog);
        // Row 0, the first leave type, is tapped only after both types are listed.
        waitFor(() -> types.getAdapter().getCount() == 2);
        tapRow(types, 0);
        pickDate(apply, R.id.imageViewFrom, 21);
        pickDate(apply, R.id.imageViewTo, 22);
    }

    /**
     * Clearing the recorded toasts first makes the message read after save come from this save
     * alone. settle() lets validation run before the form is checked to still be open.
     */
    private void assertSaveAsksForAttachment(ApplyLeaveActivity apply) throws Exception {
        ShadowToast.reset();
        apply.findViewById(R.id.imageViewSave).performClick();
        settle();
        assertEquals("Please select attachment", toast());
        assertFalse(apply.isFinishing());
    }

    /**
     * Returns the resource id the row's status drawable was created from, so it can be compared
     * with R.drawable ids instead of pixels.
     */
    private int statusIcon(ListView list, int row) {
        ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.imageViewStatus);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * DatePickerDialog counts months from zero, so index 11 is the twelfth month; only the day
     * differs between calls. The positive button confirms the choice, and settle() lets the form
     * update its dates.
     */
    private void pickDate(Activity activity, int button, int day) throws Exception {
        activity.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
