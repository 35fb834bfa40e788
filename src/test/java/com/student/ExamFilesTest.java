/*
 * Covers the three exam tiles that fetch a file and hand it to a viewer: Exam Schedule, Time Table
 * and Mark Sheet. Each feature has a test that opens its file, a test that a cut download leaves
 * no partial file, and a test that a refused storage permission is asked for only once, all
 * through AttachmentTestBase helpers. Files are saved under StudentApp on external storage, in one
 * folder per feature, so a file kept by one step changes what the next click has to do. The last
 * test leaves each screen while its reply or download may still be pending, and only requires the
 * app to keep running.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.credojoy.student.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class ExamFilesTest extends AttachmentTestBase {

    @Test
    public void examScheduleRowDownloadsAndOpensItsFile() throws Exception {
        ListView list = openList(startSignedIn(), "Exam Schedule", R.id.listViewExamSchedule);
        // getView with a null convertView builds row 0 fresh, so its texts can be read without the
        // list being laid out.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Updated On  : 15-12-2026"));
        tapRow(list, 0);
        // The schedule asks before opening its attachment, so that prompt is confirmed before the
        // opened file is checked.
        confirmOpen();
        assertOpened("examtimetable", "timetable.pdf", "timetable.pdf", "application/pdf");
    }

    @Test
    public void timetableDownloadsOnOpenAndViewReopensIt() throws Exception {
        MainActivity main = startSignedIn();
        openTile(main, "Time Table");
        confirmOpen();
        assertOpened("timetable", "timetable.pdf", "timetable.pdf", "application/pdf");
        main.findViewById(R.id.buttonView).performClick();
        // After View the same folder, saved name and MIME type are expected as for the copy saved
        // by the first open.
        assertOpened("timetable", "timetable.pdf", "timetable.pdf", "application/pdf");
    }

    @Test
    public void markSheetDownloadsAndOpens() throws Exception {
        ListView list = openList(startSignedIn(), "Mark Sheet", R.id.listViewExamResult);
        assertEquals(2, list.getAdapter().getCount());
        tapRow(list, 0);
        // Unlike the schedule and the timetable, the mark sheet is checked without a confirmation
        // step between the tap and the open.
        assertOpened("examMarkSheet", "First Term.pdf", "marksheet.pdf", "application/pdf");
    }

    @Test
    public void examScheduleDropKeepsNoPartFileAndDenialIsNotAskedAgain() throws Exception {
        MainActivity main = startSignedIn();
        ListView list = openList(main, "Exam Schedule", R.id.listViewExamSchedule);
        assertDropKeepsNoFile(() -> list.performItemClick(null, 0, 0), "examtimetable/timetable.pdf");
        assertDenialAsksOnce(main, () -> list.performItemClick(null, 0, 0));
    }

    @Test
    public void timetableDenialIsNotAskedAgainAndDropKeepsNoPartFile() throws Exception {
        MainActivity main = startSignedIn();
        // Permission is denied before the tile opens, so the download started on opening already
        // meets the refusal.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openTile(main, "Time Table");
        assertDenialAsksOnce(main, () -> main.findViewById(R.id.buttonView).performClick());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.buttonView).performClick();
        waitForMessage("Do you want to see attachment?");
        // With permission granted the View click saves the file; the prompt is declined, so the
        // file stays on disk without being opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "StudentApp/timetable/timetable.pdf");
        // The saved copy must exist and is deleted, so the next click has to download again for
        // the drop to be tested.
        assertTrue(saved.delete());
        assertDropKeepsNoFile(() -> main.findViewById(R.id.buttonView).performClick(), "timetable/timetable.pdf");
    }

    @Test
    public void markSheetDropKeepsNoPartFileAndDenialIsNotAskedAgain() throws Exception {
        MainActivity main = startSignedIn();
        ListView list = openList(main, "Mark Sheet", R.id.listViewExamResult);
        assertDropKeepsNoFile(() -> list.performItemClick(null, 0, 0), "examMarkSheet/First Term.pdf");
        assertDenialAsksOnce(main, () -> list.performItemClick(null, 0, 0));
    }

    @Test
    public void leavingBeforeTheReplyOrTheDownloadEndsKeepsTheAppRunning() throws Exception {
        MainActivity main = startSignedIn();
        // Each tile is found by its label in the grid and clicked directly, so nothing waits for
        // its request before the screen is left.
        for (String tile : new String[]{"Mark Sheet", "Exam Schedule", "Time Table"}) {
            GridView grid = menuGrid(main);
            for (int i = 0; i < grid.getCount(); i++) {
                if (texts(grid.getAdapter().getView(i, null, grid)).contains(tile)) {
                    grid.performItemClick(null, i, i);
                }
            }
            // The tile's fragment transaction is committed at once, so there is a screen on the
            // back stack for leave to pop.
            main.getSupportFragmentManager().executePendingTransactions();
            leave(main);
        }
        // Tapping row 0 starts the schedule download, and leave pops the screen while that
        // download may still be running.
        openList(main, "Exam Schedule", R.id.listViewExamSchedule).performItemClick(null, 0, 0);
        leave(main);
        openTile(main, "Time Table");
        waitForMessage("Do you want to see attachment?");
        // The timetable saved when the tile opened is removed, so the View click below starts a
        // fresh download that is then abandoned.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "StudentApp/timetable/timetable.pdf").delete());
        main.findViewById(R.id.buttonView).performClick();
        leave(main);
    }

    /** Goes back to the dashboard at once, lets what the screen started end, and waits for the tiles. */
    private void leave(MainActivity main) throws Exception {
        main.getSupportFragmentManager().popBackStackImmediate();
        settle();
        // Polling for a filled grid makes sure the next tile search finds the dashboard rebuilt.
        waitFor(() -> menuGrid(main).getCount() > 0);
    }
}
