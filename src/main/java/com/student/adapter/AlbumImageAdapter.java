/*
 * Feeds a grid or list with one image per path string, each loaded into a freshly inflated cell
 * through FileHelper.loadImage. getItem hands back the path itself and getItemId the position, so
 * a click handler can recover which image was chosen.
 */
package com.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.credojoy.student.R;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.util.ArrayList;

public class AlbumImageAdapter extends BaseAdapter {
	
	private final Context context;
	private final ArrayList<String> imagePaths;
	Typeface primaryTypeface, secondaryTypeface;
	public static String emptyText = "";
	
	public AlbumImageAdapter(Context context, ArrayList<String> imagePaths) {
		this.context = context;
		this.imagePaths = imagePaths;
		primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontSemibold);
		secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), ApiConfig.fontRegular);
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listitem_album_images, parent, false);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageViewIcon);
		FileHelper.loadImage(context, imagePaths.get(position), imageView);
		return rowView;
	}
}
