/*
 * Builds one row per Leave showing the date range as heading, the reason, the sender, and a status
 * icon with a background color. Status makes a three-way choice: approved, rejected, or anything
 * else treated as pending. Fonts are loaded once per adapter and shared by all rows.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.Leave;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class LeaveAdapter extends ArrayAdapter<Leave> {

    private final Context context;
    private final ArrayList<Leave> leaveList;
    public static String defaultText = "";
    Typeface noticeTypeface, bodyTypeface;

    public LeaveAdapter(Context context, ArrayList<Leave> leaveList) {
        super(context, R.layout.listitem_leave, leaveList);
        this.context = context;
        this.leaveList = leaveList;
        noticeTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontSemibold);
        bodyTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and ignores rowView, so icon and color choices from a
        // previous row cannot carry over into this one.
        View itemView = inflater.inflate(R.layout.listitem_leave, parent, false);

        final Leave item = leaveList.get(position);

        TextView dateView = itemView.findViewById(R.id.textViewDate);
        dateView.setText("");
        dateView.setTypeface(bodyTypeface);

        TextView noticeView = itemView.findViewById(R.id.textViewNotice);
        // A from date of A and a to date of B gives "A - B".
        noticeView.setText(item.getFromDate() + " - " + item.getToDate());
        noticeView.setTypeface(noticeTypeface);

        TextView noticeDescriptionView = itemView.findViewById(R.id.textViewNoticeDescription);
        noticeDescriptionView.setText(item.getReason());
        noticeDescriptionView.setTypeface(bodyTypeface);

        TextView byView = itemView.findViewById(R.id.textViewBy);
        // A sender of X is shown as "From, X".
        byView.setText("From, " + item.getSender());
        byView.setTypeface(bodyTypeface);

        ImageView imageViewStatus = itemView.findViewById(R.id.imageViewStatus);
        LinearLayout layoutType = itemView.findViewById(R.id.layoutType);

        // Matching is exact and case-sensitive. Lower-case "approved", an empty string or any
        // unknown value falls through to the pending icon and yellow background. A null status
        // throws before any branch runs.
        if(item.getStatus().equals("Approved")) {
            imageViewStatus.setImageResource(R.drawable.ic_approved);
            // ContextCompat resolves the color resource against this adapter's context, so that
            // context decides the actual shade.
            layoutType.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
        } else if(item.getStatus().equals("Rejected")) {
            imageViewStatus.setImageResource(R.drawable.ic_rejected);
            layoutType.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
        } else {
            imageViewStatus.setImageResource(R.drawable.ic_pending);
            layoutType.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
        }

        return itemView;
    }

}
