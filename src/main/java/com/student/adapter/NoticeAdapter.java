/*
 * Renders each Notice as a row with its date as the semibold heading, its text as the body, and a
 * file-type icon when an attachment URL is present. The separate date and more views are only
 * styled here. The date slot's layout text is replaced by an empty string.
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
import com.student.model.Notice;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.util.ArrayList;

public class NoticeAdapter extends ArrayAdapter<Notice> {

    private final Context context;
    private final ArrayList<Notice> noticeList;
    public static String defaultText = "";
    Typeface noticeTypeface, bodyTypeface;

    public NoticeAdapter(Context context, ArrayList<Notice> noticeList) {
        super(context, R.layout.listitem_notice, noticeList);
        this.context = context;
        this.noticeList = noticeList;
        // Fonts are read from assets once here rather than in getView, which runs for every
        // visible row.
        noticeTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontSemibold);
        bodyTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.listitem_notice, parent, false);
        final Notice item = noticeList.get(position);

        TextView dateView = itemView.findViewById(R.id.textViewDate);
        dateView.setText("");
        dateView.setTypeface(bodyTypeface);

        TextView moreView = itemView.findViewById (R.id.textViewMore);
        moreView.setTypeface (bodyTypeface);

        TextView noticeView = itemView.findViewById(R.id.textViewNotice);
        // The notice's date fills the heading view, while the view named for the date stays empty.
        noticeView.setText(item.getDate());
        noticeView.setTypeface(noticeTypeface);

        TextView noticeDescriptionView = itemView.findViewById(R.id.textViewNoticeDescription);
        noticeDescriptionView.setText(item.getText());
        noticeDescriptionView.setTypeface(bodyTypeface);

        ImageView attachmentView = itemView.findViewById(R.id.imageViewAttachment);
        // An exactly empty URL hides the icon. Any other string, even one with only spaces, shows
        // an icon that FileHelper picks from the URL. getAttachmentUrl must not return null.
        if(item.getAttachmentUrl().equals("")) {
            attachmentView.setVisibility(View.GONE);
        } else {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setImageResource(FileHelper.getFileIconResource(item.getAttachmentUrl()));
        }

        return itemView;
    }

}
