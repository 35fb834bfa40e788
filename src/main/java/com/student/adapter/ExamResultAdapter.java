/*
 * Lists per-subject exam results from ContactPerson entries. Each row shows the subject and a
 * description built from optional mark and grade lines. Whatever entry ends the list is drawn in
 * the bold primary font.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.ContactPerson;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class ExamResultAdapter extends ArrayAdapter<ContactPerson> {
	
	private final Context context;
	private final ArrayList<ContactPerson> results;
	Typeface primaryTypeface, secondaryTypeface;
	public static String emptyText = "";
	
	public ExamResultAdapter(Context context, ArrayList<ContactPerson> results) {
		super(context, R.layout.listitem_exam_result, results);
		this.context = context;
		this.results = results;
		primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontSemibold);
		secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontRegular);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listitem_exam_result, parent, false);
		ContactPerson sabjectResult = results.get(position);

		TextView date = (TextView) rowView.findViewById(R.id.textViewDate);
		// The date view is left blank in every row.
		date.setText("");
		date.setTypeface(secondaryTypeface);

		TextView title = (TextView) rowView.findViewById(R.id.textViewNotice);
		title.setText(sabjectResult.getSubject());
		title.setTypeface(secondaryTypeface);

		TextView description = (TextView) rowView.findViewById(R.id.textViewNoticeDescription);
		description.setText("");
		// The mark and grade lines are each optional, and if both are empty the description stays
		// blank. getMarkObtain() and getGradeObtain() must not be null, since equals is called on them.
		if(!sabjectResult.getMarkObtain().equals(""))
			description.append("Mark : "+sabjectResult.getMarkObtain()+"");

		if(!sabjectResult.getGradeObtain().equals("")){
			// A newline goes in only when a mark line came first, so a grade alone has no leading
			// blank line. Mark 78 with grade B gives two lines, and grade B alone gives one.
			if(!description.getText().toString().equals(""))
				description.append("\n");
			description.append("Grade : "+sabjectResult.getGradeObtain());
		}
		description.setTypeface(secondaryTypeface);

		// With five results, only position 4 is bold. Each call inflates a fresh row, so other
		// rows never inherit the bold style and need no reset.
		if(position == (results.size()-1)){
			title.setTypeface(primaryTypeface, Typeface.BOLD);
			description.setTypeface(primaryTypeface, Typeface.BOLD);
		}
		return rowView;
	}
}
