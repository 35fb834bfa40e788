/*
 * Backs a menu list in which each KeyValueEntry becomes a row with a drawable icon and a title
 * taken from the entry's value. It extends BaseAdapter, so count, item and id are answered
 * directly from the shared menuItems list.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.KeyValueEntry;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<KeyValueEntry> menuItems;
    Typeface iconTypeface, titleTypeface;
    /**
     * Static, so one value is shared by every MenuAdapter instance and can be reached without one.
     */
    public static String defaultText = "";

    public MenuAdapter(Context context, ArrayList<KeyValueEntry> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
        iconTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontSemibold);
        titleTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int i) {
        return menuItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids stay stable only while the list order is unchanged.
        return i;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.listitem_menu, parent, false);

        final KeyValueEntry item = menuItems.get(position);

        ImageView iconView = itemView.findViewById(R.id.imageViewIcon);
        // getIconId must hold a valid R.drawable value.
        iconView.setImageResource(item.getIconId());

        TextView titleView = itemView.findViewById(R.id.textViewMenuTitle);
        // The entry's value, not its key, is the visible title, drawn in the regular font.
        titleView.setText(item.getValue());
        titleView.setTypeface(titleTypeface);

        return itemView;
    }

}
