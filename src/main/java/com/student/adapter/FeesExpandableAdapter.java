/*
 * Backs an expandable fee list. Each group is a header string from the header list, and its
 * children are the strings stored under that same header in the map. Group counts and lookups read
 * the header list, while child lookups first take the header at the group position and then index
 * into its list. Every header therefore needs a non-null map entry, or the child methods throw a
 * NullPointerException.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.util.ApiConfig;

import java.util.HashMap;
import java.util.List;

public class FeesExpandableAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private List<String> _listDataHeader; // header titles
	/**
	 * Keyed by header title, so two equal headers share one child list.
	 */
	private HashMap<String, List<String>> _listDataChild;
	Typeface primaryTypeface, secondaryTypeface;
	
	public FeesExpandableAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
		this.context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontSemibold);
		secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontRegular);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);

		// Unlike the other list rows, child and group views reuse convertView. Text and typeface
		// are set on every call, so a reused view never keeps an earlier child's text.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With no parent passed, the inflater does not apply layout params from the XML root.
			convertView = infalInflater.inflate(R.layout.listitem_fees_items, null);
		}

		TextView txtListChild = (TextView) convertView.findViewById(R.id.textViewAmountDetail);
		txtListChild.setTypeface(secondaryTypeface);
		txtListChild.setText(childText);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.listitem_fees_header, null);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.textViewTitle);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		// This call replaces the one above, leaving the primary font in bold.
		lblListHeader.setTypeface(primaryTypeface, Typeface.BOLD);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which stop identifying an entry once the data changes, so ids
		// are reported as unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
