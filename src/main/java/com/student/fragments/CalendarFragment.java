/*
 * Shows the student's school calendar in two tabs: a yearly list of events with sticky headers and
 * a monthly MaterialCalendarView grid with colored dots on event and holiday days. Month changes
 * in the grid call loadEvents, which applies the cached Volley response for the student's calendar
 * URL and, when online, fetches a fresh one. handleCalendarResponse rebuilds the shared events
 * list and the parallel eventDates, holidayDays and eventDays lists, refreshes the list adapter
 * and grid decorators, and works out where the list should scroll. Tapping a list row or a grid
 * day whose event has a name opens a dialog with that event's details.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.student.AppController;
import com.student.adapter.CalendarAdapter;
import com.student.model.StudentRecord;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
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

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CalendarFragment extends Fragment {

    View rootView;
    StickyListHeadersListView eventList;
    Typeface mainTypeface,boldTypeface;

    MaterialCalendarView calendarView;
    LinearLayout bottomLayout;
    TextView yearlyTab,monthlyTab,eventTitleView,holidayTitleView;
    View yearlyIndicator,monthlyIndicator;
    /**
     * Rows shown by the list adapter; handleCalendarResponse clears and refills this same
     * instance, so the adapter built in onCreateView keeps seeing current data.
     */
    ArrayList<StudentRecord> events;

    /**
     * Holds each row's Date string at the same index as its record in events, so an indexOf here
     * gives the position of the matching record.
     */
    ArrayList<String> eventDates;
    List<CalendarDay> allDays;
    /**
     * Grid days for holidays and for other events; their contents are copied into EventDecorator
     * sets and then cleared on the next response.
     */
    List<CalendarDay> holidayDays;
    List<CalendarDay> eventDays;
    Context context;

    SharedPreferences prefs;
    Dialog loadingDialog;
    com.android.volley.toolbox.JsonObjectRequest pendingRequest;
    CalendarAdapter adapter;

    ImageView noDataImage;
    /**
     * Index of the last parsed row whose date is not after the current time; the list is scrolled
     * to it.
     */
    int scrollPosition = 0;

    /**
     * Parses the academic year bounds stored in preferences: month first, then day and four-digit
     * year, and a 12-hour time with an AM/PM marker, in the US locale.
     */
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa", Locale.US);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_calendar, container, false);

        context = getActivity();

        // In this fragment mainTypeface is the regular face and boldTypeface the semibold one.
        mainTypeface = Typeface.createFromAsset(getActivity().getAssets(),ApiConfig.fontRegular);
        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(),ApiConfig.fontSemiboldAlt);
        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        yearlyTab = (TextView) rootView.findViewById(R.id.tvYearlyView);
        monthlyTab = (TextView) rootView.findViewById(R.id.tvMonthlyView);
        yearlyIndicator = rootView.findViewById(R.id.viewYearly);
        monthlyIndicator = rootView.findViewById(R.id.viewMonthly);
        eventList = (StickyListHeadersListView)rootView.findViewById(R.id.listViewCalendar);
        calendarView = (MaterialCalendarView)rootView.findViewById(R.id.calendarView);
        bottomLayout = (LinearLayout)rootView.findViewById(R.id.layoutBottom);
        eventTitleView = (TextView)rootView.findViewById(R.id.tvEventTitle);
        holidayTitleView = (TextView)rootView.findViewById(R.id.tvHolidayTitle);
        noDataImage = (ImageView)rootView.findViewById(R.id.imageViewNoData);

        yearlyTab.setTypeface(mainTypeface);
        monthlyTab.setTypeface(mainTypeface);
        eventTitleView.setTypeface(boldTypeface);
        holidayTitleView.setTypeface(boldTypeface);

        events = new ArrayList<StudentRecord>();
        eventDates = new ArrayList<String>();
        allDays = new ArrayList<CalendarDay>();
        holidayDays = new ArrayList<CalendarDay>();
        eventDays = new ArrayList<CalendarDay>();

        // One loading dialog is built here and reused by every loadEvents call, which only shows
        // it when it is not already showing.
        loadingDialog = new Dialog(context,R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);

        TextView loadingText = (TextView)loadingDialog.findViewById(R.id.textViewLoading);
        loadingText.setTypeface(mainTypeface);

        // The tab listeners only swap visibility and styling: yearly shows the list and hides the
        // grid and bottom layout, monthly does the reverse; neither loads any data.
        yearlyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearlyTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                monthlyTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText));
                yearlyIndicator.setVisibility(View.VISIBLE);
                monthlyIndicator.setVisibility(View.GONE);
                yearlyTab.setTypeface(boldTypeface);
                monthlyTab.setTypeface(mainTypeface);
                eventList.setVisibility(View.VISIBLE);
                calendarView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        });

        monthlyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearlyTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText));
                monthlyTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                yearlyIndicator.setVisibility(View.GONE);
                monthlyIndicator.setVisibility(View.VISIBLE);
                yearlyTab.setTypeface(mainTypeface);
                monthlyTab.setTypeface(boldTypeface);
                eventList.setVisibility(View.GONE);
                calendarView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        // Runs the yearly listener at once, so the screen opens on the list; the adapter is
        // attached just after.
        yearlyTab.performClick();

        adapter = new CalendarAdapter(getActivity(),events);
        eventList.setAdapter(adapter);
        // Uses the clicked position as an index into events; rows whose EventName (kept in
        // section) is empty open nothing.
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentRecord record = events.get(position);
                if(!record.getSection().equals("")) {
                    final Dialog dialog = new Dialog(context, R.style.TransparentBackground);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_calendar);
                    dialog.setCancelable(false);

                    TextView dialogTitleView = (TextView) dialog.findViewById(R.id.textViewDialogTitle);
                    dialogTitleView.setTypeface(boldTypeface);

                    TextView dateView = (TextView) dialog.findViewById(R.id.textViewDate);
                    dateView.setTypeface(boldTypeface);
                    // The dialog shows Date, then EventName with Type in brackets, then
                    // Description, following how handleCalendarResponse maps JSON fields onto
                    // StudentRecord.
                    dateView.setText(record.getName());

                    TextView nameView = (TextView) dialog.findViewById(R.id.textViewName);
                    nameView.setTypeface(mainTypeface);
                    nameView.setText(record.getSection()+" ("+record.getRollNo()+")");

                    TextView detailView = (TextView) dialog.findViewById(R.id.textViewDetail);
                    detailView.setTypeface(mainTypeface);
                    detailView.setText(record.getClassName());

                    TextView okButton = (TextView) dialog.findViewById(R.id.btnOk);
                    okButton.setTypeface(mainTypeface);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });

        // Rebuilds the tapped day as a dd/MM/yyyy string so it can be matched against the server
        // Date strings kept in eventDates.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                DecimalFormat formatter = new DecimalFormat("00");
                int dayOfMonth = date.getCalendar().get(Calendar.DAY_OF_MONTH);
                int month = date.getCalendar().get(Calendar.MONTH);
                int year = date.getCalendar().get(Calendar.YEAR);

                // Calendar.MONTH is zero-based, hence the +1; day 5 of the third month gives
                // 05/03/ followed by the four-digit year. indexOf finds only the first row with
                // that date, so a second event on the same day never opens from the grid.
                String tappedDate = formatter.format(dayOfMonth)+"/"+formatter.format(month+1)+"/"+year;
                if(eventDates.indexOf(tappedDate) >= 0) {
                    StudentRecord record = events.get(eventDates.indexOf(tappedDate));
                    // Same rule as the list: an empty event name opens no dialog.
                    if(!record.getSection().equals("")) {
                        final Dialog dialog = new Dialog(context, R.style.TransparentBackground);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_calendar);
                        dialog.setCancelable(false);

                        TextView dialogTitleView = (TextView) dialog.findViewById(R.id.textViewDialogTitle);
                        dialogTitleView.setTypeface(boldTypeface);

                        TextView dateView = (TextView) dialog.findViewById(R.id.textViewDate);
                        dateView.setTypeface(boldTypeface);
                        dateView.setText(record.getName());

                        TextView nameView = (TextView) dialog.findViewById(R.id.textViewName);
                        nameView.setTypeface(mainTypeface);
                        nameView.setText(record.getSection() + " (" + record.getRollNo() + ")");

                        TextView detailView = (TextView) dialog.findViewById(R.id.textViewDetail);
                        detailView.setTypeface(mainTypeface);
                        detailView.setText(record.getClassName());

                        TextView okButton = (TextView) dialog.findViewById(R.id.btnOk);
                        okButton.setTypeface(boldTypeface);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
            }
        });

        // Days outside the shown month are hidden, so dots appear only on the month's own days.
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_NONE);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Every month change in the grid leads to a full reload through loadEvents.
                loadEvents(date.getCalendar());
            }
        });

        Calendar calendar = Calendar.getInstance();
        // Marks today as the selected day in the grid.
        calendarView.setSelectedDate(calendar.getTime());
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
        calendar.set(calendar.get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));

        try {
            // Both bounds are parsed before either is applied, so if either preference is missing
            // or does not match df's pattern, ParseException skips both and the grid keeps its
            // default range.
            Date minimumDate = df.parse(prefs.getString("AcademicYearStartDate", ""));
            Date maximumDate = df.parse(prefs.getString("AcademicYearEndDate", ""));
            calendarView.state().edit().setMinimumDate(minimumDate).commit();
            calendarView.state().edit().setMaximumDate(maximumDate).commit();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the shared loading dialog only if it is not already up, so overlapping month changes
     * do not stack dialogs.
     */
    private void loadEvents(Calendar calendar) {
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // The six preference values alone decide the URL, and with it the cache entry; the
        // calendar argument does not enter the request.
        String url = String.format(ApiConfig.calendarDataUrl,
                prefs.getString("SchoolId",""),
                prefs.getString("AcademicyearId",""),
                prefs.getString("StandardId",""),
                prefs.getString("DivisionId",""),
                prefs.getString("StudentId",""),
                prefs.getString("StudentTransId",""));

        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        com.android.volley.Cache.Entry entry = cache.get(url);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                // canScroll is false for the cached copy because a network reply, which does
                // scroll, may follow; the offline branch below does the scrolling itself.
                handleCalendarResponse(new JSONObject(data), false);
                // The cached copy is drawn first. With no network there is no reload, and the list
                // is positioned on the cached copy's scrollPosition.
                if(ConnectivityChecker.isNetworkAvailable(context)) {
                    pendingRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,  url, null,
                            new com.android.volley.Response.Listener<JSONObject>(){
                                @Override
                                public void onResponse(JSONObject response) {
                                    com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                                    // canScroll true lets fresh data move the list to the computed
                                    // scrollPosition.
                                    if (response != null) handleCalendarResponse(response,true);
                                }
                            },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(com.android.volley.VolleyError error) {
                                    // The cached rows stay on screen; the dialog was already
                                    // closed when the cached copy was handled.
                                    loadingDialog.dismiss();
                                }
                            });
                    AppController.getInstance().addToRequestQueue(pendingRequest);
                } else {
                    eventList.post(new Runnable() {
                        @Override
                        public void run() {
                            // post defers setSelection until the list has laid out the rows from
                            // the cached copy.
                            eventList.setSelection(scrollPosition);
                        }
                    });
                }
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        } else {
            pendingRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,  url, null,
                    new com.android.volley.Response.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject response) {
                            com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
                            if (response != null) handleCalendarResponse(response,true);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // With no cached copy, an error leaves the list and grid as they were
                            // and only closes the dialog.
                            loadingDialog.dismiss();
                        }
                    });
            AppController.getInstance().addToRequestQueue(pendingRequest);
        }
    }

    /**
     * Replaces the list contents with the server rows and adds the grid decorators. The cached copy
     * passes canScroll as false, a network response as true.
     */
    void handleCalendarResponse(JSONObject response, Boolean canScroll) {
        // Cleared up front so rows from a previous call, cached or network, are never mixed with
        // the new ones.
        events.clear();
        eventDates.clear();
        holidayDays.clear();
        eventDays.clear();

        StudentRecord record;
        Log.w("Calendar Res",response.toString());
        // Reset so that a reply with no rows dated before now scrolls to the top.
        scrollPosition = 0;
        try {
            Calendar today = Calendar.getInstance();
            JSONObject result = response.getJSONObject("getCalendarDataResult");
            Boolean success = result.getBoolean("Success");
            if(success) {
                JSONArray array = result.getJSONArray("Result");
                // lastC is reused for every row; only day, year and month are overwritten, so it
                // keeps the current time of day.
                Calendar lastC = Calendar.getInstance();

                for(int i=0;i<array.length();i++) {
                    JSONObject obj = array.getJSONObject(i);

                    record = new StudentRecord();
                    // Server fields go into StudentRecord as follows: Date into name, Description
                    // into className, EventName into section, Type into rollNo and IsHoliday into
                    // active.
                    record.setId(obj.getString("Id"));
                    record.setName(obj.getString("Date"));
                    record.setClassName(obj.getString("Description"));
                    record.setSection(obj.getString("EventName"));
                    record.setRollNo(obj.getString("Type"));
                    record.setActive(obj.getBoolean("IsHoliday"));
                    // Date is split on '/' as day/month/year, and timestamp receives the
                    // zero-based month; a month part of 03 gives 2. A Date without three numeric
                    // parts throws an unchecked exception, which the JSONException handler does
                    // not catch.
                    record.setTimestamp(Integer.parseInt(record.getName().split("/")[1])-1);

                    events.add(record);
                    eventDates.add(record.getName());

                    // All three fields are set before getTimeInMillis is read, so the Calendar
                    // resolves the new day, month and year together.
                    lastC.set(Calendar.DAY_OF_MONTH, Integer.parseInt(record.getName().split("/")[0]));
                    lastC.set(Calendar.YEAR, Integer.parseInt(record.getName().split("/")[2]));
                    lastC.set(Calendar.MONTH, Integer.parseInt(record.getName().split("/")[1])-1);
                    // Each row at or before now overwrites scrollPosition; with rows in date order
                    // for the 1st, 10th and 20th of a month viewed on the 15th, it ends as 1.
                    if(today.getTimeInMillis() >= lastC.getTimeInMillis()) {
                        scrollPosition = i;
                    }

                    CalendarDay day = CalendarDay.from(lastC);
                    // IsHoliday decides which dot color the day gets.
                    if(record.getActive()) {
                        holidayDays.add(day);
                    } else {
                        eventDays.add(day);
                    }
                }

                // The adapter already holds events, so notifying it is enough to show the new
                // rows.
                adapter.notifyDataSetChanged();
                // Old decorators are removed first so repeated loads do not stack dots on the same
                // days.
                calendarView.removeDecorators();
                calendarView.invalidateDecorators();
                // Opaque ARGB colors: the first marks ordinary event days, the second holidays.
                calendarView.addDecorators(new EventDecorator(0xff0066ff, eventDays));
                calendarView.addDecorators(new EventDecorator(0xffff3300, holidayDays));

                noDataImage.setVisibility(View.GONE);
                // Only network replies scroll; the cached pass leaves the list where it is.
                if(canScroll) {
                    eventList.post(new Runnable() {
                        @Override
                        public void run() {
                            eventList.setSelection(scrollPosition);
                        }
                    });
                }
            } else {
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on success, on Success false and after a JSON error, closing the dialog that
        // loadEvents showed.
        loadingDialog.dismiss();
    }

    /**
     * Draws a dot of radius 10 in its color on each day in its set; the grid asks shouldDecorate
     * for each visible day and calls decorate for those that return true.
     */
    private class EventDecorator implements DayViewDecorator {

        private final int color;
        private final HashSet<CalendarDay> dates;

        public EventDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            // Copied into a HashSet, so clearing holidayDays or eventDays on a later load does not
            // change which days are marked, and lookups use CalendarDay equality.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new DotSpan(10.0F, color));
        }
    }
}
