/*
 * Shows one fee from the static field fee as a pie chart. The paid and remaining amounts become
 * percentage slices of the total. Each slice is labelled with its raw amount string. The fee's
 * title is the header, and the screen closes at once if fee is null.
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
import com.student.model.Assignment;
import com.student.util.ApiConfig;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class FeesDetailActivity extends AppCompatActivity{
	
	Typeface typeface;
	TextView paidText, remainingText;
	
	/**
	 * Must be set before this activity starts; getSubject(), getDueDate() and getDescription()
	 * hold the total, paid and remaining amounts as strings.
	 */
	public static Assignment fee;
	TextView headerText;
	ImageView backButton;
	private LinearLayout adsLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fees_detail_fragment);
		// Returning right away means no view or parse work runs without a fee.
		if (fee == null) { finish(); return; }
		typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);
		
		adsLayout = (LinearLayout)findViewById(R.id.llAds);
        adsLayout.setVisibility(View.GONE);

		backButton = (ImageView) findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		headerText = (TextView) findViewById(R.id.textViewHeader);
		headerText.setTypeface(typeface);
		headerText.setText(fee.getTitle());
		
		 paidText = (TextView)findViewById(R.id.textViewPaid);
		remainingText = (TextView)findViewById(R.id.textViewRemaining);
		
		paidText.setTypeface(typeface);
		remainingText.setTypeface(typeface);
		
		// Each string must parse as a number, or onCreate throws.
		double total = Double.parseDouble(fee.getSubject());
		double paid = Double.parseDouble(fee.getDueDate());
		double remaining = Double.parseDouble(fee.getDescription());
		
		PieChartView chart = (PieChartView) findViewById(R.id.chart);
		
		List<SliceValue> values = new ArrayList<SliceValue>();
		// A paid amount of 300 out of 1000 gives a slice of 30; the int cast truncates, so 333.3
		// out of 1000 gives 33.
		SliceValue value = new SliceValue((int)((paid*100)/total),
				0xFF33CC33);
	    // The target equals the start value, so startDataAnimation has no value change to animate.
	    value.setTarget((int)((paid*100)/total));
	    // The label shows the raw paid string, for example "300", not the percentage.
	    value.setLabel(fee.getDueDate());
	    values.add(value);
	    
	    // The remaining slice is computed the same way: 700 out of 1000 gives 70.
	    value = new SliceValue((int)((remaining*100)/total),
				0xFFFF1A1A);
	    value.setTarget((int)((remaining*100)/total));
	    value.setLabel(fee.getDescription());
	    values.add(value);
	    
	    
	    
	    lecho.lib.hellocharts.model.PieChartData data = new
        lecho.lib.hellocharts.model.PieChartData(values);
        data.setHasLabels(true);
        data.setHasLabelsOnlyForSelected(false);
        data.setHasLabelsOutside(true);
        // The center circle draws the chart as a ring.
        data.setHasCenterCircle(true);
        data.setSlicesSpacing(3);
        data.setValueLabelTypeface(typeface);
        
        chart.setPieChartData(data);

        chart.setValueSelectionEnabled(true);
        chart.setCircleFillRatio(0.7f);
        // Starts the animation toward each slice's target.
        chart.startDataAnimation();
        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_attendence, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returning true consumes the home press once the activity is finishing.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
