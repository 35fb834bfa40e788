/*
 * Lists BusRoute entries as exam schedule rows. getRouteName fills the exam name, getBusNumber
 * follows an Updated On label and getStopName fills the description. getDriverName is treated as
 * an attachment file name that decides the attachment icon.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.BusRoute;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.util.ArrayList;

public class ExamScheduleAdapter extends ArrayAdapter<BusRoute> {
	
	private final Context context;
	private final ArrayList<BusRoute> schedules;
	Typeface primaryTypeface, secondaryTypeface;
	public static String emptyText = "";
	
	public ExamScheduleAdapter(Context context, ArrayList<BusRoute> schedules) {
		super(context, R.layout.listitem_exam_schedule, schedules);
		this.context = context;
		this.schedules = schedules;
		primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontSemibold);
		secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontRegular);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listitem_exam_schedule, parent, false);
		BusRoute route = schedules.get(position);
		
		TextView examName = (TextView) rowView.findViewById(R.id.textViewExamName);
		examName.setText(route.getRouteName());
		examName.setTypeface(primaryTypeface);

		TextView addedOn = (TextView) rowView.findViewById(R.id.textViewAddedOn);
		addedOn.setText("Updated On  : "+route.getBusNumber());
		addedOn.setTypeface(secondaryTypeface);

		TextView description = (TextView) rowView.findViewById(R.id.textViewDescription);
		// An empty stop name shows a dash, so the description line never appears blank. A null
		// stop name would throw, since equals is called on it.
		String desc = route.getStopName().equals("")?"-":route.getStopName();
		description.setText(desc);
		description.setTypeface(secondaryTypeface);

		ImageView attachmentImageView = (ImageView) rowView.findViewById(R.id.imageViewAttachment);
		// An empty driver name hides the icon; otherwise FileHelper.getFileIconResource maps the
		// name to a file-type drawable. Visibility is set in both branches, so the row never
		// depends on the layout's default. The name must not be null.
		if(route.getDriverName().equals(""))
			attachmentImageView.setVisibility(View.GONE);
		else{
			attachmentImageView.setVisibility(View.VISIBLE);
			// Set File Type Image
			int drawableResourceId = FileHelper.getFileIconResource(route.getDriverName());
			attachmentImageView.setImageResource(drawableResourceId);
		}
		attachmentImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return rowView;
	}
}
