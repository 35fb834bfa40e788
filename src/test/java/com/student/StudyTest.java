/*
 * Drives the signed-in app through the Syllabus, Assignment and Exam Paper screens with helpers
 * from AttachmentTestBase. Each opening test opens a list from its tile, reads the second row,
 * opens the first row's detail screen, taps its attachment icon, confirms and checks what was
 * opened. The drop and denial tests give each detail screen's attachment click to shared
 * assertions, which run one after another on that same screen. The last two tests change the
 * served data so that list refreshes fail, and close the screen while the server holds its replies
 * back.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.credojoy.student.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

public class StudyTest extends AttachmentTestBase {

    @Test
    public void syllabusOpensItsFile() throws Exception {
        ListView list = openList(startSignedIn(), "Syllabus", R.id.listViewSyllabus);
        // getView with no view to recycle builds the second row afresh, so its texts are read
        // without laying out or scrolling the list.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Subject : Science\nType : Term 2"));
        SyllabusDetailActivity detail = openRow(list, 0, SyllabusDetailActivity.class);
        assertTrue(shows(detail, "Annual", "Date : 01-06-2026", "Subject : Mathematics", "Term 1 and Term 2 syllabus"));

        detail.findViewById(R.id.imageViewAttachment).performClick();
        // The click alone opens nothing: the prompt it leads to ("Do you want to see attachment?")
        // must be answered, which confirmOpen does before assertOpened checks the result.
        confirmOpen();
        assertOpened("syllebus", "circular.pdf", "circular.pdf", "application/pdf");
    }

    @Test
    public void syllabusDropOffersNoPartFileDenialIsNotAskedAgainAndLeavingEndsQuietly() throws Exception {
        SyllabusDetailActivity detail = openRow(openList(startSignedIn(), "Syllabus", R.id.listViewSyllabus), 0, SyllabusDetailActivity.class);
        // One detail screen serves all three helpers, and each one performs the click itself
        // through this lambda, under its own conditions.
        assertDropKeepsNoFile(() -> detail.findViewById(R.id.imageViewAttachment).performClick(), "syllebus/circular.pdf");
        assertDenialAsksOnce(detail, () -> detail.findViewById(R.id.imageViewAttachment).performClick());
        // Must stay last, because it presses the screen's back button and so leaves the screen
        // that the other helpers use.
        assertLeavingEndsQuietly(detail, R.id.imageViewAttachment);
    }

    @Test
    public void assignmentOpensItsDocument() throws Exception {
        ListView list = openList(startSignedIn(), "Assignment", R.id.listViewAssignment);
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Subject : English\nDesc : Collect ten newspaper headlines."));
        AssignmentDetailActivity detail = openRow(list, 0, AssignmentDetailActivity.class);
        assertTrue(shows(detail, "Science", "Standard : 8th", "Make a model of the solar system."));

        detail.findViewById(R.id.imageViewAttachment).performClick();
        confirmOpen();
        assertOpened("assignmemt", "worksheet.doc", "worksheet.doc", "application/msword");
    }

    @Test
    public void assignmentDropOffersNoPartFileDenialIsNotAskedAgainAndLeavingEndsQuietly() throws Exception {
        AssignmentDetailActivity detail = openRow(openList(startSignedIn(), "Assignment", R.id.listViewAssignment), 0, AssignmentDetailActivity.class);
        assertDropKeepsNoFile(() -> detail.findViewById(R.id.imageViewAttachment).performClick(), "assignmemt/worksheet.doc");
        assertDenialAsksOnce(detail, () -> detail.findViewById(R.id.imageViewAttachment).performClick());
        assertLeavingEndsQuietly(detail, R.id.imageViewAttachment);
    }

    @Test
    public void examPaperOpensItsFile() throws Exception {
        ListView list = openList(startSignedIn(), "Exam Paper", R.id.listViewPaper);
        assertTrue(texts(list.getAdapter().getView(1, null, list)).containsAll(Arrays.asList("English", "Grammar practice paper")));
        PaperDetailActivity detail = openRow(list, 0, PaperDetailActivity.class);
        assertTrue(shows(detail, "Mathematics", "05-12-2026", "Type : Unit Test", "Unit test 2 question paper"));

        detail.findViewById(R.id.imageViewAttachment).performClick();
        confirmOpen();
        assertOpened("paper", "homework.pdf", "homework.pdf", "application/pdf");
    }

    @Test
    public void examPaperDropOffersNoPartFileAndDenialIsNotAskedAgain() throws Exception {
        PaperDetailActivity detail = openRow(openList(startSignedIn(), "Exam Paper", R.id.listViewPaper), 0, PaperDetailActivity.class);
        assertDropKeepsNoFile(() -> detail.findViewById(R.id.imageViewAttachment).performClick(), "paper/homework.pdf");
        assertDenialAsksOnce(detail, () -> detail.findViewById(R.id.imageViewAttachment).performClick());
    }

    @Test
    public void assignmentAndSyllabusListsEmptyWhenRefreshFails() throws Exception {
        MainActivity main = startSignedIn();
        String[] tiles = {"Assignment", "Syllabus"};
        int[] lists = {R.id.listViewAssignment, R.id.listViewSyllabus};
        // The first pass loads each list while the data is intact, so the second pass checks that
        // a failed refresh empties a list that had rows, not one that was never filled.
        for (int i = 0; i < 2; i++) {
            openList(main, tiles[i], lists[i]);
            main.onBackPressed();
            settle();
        }
        // Rewriting the first school's academic year id in the served data is what makes the next
        // refresh of both lists fail.
        server.data().getJSONArray("schools").getJSONObject(0).getJSONObject("academicYear").put("id", "13");
        for (int i = 0; i < 2; i++) {
            openTile(main, tiles[i]);
            // Waits for the no-data image, then settles so the list has finished its update before
            // its rows are counted.
            waitFor(() -> main.findViewById(R.id.imageViewNoData).getVisibility() == View.VISIBLE);
            settle();
            assertEquals(0, texts(main.findViewById(lists[i])).size());
            main.onBackPressed();
            settle();
        }
    }

    @Test
    public void assignmentAndSyllabusRepliesAfterLeavingAreIgnored() throws Exception {
        // Each tile gets a fresh launch, because the screen from the previous pass was destroyed.
        for (String tile : new String[]{"Assignment", "Syllabus"}) {
            ActivityController<MainActivity> main = launchSignedIn();
            // The drawer's photo is delivered while the screen is there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
            // The server answers nothing while its lock is held: the reply comes after the screen is gone.
            synchronized (server) {
                openTile(main.get(), tile);
                main.pause().stop().destroy();
            }
            // Releasing the lock lets the held reply arrive after the destroy; the test has no
            // assertion, so it passes as long as handling that late reply throws nothing.
            settle();
        }
    }

    /** Leaving the screen while the download runs shows nothing on it when the download ends. */
    private void assertLeavingEndsQuietly(Activity detail, int icon) throws Exception {
        // Granted here so that the click goes ahead whatever permission state the earlier steps on
        // this screen left behind.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(icon).performClick();
        // Back is pressed right after the click, while the download is still running.
        detail.findViewById(R.id.imageViewBack).performClick();
        settle();
        // Compares with the prompt that the end of the download would show on a screen still
        // there, so any other message passes.
        assertNotEquals("Do you want to see attachment?", shownMessage());
    }
}
