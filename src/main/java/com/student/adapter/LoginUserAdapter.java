/*
 * Renders one list row per saved student Account, showing the student's name in a semibold asset
 * font and an indicator icon on the row whose id equals the StudentId held in the "StudentPref"
 * preferences. The typefaces and the preferences handle are fetched once in the constructor and
 * reused by every getView call.
 */
package com.student.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.model.Account;
import com.student.util.ApiConfig;

import java.util.ArrayList;

public class LoginUserAdapter extends ArrayAdapter<Account> {

    public static String defaultText = "";
    private final Context context;
    private final ArrayList<Account> userList;
    Typeface titleTypeface, bodyTypeface;
    SharedPreferences preferences;

    public LoginUserAdapter(Context context, ArrayList<Account> userList) {
        super(context, R.layout.listitem_login_users, userList);
        this.context = context;
        this.userList = userList;
        titleTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontSemibold);
        bodyTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
        preferences = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row from listitem_login_users, with attachToRoot false so the
        // parent supplies only layout parameters and the ListView adds the view itself.
        convertView = inflater.inflate(R.layout.listitem_login_users,
                parent, false);

        Account data = userList.get(position);

        TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(data.getStudentName());
        textViewTitle.setTypeface(titleTypeface);

        // Marks the account that is currently logged in
        ImageView imageViewActive = (ImageView) convertView.findViewById(R.id.imageViewActive);
        // Account ids read by LoginDatabaseHelper.getAllLogins come from the id column that
        // saveLogin fills with StudentId, so a stored student "42" marks the row whose Account id
        // is "42".
        if (preferences.getString("StudentId", "").equals(data.getId())) {
            imageViewActive.setVisibility(View.VISIBLE);
        }else {
            imageViewActive.setVisibility(View.GONE);
        }

        return convertView;

    }

}
