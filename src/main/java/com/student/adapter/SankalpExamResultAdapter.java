/*
 * Lists CourseInfo entries as exam result rows with five text columns, all in the regular font.
 * ArrayAdapter counts from the list given to its constructor, while getView reads the same list
 * through the results field, so both reflect the same entries.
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
import com.student.model.CourseInfo;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class SankalpExamResultAdapter extends ArrayAdapter<CourseInfo> {

    private final Context context;
    private final ArrayList<CourseInfo> results;
    Typeface primaryTypeface, secondaryTypeface;
    public static String emptyText = "";

    public SankalpExamResultAdapter(Context context, ArrayList<CourseInfo> results) {
        super(context, R.layout.listitem_exam_result_sankalp, results);
        this.context = context;
        this.results = results;
        primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontSemibold);
        secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontRegular);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, ignoring convertView, so no value from another row
        // carries over.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listitem_exam_result_sankalp, parent, false);
        CourseInfo sabjectResult = results.get(position);

        // The columns use the getters as they stand: getDescription fills the subject,
        // getCourseName the date, getDuration the obtained mark, getCredits the total mark and
        // getDepartment the pass mark.
        TextView title = (TextView) rowView.findViewById(R.id.textViewSubject);
        title.setText(sabjectResult.getDescription());
        title.setTypeface(secondaryTypeface);

        TextView date = (TextView) rowView.findViewById(R.id.textViewDate);
        date.setText(sabjectResult.getCourseName());
        date.setTypeface(secondaryTypeface);

        TextView obtainMark = (TextView) rowView.findViewById(R.id.textViewObtainMark);
        obtainMark.setText(sabjectResult.getDuration());
        obtainMark.setTypeface(secondaryTypeface);

        TextView totalMark = (TextView) rowView.findViewById(R.id.textViewTotalMark);
        totalMark.setText(sabjectResult.getCredits());
        totalMark.setTypeface(secondaryTypeface);

        TextView passMark = (TextView) rowView.findViewById(R.id.textViewPassMark);
        passMark.setText(sabjectResult.getDepartment());
        passMark.setTypeface(secondaryTypeface);

        return rowView;
    }
}
