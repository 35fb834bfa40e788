/*
 * Pages through a list of UserProfile entries, one card per page, for a view pager. The pager asks
 * getCount for the page total and calls instantiateItem to inflate a card, fill it and attach it
 * to the container. It calls destroyItem to detach that card again. Because instantiateItem
 * returns the inflated view itself as the page key, isViewFromObject needs only an identity check.
 * Both typefaces are loaded once in the constructor and shared by every card.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.UserProfile;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class AchievementPagerAdapter extends PagerAdapter {

	ArrayList<UserProfile> items;
    Context context;
    Typeface primaryTypeface, secondaryTypeface;

    public AchievementPagerAdapter(Context pContext, ArrayList<UserProfile> pItems) {
       this.context = pContext;
       this.items = pItems;
       // Fonts are built from the asset paths in ApiConfig once here rather than per page. The
       // semibold font styles the values and dividers, and the second font styles the four row
       // titles.
       primaryTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontSemibold);
       secondaryTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.oldEnglishFont);
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
       LayoutInflater inflater = LayoutInflater.from(context);
       View layout = inflater.inflate(R.layout.listitem_achievement, container, false);
       // The list is read live at the position the pager requests, from 0 to getCount()-1.
       UserProfile item = items.get(position);

       ((TextView) layout.findViewById(R.id.textViewDateTitle)).setTypeface(secondaryTypeface);
       ((TextView) layout.findViewById(R.id.textViewLevelTitle)).setTypeface(secondaryTypeface);
       ((TextView) layout.findViewById(R.id.textViewPositionTitle)).setTypeface(secondaryTypeface);
       ((TextView) layout.findViewById(R.id.textViewRemarkTitle)).setTypeface(secondaryTypeface);

       ((TextView) layout.findViewById(R.id.textViewDateDivider)).setTypeface(primaryTypeface);
       ((TextView) layout.findViewById(R.id.textViewLevelDivider)).setTypeface(primaryTypeface);
       ((TextView) layout.findViewById(R.id.textViewPositionDivider)).setTypeface(primaryTypeface);
       ((TextView) layout.findViewById(R.id.textViewRemarkDivider)).setTypeface(primaryTypeface);

       TextView textViewAchievement = (TextView) layout.findViewById(R.id.textViewAchievement);
       // The card reads UserProfile getters as they stand: the achievement line shows getName, the
       // date getAddress, the level getGender, the position getBloodGroup and the remark
       // getDateOfBirth.
       textViewAchievement.setText(item.getName());
       textViewAchievement.setTypeface(primaryTypeface);

       TextView textViewDate = (TextView) layout.findViewById(R.id.textViewDate);
       textViewDate.setText(item.getAddress());
       textViewDate.setTypeface(primaryTypeface);

       TextView textViewLevel = (TextView) layout.findViewById(R.id.textViewLevel);
       textViewLevel.setText(item.getGender());
       textViewLevel.setTypeface(primaryTypeface);

       TextView textViewPosition = (TextView) layout.findViewById(R.id.textViewPosition);
       textViewPosition.setText(item.getBloodGroup());
       textViewPosition.setTypeface(primaryTypeface);

       TextView textViewRemark = (TextView) layout.findViewById(R.id.textViewRemark);
       textViewRemark.setText(item.getDateOfBirth());
       textViewRemark.setTypeface(primaryTypeface);

       // The adapter, not the pager, must add the page to the container, and destroyItem later
       // removes this same view object.
       container.addView(layout);
       return layout;
    }
}
