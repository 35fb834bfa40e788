package com.prolificinteractive.materialcalendarview.a;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats a calendar day as the full month name and four-digit year, using the device's default
 * locale.
 */
public class d implements TitleFormatter
{

    private final DateFormat a;

    public d()
    {
        a = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    }

    @Override
    public CharSequence format(CalendarDay day)
    {
        return a.format(day.getDate());
    }
}
