/*
 * Shows an album's photos, read from the static photoPaths and albumTitle, in a grid. Tapping a
 * cell enters zoomed mode: a full-screen ViewPager opens at that photo. Back or the back arrow
 * first leaves zoomed mode and only then closes the screen. The zoomed flag and position are
 * shared by the grid click, the back handling and FlingListener. Clicks on views with id
 * imgDisplay open a dialog whose pinch-to-zoom image is loaded from the clicked view's tag. A hint
 * overlay appears on the first zoom only, remembered in the StudentPref preferences.
 */
package com.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.adapter.AlbumImageAdapter;
import com.student.adapter.FullscreenImagePagerAdapter;
import com.student.util.ApiConfig;
import com.student.util.FileHelper;

import java.util.ArrayList;

public class PhotoGalleryActivity extends AppCompatActivity implements View.OnClickListener{
	Context context;
	ImageView backButton, closeButton;
	TextView headerView;
	GridView gridView;
	ImageView previewImage, zoomImage;
	ViewPager viewPager;
	RelativeLayout hintLayout;
	
	private GestureDetector gestureDetector;
	View.OnTouchListener touchListener;
	
	Activity activity;
	
	SharedPreferences preferences;
	
	/**
	 * True while the pager is showing; it decides whether back leaves zoomed mode or leaves the
	 * screen.
	 */
	Boolean zoomed = false;
	/**
	 * Index into photoPaths of the current photo; set by a grid tap and moved by flings.
	 */
	int position = 0;
	
	private LinearLayout adsLayout;
	
	Typeface typeface;
	private static void dismissDialog(Dialog dialog, View v) {
    	dialog.dismiss();
    }
	@Override
	public void onBackPressed() {
		// Hides both the preview and the pager so the grid is visible again, without finishing.
		if(zoomed) {
			zoomed = false;
			previewImage.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		}
		else {
			super.onBackPressed();
		}
	}
	@Override
	public void onClick(View v) {
		// Only imgDisplay clicks are handled. The image source is read from the view's tag, so the
		// clicked view must carry its path or URL there.
		switch(v.getId()) {
		case R.id.imgDisplay:
			final Dialog dialog = new Dialog(context, R.style.TransparentBackground1);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_zoom);
			dialog.setCancelable(true);
			// Full-screen size gives the zoom handler the whole screen to pan and pinch in.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			zoomImage = (ImageView) dialog.findViewById(R.id.imgDisplayZoom);
			closeButton = (ImageView) dialog.findViewById(R.id.ivClose);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(dialog, v);
				}
			});
			
			String imageSource = v.getTag().toString();
			
			FileHelper.loadImage(context, imageSource, zoomImage);
			
			// Pinch-to-zoom handling is set up fresh for each dialog.
			zoomImage.setOnTouchListener(new com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler(context));
			
			dialog.show();
			break;
		}
	}
	
	/**
	 * Must be set before this activity starts; onCreate closes the screen when it is null.
	 */
	public static ArrayList<String> photoPaths;
	public static String albumTitle;
	
	/**
	 * A vertical drift over 250 px ignores the gesture. A horizontal move over 120 px faster than
	 * 200 px/s changes the photo: e.g. swiping from x=500 to x=300 at 800 px/s moves to the next
	 * photo unless already at the last. False is always returned, so the event is never consumed,
	 * and exceptions are ignored.
	 */
	class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > 250) 
					return false;

				// right to left swipe
				if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
					if(position<photoPaths.size()-1) {
						position += 1;
					}
					else {
						return false;
					}
					FileHelper.loadImage(context, photoPaths.get(position), previewImage);
				}  else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
					if(position>0) {
						position -= 1;
					}
					else {
						return false;
					}
					FileHelper.loadImage(context, photoPaths.get(position), previewImage);
				}
			} catch (Exception e) {
			}
			return false;
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);
		// Checked before any view setup so a missing album closes the screen at once.
		if (photoPaths == null) { finish(); return; }
		
		activity = this;
		
		context = this;
		
		typeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
		
		preferences = context.getSharedPreferences("StudentPref", MODE_PRIVATE);
		
		adsLayout = (LinearLayout) findViewById(R.id.llAds);
		adsLayout.setVisibility(View.GONE);
		
		backButton = (ImageView) findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(zoomed) {
					zoomed = false;
					previewImage.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
				}
				else {
					finish();
				}
			}
		});
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setVisibility(View.GONE);

		headerView = (TextView) findViewById(R.id.textViewHeader);
		headerView.setTypeface(typeface);
		headerView.setText(albumTitle);
		
		hintLayout = (RelativeLayout) findViewById(R.id.layoutHint);
		gridView = (GridView) findViewById(R.id.gridViewAlbum);
		
		previewImage = (ImageView) findViewById(R.id.imageViewPreview);
		previewImage.setVisibility(View.GONE);
		
		hintLayout.setVisibility(View.GONE);
		hintLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintLayout.setVisibility(View.GONE);
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				zoomed = true;
				position = pos;
				
				previewImage.setVisibility(View.GONE);
				
				// The flag is written before the hint is shown, so the hint appears at most once
				// per install.
				if(!preferences.getBoolean("isAlbumsHint", false)) {
					preferences.edit().putBoolean("isAlbumsHint", true).apply();
					hintLayout.setVisibility(View.VISIBLE);
				}
				
				viewPager.setVisibility(View.VISIBLE);
				
				// A new adapter on each tap; setCurrentItem makes the pager open at the tapped
				// photo rather than the first.
				FullscreenImagePagerAdapter adapter = new FullscreenImagePagerAdapter(activity, photoPaths, PhotoGalleryActivity.this);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(pos);
			}
		});
		gridView.setAdapter(new AlbumImageAdapter(context, photoPaths));
		
		gestureDetector = new GestureDetector(new FlingListener());

		touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	}
}
