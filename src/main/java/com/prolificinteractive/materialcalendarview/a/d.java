package com.prolificinteractive.materialcalendarview.a;

import com.prolificinteractive.materialcalendarview.b_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats a calendar day as the full month name and four-digit year, using the device's default
 * locale.
 */
public class d implements g
{

    private final DateFormat a;

    public d()
    {
        a = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    }

    @Override
    public CharSequence a(b_2 day)
    {
        return a.format(day.e());
    }
}
