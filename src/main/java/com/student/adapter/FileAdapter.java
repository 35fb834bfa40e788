/*
 * Supplies a list widget with one row per File in the caller's list, showing only each file's
 * name. The list is held by reference, so count, item lookups and row text all read its current
 * contents.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.util.ApiConfig;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<File> fileList;
    public static String defaultText = "";
    Typeface bodyTypeface, noticeTypeface;

    public FileAdapter(Context context, ArrayList<File> fileList) {
        this.context = context;
        this.fileList = fileList;
        noticeTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontSemibold);
        bodyTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int i) {
        return fileList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so an item's id changes if entries before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing rowView. Passing parent with
        // false gives the row the parent's layout params without attaching it.
        View itemView = inflater.inflate(R.layout.listitem_file, parent, false);

        TextView fileTextView = itemView.findViewById(R.id.tvID);
        // getName keeps only the last path segment, so a file at /sdcard/docs/report.pdf shows as
        // report.pdf.
        fileTextView.setText(fileList.get(position).getName());

        return itemView;
    }

}
