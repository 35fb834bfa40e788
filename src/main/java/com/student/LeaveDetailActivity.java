/*
 * Shows one Leave record from the static leave field and closes at once when that field is null.
 * onCreate loads semibold and regular fonts from assets. It puts getReason() in both the header
 * and the reason view, writes the from and to dates joined by " - ", and fills the status and
 * applicant views. It then colours the status text and bottom bar according to the status. The
 * toolbar home item also finishes the activity.
 */
package com.student;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.Leave;
import com.student.util.ApiConfig;

public class LeaveDetailActivity extends AppCompatActivity {

    ImageView backView;
    TextView headerView;
    TextView datesView;
    TextView typeTitleView;
    TextView typeView;
    TextView leaveTitleView;
    TextView leaveView;
    TextView byTitleView;
    TextView byView;
    Typeface titleTypeface;
    Typeface bodyTypeface;
    RelativeLayout bottomLayout;
    /**
     * The caller must set this before launch; it is read only in onCreate.
     */
    public static Leave leave;
    private LinearLayout adsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_detail_fragment);
        if (leave == null) { finish(); return; }
        adsLayout=findViewById(R.id.llAds);

        if(AppConstants.showAds==true) {
            adsLayout.setVisibility(View.GONE);
        }else{
            adsLayout.setVisibility(View.GONE);
        }



        backView = (ImageView) findViewById(R.id.imageViewBack);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           finish();
            }
        });
        // Semibold is used for the three title labels and regular for the header, dates and
        // values.
        titleTypeface = Typeface.createFromAsset(getAssets(),ApiConfig.fontSemibold);
        bodyTypeface = Typeface.createFromAsset(getAssets(),ApiConfig.fontRegular);
        headerView = (TextView) findViewById(R.id.textViewHeader);
        headerView.setTypeface(bodyTypeface);
        headerView.setText(leave.getReason());
        datesView = (TextView) findViewById(R.id.textViewDates);
        // The two dates are joined with " - " and shown bold.
        datesView.setText(leave.getFromDate() +" - "+ leave.getToDate());
        datesView.setTypeface(bodyTypeface,Typeface.BOLD);

        typeTitleView = (TextView) findViewById(R.id.textViewTypeTitle);
        typeView = (TextView) findViewById(R.id.textViewType);
        leaveTitleView = (TextView) findViewById(R.id.textViewLeaveTitle);
        leaveView = (TextView) findViewById(R.id.textViewLeave);
        byTitleView = (TextView) findViewById(R.id.textViewByTitle);
        byView = (TextView) findViewById(R.id.textViewBy);
        bottomLayout = (RelativeLayout) findViewById(R.id.layoutBottom);

        typeTitleView.setTypeface(titleTypeface);
        leaveTitleView.setTypeface(titleTypeface);
        byTitleView.setTypeface(titleTypeface);
        typeView.setTypeface(bodyTypeface);
        leaveView.setTypeface(bodyTypeface);
        byView.setTypeface(bodyTypeface);

        typeView.setText(leave.getStatus());
        leaveView.setText(leave.getReason());
        byView.setText(leave.getAppliedBy());

        // These are exact, case-sensitive matches: "Approved" is green and "Rejected" is red. Any
        // other value, or a different spelling, falls back to yellow.
        if (leave.getStatus().equals("Approved")) {
            typeView.setTextColor(ContextCompat.getColor(this,R.color.colorGreen));
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorGreen));
        } else if (leave.getStatus().equals("Rejected")) {
            typeView.setTextColor(ContextCompat.getColor(this,R.color.colorRed));
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorRed));
        } else {
            typeView.setTextColor(ContextCompat.getColor(this,R.color.colorYellow));
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorYellow));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating any items, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The toolbar up arrow closes the screen, the same as the back image.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
