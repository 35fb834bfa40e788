/*
 * Covers the homework family of screens: Homework, Subject Homework, Class Work and Holiday
 * Homework. Each is a list tile whose row opens a detail activity holding a downloadable
 * attachment. For each screen, one test checks the list, the detail texts and the folder, saved
 * name and MIME type of the opened file. Another checks that a dropped download keeps no file and
 * that a refused permission is asked for only once. Subject Homework also reloads its list for a
 * day chosen in a DatePickerDialog. One test clears the static fields the detail screens read
 * their record from, and expects every such screen to finish right away.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

public class HomeworkTest extends AttachmentTestBase {

    @Test
    public void dailyHomeworkOpensItsWorksheet() throws Exception {
        ListView list = openList(startSignedIn(), "Homework", R.id.listViewAssignment);
        assertEquals(2, list.getAdapter().getCount());
        HomeworkDetailActivity detail = openRow(list, 0, HomeworkDetailActivity.class);
        assertTrue(shows(detail, "16-12-2026", "Revise chapter 5 of Science and solve the worksheet."));

        detail.findViewById(R.id.ivFile).performClick();
        confirmOpen();
        // Daily and subject homework both save into the homework folder; their saved names,
        // 1-homework.pdf and 2-homework.pdf, differ even though the third argument is homework.pdf
        // for both.
        assertOpened("homework", "1-homework.pdf", "homework.pdf", "application/pdf");
    }

    @Test
    public void dailyHomeworkDropKeepsNoPartFileAndDenialIsNotAskedAgain() throws Exception {
        HomeworkDetailActivity detail = openRow(openList(startSignedIn(), "Homework", R.id.listViewAssignment), 0, HomeworkDetailActivity.class);
        assertDropKeepsNoFile(() -> detail.findViewById(R.id.ivFile).performClick(), "homework/1-homework.pdf");
        // The denial check reuses the same detail screen and button after the drop check has run.
        assertDenialAsksOnce(detail, () -> detail.findViewById(R.id.ivFile).performClick());
    }

    @Test
    public void detailScreensRestoredWithoutTheirRecordClose() throws Exception {
        // Each static field holds the record its detail screen reads, and all are cleared so that
        // every screen below starts with none.
        HomeworkDetailActivity.homework = SubjectHomeworkDetailActivity.homework = ClassHomeworkDetailActivity.homework = null;
        HolidayHomeworkDetailActivity.holidayHomework = null;
        SyllabusDetailActivity.syllabus = null;
        AssignmentDetailActivity.assignment = null;
        NoticeDetailActivity.notice = null;
        PaperDetailActivity.paper = null;
        RemarkDetailActivity.remark = null;
        LeaveDetailActivity.leave = null;
        FeesDetailActivity.fee = null;
        NotificationDetailActivity.notification = null;
        PhotoGalleryActivity.photoPaths = null;
        for (Class<? extends Activity> screen : Arrays.asList(HomeworkDetailActivity.class, SubjectHomeworkDetailActivity.class,
                ClassHomeworkDetailActivity.class, HolidayHomeworkDetailActivity.class, SyllabusDetailActivity.class, AssignmentDetailActivity.class,
                NoticeDetailActivity.class, PaperDetailActivity.class, RemarkDetailActivity.class, LeaveDetailActivity.class, FeesDetailActivity.class,
                NotificationDetailActivity.class, PhotoGalleryActivity.class)) {
            // Each screen is built without an intent and must already be finishing after setup;
            // its simple name labels any failure.
            assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen).setup().get().isFinishing());
        }
    }

    @Test
    public void subjectHomeworkOfTodayOpensItsFileAndAnotherDayLoads() throws Exception {
        MainActivity main = startSignedIn();
        ListView list = openList(main, "Subject Homework", R.id.listViewAssignment);
        assertEquals(2, list.getAdapter().getCount());
        SubjectHomeworkDetailActivity detail = openRow(list, 0, SubjectHomeworkDetailActivity.class);
        assertTrue(shows(detail, "Mathematics [16-12-2026]", "Exercise 7.2, questions 1 to 10."));

        detail.findViewById(R.id.ivFile).performClick();
        confirmOpen();
        // The subject detail opens its own file, 2-homework.pdf, in the same homework folder.
        assertOpened("homework", "2-homework.pdf", "homework.pdf", "application/pdf");

        main.findViewById(R.id.textViewDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.DECEMBER, 15);
        // updateDate sets the day before OK is pressed, and the list then reloads with the single
        // row for that day.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Draw the human heart and label it."));
        // The date label shows the chosen day as day-month-year joined by dashes.
        assertEquals("15-12-2026", ((TextView) main.findViewById(R.id.textViewDate)).getText().toString());
    }

    @Test
    public void subjectHomeworkDropKeepsNoPartFileAndDenialIsNotAskedAgain() throws Exception {
        SubjectHomeworkDetailActivity detail = openRow(openList(startSignedIn(), "Subject Homework", R.id.listViewAssignment), 0, SubjectHomeworkDetailActivity.class);
        assertDropKeepsNoFile(() -> detail.findViewById(R.id.ivFile).performClick(), "homework/2-homework.pdf");
        assertDenialAsksOnce(detail, () -> detail.findViewById(R.id.ivFile).performClick());
    }

    @Test
    public void classWorkOpensItsDocument() throws Exception {
        ListView list = openList(startSignedIn(), "Class Work", R.id.listViewAssignment);
        assertEquals(2, list.getAdapter().getCount());
        ClassHomeworkDetailActivity detail = openRow(list, 0, ClassHomeworkDetailActivity.class);
        assertTrue(shows(detail, "Mathematics [16-12-2026]", "Solved examples of linear equations."));

        detail.findViewById(R.id.ivFile).performClick();
        confirmOpen();
        // Class work opens a Word document, so application/msword is the expected MIME type.
        assertOpened("homework", "1-worksheet.doc", "worksheet.doc", "application/msword");
    }

    @Test
    public void classWorkDropKeepsNoPartFileAndDenialIsNotAskedAgain() throws Exception {
        ClassHomeworkDetailActivity detail = openRow(openList(startSignedIn(), "Class Work", R.id.listViewAssignment), 0, ClassHomeworkDetailActivity.class);
        assertDropKeepsNoFile(() -> detail.findViewById(R.id.ivFile).performClick(), "homework/1-worksheet.doc");
        assertDenialAsksOnce(detail, () -> detail.findViewById(R.id.ivFile).performClick());
    }

    @Test
    public void holidayHomeworkOpensItsFile() throws Exception {
        ListView list = openList(startSignedIn(), "Holiday Homework", R.id.listViewAssignment);
        // Row 1 joins the holiday title, the subject and the date with " - " and " > ".
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Winter Vacation - English > 20-12-2026"));
        HolidayHomeworkDetailActivity detail = openRow(list, 0, HolidayHomeworkDetailActivity.class);
        assertTrue(shows(detail, "Winter Vacation - Mathematics", "20-12-2026", "Complete the practice paper."));

        // Here the attachment button is imageViewAttachment, not ivFile as on the other homework
        // detail screens.
        detail.findViewById(R.id.imageViewAttachment).performClick();
        confirmOpen();
        // Holiday homework saves into its own holidayhomework folder and keeps the file name
        // homework.pdf.
        assertOpened("holidayhomework", "homework.pdf", "homework.pdf", "application/pdf");
    }

    @Test
    public void holidayHomeworkDropOffersNoPartFileAndDenialIsNotAskedAgain() throws Exception {
        HolidayHomeworkDetailActivity detail = openRow(openList(startSignedIn(), "Holiday Homework", R.id.listViewAssignment), 0, HolidayHomeworkDetailActivity.class);
        assertDropKeepsNoFile(() -> detail.findViewById(R.id.imageViewAttachment).performClick(), "holidayhomework/homework.pdf");
        assertDenialAsksOnce(detail, () -> detail.findViewById(R.id.imageViewAttachment).performClick());
    }
}
