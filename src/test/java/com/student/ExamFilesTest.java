package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.credojoy.student.R;

import org.junit.Test;

public class ExamFilesTest extends AttachmentTestBase {

    @Test
    public void examScheduleRowDownloadsAndOpensItsFile() throws Exception {
        ListView list = openList(startSignedIn(), "Exam Schedule", R.id.listViewExamSchedule);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Updated On  : 15-12-2026"));
        tapRow(list, 0);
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
        assertOpened("timetable", "timetable.pdf", "timetable.pdf", "application/pdf");
    }

    @Test
    public void markSheetDownloadsAndOpens() throws Exception {
        ListView list = openList(startSignedIn(), "Mark Sheet", R.id.listViewExamResult);
        assertEquals(2, list.getAdapter().getCount());
        tapRow(list, 0);
        assertOpened("examMarkSheet", "First Term.pdf", "marksheet.pdf", "application/pdf");
    }
}
