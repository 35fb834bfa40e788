/*
 * Presents a plain list of strings as selectable rows. Each string is shown as-is in one text
 * view, using the regular font loaded once in the constructor.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class SelectItemAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final ArrayList<String> itemList;
    public static String defaultText = "";
    Typeface typeface;

    public SelectItemAdapter(Context context, ArrayList<String> itemList) {
        // Giving ArrayAdapter the same list keeps getCount and getItem consistent with the
        // itemList that getView reads by position.
        super(context, R.layout.listitem_select_item, itemList);
        this.context = context;
        this.itemList = itemList;
        typeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call builds a new row from the layout; rowView is not reused.
        View itemView = inflater.inflate(R.layout.listitem_select_item, parent, false);

        TextView titleView = itemView.findViewById(R.id.textViewTitle);
        titleView.setText(itemList.get(position));
        titleView.setTypeface(typeface);

        return itemView;
    }

}
