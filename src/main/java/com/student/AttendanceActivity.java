/*
 * Fetches a student's attendance summary and draws it as a bar chart with one present, absent and
 * holiday bar per month. onCreate binds the views and calls loadAttendance. That method shows a
 * blocking loading dialog, builds the request URL from ids saved in the StudentPref preferences,
 * and then either sends a Volley request or draws a cached response. Both paths end in showGraph,
 * which parses the JSON, fills months and chartData, sizes the y axis from maxValue and animates
 * the chart. The loading dialog is dismissed by showGraph or by a request error.
 */
package com.student;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.credojoy.student.R;
import com.db.chart.view.BarChartView;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends AppCompatActivity
{

	Context context;

	PieChartView pieChart;
	BarChartView barChart;
	TextView presentView, absentView, leaveView, holidayView, headerView;
	ImageView noDataView, backButton;
	JsonObjectRequest request;
	Typeface typeface;

	Dialog loadingDialog;
	SharedPreferences prefs;
	private String[] months;
	private float[][] chartData;
	private LinearLayout adsLayout;
	int maxValue	= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attedance);

		context = this;
		typeface = Typeface.createFromAsset(getAssets(), ApiConfig.fontRegular);
		// The ids read from these preferences are the query values for the attendance URL; a
		// missing id becomes an empty string.
		prefs	= context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

		adsLayout = (LinearLayout)findViewById(R.id.llAds);
   		if(AppConstants.showAds)
   		    adsLayout.setVisibility(View.GONE);
   		else
   		    adsLayout.setVisibility(View.GONE);

		backButton = (ImageView) findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		headerView	= (TextView) findViewById(R.id.textViewHeader);
		headerView.setTypeface(typeface);
		headerView.setText("Attedance");

		presentView 	= (TextView) findViewById(R.id.textViewPresent);
		absentView 	= (TextView) findViewById(R.id.textViewAbsent);
		leaveView 	= (TextView) findViewById(R.id.textViewLeave);
		holidayView 	= (TextView) findViewById(R.id.textViewHoliday);
		presentView.setTypeface(typeface);
		absentView.setTypeface(typeface);
		leaveView.setTypeface(typeface);
		holidayView.setTypeface(typeface);

		pieChart 	= (PieChartView) findViewById(R.id.chart);
		barChart	= (BarChartView) findViewById(R.id.barchart);
		noDataView	= (ImageView) findViewById(R.id.imageViewNoData);
		loadAttendance();
	}
	
	private void loadAttendance()
	{
		loadingDialog = new Dialog(context, R.style.TransparentBackground);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.activity_loading);
		loadingDialog.setCancelable(false);
		TextView loadView = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
		loadView.setTypeface(typeface);
		loadingDialog.show();

		// The five ids fill the format slots of attendanceGraphUrl in this order: school, academic
		// year, standard, division, student.
		String url	= String.format(ApiConfig.attendanceGraphUrl, prefs.getString("SchoolId",""), prefs.getString("AcademicyearId",""),prefs.getString("StandardId",""), prefs.getString("DivisionId",""), prefs.getString("StudentTransId",""));

		// Volley keys its cache by URL, so this finds the last stored response for the same ids.
		com.android.volley.Cache	cache	= AppController.getInstance().getRequestQueue().getCache();
		com.android.volley.Cache.Entry	entry	= cache.get(url);

		// With a cached entry, a new request is sent only when the network is available, else the
		// cached copy is drawn. Without one, the request is always sent.
		if (entry != null)
		{
			try
			{
				// Cached bytes are decoded as UTF-8 but parsed only when offline; when online they
				// are decoded and then not used.
				String data = new String(entry.data, "UTF-8");

				if(ConnectivityChecker.isNetworkAvailable(context))
				{
					request = new JsonObjectRequest(Request.Method.GET,
							url, null, new Response.Listener<JSONObject>()
							{
								@Override
								public void onResponse(JSONObject response) {
									VolleyLog.d("Volley", "Response: " + response.toString());
									if(response != null)
										showGraph(response);
								}
							}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed request leaves the chart empty and only removes the loading
							// dialog.
							loadingDialog.dismiss();
						}
					});

					AppController.getInstance().addToRequestQueue(request);
				}
				else
					showGraph(new JSONObject(data));
			}
			catch (UnsupportedEncodingException | JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			request = new JsonObjectRequest(Request.Method.GET,
					url, null, new Response.Listener<JSONObject>() 
					{
						@Override
						public void onResponse(JSONObject response) {
							VolleyLog.d("Volley", "Response: " + response.toString());
							if(response != null)
								 showGraph(response);
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error) {
							loadingDialog.dismiss();
						}
					});

			AppController.getInstance().addToRequestQueue(request);
		}
	}

	void showGraph(JSONObject response)
	{
		try
		{
			JSONObject object = response.getJSONObject("getAttendanceGraphResult");

			// When Success is false, only the no-data image is shown and the chart is left
			// untouched.
			if(object.getBoolean("Success"))
			{
				JSONArray result = object.getJSONArray("Result");

				ArrayList<String> monthNames = new ArrayList<String>();

				// The first pass collects each distinct month once, in the order it first appears
				// in Result.
				for (int i=0; i<result.length(); i++)
				{
					JSONObject obj = result.getJSONObject(i);
					if(!monthNames.contains(obj.getString("month")))
						monthNames.add(obj.getString("month"));
				}

				months	= new String[monthNames.size()];
				chartData = new float[3][monthNames.size()];

				int[] order = new int[monthNames.size()];
				// The second pass finds each month's rows: status A sets absent, P sets present
				// and any other status sets holiday. A later row with the same month and status
				// overwrites the earlier total instead of adding to it. E.g. rows Jan/P/18,
				// Jan/A/2 and Feb/P/20 give months [Jan, Feb], present [18, 20], absent [2, 0] and
				// holiday [0, 0].
				for (int i = 0; i < monthNames.size(); i++)
				{
					double present = 0;
					double absent  = 0;
					double holiday = 0;
					for (int j=0; j<result.length(); j++)
					{
						JSONObject obj = result.getJSONObject(j);
						if(obj.getString("month").equals(monthNames.get(i)))
						{
							if(obj.getString("attendence_status").equals("A"))
							{
								absent	= (float) Integer.parseInt(obj.getString("total"));
							}
							else if(obj.getString("attendence_status").equals("P"))
							{
								present	= (float) Integer.parseInt(obj.getString("total"));
							}
							else
							{
								holiday	= (float) Integer.parseInt(obj.getString("total"));
							}
						}
					}

					// Row 0 of chartData holds present, row 1 absent and row 2 holiday, each
					// indexed by the month's position.
					months[i] = monthNames.get(i);
					chartData[0][i] = (float)present;
					chartData[1][i] = (float)absent;
					chartData[2][i] = (float)holiday;

					// maxValue ends as the largest count across all months and statuses, e.g. 20
					// in the example above.
					if (maxValue < present)
						maxValue = (int)present;
					if (maxValue < absent)
						maxValue = (int)absent;
					if (maxValue < holiday)
						maxValue = (int)holiday;

					// order lists the month positions from left to right and sets the sequence of
					// the bar animation.
					order[i] = i;
				}

				// Each BarSet pairs the month labels with one status row; the sets are added in
				// present, absent, holiday order.
				com.db.chart.model.BarSet presentSet = new com.db.chart.model.BarSet (months, chartData[0]);
				com.db.chart.model.BarSet absentSet = new com.db.chart.model.BarSet (months, chartData[1]);
				com.db.chart.model.BarSet leaveSet = new com.db.chart.model.BarSet (months, chartData[2]);

				presentSet.setColor(Color.parseColor("#33cc33"));
				absentSet.setColor(Color.parseColor("#ff1a1a"));
				leaveSet.setColor(Color.parseColor("#cc00cc"));

				barChart.addData(presentSet);
				barChart.addData(absentSet);
				barChart.addData(leaveSet);

				barChart.setBarSpacing(com.db.chart.Tools.fromDpToPx(40f));
				barChart.setRoundCorners(com.db.chart.Tools.fromDpToPx(2f));
				barChart.setBarBackgroundColor(Color.parseColor("#ffffff"));

				// round the axis maximum up to the next multiple of ten
				maxValue += 10 - (maxValue % 10);
				// E.g. 20 becomes 30 and 23 becomes 30, while an exact multiple moves up a full
				// step, so 30 becomes 40. The step maxValue/10 then gives ten labelled intervals,
				// here 0 to 30 by 3.
				barChart.setXAxis(false)
						.setYAxis(true)
						.setXLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE)
						.setYLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE)
						.setAxisBorderValues(0, maxValue, maxValue / 10)
						.setLabelsColor(Color.parseColor("#878787"))
						.setAxisColor(Color.parseColor("#878787"));

				barChart.setTypeface(typeface);

				// The end action does nothing; the Animation gets it together with order and a 0.7
				// overlap between successive months.
				Runnable endAction = new Runnable()
				{
					@Override
					public void run()
					{
					}
				};

				com.db.chart.view.animation.Animation animation	= new com.db.chart.view.animation.Animation().setOverlap(0.7f, order).setEndAction(endAction);

				barChart.show(animation);
				noDataView.setVisibility(View.GONE);
			}
			else
			{
				noDataView.setVisibility(View.VISIBLE);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after both the success and the failure branch and after a JSON error, so the
		// loading dialog closes however parsing ends.
		loadingDialog.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home action closes the screen, and the event still passes on to the superclass.
		case android.R.id.home:

			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
