/*
 * Lists photo albums, one row per PhotoAlbum showing its cover image and title. getItem returns
 * the album itself and getItemId the position, so a click handler can fetch the PhotoAlbum from
 * the adapter by position.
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
import com.student.model.PhotoAlbum;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {
	
	private final Context context;
	private final ArrayList<PhotoAlbum> albums;
	Typeface primaryTypeface, secondaryTypeface;
	public static String emptyText = "";
	
	public AlbumListAdapter(Context context, ArrayList<PhotoAlbum> albums) {
		this.context = context;
		this.albums = albums;
		primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontSemibold);
		secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontRegular);
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listitem_album, parent, false);
		final PhotoAlbum album = albums.get(position);
		
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageViewIcon);
		FileHelper.loadImage(context, album.getCover(), imageView);
		
		TextView textViewTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
		textViewTitle.setText(album.getTitle());
		textViewTitle.setTypeface(secondaryTypeface);

		return rowView;
	}
}
