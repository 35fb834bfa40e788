/*
 * Drives the Calendar tile for a signed-in student. The year view is a sticky-header list, and
 * each of its rows opens a detail dialog. The month view is a calendar grid whose day cells carry
 * coloured dots and open the same kind of dialog. The second test switches months while offline
 * and checks that no dialog is left showing and that the events already listed stay.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.credojoy.student.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CalendarTest extends JobTestBase {

    @Test
    public void tileShowsYearListMonthGridAndEvents() throws Exception {
        MainActivity main = openJob("Calendar");
        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.listViewCalendar);
        // The events arrive asynchronously, so the test polls until all four adapter rows exist
        // before reading any text.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertTrue(texts(list).containsAll(Arrays.asList("December, 2026", "Annual sports meet on the ground")));
        // tapRow works on the inner ListView returned by getWrappedList, not on the sticky-header
        // wrapper around it.
        tapRow(list.getWrappedList(), 1);
        // subList(1, 4) skips the first text under the dialog's root view and keeps the date, the
        // title with its kind, and the description, in that order.
        assertEquals(Arrays.asList("16/12/2026", "Sports Day (Event)", "Annual sports meet on the ground"),
                texts(ShadowDialog.getLatestDialog().findViewById(R.id.textViewDate).getRootView()).subList(1, 4));
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.tvMonthlyView).performClick();
        settle();
        View calendar = main.findViewById(R.id.calendarView);
        // Month 11 means December here, as the click on this cell below opens the dialog for
        // 25/12/2026. The holiday day and the event day must show two different dot colours.
        assertEquals(0xFFFF3300, dot(day(calendar, CalendarDay.from(2026, 11, 25))));
        assertEquals(0xFF0066FF, dot(day(calendar, CalendarDay.from(2026, 11, 16))));
        day(calendar, CalendarDay.from(2026, 11, 25)).performClick();
        settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.textViewDate).getRootView())
                .containsAll(Arrays.asList("25/12/2026", "Christmas (Holiday)", "School closed for Christmas")));
    }

    @Test
    public void offlineMonthChangeKeepsCachedEvents() throws Exception {
        MainActivity main = openJob("Calendar");
        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.listViewCalendar);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // The network is cut before the view switch, so the month change below runs with no active
        // connection.
        offline();
        main.findViewById(R.id.tvMonthlyView).performClick();
        ((MaterialCalendarView) main.findViewById(R.id.calendarView)).goToPrevious();
        settle();
        // No dialog may remain showing after the failed month change, and the year list keeps its
        // four cached rows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, list.getAdapter().getCount());
    }
}
