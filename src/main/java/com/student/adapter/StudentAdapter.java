/*
 * Lists Homework entries as student rows showing enrollment number, name and roll number in one
 * regular font. The row's background and text colors are set from the entry's status code. The
 * three text views are filled first and recolored afterwards, so each status branch only touches
 * colors.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.Homework;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class StudentAdapter extends ArrayAdapter<Homework> {

    private final Context context;
    private final ArrayList<Homework> studentList;
    public static String defaultText = "";
    /**
     * One typeface serves all three text views, created from the regular font path in ApiConfig.
     */
    Typeface typeface;

    public StudentAdapter(Context context, ArrayList<Homework> studentList) {
        super(context, R.layout.listitem_student, studentList);
        this.context = context;
        this.studentList = studentList;
        typeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.listitem_student, parent, false);
        final Homework item = studentList.get(position);
        // This layout is the view whose background the status check recolors. getStatus must not
        // return null, since the check calls equals on it.
        RelativeLayout layoutBackground = itemView.findViewById(R.id.layoutBackground);

        TextView enrollmentView = itemView.findViewById(R.id.textViewEnrollmentNo);
        // An enrollment number of 12 is shown as "E No.: 12".
        enrollmentView.setText("E No.: " + item.getEnrollmentNo());
        enrollmentView.setTypeface(typeface);

        TextView nameView = itemView.findViewById(R.id.textViewName);
        nameView.setText(item.getName());
        nameView.setTypeface(typeface);

        TextView rollView = itemView.findViewById(R.id.textViewRollNo);
        // Likewise, a roll number of 7 becomes "R No.: 7".
        rollView.setText("R No.: " + item.getRollNo());
        rollView.setTypeface(typeface);

        // The status match is exact. "L" and "A" each get their own opaque background with white
        // text. Any other value gets a fully transparent background with dark text. All
        // three text colors are set in every branch, so every row gets a complete color set.
        if(item.getStatus().equals("L"))  {
            layoutBackground.setBackgroundColor(0xFFA1A1A1);
            enrollmentView.setTextColor(0xFFFFFFFF);
            nameView.setTextColor(0xFFFFFFFF);
            rollView.setTextColor(0xFFFFFFFF);
        } else if(item.getStatus().equals("A"))  {
            layoutBackground.setBackgroundColor(0xFFE62E00);
            enrollmentView.setTextColor(0xFFFFFFFF);
            nameView.setTextColor(0xFFFFFFFF);
            rollView.setTextColor(0xFFFFFFFF);
        } else {
            // Color.TRANSPARENT lets whatever is behind the row show through instead of a fixed
            // fill.
            layoutBackground.setBackgroundColor(Color.TRANSPARENT);
            enrollmentView.setTextColor(0xFF2D2D2D);
            nameView.setTextColor(0xFF2D2D2D);
            rollView.setTextColor(0xFF2D2D2D);
        }

        return itemView;
    }

}
