/*
 * Turns each LeaveRequest in the given list into a row. The heading is the from and to dates
 * joined by an arrow, the body is the reason, and an optional file icon is chosen from the status
 * string. Both fonts are loaded once in the constructor and reused by every getView call.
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
import com.student.model.LeaveRequest;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.util.ArrayList;

public class HolidayHomeworkAdapter extends ArrayAdapter<LeaveRequest> {

    private final Context context;
    private final ArrayList<LeaveRequest> homeworkList;
    public static String defaultText = "";
    Typeface bodyTypeface, noticeTypeface;

    public HolidayHomeworkAdapter(Context context, ArrayList<LeaveRequest> homeworkList) {
        // Passing the same list to ArrayAdapter makes its count and item lookups match the
        // homeworkList that getView indexes.
        super(context, R.layout.listitem_holiday_homework, homeworkList);
        this.context = context;
        this.homeworkList = homeworkList;
        noticeTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontSemibold);
        bodyTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.listitem_holiday_homework, parent, false);
        final LeaveRequest item = homeworkList.get(position);

        TextView dateView = itemView.findViewById(R.id.textViewDate);
        // The date slot is always blanked; only its font is set.
        dateView.setText("");
        dateView.setTypeface(bodyTypeface);

        TextView moreView = itemView.findViewById (R.id.textViewMore);
        moreView.setTypeface (bodyTypeface);

        TextView noticeView = itemView.findViewById(R.id.textViewNotice);
        // A from date of A and a to date of B shows as "A > B".
        noticeView.setText(item.getFromDate() + " > " + item.getToDate());
        noticeView.setTypeface(noticeTypeface);

        TextView noticeDescriptionView = itemView.findViewById(R.id.textViewNoticeDescription);
        noticeDescriptionView.setText(item.getReason());
        noticeDescriptionView.setTypeface(bodyTypeface);

        ImageView attachmentView = itemView.findViewById(R.id.imageViewAttachment);
        // Only an exactly empty status hides the icon. A null status would throw here, so callers
        // must supply a string.
        if(item.getStatus().equals("")) {
            attachmentView.setVisibility(View.GONE);
        } else {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setImageResource(FileHelper.getFileIconResource(item.getStatus()));
        }

        return itemView;
    }
}
