/*
 * Pages full-screen through images given as path or URL strings. instantiateItem inflates a page,
 * starts loading its image, tags the ImageView with that string and attaches the shared click
 * listener. A click can then read which image was tapped from the view's tag. destroyItem removes
 * the page view the pager hands back.
 */
package com.student.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.credojoy.student.R;
import com.student.util.FileHelper;

import java.util.ArrayList;

// Fullscreen Image Pager Adapter
public class FullscreenImagePagerAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<String> imageUrls;
	private LayoutInflater inflater;
	/**
	 * Shared by every page; it receives the tapped ImageView, whose tag holds that page's string.
	 */
	private View.OnClickListener clickListener;

	// Constructor
	public FullscreenImagePagerAdapter(Activity activity, ArrayList<String> imageUrls, View.OnClickListener listener) {
		this.activity = activity;
		this.imageUrls = imageUrls;
		this.clickListener = listener;
	}

	@Override
	public int getCount() {
		return this.imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The root of layout_fullscreen_image must be a RelativeLayout, or the cast in destroyItem
		// throws.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Create Image view
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

		ImageView imgDisplay = (ImageView) view.findViewById(R.id.imgDisplay);

		// Load Image
		FileHelper.loadImage(activity, imageUrls.get(position), imgDisplay);
		// The tag holds the same string given to loadImage, so a handler can get it back through
		// getTag on the clicked view.
		imgDisplay.setTag(imageUrls.get(position));
		imgDisplay.setOnClickListener(clickListener);

		// Add to Parent
		container.addView(view);
		// Returning the added view as the page key is what lets isViewFromObject match pages by
		// identity.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}
}
