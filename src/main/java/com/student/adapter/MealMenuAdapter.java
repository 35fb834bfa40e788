/*
 * Shows each Meal as a row of two labelled pairs, with title views in the semibold font and value
 * views in the regular one. Only the content title and content views receive item data. The type
 * title and type views keep whatever text the layout gives them.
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
import com.student.model.Meal;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class MealMenuAdapter extends ArrayAdapter<Meal> {

    private final Context context;
    private final ArrayList<Meal> mealMenuList;
    public static String defaultText = "";
    Typeface titleTypeface, contentTypeface;

    public MealMenuAdapter(Context context, ArrayList<Meal> mealMenuList) {
        super(context, R.layout.listitem_mealmenu, mealMenuList);
        this.context = context;
        this.mealMenuList = mealMenuList;
        titleTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontSemibold);
        contentTypeface = Typeface.createFromAsset (context.getAssets (), ApiConfig.fontRegular);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.listitem_mealmenu, parent, false);
        final Meal item = mealMenuList.get(position);

        TextView typeTitleView = itemView.findViewById(R.id.textViewTypeTitle);
        // The lines up to the setText calls only style the four text views; the item's fields are
        // written after all fonts are set.
        typeTitleView.setTypeface(titleTypeface);

        TextView typeView = itemView.findViewById(R.id.textViewType);
        typeView.setTypeface(contentTypeface);

        TextView contentTitleView = itemView.findViewById(R.id.textViewContentTitle);
        contentTitleView.setTypeface(titleTypeface);

        TextView contentView = itemView.findViewById(R.id.textViewContent);
        contentView.setTypeface(contentTypeface);

        // The meal's type goes into the content title view, not into the type view, so the type
        // appears as the label above its content.
        contentTitleView.setText(item.getType());
        contentView.setText(item.getContent());

        return itemView;
    }

}
