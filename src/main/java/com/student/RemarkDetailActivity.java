/*
 * Shows one DailyEntry remark from the static remark field, which must be set before start;
 * onCreate closes the screen when it is null. The header and the remark line show getDate, and the
 * date line shows the first word of getSubject. The category line shows getPeriod, the note line
 * getRemark and the by line getTeacher. The type line shows the status in green for "Positive" and
 * red for anything else.
 */
package com.student;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.DailyEntry;
import com.student.util.ApiConfig;

public class RemarkDetailActivity extends AppCompatActivity {
    ImageView backButton;
	
	TextView dateView, categoryView, remarkView, typeView, noteView, byView;
	
	TextView dateTitleView, categoryTitleView, remarkTitleView, typeTitleView, noteTitleView, byTitleView, headerView;
	
	Typeface titleTypeface, bodyTypeface;
	
	public static DailyEntry remark;
	
	private LinearLayout adsLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark_detail_fragment);
		if(remark == null) { finish(); return; }
		
		titleTypeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontSemibold);
		bodyTypeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);
		
		adsLayout = (LinearLayout) findViewById(R.id.llAds);
		adsLayout.setVisibility(View.GONE);
		
		backButton = (ImageView) findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		headerView = (TextView) findViewById(R.id.textViewHeader);
		headerView.setTypeface(bodyTypeface);
		headerView.setText(remark.getDate());
		
		dateTitleView = (TextView) findViewById(R.id.textViewDateTitle);
		dateTitleView.setTypeface(titleTypeface);
		
		dateView = (TextView) findViewById(R.id.textViewDate);
		// Keeps only the text before the first space, e.g. "Unit Test" shows "Unit"; a subject
		// without spaces shows whole.
		dateView.setText(remark.getSubject().split(" ")[0]);
		dateView.setTypeface(bodyTypeface);
		
		categoryTitleView = (TextView) findViewById(R.id.textViewCategoryTitle);
		categoryTitleView.setTypeface(titleTypeface);
		
		categoryView = (TextView) findViewById(R.id.textViewCategory);
		categoryView.setText(remark.getPeriod());
		categoryView.setTypeface(bodyTypeface);
		
		remarkTitleView = (TextView) findViewById(R.id.textViewRemarkTitle);
		remarkTitleView.setTypeface(titleTypeface);
		
		remarkView = (TextView) findViewById(R.id.textViewRemark);
		remarkView.setText(remark.getDate());
		remarkView.setTypeface(bodyTypeface);
		
		typeTitleView = (TextView) findViewById(R.id.textViewTypeTitle);
		
		typeView = (TextView) findViewById(R.id.textViewType);
		
		noteTitleView = (TextView) findViewById(R.id.textViewNoteTitle);
		noteView = (TextView) findViewById(R.id.textViewNote);
		byTitleView = (TextView) findViewById(R.id.textViewByTitle);
		byView = (TextView) findViewById(R.id.textViewBy);
		
		typeTitleView.setTypeface(titleTypeface);
		noteTitleView.setTypeface(titleTypeface);
		byTitleView.setTypeface(titleTypeface);
		
		typeView.setTypeface(bodyTypeface);
		noteView.setTypeface(bodyTypeface);
		byView.setTypeface(bodyTypeface);
		
		typeView.setText(remark.getStatus());
		noteView.setText(remark.getRemark());
		byView.setText(remark.getTeacher());
		
		// An exact, case-sensitive match; "positive", an empty status or any other value gets the
		// red colour.
		if(remark.getStatus().equals("Positive")) {
			// Both colours are fully opaque ARGB values.
			typeView.setTextColor(0xFF33CC33);
		}
		else {
			typeView.setTextColor(0xFFFF1A1A);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything gives the activity an empty options menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home arrow closes the screen and consumes the event.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
