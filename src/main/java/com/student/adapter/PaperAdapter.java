/*
 * Lists Paper items in the same row shape as notices. The subject is the semibold heading, the
 * description is the body text, and an attachment icon appears only for a non-empty attachment
 * URL. The date view is cleared, and the more view is only given a font.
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
import com.student.model.Paper;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.util.ArrayList;

public class PaperAdapter extends ArrayAdapter<Paper> {

    private final Context context;
    private final ArrayList<Paper> paperList;
    public static String defaultText = "";
    /**
     * Both fonts are loaded in the constructor from the font paths held in ApiConfig and reused
     * for every row.
     */
    Typeface noticeTypeface, bodyTypeface;

    public PaperAdapter(Context context, ArrayList<Paper> paperList) {
        super (context, R.layout.listitem_paper, paperList);
        this.context = context;
        this.paperList = paperList;
        noticeTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontSemibold);
        bodyTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated per call, so the row never inherits the icon visibility of a
        // previously shown paper.
        View itemView = inflater.inflate (R.layout.listitem_paper, parent, false);
        final Paper item = paperList.get(position);

        TextView dateView = itemView.findViewById(R.id.textViewDate);
        dateView.setText("");
        dateView.setTypeface(bodyTypeface);

        TextView moreView = itemView.findViewById (R.id.textViewMore);
        moreView.setTypeface (bodyTypeface);

        TextView noticeView = itemView.findViewById(R.id.textViewNotice);
        noticeView.setText (item.getSubject());
        noticeView.setTypeface(noticeTypeface);

        TextView noticeDescriptionView = itemView.findViewById(R.id.textViewNoticeDescription);
        noticeDescriptionView.setText (item.getDescription());
        noticeDescriptionView.setTypeface(bodyTypeface);

        ImageView attachmentView = itemView.findViewById(R.id.imageViewAttachment);
        // Visibility is set in both branches, while the icon resource is set only when the icon is
        // shown. A whitespace-only URL still counts as present and gets an icon. A null URL
        // throws.
        if(item.getAttachmentUrl().equals("")) {
            attachmentView.setVisibility(View.GONE);
        } else {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setImageResource(FileHelper.getFileIconResource(item.getAttachmentUrl()));
        }

        return itemView;
    }

}
