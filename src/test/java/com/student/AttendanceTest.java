/*
 * Checks the dashboard's attendance tile against the server's data. The summary counts, the
 * calendar's coloured dots and day dialog, and the graph screen's bar chart are tested both online
 * and offline. It also checks that the loading dialog closes when a load fails and that a month is
 * redrawn after its data changes. The helpers openJob, text, day, dot, next, values and offline
 * come from JobTestBase.
 */
package com.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.credojoy.student.R;
import com.db.chart.view.BarChartView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.json.JSONArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AttendanceTest extends JobTestBase {

    @Test
    public void tileShowsMonthYearDotsDayStatusAndGraph() throws Exception {
        MainActivity main = openJob("Attendance");
        // Only the working-day total is waited for. The other counters are read at once, so they
        // must be set in the same update.
        waitFor(() -> text(main, R.id.textViewTotalWorkingDayValue).equals("10"));
        assertEquals("5 1 1 1", text(main, R.id.textViewPresentDayValue) + " " + text(main, R.id.textViewAbsentDayValue)
                + " " + text(main, R.id.textViewLeaveDayValue) + " " + text(main, R.id.textViewHolidaysValue));
        // 70.00 is 7 present days out of 10 working days, as a percentage with two decimals.
        assertEquals("7 70.00", text(main, R.id.textViewTotalPresentDayValue) + " " + text(main, R.id.textViewAnnualPercentValue));

        View calendar = main.findViewById(R.id.calendarView);
        // Four days carry four distinct dot colours, each matched exactly; day 3's colour is the
        // one whose dialog below reads Leave.
        assertEquals(0xFF33CC33, dot(day(calendar, CalendarDay.from(2026, 11, 1))));
        assertEquals(0xFFFF1A1A, dot(day(calendar, CalendarDay.from(2026, 11, 4))));
        assertEquals(0xFFEDC600, dot(day(calendar, CalendarDay.from(2026, 11, 3))));
        assertEquals(0xFF0066FF, dot(day(calendar, CalendarDay.from(2026, 11, 6))));
        day(calendar, CalendarDay.from(2026, 11, 3)).performClick();
        settle();
        // The dialog shows the date day-first with the month counted from one (CalendarDay months
        // count from zero), then a blank line and the status.
        assertEquals("3/12/2026\n\nLeave", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        main.findViewById(R.id.buttonGraph).performClick();
        AttendanceActivity graph = next(AttendanceActivity.class);
        BarChartView chart = (BarChartView) graph.findViewById(R.id.barchart);
        // Three data sets are expected. Only the first two are checked value by value, two bars
        // each, and the first label of the first set is the month's short name.
        waitFor(() -> chart.getData().size() == 3);
        assertEquals("Nov", chart.getData().get(0).getLabel(0));
        assertArrayEquals(new float[]{2, 5}, values(chart.getData().get(0)), 0);
        assertArrayEquals(new float[]{1, 1}, values(chart.getData().get(1)), 0);
    }

    @Test
    public void graphOfflineShowsCachedChart() throws Exception {
        MainActivity main = openJob("Attendance");
        main.findViewById(R.id.buttonGraph).performClick();
        BarChartView online = (BarChartView) next(AttendanceActivity.class).findViewById(R.id.barchart);
        waitFor(() -> online.getData().size() == 3);
        // After one online load, a graph opened offline must show the same first set without
        // leaving the loading dialog up.
        offline();
        main.findViewById(R.id.buttonGraph).performClick();
        BarChartView chart = (BarChartView) next(AttendanceActivity.class).findViewById(R.id.barchart);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(new float[]{2, 5}, values(chart.getData().get(0)), 0);
    }

    @Test
    public void failedLoadClosesTheLoadingDialog() throws Exception {
        MainActivity main = startSignedIn();
        // Connections are dropped before the tile opens, so the first load fails, and the dialog
        // must still close.
        dropConnections();
        openTile(main, "Attendance");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshedMonthShowsOnlyTheNewStatus() throws Exception {
        MainActivity main = openJob("Attendance");
        waitFor(() -> text(main, R.id.textViewTotalWorkingDayValue).equals("10"));
        JSONArray days = server.data().getJSONArray("students").getJSONObject(0).getJSONArray("attendance");
        // Sets entry 3 of student 0's attendance to Absent in the server data after the month is
        // already on screen.
        days.getJSONObject(3).put("status", "Absent");
        MaterialCalendarView calendar = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        // Moving back and then forward makes the calendar fetch the month again. The absent count
        // rising from 1 to 2, and day 1 now showing the colour day 4 had, show the new data
        // replaced the old.
        calendar.goToPrevious();
        settle();
        calendar.goToNext();
        waitFor(() -> text(main, R.id.textViewAbsentDayValue).equals("2"));
        assertEquals(0xFFFF1A1A, dot(day(calendar, CalendarDay.from(2026, 11, 1))));
    }
}
