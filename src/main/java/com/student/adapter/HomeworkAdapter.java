/*
 * Renders each Event as a row with its title in the top text view and its venue below. A file icon
 * and a divider line appear only when the event's end time string is non-empty. No custom fonts
 * are applied, so the text keeps the layout's own styling.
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

public class HomeworkAdapter extends ArrayAdapter<Event> {

    private final Context context;
    private final ArrayList<Event> homeworkList;
    public static String defaultText = "";

    public HomeworkAdapter(Context context, ArrayList<Event> homeworkList) {
        super(context, R.layout.listitem_homework_new, homeworkList);
        this.context = context;
        this.homeworkList = homeworkList;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.listitem_homework_new, parent, false);
        Event item = homeworkList.get(position);

        TextView dateView = itemView.findViewById(R.id.textViewDate);
        dateView.setText(item.getTitle());

        TextView noticeDescriptionView = itemView.findViewById(R.id.textViewNoticeDescription);
        noticeDescriptionView.setText(item.getVenue());

        View line = itemView.findViewById(R.id.viewLine);

        ImageView attachmentView = itemView.findViewById(R.id.imageViewAttachment);
        // The icon and the divider line are hidden and shown together, so the line never appears
        // without an icon. getEndTime must not return null here.
        if(item.getEndTime().equals("")) {
            attachmentView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            attachmentView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            // The end time string is what FileHelper maps to an icon resource here.
            attachmentView.setImageResource(FileHelper.getFileIconResource(item.getEndTime()));
        }

        return itemView;
    }

}
