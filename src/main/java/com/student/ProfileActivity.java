/*
 * Shows the logged-in student's profile from the StudentPref preferences: name, standard-division,
 * GR number and a set of optional fields. A stored photo URL is loaded into the circular profile
 * image and, blurred, into the cover. When no URL is stored, the avatar drawable is blurred into
 * the cover instead. Blurring makes a writable ARGB_8888 copy of the bitmap and runs
 * RenderScript's intrinsic blur into a new bitmap of the same size.
 */
package com.student;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.squareup.picasso.Picasso;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.student.util.ApiConfig;

public class ProfileActivity extends AppCompatActivity {
    ImageView backButton;
	
	TextView nameView, grNoView, standardView, genderView, employeeView, mobileView, emailView, birthdayView, addressView;
	
	TextView grNoTitleView, standardTitleView, genderTitleView, employeeTitleView, mobileTitleView, emailTitleView, birthdayTitleView, addressTitleView, headerView;
	
	Typeface titleTypeface, bodyTypeface;
	
	Context context;
	
	SharedPreferences preferences;
	
	ImageView coverImage;
	CircularImageView profileImage;
	
	private LinearLayout adsLayout;
	
    /**
     * Reads every pixel into an int array, using the width as the row stride, and writes them into
     * a new ARGB_8888 bitmap of the same size. A 1000x800 image needs 800000 ints, about 3.2 MB,
     * on top of both bitmaps.
     */
    private Bitmap copyBitmap(Bitmap bitmapToCopy){

		Bitmap workingBitmap = null;

		int[] mPixel = new int[bitmapToCopy.getWidth()* bitmapToCopy.getHeight()];
		//Get the pixels of the image that needs to be blurred using getPixels method
		// arg1 – array that receives the pixels

		//arg2 – offset into the array
		//arg3 – stride
		//arg4 – x - The x-coordinate of the first pixel to read from the bitmap
		//arg5 –int y - The y-coordinate of the first pixel to read from the bitmap
		//arg6 – width − width The number of pixels to read from each row
		//arg7 – height - height The number of rows to read

		bitmapToCopy.getPixels(mPixel,
				0, 
				bitmapToCopy.getWidth(), 
				0,
				0,
				bitmapToCopy.getWidth(), 
				bitmapToCopy.getHeight());



		workingBitmap = Bitmap.createBitmap(bitmapToCopy.getWidth(), 
				bitmapToCopy.getHeight(),
				Bitmap.Config.ARGB_8888); // creates an writable bitmap	

		workingBitmap.setPixels(mPixel,
				0, 
				workingBitmap.getWidth(), 
				0,
				0,
				workingBitmap.getWidth(), 
				workingBitmap.getHeight());
		// Copying the pixels of the original image to working bitmap

		return workingBitmap;

	}
	/**
	 * If copying throws, the original bitmap is blurred as is. The input and output need matching
	 * sizes, which both bitmaps have because they are built from the same width and height.
	 */
	private Bitmap blurBitmap(Bitmap bm, int radius) 
    {
        try{
            bm =  copyBitmap(bm);
        }catch (Exception e){
            e.printStackTrace();
        }

        Bitmap outBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, bm);
        Allocation outAlloc = Allocation.createFromBitmap(rs, outBitmap);

        // U8_4 means four unsigned bytes per pixel, matching the ARGB_8888 layout of both bitmaps.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        blur.setInput(overlayAlloc);

        // ScriptIntrinsicBlur accepts radii above 0 up to 25, so the 25 passed by onCreate is the
        // strongest blur.
        blur.setRadius(radius);

        blur.forEach(outAlloc);

        // The blur writes into the allocation; this copy moves the result into the returned
        // bitmap.
        outAlloc.copyTo(outBitmap);

        // Releases the RenderScript context created for this one blur; a new one is made on every
        // call.
        rs.destroy();
        return outBitmap;
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		context = this;
		
		titleTypeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontSemiboldAlt);
		bodyTypeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);
		
		preferences = context.getSharedPreferences("StudentPref", MODE_PRIVATE);
		
		adsLayout = (LinearLayout) findViewById(R.id.llAds);
		if(AppConstants.showAds){ adsLayout.setVisibility(View.VISIBLE);}
		else {adsLayout.setVisibility(View.GONE);}
		
		backButton = (ImageView) findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		headerView = (TextView) findViewById(R.id.textViewHeader);
		headerView.setTypeface(bodyTypeface);
		headerView.setText("My Profile");
		
		coverImage = (ImageView) findViewById(R.id.imageViewCover);
		profileImage = (CircularImageView) findViewById(R.id.imageViewProfile);
		
		// An empty or missing "photo" value chooses the avatar branch below.
		if(!preferences.getString("photo", "").equals("")) {
			// The cover is blurred only after Picasso has loaded it: onSuccess reads the drawable
			// back as a BitmapDrawable and replaces it. On error the cover keeps whatever the
			// layout set.
			Picasso.with(context).load(preferences.getString("photo", "")).into(coverImage, new com.squareup.picasso.Callback() {
				@Override
				public void onError() {
				}

				@Override
				public void onSuccess() {
					Bitmap image = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();
					Bitmap blurred = blurBitmap(image, 25);
					
					coverImage.setImageBitmap(blurred);
				}
			});
			
			// The same URL is loaded a second time, unblurred, into the circular image.
			Picasso.with(context).load(preferences.getString("photo", "")).into(profileImage);
		}
		else {
			// The profile image keeps its layout default here; only the cover gets the blurred
			// avatar.
			coverImage.setImageResource(R.drawable.avatar);
			Bitmap image = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();
			
			Bitmap blurred = blurBitmap(image, 25);
			coverImage.setImageBitmap(blurred);
		}
		
		grNoTitleView = (TextView) findViewById(R.id.textViewGrNoTitle);
		standardTitleView = (TextView) findViewById(R.id.textViewStandardTitle);
		genderTitleView = (TextView) findViewById(R.id.textViewGenderTitle);
		employeeTitleView = (TextView) findViewById(R.id.textViewEmpTitle);
		mobileTitleView = (TextView) findViewById(R.id.textViewMobileTitle);
		emailTitleView = (TextView) findViewById(R.id.textViewEmailTitle);
		birthdayTitleView = (TextView) findViewById(R.id.textViewBirthdayTitle);
		addressTitleView = (TextView) findViewById(R.id.textViewAddressTitle);
		
		grNoTitleView.setTypeface(titleTypeface);
		standardTitleView.setTypeface(titleTypeface);
		genderTitleView.setTypeface(titleTypeface);
		employeeTitleView.setTypeface(titleTypeface);
		mobileTitleView.setTypeface(titleTypeface);
		emailTitleView.setTypeface(titleTypeface);
		birthdayTitleView.setTypeface(titleTypeface);
		addressTitleView.setTypeface(titleTypeface);
		
		nameView = (TextView) findViewById(R.id.textViewName);
		grNoView = (TextView) findViewById(R.id.textViewGrNo);
		standardView = (TextView) findViewById(R.id.textViewStandard);
		genderView = (TextView) findViewById(R.id.textViewGender);
		employeeView = (TextView) findViewById(R.id.textViewEmp);
		mobileView = (TextView) findViewById(R.id.textViewMobile);
		emailView = (TextView) findViewById(R.id.textViewEmail);
		birthdayView = (TextView) findViewById(R.id.textViewBirthday);
		addressView = (TextView) findViewById(R.id.textViewAddress);
		
		nameView.setTypeface(titleTypeface);
		grNoView.setTypeface(bodyTypeface);
		standardView.setTypeface(bodyTypeface);
		genderView.setTypeface(bodyTypeface);
		employeeView.setTypeface(bodyTypeface);
		mobileView.setTypeface(bodyTypeface);
		emailView.setTypeface(bodyTypeface);
		birthdayView.setTypeface(bodyTypeface);
		addressView.setTypeface(bodyTypeface);
		
		nameView.setText(preferences.getString("studentName", ""));
		// E.g. standard "8" and division "B" show "8-B"; when both are missing only "-" remains.
		standardView.setText(preferences.getString("standard", "")+"-"+preferences.getString("division", ""));
		grNoView.setText(preferences.getString("grnNo", ""));
		
		// Optional fields replace the layout's text only when non-empty, so the layout's default
		// text stays for missing values.
		if(!preferences.getString("gender", "").equals("")) {
			genderView.setText(preferences.getString("gender", ""));
		}
		if(!preferences.getString("empName", "").equals("")) {
			employeeView.setText(preferences.getString("empName", ""));
		}
		if(!preferences.getString("mobile", "").equals("")) {
			mobileView.setText(preferences.getString("mobile", ""));
		}
		if(!preferences.getString("emailId", "").equals("")) {
			emailView.setText(preferences.getString("emailId", ""));
		}
		if(!preferences.getString("dob", "").equals("")) {
			birthdayView.setText(preferences.getString("dob", ""));
		}
		if(!preferences.getString("address", "").equals("")) {
			addressView.setText(preferences.getString("address", ""));
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home arrow closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
}
