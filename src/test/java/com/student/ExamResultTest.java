/*
 * Exercises the two picker-driven result screens. On Exam Result a single type pick loads marks
 * and grades. On Result Card a type pick must come before an exam pick before any rows load. Picks
 * go through pick, which settles first and returns the choices, or through choose, which clicks
 * without settling, so a reply can still be pending afterwards. Later tests check that changing
 * the type clears the rows shown for the previous one, even when offline or with dropped
 * connections, and that leaving before the results arrive does not crash.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.credojoy.student.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ExamResultTest extends JobTestBase {

    @Test
    public void resultByTypeShowsMarksAndGrades() throws Exception {
        MainActivity main = openJob("Exam Result");
        main.findViewById(R.id.textViewType).performClick();
        // pick returns the choices read before its click, so the whole type list is asserted here.
        assertEquals(Arrays.asList("First Term", "Second Term"), pick(0));
        ListView list = (ListView) main.findViewById(R.id.listViewExamResult);
        // Rows bind only after the reply, so the count is polled; settle then lets the type label
        // catch up before it is read.
        waitFor(() -> list.getAdapter().getCount() == 3);
        settle();
        assertEquals("First Term", text(main, R.id.textViewType));
        // Mark and grade form a single text joined by a newline.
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
        // Both labels are joined with a space so that the type pick and the exam pick are checked
        // in one assertion.
        assertEquals("Unit Tests Unit Test 1", text(main, R.id.textViewType) + " " + text(main, R.id.textViewExam));
        // texts of the first child gives the subject, the date and the row's three numbers in
        // layout order.
        assertEquals(Arrays.asList("Mathematics", "10-07-2026", "25", "9", "18"), texts(list.getChildAt(0)));
    }

    @Test
    public void anotherTypeShowsOnlyItsOwnResults() throws Exception {
        MainActivity main = openJob("Exam Result");
        ListView list = (ListView) main.findViewById(R.id.listViewExamResult);
        main.findViewById(R.id.textViewType).performClick();
        pick(0);
        waitFor(() -> list.getChildCount() > 0);
        main.findViewById(R.id.textViewType).performClick();
        pick(1);
        // The check runs straight after the second pick, so the first type's rows must already be
        // gone before any reply for the new type arrives.
        assertEquals(0, list.getChildCount());
        main.findViewById(R.id.textViewType).performClick();
        // choose does not settle, so the first type's request is still outstanding when the device
        // goes offline.
        choose(0);
        offline();
        main.findViewById(R.id.textViewType).performClick();
        choose(1);
        settle();
        assertEquals("Second Term", text(main, R.id.textViewType));
        // The second type is chosen offline; after settling, the label shows it and no rows from
        // the earlier pending request appear.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void leavingBeforeTheResultsArriveKeepsTheAppRunning() throws Exception {
        MainActivity main = openJob("Exam Result");
        main.findViewById(R.id.textViewType).performClick();
        choose(0);
        main.getSupportFragmentManager().popBackStackImmediate();
        // The reply for the chosen type is still pending when the screen is popped; settle then
        // delivers it to a screen that is gone.
        settle();
        waitFor(() -> menuGrid(main).getCount() > 0);
        openTile(main, "Result Card");
        main.findViewById(R.id.textViewType).performClick();
        pick(0);
        main.findViewById(R.id.textViewExam).performClick();
        // The same is done on Result Card, leaving while the reply for the chosen exam is
        // outstanding.
        choose(0);
        main.getSupportFragmentManager().popBackStackImmediate();
        settle();
    }

    @Test
    public void anotherResultCardTypeClearsTheShownResults() throws Exception {
        MainActivity main = openJob("Result Card");
        main.findViewById(R.id.textViewType).performClick();
        pick(0);
        main.findViewById(R.id.textViewExam).performClick();
        pick(0);
        ListView list = (ListView) main.findViewById(R.id.listViewExamResult);
        waitFor(() -> list.getChildCount() > 0);
        // With connections dropped, the type change below cannot load anything, yet its progress
        // dialog must still stop showing.
        dropConnections();
        main.findViewById(R.id.textViewType).performClick();
        pick(1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Changing the type resets the exam label to its prompt text and empties the list that the
        // earlier exam filled.
        assertEquals("Term Exams Select Exam", text(main, R.id.textViewType) + " " + text(main, R.id.textViewExam));
        assertEquals(0, list.getChildCount());
    }

    /** Picks row i of the open picker without waiting for anything. */
    private void choose(int i) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog)).performItemClick(null, i, i);
    }
}
