/*
 * Shows StudentRecord events grouped under sticky month headers. StickyListHeaders calls
 * getHeaderId per position and puts adjacent rows with the same id under one header built by
 * getHeaderView. Here the id is the record's timestamp, which getHeaderView also uses as a
 * zero-based month index. Each record's getName is read as a slash-separated day, month and year
 * string, both for the header's year and for the row's date badge.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.StudentRecord;
import com.student.util.ApiConfig;

import java.util.ArrayList;
import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CalendarAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private final Context context;
	private final ArrayList<StudentRecord> events;
	Typeface primaryTypeface, secondaryTypeface;
	private LayoutInflater inflater;

	// Month images
	Integer[] monthImages = {
			R.drawable.january,
			R.drawable.february,
			R.drawable.march,
			R.drawable.april,
			R.drawable.may,
			R.drawable.june,
			R.drawable.july,
			R.drawable.august,
			R.drawable.september,
			R.drawable.october,
			R.drawable.november,
			R.drawable.december
	};

	/**
	 * One color per month. getView picks a color by row position modulo 12, not by the record's
	 * month.
	 */
	Integer[] monthColors = {
			1442796114,
			1440760059,
			1434209791,
			1431531006,
			1426101896,
			1430555391,
			1431088976,
			1435222858,
			1439554617,
			1442824455,
			1442813952,
			1442797346
	};

	/**
	 * Indexed by the zero-based month taken from getTimestamp, so index 0 is January; monthImages
	 * uses the same index.
	 */
	String[] monthNames = {
			"January",
			"February",
			"March",
			"April",
			"May",
			"June",
			"July",
			"August",
			"September",
			"October",
			"November",
			"December"
	};

	public CalendarAdapter(Context context, ArrayList<StudentRecord> events) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.events = events;
		primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontSemibold);
		secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontRegular);
	}

	class HeaderHolder {
		TextView titleView;
		RelativeLayout layout;
		ImageView iconView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with equal timestamps share a header. Since the timestamp doubles as a month index,
		// events of one month form one group when they sit next to each other in the list.
		return events.get(position).getTimestamp();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		// Headers reuse convertView, with a holder kept in the view's tag, so findViewById runs
		// only when a header is first inflated.
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.listitem_calendar_header, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.textVieHeader);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutHeader);
			holder.iconView = (ImageView) convertView.findViewById(R.id.ivMonth);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		// Header shows the month name and year
		StudentRecord schedule = events.get(position);
		holder.titleView.setTypeface(primaryTypeface);
		// The timestamp must be 0 to 11, or the array lookups throw. For example, a timestamp of 2
		// and a name whose third slash part is the year give March, a comma and that year.
		Integer month = Integer.parseInt(schedule.getTimestamp()+"");
		String monthTitle = monthNames[month] + String.format(", %s", schedule.getName().split("/")[2]);
		holder.titleView.setText(monthTitle);
		holder.iconView.setImageResource(monthImages[month]);
		return convertView;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listitem_calendar, parent, false);
		StudentRecord schedule = events.get(position);

		TextView title = (TextView) rowView.findViewById(R.id.textViewTitle);
		title.setText(schedule.getClassName());
		title.setTypeface(primaryTypeface);

		// Only day, year and month are set, so the time of day stays at now. The month part is
		// one-based in the name, so a middle part of 3 becomes Calendar.MONTH 2. The name needs at
		// least three numeric slash parts, or parsing throws.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(schedule.getName().split("/")[0]));
		cal.set(Calendar.YEAR, Integer.parseInt(schedule.getName().split("/")[2]));
		cal.set(Calendar.MONTH, Integer.parseInt(schedule.getName().split("/")[1]) - 1);

		TextView date = (TextView) rowView.findViewById(R.id.textViewDate);
		// The pattern prints the two-digit day, then the abbreviated weekday name on a second
		// line.
		date.setText(String.format("%s", DateFormat.format("dd\nEEE", cal)));
		date.setTypeface(primaryTypeface);

		// Set Shape
		GradientDrawable drawable = (GradientDrawable) title.getBackground().mutate();
		// mutate gives this row its own copy of the background, so setting the color does not
		// recolor other views sharing the same shape drawable. The title background must be a
		// GradientDrawable for the cast to hold. Position 13 gives 13 % 12 = 1, the second color.
		drawable.setColor(monthColors[position%12]);
		return rowView;
	}
}
