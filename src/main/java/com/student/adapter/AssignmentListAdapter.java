/*
 * Renders Announcement entries as assignment rows. ArrayAdapter counts from the list passed to its
 * constructor, while getView reads the same list through the assignments field, so both see the
 * same entries. Each row shows a title and a subject-and-description block, plus a file-type icon
 * only when the entry carries an attachment name.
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
import com.student.model.Announcement;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.util.ArrayList;

public class AssignmentListAdapter extends ArrayAdapter<Announcement> {
	
	private final Context context;
	private final ArrayList<Announcement> assignments;
	Typeface primaryTypeface, secondaryTypeface;
	public static String emptyText = "";
	
	public AssignmentListAdapter(Context context, ArrayList<Announcement> assignments) {
		super(context, R.layout.listitem_assignment, assignments);
		this.context = context;
		this.assignments = assignments;
		primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontSemibold);
		secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontRegular);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listitem_assignment, parent, false);
		Announcement assignment = assignments.get(position);

		// The date and the more link are blanked or hidden in every row, so only the title, the
		// description and the icon carry data.
		TextView date = (TextView) rowView.findViewById(R.id.textViewDate);
		date.setText("");
		date.setTypeface(secondaryTypeface);

		TextView more = (TextView) rowView.findViewById(R.id.textViewMore);
		more.setTypeface(secondaryTypeface);
		more.setVisibility(View.GONE);

		TextView assignment_title = (TextView) rowView.findViewById(R.id.textViewNotice);
		assignment_title.setText(assignment.getTitle());
		assignment_title.setTypeface(primaryTypeface);

		TextView assignment_description = (TextView) rowView.findViewById(R.id.textViewNoticeDescription);
		// getDate fills the Subject line and getMessage the Desc line, joined by a newline into
		// one text view.
		assignment_description.setText("Subject : "+ assignment.getDate()+"\nDesc : "+assignment.getMessage());
		assignment_description.setTypeface(secondaryTypeface);

		ImageView attachment_icon = (ImageView) rowView.findViewById(R.id.imageViewAttachment);
		// getSender is used as an attachment file name. An empty name hides the icon, and any
		// other name picks an icon by file type. It must not be null, since equals is called on
		// it.
		if(assignment.getSender().equals("")){
			attachment_icon.setVisibility(View.GONE);
		}else{
			attachment_icon.setVisibility(View.VISIBLE);
			attachment_icon.setImageResource(FileHelper.getFileIconResource(assignment.getSender()));
		}
		return rowView;
	}
}
