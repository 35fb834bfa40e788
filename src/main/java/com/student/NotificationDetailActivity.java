/*
 * Shows one notification's date and description under an action bar titled from the static title
 * field. The action bar's Up arrow closes the screen.
 */
package com.student;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.NotificationItem;
import com.student.util.ApiConfig;

public class NotificationDetailActivity extends AppCompatActivity {

    /**
     * Both fields are set by the launching code before the activity starts. With no notification,
     * onCreate finishes at once.
     */
    public static NotificationItem notification;
    public static String title = "";
    Typeface typeface;
    TextView dateView,descriptionView;
    private LinearLayout adsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_detail_fragment);
        if (notification == null) { finish(); return; }
        adsLayout = (LinearLayout)findViewById(R.id.llAds);
        typeface = Typeface.createFromAsset(getAssets(),ApiConfig.fontRegular);
        adsLayout.setVisibility(View.GONE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // The title display ends up enabled, so the title set below is shown.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);

        dateView = (TextView)findViewById(R.id.textViewDate);
        dateView.setText(notification.getDate());
        dateView.setTypeface(typeface);

        descriptionView =(TextView)findViewById(R.id.textViewNotificationDescription);
        descriptionView.setText(notification.getDescription());
        descriptionView.setTypeface(typeface);
    }

    /**
     * Returns true without inflating anything, so the bar has no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home, and it only closes this
        // screen.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
