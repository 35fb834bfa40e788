/*
 * Renders syllabus ClassSession items as rows of listitem_syllabus, writing the course name as the
 * heading in a semibold asset font and a two-line Subject/Type summary in the regular one. The
 * date field is blanked and the "more" label hidden on every row, and the value from
 * getTeacherName is treated as an attachment file name that decides whether and which file icon
 * shows.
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
import com.student.model.ClassSession;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.util.ArrayList;

public class SyllabusAdapter extends ArrayAdapter<ClassSession> {

    public static String defaultText = "";
    private final Context context;
    Typeface noticeTypeface, bodyTypeface;
    private final ArrayList<ClassSession> syllabusList;

    /**
     * Both typefaces are loaded from assets once per adapter and shared by all rows, instead of
     * once per getView call.
     */
    public SyllabusAdapter(Context context, ArrayList<ClassSession> syllabusList) {
        super(context, R.layout.listitem_syllabus, syllabusList);
        this.context = context;
        this.syllabusList = syllabusList;
        noticeTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontSemibold);
        bodyTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_syllabus, parent, false);

        ClassSession data = syllabusList.get(position);

        TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
        textViewDate.setText("");
        textViewDate.setTypeface(bodyTypeface);
        TextView textViewMore = (TextView) convertView.findViewById(R.id.textViewMore);
        textViewMore.setTypeface(bodyTypeface);
        textViewMore.setVisibility(View.GONE);
        TextView textViewNotice = (TextView) convertView.findViewById(R.id.textViewNotice);
        textViewNotice.setText(data.getCourseName());
        textViewNotice.setTypeface(noticeTypeface);
        TextView textViewDescription = (TextView) convertView.findViewById(R.id.textViewNoticeDescription);
        // Builds the two-line body, e.g. schedule "Maths" and notes "Notes PDF" give "Subject :
        // Maths" above "Type : Notes PDF"; a null part prints as "null".
        textViewDescription.setText("Subject : " + data.getSchedule() + "\nType : " + data.getNotes());
        textViewDescription.setTypeface(bodyTypeface);

        final ImageView imageViewAttachment = (ImageView) convertView.findViewById(R.id.imageViewAttachment);
        // An empty value hides the icon; otherwise FileHelper maps its ending to an icon, such as
        // ".docx" to ic_doc, with ic_file for anything unrecognised.
        if (data.getTeacherName().equals("")){
            imageViewAttachment.setVisibility(View.GONE);
        }else {
            imageViewAttachment.setVisibility(View.VISIBLE);
            imageViewAttachment.setImageResource(FileHelper.getFileIconResource(data.getTeacherName()));
        }
        imageViewAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }
}
