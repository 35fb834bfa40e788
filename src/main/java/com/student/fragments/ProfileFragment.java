/*
 * Shows the student's profile from the "StudentPref" preferences that saveProfile in the meal menu
 * screen fills. A stored photo URL is loaded with Picasso twice: plainly into the circular image,
 * and into the cover image, where onSuccess swaps in a blurred copy. With no photo, the avatar
 * drawable is blurred instead. blurBitmap first converts the bitmap to ARGB_8888 through
 * copyBitmap, then runs the RenderScript intrinsic blur into a new bitmap. Titles and the name use
 * the semibold face, and values use the regular one.
 */
package com.student.fragments;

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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.student.util.ApiConfig;

public class ProfileFragment extends Fragment {

    View rootView;

    TextView grNoTitle;
    TextView standardTitle;
    TextView genderTitle;
    TextView empTitle;
    TextView mobileTitle;
    TextView emailTitle;
    TextView birthdayTitle;
    TextView addressTitle;


    TextView nameText;
    TextView grNoText;
    TextView standardText;
    TextView genderText;
    TextView empText;
    TextView mobileText;
    TextView emailText;
    TextView birthdayText;
    TextView addressText;

    Context context;

    ImageView coverImage;
    CircularImageView profileImage;

    /**
     * Semibold face for the titles and the student name; every value field uses valueTypeface.
     */
    Typeface labelTypeface;
    Typeface valueTypeface;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        context = getActivity();
        labelTypeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontSemiboldAlt);
        valueTypeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);

        prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        coverImage = (ImageView)rootView.findViewById(R.id.imageViewCover);
        profileImage = (CircularImageView)rootView.findViewById(R.id.imageViewProfile);
        // An empty or missing "photo" key selects the avatar fallback.
        if(!prefs.getString("photo","").equals("")) {
            com.squareup.picasso.Picasso.with(getActivity()).load(prefs.getString("photo","")).into(coverImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // Runs after Picasso has put its drawable in the view, and the cast expects a
                    // BitmapDrawable. A radius of 25 is the largest the intrinsic blur accepts.
                    Bitmap bmp = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();
                    bmp = blurBitmap(bmp, 25);
                    coverImage.setImageBitmap(bmp);
                }

                @Override
                public void onError() {

                }
            });
            // The circular image gets the same URL without the blur.
            com.squareup.picasso.Picasso.with(getActivity()).load(prefs.getString("photo","")).into(profileImage);
        }else{
            // The fallback resource is read back out of the view so it goes through the same blur
            // as a downloaded photo.
            coverImage.setImageResource(R.drawable.avatar);
            Bitmap bmp = ((BitmapDrawable)coverImage.getDrawable()).getBitmap();
            bmp = blurBitmap(bmp, 25);
            coverImage.setImageBitmap(bmp);
        }

        grNoTitle = (TextView)rootView.findViewById(R.id.textViewGrNoTitle);
        standardTitle = (TextView)rootView.findViewById(R.id.textViewStandardTitle);
        genderTitle = (TextView)rootView.findViewById(R.id.textViewGenderTitle);
        empTitle = (TextView)rootView.findViewById(R.id.textViewEmpTitle);
        mobileTitle = (TextView)rootView.findViewById(R.id.textViewMobileTitle);
        emailTitle = (TextView)rootView.findViewById(R.id.textViewEmailTitle);
        birthdayTitle = (TextView)rootView.findViewById(R.id.textViewBirthdayTitle);
        addressTitle = (TextView)rootView.findViewById(R.id.textViewAddressTitle);

        grNoTitle.setTypeface(labelTypeface);
        standardTitle.setTypeface(labelTypeface);
        genderTitle.setTypeface(labelTypeface);
        empTitle.setTypeface(labelTypeface);
        mobileTitle.setTypeface(labelTypeface);
        emailTitle.setTypeface(labelTypeface);
        birthdayTitle.setTypeface(labelTypeface);
        addressTitle.setTypeface(labelTypeface);


        nameText = (TextView)rootView.findViewById(R.id.textViewName);
        grNoText = (TextView)rootView.findViewById(R.id.textViewGrNo);
        standardText = (TextView)rootView.findViewById(R.id.textViewStandard);
        genderText = (TextView)rootView.findViewById(R.id.textViewGender);
        empText = (TextView)rootView.findViewById(R.id.textViewEmp);
        mobileText = (TextView)rootView.findViewById(R.id.textViewMobile);
        emailText = (TextView)rootView.findViewById(R.id.textViewEmail);
        birthdayText = (TextView)rootView.findViewById(R.id.textViewBirthday);
        addressText = (TextView)rootView.findViewById(R.id.textViewAddress);

        nameText.setTypeface(labelTypeface);
        grNoText.setTypeface(valueTypeface);
        standardText.setTypeface(valueTypeface);
        genderText.setTypeface(valueTypeface);
        empText.setTypeface(valueTypeface);
        mobileText.setTypeface(valueTypeface);
        emailText.setTypeface(valueTypeface);
        birthdayText.setTypeface(valueTypeface);
        addressText.setTypeface(valueTypeface);

        nameText.setText(prefs.getString("studentName",""));
        // Standard and division are joined with a hyphen, so two empty values show just "-".
        standardText.setText(prefs.getString("standard","") + "-" + prefs.getString("division",""));
        grNoText.setText(prefs.getString("grnNo",""));
        // Optional fields are set only when non-empty, so an empty value leaves the layout's own
        // text in place.
        if(!prefs.getString("gender","").equals("")) {
            genderText.setText(prefs.getString("gender", ""));
        }
        if(!prefs.getString("empName","").equals("")) {
            empText.setText(prefs.getString("empName", ""));
        }
        if(!prefs.getString("mobile","").equals("")) {
            mobileText.setText(prefs.getString("mobile", ""));
        }
        if(!prefs.getString("emailId","").equals("")) {
            emailText.setText(prefs.getString("emailId", ""));
        }
        if(!prefs.getString("dob","").equals("")) {
            birthdayText.setText(prefs.getString("dob", ""));
        }
        if(!prefs.getString("address","").equals("")) {
            addressText.setText(prefs.getString("address", ""));
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies every pixel into a fresh ARGB_8888 bitmap through an int array of width times height
     * entries; a 200 by 100 bitmap needs 20000 ints. The copy gives the blur input the
     * four-bytes-per-pixel layout that Element.U8_4 expects.
     */
    private Bitmap copyBitmap(Bitmap bitmap){
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap copyedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        copyedBitmap.setPixels(pixels, 0, copyedBitmap.getWidth(), 0, 0, copyedBitmap.getWidth(), copyedBitmap.getHeight());

        return copyedBitmap;
    }

    /**
     * Returns a new bitmap of the same size, blurred with the given radius. If copying fails, the
     * error is logged and the original bitmap is used as the blur input.
     */
    private Bitmap blurBitmap(Bitmap bitmap, int radius){


        try {
            // Copy the pixels into an ARGB_8888 bitmap before blurring
            bitmap = copyBitmap(bitmap);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Create another bitmap that will hold the results of the filter.
        Bitmap blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Create the Renderscript instance that will do the work.
        RenderScript rs = RenderScript.create(context);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        // The output allocation is backed by blurredBitmap, and copyTo below writes the blurred
        // pixels into it.
        Allocation output = Allocation.createFromBitmap(rs,blurredBitmap);

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);

        // Set the blur radius
        script.setRadius(radius);

        // Start the ScriptIntrinisicBlur
        script.forEach(output);

        // Copy the output to the blurred bitmap
        output.copyTo(blurredBitmap);

        // Each call creates and destroys its own RenderScript context, releasing its resources
        // before returning.
        rs.destroy();

        return blurredBitmap;

    }
}
