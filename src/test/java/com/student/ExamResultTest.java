package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.credojoy.student.R;

import org.junit.Test;

import java.util.Arrays;

public class ExamResultTest extends JobTestBase {

    @Test
    public void resultByTypeShowsMarksAndGrades() throws Exception {
        MainActivity main = openJob("Exam Result");
        main.findViewById(R.id.textViewType).performClick();
        assertEquals(Arrays.asList("First Term", "Second Term"), pick(0));
        ListView list = (ListView) main.findViewById(R.id.listViewExamResult);
        waitFor(() -> list.getAdapter().getCount() == 3);
        settle();
        assertEquals("First Term", text(main, R.id.textViewType));
        assertTrue(texts(list).containsAll(Arrays.asList("Mathematics", "Mark : 78\nGrade : B1", "Science", "Mark : 85\nGrade : A2")));
    }

    @Test
    public void resultCardInThreeSteps() throws Exception {
        MainActivity main = openJob("Result Card");
        main.findViewById(R.id.textViewType).performClick();
        pick(0);
        main.findViewById(R.id.textViewExam).performClick();
        assertTrue(pick(0).containsAll(Arrays.asList("Unit Test 1", "Unit Test 2")));
        ListView list = (ListView) main.findViewById(R.id.listViewExamResult);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Unit Tests Unit Test 1", text(main, R.id.textViewType) + " " + text(main, R.id.textViewExam));
        assertEquals(Arrays.asList("Mathematics", "10-07-2026", "25", "9", "18"), texts(list.getChildAt(0)));
    }
}
