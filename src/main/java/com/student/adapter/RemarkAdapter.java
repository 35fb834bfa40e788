/*
 * Shows each DailyEntry as a remark row: its date as the title, the first word of its subject, the
 * remark text, and a positive or negative icon taken from its status.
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
import com.student.model.DailyEntry;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class RemarkAdapter extends ArrayAdapter<DailyEntry> {

    private final Context context;
    private final ArrayList<DailyEntry> remarkList;
    public static String defaultText = "";
    Typeface titleTypeface, bodyTypeface;

    public RemarkAdapter(Context context, ArrayList<DailyEntry> remarkList) {
        super(context, R.layout.listitem_remark, remarkList);
        this.context = context;
        this.remarkList = remarkList;
        titleTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontSemibold);
        bodyTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.listitem_remark, parent, false);
        final DailyEntry item = remarkList.get(position);

        TextView remarkTitleView = itemView.findViewById(R.id.textViewTitle);
        remarkTitleView.setText(item.getDate());
        remarkTitleView.setTypeface(titleTypeface);

        TextView noticeView = itemView.findViewById(R.id.textViewNotice);
        // Only the first space-separated token of the subject is shown, so "Math Test" gives
        // "Math". An empty subject gives an empty string. A leading space, as in " Math", also
        // gives an empty string because split keeps the leading empty token.
        noticeView.setText((item.getSubject().split(" "))[0]);
        noticeView.setTypeface(titleTypeface);

        TextView noticeDescriptionView = itemView.findViewById(R.id.textViewNoticeDescription);
        noticeDescriptionView.setText(item.getRemark());
        noticeDescriptionView.setTypeface(bodyTypeface);

        ImageView typeView = itemView.findViewById(R.id.imageViewType);
        // Only exactly "Positive" selects the positive icon. Every other status, including
        // "positive" or an empty string, gets the negative icon. A null status throws.
        typeView.setImageResource(item.getStatus().equals("Positive") ? R.drawable.ic_positive : R.drawable.ic_negative);

        return itemView;
    }

}
