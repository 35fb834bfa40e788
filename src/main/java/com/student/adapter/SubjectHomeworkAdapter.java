/*
 * Renders homework Event items as rows of listitem_subject_homework: the description goes in the
 * date field, the venue in the description field, and the value from getEndTime is treated as an
 * attachment file name whose ending picks the icon through FileHelper.getFileIconResource. Each
 * getView inflates a new row and fills it from the list passed to the constructor.
 */
package com.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.Event;
import com.student.util.FileHelper;

import java.util.ArrayList;

public class SubjectHomeworkAdapter extends ArrayAdapter<Event> {

    public static String defaultText = "";
    private final Context context;
    private final ArrayList<Event> homeworkList;

    public SubjectHomeworkAdapter(Context context, ArrayList<Event> homeworkList) {
        super(context, R.layout.listitem_subject_homework, homeworkList);
        this.context = context;
        this.homeworkList = homeworkList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_subject_homework,
                    parent, false);

       Event data = homeworkList.get(position);

        TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
        textViewDate.setText(data.getDescription());
        TextView textViewDescription = (TextView) convertView.findViewById(R.id.textViewNoticeDescription);
        textViewDescription.setText(data.getVenue());

        View viewLine = convertView.findViewById(R.id.viewLine);
        final ImageView imageViewAttachment = (ImageView) convertView.findViewById(R.id.imageViewAttachment);
        // An empty getEndTime hides both the attachment icon and its separator line; any other
        // value shows both, e.g. "sheet.PDF" gets the ic_pdf icon. A null value would throw here,
        // so the model must supply at least an empty string.
        if (data.getEndTime().equals("")){
            imageViewAttachment.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }else {
            imageViewAttachment.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            imageViewAttachment.setImageResource(FileHelper.getFileIconResource(data.getEndTime()));
        }

        return convertView;

    }

}
