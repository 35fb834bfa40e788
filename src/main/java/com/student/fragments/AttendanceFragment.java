/*
 * Shows a student's attendance one month at a time on a calendar, putting a coloured dot under
 * each day by status and filling the monthly and yearly counters. loadMonth is called from the
 * month-change listener. It marks the month's Sundays, puts the month's first and last day into
 * the request URL, and passes either a cached Volley response or a fresh one to parseAttendance.
 * parseAttendance rebuilds the shared date lists and attendanceDetails, sets the counters and adds
 * one dot decorator per status. Tapping a day looks that date up in attendanceDetails and shows
 * its status in a dialog. onCreateView must run first, because it creates the lists, views and
 * loadingDialog that every other method uses.
 */
package com.student.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.student.AppController;
import com.student.AttendanceActivity;
import com.student.model.SubjectInfo;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment extends Fragment {
    View rootView;
    Context context;
    SharedPreferences preferences;
    /**
     * One entry per attendance record of the loaded month. SubjectInfo is reused here: subjectId
     * holds the record's date as month/day/year, subjectName holds its id and teacherName holds
     * its status.
     */
    ArrayList<SubjectInfo> attendanceDetails;

    /**
     * Parses the academic year start and end dates kept in preferences, which use a 12-hour clock
     * with an AM/PM marker. Locale.US makes the marker parse the same on any device language.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa", Locale.US);

    /**
     * Shared by two methods: markSundays appends the month's Sundays, and parseAttendance clears
     * the list and refills it from the response.
     */
    List<CalendarDay> holidayDates;
    List<CalendarDay> presentDates;
    List<CalendarDay> leaveDates;
    List<CalendarDay> absentDates;
    MaterialCalendarView calendarView;

    Typeface labelTypeface, valueTypeface;
    Button graphButton;

    TextView monthlyDetailView, yearlyDetailView;
    TextView presentDayLabel, absentDayLabel, holidaysLabel, leaveDayLabel;
    TextView presentDayValue, absentDayValue, holidaysValue, leaveDayValue;
    TextView totalWorkingDayLabel, totalWorkingDayValue;
    TextView totalPresentDayLabel, totalPresentDayValue;
    TextView annualPercentLabel, annualPercentValue;

    /**
     * Loading overlay that the user cannot cancel. loadMonth shows it, and either parseAttendance
     * or a request error dismisses it.
     */
    Dialog loadingDialog;
    JsonObjectRequest attendanceRequest;

    TextView presentView, absentView, leaveView, holidayView;

    /**
     * Loads the month that contains calendar. The Calendar passed in is changed in place: its day
     * is moved to the first and then to the last of the month to build the date range. For
     * example, any day in February 2024 gives the range 2024-02-01 to 2024-02-29.
     */
    private void loadMonth(Calendar calendar) {
        // The check avoids calling show again while an earlier load still has the dialog open.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Year and month are read before the day is changed below. markSundays takes the month
        // 0-based, as Calendar returns it.
        markSundays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

        calendar.set(Calendar.DAY_OF_MONTH, 1);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(calendar.getTime());
        // getActualMaximum takes month length and leap years into account, so February gives 28 or
        // 29.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String endDate = format.format(calendar.getTime());

        // The first-day string fills two format slots and is followed by the last day. The
        // remaining slots are the school, year, class and student ids saved in StudentPref.
        String url = String.format(ApiConfig.attendanceDetailUrl, preferences.getString("SchoolId", ""),
                preferences.getString("AcademicyearId", ""),
                preferences.getString("StandardId", ""), preferences.getString("DivisionId", ""),
                preferences.getString("StudentId", ""), preferences.getString("StudentTransId", ""), date, date, endDate);

        // Volley keys the cache on the full URL, so each month and each student has its own cached
        // entry.
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);

        // With a cached entry, the stored response is shown at once. A fresh request is sent only
        // when the network is up, and its response goes through parseAttendance again, replacing
        // what was shown.
        if (entry != null) {
            //Cached response available
            try {
                // Cache.Entry.data holds the raw body bytes, which are decoded as UTF-8 before
                // JSON parsing.
                String data = new String(entry.data, "UTF-8");

                try {
                    JSONObject object = new JSONObject(data);

                    parseAttendance(object);

                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        attendanceRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                VolleyLog.d("Volley", "Response: " + response.toString());

                                if (response != null) {
                                    parseAttendance(response);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed refresh only closes the dialog, so the cached month
                                // stays on screen.
                                loadingDialog.dismiss();
                            }
                        });

                        // The policy gives a 50-second timeout and rethrows from retry, so Volley
                        // makes no second attempt after a failure or timeout.
                        attendanceRequest.setRetryPolicy(new RetryPolicy() {
                            @Override
                            public int getCurrentTimeout() {
                                return 50000;
                            }

                            @Override
                            public void retry(VolleyError volleyError) throws VolleyError {
                                throw volleyError;
                            }

                            @Override
                            public int getCurrentRetryCount() {
                                return 50000;
                            }
                        });

                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(attendanceRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            //Cached response doesn't exists. Make network call here
            attendanceRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d("Volley", "Response: " + response.toString());

                    if (response != null) {
                        parseAttendance(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Without a cache entry, an error leaves the calendar and counters as they
                    // were, apart from the monthly counters that the month-change listener reset.
                    loadingDialog.dismiss();
                }
            });

            // Same policy as the cached branch: a single attempt with a 50-second timeout.
            attendanceRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError volleyError) throws VolleyError {
                    throw volleyError;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(attendanceRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_attendence_fragment, container, false);

        labelTypeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);
        valueTypeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontSemiboldAlt);

        // context and preferences must be set here before any listener fires, because loadMonth,
        // parseAttendance and the dialogs all read them.
        context = getActivity();
        preferences = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
        // All lists are created here, which is why the other methods depend on onCreateView having
        // run.
        attendanceDetails = new ArrayList<SubjectInfo>();
        holidayDates = new ArrayList<CalendarDay>();
        absentDates = new ArrayList<CalendarDay>();
        presentDates = new ArrayList<CalendarDay>();
        leaveDates = new ArrayList<CalendarDay>();

        presentView = (TextView) rootView.findViewById(R.id.textViewPresent);
        absentView = (TextView) rootView.findViewById(R.id.textViewAbsent);
        leaveView = (TextView) rootView.findViewById(R.id.textViewLeave);
        holidayView = (TextView) rootView.findViewById(R.id.textViewHoliday);
        graphButton = (Button) rootView.findViewById(R.id.buttonGraph);

        monthlyDetailView = (TextView) rootView.findViewById(R.id.textViewMonthlyDetail);
        yearlyDetailView = (TextView) rootView.findViewById(R.id.textViewYearlyDetail);
        presentDayLabel = (TextView) rootView.findViewById(R.id.textViewPresentDay);
        presentDayValue = (TextView) rootView.findViewById(R.id.textViewPresentDayValue);
        holidaysLabel = (TextView) rootView.findViewById(R.id.textViewHolidays);
        holidaysValue = (TextView) rootView.findViewById(R.id.textViewHolidaysValue);
        absentDayLabel = (TextView) rootView.findViewById(R.id.textViewAbsentDay);
        absentDayValue = (TextView) rootView.findViewById(R.id.textViewAbsentDayValue);
        leaveDayLabel = (TextView) rootView.findViewById(R.id.textViewLeaveDay);
        leaveDayValue = (TextView) rootView.findViewById(R.id.textViewLeaveDayValue);
        totalWorkingDayLabel = (TextView) rootView.findViewById(R.id.textViewTotalWorkingDay);
        totalWorkingDayValue = (TextView) rootView.findViewById(R.id.textViewTotalWorkingDayValue);
        totalPresentDayLabel = (TextView) rootView.findViewById(R.id.textViewTotalPresentDay);
        totalPresentDayValue = (TextView) rootView.findViewById(R.id.textViewTotalPresentDayValue);
        annualPercentLabel = (TextView) rootView.findViewById(R.id.textViewAnnualPercent);
        annualPercentValue = (TextView) rootView.findViewById(R.id.textViewAnnualPercentValue);

        presentView.setTypeface(labelTypeface);
        absentView.setTypeface(labelTypeface);
        leaveView.setTypeface(labelTypeface);
        holidayView.setTypeface(labelTypeface);

        graphButton.setTypeface(labelTypeface);

        monthlyDetailView.setTypeface(valueTypeface);
        yearlyDetailView.setTypeface(valueTypeface);
        presentDayLabel.setTypeface(labelTypeface);
        presentDayValue.setTypeface(valueTypeface);
        holidaysLabel.setTypeface(labelTypeface);
        holidaysValue.setTypeface(valueTypeface);
        absentDayLabel.setTypeface(labelTypeface);
        absentDayValue.setTypeface(valueTypeface);
        leaveDayLabel.setTypeface(labelTypeface);
        leaveDayValue.setTypeface(valueTypeface);
        totalWorkingDayLabel.setTypeface(labelTypeface);
        totalWorkingDayValue.setTypeface(valueTypeface);
        totalPresentDayLabel.setTypeface(labelTypeface);
        totalPresentDayValue.setTypeface(valueTypeface);
        annualPercentLabel.setTypeface(labelTypeface);
        annualPercentValue.setTypeface(valueTypeface);

        // The dialog is built once and reused by every loadMonth call. It is marked non-cancelable
        // so the user cannot dismiss it while a load is running.
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);

        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(labelTypeface);

        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // lookupDate is month/day/year without zero padding, for example 3/5/2024 for 5
                // March 2024. The lookup below is exact string equality, so a stored date must
                // have this same form to match.
                String lookupDate = (date.getCalendar().get(Calendar.MONTH) + 1) + "/" + date.getCalendar().get(Calendar.DAY_OF_MONTH) + "/" + date.getCalendar().get(Calendar.YEAR);
                // showDate is the day-first form and is used only in the dialog text.
                String showDate = date.getCalendar().get(Calendar.DAY_OF_MONTH) + "/" + (date.getCalendar().get(Calendar.MONTH) + 1) + "/" + date.getCalendar().get(Calendar.YEAR);
                String description = "";

                // If several records share a date, the last one in the list wins.
                for (int i = 0; i < attendanceDetails.size(); i++) {
                    if (attendanceDetails.get(i).getSubjectId().equals(lookupDate)) {
                        description = attendanceDetails.get(i).getTeacherName();
                    }
                }

                // Days with no record, or with an empty status, open no dialog.
                if (!description.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Event Information");
                    builder.setMessage(showDate + "\n\n" + description);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        // Days of neighbouring months are hidden, so only the loaded month's days can show dots.
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_NONE);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // The monthly counters are reset before loading, so a failed request shows zeros
                // rather than the previous month's counts.
                presentDayValue.setText("0");
                absentDayValue.setText("0");
                holidaysValue.setText("0");
                leaveDayValue.setText("0");

                loadMonth(date.getCalendar());
            }
        });

        Calendar calendar = Calendar.getInstance();

        calendarView.setSelectedDate(calendar.getTime());

        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);

        // Sets year, month and day together, giving the last day of the current month at the
        // current time of day. For example, on 14 March 2024 this is 31 March 2024.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().getActualMaximum(Calendar.DATE));

        try {
            // A stored date that cannot be parsed throws ParseException, which skips both the
            // minimum and the maximum bound.
            Date min = dateTimeFormat.parse(preferences.getString("AcademicYearStartDate", ""));
            Date max = dateTimeFormat.parse(preferences.getString("AcademicYearEndDate", ""));
            calendarView.state().edit().setMinimumDate(min).commit();

            // The maximum is the earlier of the current month's end and the academic year's end,
            // so later months cannot be browsed. For example, if the year ends on 30 April and
            // today is in March, the maximum is 31 March.
            if (calendar.getTimeInMillis() <= max.getTime()) {
                calendarView.state().edit().setMaximumDate(calendar.getTime()).commit();
            } else {
                calendarView.state().edit().setMaximumDate(max).commit();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AttendanceActivity.class));
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds the day details from a response. attendanceDetails and the date lists are cleared
     * first. The dialog is closed at the end on every path: success, Success false, or a JSON
     * error.
     */
    void parseAttendance(JSONObject response) {
        attendanceDetails.clear();
        presentDates.clear();
        absentDates.clear();
        leaveDates.clear();
        holidayDates.clear();

        try {
            JSONObject result = response.getJSONObject("getAttendanceDetailResult");

            // When Success is false, nothing is added after the clear, so no dots are drawn and
            // the counters keep their previous text.
            if (result.getBoolean("Success")) {
                JSONObject detailResult = result.getJSONObject("Result");

                JSONArray array = detailResult.getJSONArray("Attendances");

                // One Calendar is reused for all records. Each record sets day, year and month
                // before CalendarDay.from reads it.
                Calendar calendar = Calendar.getInstance();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    SubjectInfo attendanceInfo = new SubjectInfo();
                    // Splitting at the first space drops any time part, so a value such as
                    // 3/5/2024 12:00:00 AM becomes 3/5/2024.
                    attendanceInfo.setSubjectId(object.getString("date").split(" ")[0]);
                    attendanceInfo.setSubjectName(object.getString("id"));
                    attendanceInfo.setTeacherName(object.getString("status"));

                    // The date is read as month/day/year: index 1 is the day, index 2 the year and
                    // index 0 the month. The month is reduced by one because Calendar months are
                    // 0-based, so 3/5/2024 gives 5 March 2024.
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(attendanceInfo.getSubjectId().split("/")[1]));
                    calendar.set(Calendar.YEAR, Integer.parseInt(attendanceInfo.getSubjectId().split("/")[2]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(attendanceInfo.getSubjectId().split("/")[0]) - 1);

                    CalendarDay calendarDay = CalendarDay.from(calendar);

                    // Any status other than Present, Absent or Leave, including an unknown one, is
                    // counted as a holiday.
                    if (attendanceInfo.getTeacherName().equals("Present")) {
                        presentDates.add(calendarDay);
                    } else if (attendanceInfo.getTeacherName().equals("Absent")) {
                        absentDates.add(calendarDay);
                    } else if (attendanceInfo.getTeacherName().equals("Leave")) {
                        leaveDates.add(calendarDay);
                    } else {
                        holidayDates.add(calendarDay);
                    }

                    attendanceDetails.add(attendanceInfo);
                }

                // The counts are shown exactly as the server sends them. A missing key throws
                // JSONException, which skips the rest of this block, including the decorators.
                presentDayValue.setText(detailResult.getString("PresentCount"));
                absentDayValue.setText(detailResult.getString("AbsentCount"));
                holidaysValue.setText(detailResult.getString("Holiday"));
                leaveDayValue.setText(detailResult.getString("LeaveCount"));
                totalWorkingDayValue.setText(detailResult.getString("TotalWorkingDay"));
                totalPresentDayValue.setText(detailResult.getString("TotalPresentCount"));
                annualPercentValue.setText(detailResult.getString("AnnualPercentage"));

                // One decorator is added per status, each with its own colour. Each decorator
                // copies its list, so clearing the lists on the next response does not change dots
                // already added.
                calendarView.addDecorators(new DayViewDecorator[]{
                        new ColoredDaysDecorator(Color.parseColor("#FF1A1A"), absentDates)
                });

                calendarView.addDecorators(new DayViewDecorator[]{
                        new ColoredDaysDecorator(Color.parseColor("#33CC33"), presentDates)
                });

                calendarView.addDecorators(new DayViewDecorator[]{
                        new ColoredDaysDecorator(Color.parseColor("#EDC600"), leaveDates)
                });

                calendarView.addDecorators(new DayViewDecorator[]{
                        new ColoredDaysDecorator(Color.parseColor("#0066FF"), holidayDates)
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadingDialog.dismiss();
    }

    /**
     * Puts a dot of radius 10, in the given colour, under each day in its set.
     */
    private class ColoredDaysDecorator implements DayViewDecorator {
        private final int color;
        private final HashSet<CalendarDay> dates;

        public ColoredDaysDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            // Copying into a HashSet gives constant-time lookups in shouldDecorate. It also keeps
            // the decorator fixed after the source list is cleared.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // CalendarDay compares by date, so any instance for the same day matches.
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new DotSpan(10, color));
        }
    }

    // Marks every Sunday of the given month (0-based) as a holiday and returns how many there are.
    public int markSundays(int year, int month) {
        // Example: year 2024, month 5 (June) starts on a Saturday. Its Sundays are the 2nd, 9th,
        // 16th, 23rd and 30th, and the method returns 5.
        Calendar calendar = Calendar.getInstance();

        // Day 1 is set first so that getActualMaximum measures this month. The loop then sets the
        // full date for each day up to that maximum, so it never rolls into the next month.
        calendar.set(year, month, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        int count = 0;

        for (int i = 1; i <= maxDay; i++) {
            calendar.set(year, month, i);

            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                ++count;
                CalendarDay calendarDay = CalendarDay.from(calendar);
                holidayDates.add(calendarDay);
            }
        }

        // The new decorator covers every holiday collected since the last response.
        calendarView.addDecorators(new DayViewDecorator[]{
                new ColoredDaysDecorator(Color.parseColor("#0066FF"), holidayDates)
        });

        return count;
    }
}
