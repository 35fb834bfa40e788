/*
 * Renders each Ptm record as a block of six label, separator and value rows: date, attender, type,
 * point, parent remark and teacher remark. Labels and separators are only styled here; the item
 * supplies just the six values. The date row and both remark rows use the semibold font, and the
 * other three use the regular font. The block's background turns red when the attender is "none"
 * in any letter case and green otherwise.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.Ptm;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class PtmAdapter extends ArrayAdapter<Ptm> {

    private final Context context;
    private final ArrayList<Ptm> ptmList;
    public static String defaultText = "";
    Typeface titleTypeface, attenderTypeface;

    public PtmAdapter(Context context, ArrayList<Ptm> ptmList) {
        super(context, R.layout.listitem_ptm, ptmList);
        this.context = context;
        this.ptmList = ptmList;
        // titleTypeface goes to the date and remark rows, and attenderTypeface goes to the
        // attender, type and point rows.
        titleTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontSemibold);
        attenderTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.listitem_ptm, parent, false);
        // A fresh row is inflated per call, so the background color chosen at the end never
        // carries over from another record.
        final Ptm item = ptmList.get(position);

        TextView dateTitleView = itemView.findViewById(R.id.textViewDateTitle);
        // The title and separator views get no text from the item; their wording comes from the
        // layout.
        dateTitleView.setTypeface(titleTypeface);

        TextView dateSeperateView = itemView.findViewById(R.id.textViewDateSeperate);
        dateSeperateView.setTypeface(titleTypeface);

        TextView dateView = itemView.findViewById(R.id.textViewDate);
        dateView.setText(item.getDate());
        dateView.setTypeface(titleTypeface);


        TextView attenderTitleView = itemView.findViewById(R.id.textViewAttenderTitle);
        attenderTitleView.setTypeface(attenderTypeface);

        TextView attenderSeperateView = itemView.findViewById(R.id.textViewAttenderSeperate);
        attenderSeperateView.setTypeface(attenderTypeface);

        TextView attenderView = itemView.findViewById(R.id.textViewAttender);
        // The attender text is shown as-is; only the color check at the end lowercases it.
        attenderView.setText(item.getAttender());
        attenderView.setTypeface(attenderTypeface);


        TextView typeTitleView = itemView.findViewById(R.id.textViewTypeTitle);
        typeTitleView.setTypeface(attenderTypeface);

        TextView typeSeperateView = itemView.findViewById(R.id.textViewTypeSeperate);
        typeSeperateView.setTypeface(attenderTypeface);

        TextView typeView = itemView.findViewById(R.id.textViewType);
        typeView.setText(item.getType());
        typeView.setTypeface(attenderTypeface);


        TextView pointTitleView = itemView.findViewById(R.id.textViewPointTitle);
        pointTitleView.setTypeface(attenderTypeface);

        TextView pointSeperateView = itemView.findViewById(R.id.textViewPointSeperate);
        pointSeperateView.setTypeface(attenderTypeface);

        TextView pointView = itemView.findViewById(R.id.textViewPoint);
        pointView.setText(item.getPoint());
        pointView.setTypeface(attenderTypeface);


        TextView parentRemarkTitleView = itemView.findViewById(R.id.textViewParentRemarkTitle);
        parentRemarkTitleView.setTypeface(titleTypeface);

        TextView parentRemarkSeperateView = itemView.findViewById(R.id.textViewParentRemarkSeperate);
        parentRemarkSeperateView.setTypeface(titleTypeface);

        TextView parentRemarkView = itemView.findViewById(R.id.textViewParentRemark);
        parentRemarkView.setText(item.getParentRemark());
        // Remarks use the semibold font, matching the date row rather than the attender group.
        parentRemarkView.setTypeface(titleTypeface);


        TextView teacherRemarkTitleView = itemView.findViewById(R.id.textViewTeacherRemarkTitle);
        teacherRemarkTitleView.setTypeface(titleTypeface);

        TextView teacherRemarkSeperateView = itemView.findViewById(R.id.textViewTeacherRemarkSeperate);
        teacherRemarkSeperateView.setTypeface(titleTypeface);

        TextView teacherRemarkView = itemView.findViewById(R.id.textViewTeacherRemark);
        teacherRemarkView.setText(item.getTeacherRemark());
        teacherRemarkView.setTypeface(titleTypeface);

        LinearLayout layoutType = itemView.findViewById(R.id.layoutType);
        // The attender is lowercased before the exact compare, so "None" and "NONE" both give red.
        // An empty attender or any other name gives green. A null attender throws here.
        if(item.getAttender().toLowerCase().equals("none")) {
            layoutType.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
        } else {
            layoutType.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
        }

        return itemView;
    }

}
