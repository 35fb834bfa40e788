/*
 * Lists FeeInfo entries as one-line exam result rows, each showing only the entry's getAmount text
 * in the regular font.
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
import com.student.model.FeeInfo;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class ExamResultsAdapter extends ArrayAdapter<FeeInfo> {
	
	private final Context context;
	private final ArrayList<FeeInfo> results;
	Typeface primaryTypeface, secondaryTypeface;
	public static String emptyText = "";
	
	public ExamResultsAdapter(Context context, ArrayList<FeeInfo> results) {
		super(context, R.layout.listitem_exam_results, results);
		this.context = context;
		this.results = results;
		primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontSemibold);
		secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontRegular);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listitem_exam_results, parent, false);
		FeeInfo exam = results.get(position);
		
		TextView textView = (TextView) rowView.findViewById(R.id.textViewTitle);
		textView.setText(exam.getAmount());
		textView.setTypeface(secondaryTypeface);
		
		return rowView;
	}
}
