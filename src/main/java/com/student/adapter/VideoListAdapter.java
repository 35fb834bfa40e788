/*
 * Lists Video entries, with the title in the semibold font above the description in the regular
 * font.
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
import com.student.model.Video;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class VideoListAdapter extends ArrayAdapter<Video> {
	
	private final Context context;
	private final ArrayList<Video> videos;
	Typeface primaryTypeface, secondaryTypeface;
	
	public VideoListAdapter(Context context, ArrayList<Video> videos) {
		super(context, R.layout.listitem_videos, videos);
		this.context = context;
		this.videos = videos;
		primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontSemibold);
		secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontRegular);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row without reusing convertView. The count and items come
		// from the list ArrayAdapter holds, the same list kept in videos.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listitem_videos, parent, false);
		final Video video = videos.get(position);
		
		TextView textView = (TextView) rowView.findViewById(R.id.textViewTitle);
		textView.setText(video.getTitle());
		textView.setTypeface(primaryTypeface);
		
		// The variable is reused for the description view; the title view is already filled, so
		// reassigning it loses nothing.
		textView = (TextView) rowView.findViewById(R.id.textViewDescription);
		textView.setText(video.getDescription());
		textView.setTypeface(secondaryTypeface);

		return rowView;
	}
}
