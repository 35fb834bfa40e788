/*
 * Draws a bar chart of all fee items in the static list FeesFragment.feeItems. Each item gets
 * three bars: total, paid and remaining. Each item's getSubject(), getDueDate() and
 * getDescription() are parsed as those three numbers. The Y axis runs from zero to the largest
 * total, rounded up to a multiple of ten. A no-data image shows when the list is empty.
 */
package com.student;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.db.chart.view.BarChartView;
import com.student.fragments.FeesFragment;
import com.student.model.Assignment;
import com.student.util.ApiConfig;

public class FeesActivity extends AppCompatActivity{
	
	Context context;
	ImageView noDataImage;
	private BarChartView chart;
	private String[] labels;
	private float[][] values;
	/**
	 * Holds the largest total, cut to an int, and is then reused as the axis top.
	 */
	int maxValue = 0;
	Typeface typeface;
	SharedPreferences prefs;

	
	TextView totalText, paidText, remainingText;
	TextView headerText;
	ImageView backButton;
	private LinearLayout adsLayout;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees);
        context = this;
        typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);
        prefs = context.getSharedPreferences(
				"StudentPref", Context.MODE_PRIVATE);
        
        adsLayout = (LinearLayout)findViewById(R.id.llAds);
        adsLayout.setVisibility(View.GONE);
		
		backButton = (ImageView)findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		headerText = (TextView)findViewById(R.id.textViewHeader);
		headerText.setTypeface(typeface);
		headerText.setText("Fees");
		
		totalText = (TextView)findViewById(R.id.textViewTotal);
		paidText = (TextView)findViewById(R.id.textViewPaid);
		remainingText = (TextView)findViewById(R.id.textViewRemaining);
		noDataImage = (ImageView)findViewById(R.id.imageViewNoData);
		
		totalText.setTypeface(typeface);
		paidText.setTypeface(typeface);
		remainingText.setTypeface(typeface);
		
		
		chart = (BarChartView) findViewById(R.id.barchart);
		
		// values has one row per series (0 total, 1 paid, 2 remaining) and one column per fee
		// item, in list order.
		labels = new String[FeesFragment.feeItems.size()];
		values = new float[3][FeesFragment.feeItems.size()];
		int[] ind = new int[FeesFragment.feeItems.size()];
		for(int i = 0; i< FeesFragment.feeItems.size(); i++){
			labels[i] = FeesFragment.feeItems.get(i).getTitle();
			Assignment fee = FeesFragment.feeItems.get(i);
			// Each of these strings must be numeric; a parse error throws and ends onCreate.
			double total = Double.parseDouble(fee.getSubject());
			double paid = Double.parseDouble(fee.getDueDate());
			double remaining = Double.parseDouble(fee.getDescription());
			values[0][i] = (float) total;
			values[1][i] = (float) paid;
			values[2][i] = (float) remaining;
			if(maxValue<total)
				maxValue = (int) total;
			// ind just lists 0..n-1, which the animation uses to order the overlapping bars.
			ind[i] = i;
		}
		
		// The three sets share the same labels, so the bars of each item are grouped; they are
		// added in the order total, paid, remaining.
		com.db.chart.model.BarSet totalSet = new com.db.chart.model.BarSet(labels, values[0]);
		com.db.chart.model.BarSet paidSet = new com.db.chart.model.BarSet(labels, values[1]);
		com.db.chart.model.BarSet remainingSet = new com.db.chart.model.BarSet(labels, values[2]);
		
		totalSet.setColor(Color.parseColor("#cc00cc"));
		paidSet.setColor(Color.parseColor("#33cc33"));
		remainingSet.setColor(Color.parseColor("#ff1a1a"));
		
		chart.addData(totalSet);
		chart.addData(paidSet);
		chart.addData(remainingSet);
		chart.setBarSpacing(com.db.chart.Tools.fromDpToPx(40));
		chart.setRoundCorners(com.db.chart.Tools.fromDpToPx(2));
		chart.setBarBackgroundColor(Color.parseColor("#ffffff"));
		
		// round the axis maximum up to the next multiple of ten
		maxValue = maxValue + 10 - (maxValue%10);
		// The step is maxValue/10, so the axis always has ten intervals, for example 0 to 90 in
		// steps of 9.
		chart.setXAxis(false).setYAxis(true).setXLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE)
		.setYLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE).setAxisBorderValues(0, maxValue, maxValue/10)
		.setLabelsColor(Color.parseColor("#878787"))
		.setAxisColor(Color.parseColor("#878787"));
		

		chart.setTypeface(typeface);

		// The end action does nothing; the animation needs one to be set.
		Runnable action = new Runnable() {
			@Override
		    public void run() {}
		};
		com.db.chart.view.animation.Animation anim = new com.db.chart.view.animation.Animation()
		.setOverlap(0.7f, ind)
		.setEndAction(action);
		
		chart.show(anim);

        // The chart is still drawn when the list is empty; the image only covers the lack of data.
        if (FeesFragment.feeItems.size() > 0) {
        	noDataImage.setVisibility(View.GONE);
        } else {
        	noDataImage.setVisibility(View.VISIBLE);
        }
        
        
	}
	
	/**
	 * The home item finishes the activity and still falls through to the superclass handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
