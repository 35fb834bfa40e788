/*
 * Shows a student's pickup and drop transport details in one panel that switches among three
 * sections. loadTransportDetails builds a URL from three stored ids and opens a non-cancelable
 * dialog. It then either handles a Volley cache entry at once and queues a refresh when online, or
 * it queues a GET. handleTransportResponse copies twenty result strings into slots of a
 * StudentDetails object and then fires the bus stop listener. The three detail text views act as
 * tabs: each click calls showSection to set the title, labels and visibility, and the first two
 * tabs then copy four pickup and four drop values into value views that every section shares. An
 * empty value is shown as "-".
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.credojoy.student.R;
import com.student.AppController;
import com.student.model.StudentDetails;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportFragment extends Fragment {
    View rootView;

    Context context;
    SharedPreferences preferences;
    Typeface semiboldTypeface, regularTypeface;

    ListView listView;
    /**
     * Wraps the detail panel; both value-filling listeners and each successful response make it
     * visible.
     */
    ScrollView scrollView;
    /**
     * Shown together in section 2 and hidden in section 1; section 3 leaves them as the previous
     * section set them.
     */
    LinearLayout conductorLayout, driverLayout;
    /**
     * Visible only in section 1; section 3 also leaves it as it was.
     */
    View driverDivider;
    /**
     * Act as the three section tabs, whose listeners call showSection with 1, 2 and 3.
     */
    TextView busStopDetail, driverDetail, busInChargeDetail;
    TextView pickupDetail, dropDetail, titleView;
    /**
     * Row labels shared by sections 1 and 2; showSection rewrites their text for the active
     * section.
     */
    TextView label1, label2, label3, label4;
    /**
     * Pickup column values, reused by both sections, so the last tab clicked decides which fields
     * they show.
     */
    TextView pickupValue1, pickupValue2, pickupValue3, pickupValue4;
    /**
     * Drop column values, filled the same way as the pickup column.
     */
    TextView dropValue1, dropValue2, dropValue3, dropValue4;
    TextView driverTitle, conductorTitle;

    /**
     * Used only as a holder for transport strings: each setter slot stores one pickup or drop
     * field, as mapped in handleTransportResponse, and the listeners read the slots back under the
     * same names.
     */
    StudentDetails studentDetails;
    /**
     * Non-cancelable, so each response handler and each error callback dismisses it.
     */
    Dialog loadingDialog;
    JsonObjectRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_transport_fragment, container, false);

        context = getActivity();
        semiboldTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontSemiboldAlt);
        regularTypeface = Typeface.createFromAsset(context.getAssets(), ApiConfig.fontRegular);
        preferences = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);

        listView = (ListView) rootView.findViewById(R.id.listViewTransport);
        // Created fresh with each view; it is filled only by handleTransportResponse, so the tab
        // listeners show transport data once a response has been handled.
        studentDetails = new StudentDetails();

        busStopDetail = (TextView) rootView.findViewById(R.id.textViewBusStopDetail);
        driverDetail = (TextView) rootView.findViewById(R.id.textViewDriverDetail);
        busInChargeDetail = (TextView) rootView.findViewById(R.id.textViewBusInChargeDetail);
        busStopDetail.setTypeface(regularTypeface);
        driverDetail.setTypeface(regularTypeface);
        busInChargeDetail.setTypeface(regularTypeface);

        titleView = (TextView) rootView.findViewById(R.id.textViewTitle);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        pickupDetail = (TextView) rootView.findViewById(R.id.textViewPickupDetail);
        dropDetail = (TextView) rootView.findViewById(R.id.textViewDropDetail);
        driverTitle = (TextView) rootView.findViewById(R.id.textViewDriverTitle);
        conductorTitle = (TextView) rootView.findViewById(R.id.textViewConductorTitle);

        label1 = (TextView) rootView.findViewById(R.id.textViewTitle1);
        label2 = (TextView) rootView.findViewById(R.id.textViewTitle2);
        label3 = (TextView) rootView.findViewById(R.id.textViewTitle3);
        label4 = (TextView) rootView.findViewById(R.id.textViewTitle4);
        titleView.setTypeface(semiboldTypeface);
        pickupDetail.setTypeface(semiboldTypeface);
        dropDetail.setTypeface(semiboldTypeface);
        driverTitle.setTypeface(semiboldTypeface);
        conductorTitle.setTypeface(semiboldTypeface);
        label1.setTypeface(semiboldTypeface);
        label2.setTypeface(semiboldTypeface);
        label3.setTypeface(semiboldTypeface);
        label4.setTypeface(semiboldTypeface);

        pickupValue1 = (TextView) rootView.findViewById(R.id.textViewPickup1);
        pickupValue2 = (TextView) rootView.findViewById(R.id.textViewPickup2);
        pickupValue3 = (TextView) rootView.findViewById(R.id.textViewPickup3);
        pickupValue4 = (TextView) rootView.findViewById(R.id.textViewPickup4);
        pickupValue1.setTypeface(regularTypeface);
        pickupValue2.setTypeface(regularTypeface);
        pickupValue3.setTypeface(regularTypeface);
        pickupValue4.setTypeface(regularTypeface);

        dropValue1 = (TextView) rootView.findViewById(R.id.textViewDrop1);
        dropValue2 = (TextView) rootView.findViewById(R.id.textViewDrop2);
        dropValue3 = (TextView) rootView.findViewById(R.id.textViewDrop3);
        dropValue4 = (TextView) rootView.findViewById(R.id.textViewDrop4);
        dropValue1.setTypeface(regularTypeface);
        dropValue2.setTypeface(regularTypeface);
        dropValue3.setTypeface(regularTypeface);
        dropValue4.setTypeface(regularTypeface);

        driverLayout = (LinearLayout) rootView.findViewById(R.id.layoutDriver);
        conductorLayout = (LinearLayout) rootView.findViewById(R.id.layoutConductor);
        driverDivider = rootView.findViewById(R.id.dividerDriver);

        busStopDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the title, the labels (Route, Area, Point, Time) and the visibility before
                // the values are written.
                showSection(1);

                // Following the mapping in handleTransportResponse, first name holds the pickup
                // route name, last name the pickup area, father name the pickup point and mother
                // name the pickup time.
                if (studentDetails.getFirstName().equals("")) {
                    pickupValue1.setText("-");
                } else {
                    pickupValue1.setText(studentDetails.getFirstName());
                }

                if (studentDetails.getLastName().equals("")) {
                    pickupValue2.setText("-");
                } else {
                    pickupValue2.setText(studentDetails.getLastName());
                }

                if (studentDetails.getFatherName().equals("")) {
                    pickupValue3.setText("-");
                } else {
                    pickupValue3.setText(studentDetails.getFatherName());
                }

                if (studentDetails.getMotherName().equals("")) {
                    pickupValue4.setText("-");
                } else {
                    pickupValue4.setText(studentDetails.getMotherName());
                }

                // For the drop column, country holds the drop route name, phone the drop area,
                // email the drop point and blood group the drop time.
                if (studentDetails.getCountry().equals("")) {
                    dropValue1.setText("-");
                } else {
                    dropValue1.setText(studentDetails.getCountry());
                }

                if (studentDetails.getPhone().equals("")) {
                    dropValue2.setText("-");
                } else {
                    dropValue2.setText(studentDetails.getPhone());
                }

                if (studentDetails.getEmail().equals("")) {
                    dropValue3.setText("-");
                } else {
                    dropValue3.setText(studentDetails.getEmail());
                }

                if (studentDetails.getBloodGroup().equals("")) {
                    dropValue4.setText("-");
                } else {
                    dropValue4.setText(studentDetails.getBloodGroup());
                }

                // Also set in handleTransportResponse, so clicking a tab reveals the panel even
                // when no response has shown it yet.
                scrollView.setVisibility(View.VISIBLE);
            }
        });

        driverDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relabels the rows Name, Mobile, Name, Mobile and shows the driver and conductor
                // layouts; each column lists the driver first and the conductor second.
                showSection(2);

                // Date of birth holds the pickup driver name, gender the driver mobile, address
                // the conductor name and city the conductor mobile.
                if (studentDetails.getDateOfBirth().equals("")) {
                    pickupValue1.setText("-");
                } else {
                    pickupValue1.setText(studentDetails.getDateOfBirth());
                }

                if (studentDetails.getGender().equals("")) {
                    pickupValue2.setText("-");
                } else {
                    pickupValue2.setText(studentDetails.getGender());
                }

                if (studentDetails.getAddress().equals("")) {
                    pickupValue3.setText("-");
                } else {
                    pickupValue3.setText(studentDetails.getAddress());
                }

                if (studentDetails.getCity().equals("")) {
                    pickupValue4.setText("-");
                } else {
                    pickupValue4.setText(studentDetails.getCity());
                }

                // Religion holds the drop driver name, nationality the driver mobile, category the
                // conductor name and caste the conductor mobile.
                if (studentDetails.getReligion().equals("")) {
                    dropValue1.setText("-");
                } else {
                    dropValue1.setText(studentDetails.getReligion());
                }

                if (studentDetails.getNationality().equals("")) {
                    dropValue2.setText("-");
                } else {
                    dropValue2.setText(studentDetails.getNationality());
                }

                if (studentDetails.getCategory().equals("")) {
                    dropValue3.setText("-");
                } else {
                    dropValue3.setText(studentDetails.getCategory());
                }

                if (studentDetails.getCaste().equals("")) {
                    dropValue4.setText("-");
                } else {
                    dropValue4.setText(studentDetails.getCaste());
                }

                scrollView.setVisibility(View.VISIBLE);
            }
        });

        busInChargeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the rows and column headings and writes no values, so the value views keep
                // the text of the last section 1 or 2 click.
                showSection(3);
            }
        });

        // Runs after the click listeners above are attached. When a cached response exists, it is
        // handled synchronously inside this call.
        loadTransportDetails();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadTransportDetails() {
        loadingDialog = new Dialog(context, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.setCancelable(false);
        TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
        textViewLoading.setTypeface(semiboldTypeface);
        loadingDialog.show();

        // Three ids fill ApiConfig.transportDetailUrl in this order; a missing key becomes an
        // empty string.
        String url = String.format(ApiConfig.transportDetailUrl,
                preferences.getString("SchoolId", ""),
                preferences.getString("AcademicyearId", ""),
                preferences.getString("StudentTransId", ""));
        // Volley cache lookup keyed by the same URL the request uses.
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null) {
            // Show the cached response first, then refresh it when online
            try {
                String data = new String(entry.data, "UTF-8");
                try {
                    JSONObject response = new JSONObject(data);
                    // Handled before the refresh is queued, so the cached details show and the
                    // dialog closes without waiting on the network.
                    handleTransportResponse(response);

                    // With a cache hit while offline, no request is made and the cached details
                    // stay.
                    if (ConnectivityChecker.isNetworkAvailable(context)) {
                        request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Ignores the reply once the fragment is detached, since handling
                                // it touches views.
                                if (!isAdded()) return;
                                VolleyLog.d("Volley", "Response: " + response.toString());
                                if (response != null) {
                                    handleTransportResponse(response);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isAdded()) return;
                                // On failure the details already shown stay; only the dialog is
                                // closed.
                                loadingDialog.dismiss();
                            }
                        });

                        AppController.getInstance().addToRequestQueue(request);
                    }

                } catch (JSONException e) {
                    // If the cached body is not valid JSON, nothing is shown, no refresh is queued
                    // and the dialog is not dismissed on this path.
                    e.printStackTrace();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            // Cached response doesn't exists. Make network call here
            request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isAdded()) return;
                    VolleyLog.d("Volley", "Response: " + response.toString());
                    if (response != null) {
                        handleTransportResponse(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    loadingDialog.dismiss();
                }
            });
            // Without a cache entry the GET is queued whatever the connectivity.
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Handles the transport response. Stores the pickup and drop details
     * and shows the bus stop section.
     *
     * @param response the response from the API Call.
     */
    void handleTransportResponse(JSONObject response) {
        try {
            // A missing "getTransportDetailResult" object or "Success" key throws into the catch
            // below, which still reaches the dismiss.
            JSONObject transportResult = response.getJSONObject("getTransportDetailResult");
            Boolean success = transportResult.getBoolean("Success");

            // With Success false nothing is stored or shown; only the dialog is dismissed.
            if (success) {
                JSONObject result = transportResult.getJSONObject("Result");

                // Every key must be present: getString throws on a missing one, which keeps the
                // slots set so far and skips the click below. The route ids and vehicle numbers go
                // to id, state, pincode and aadhaar, which no section here displays.
                studentDetails.setId(result.getString("pickupRouteId"));
                studentDetails.setFirstName(result.getString("pickupRouteName"));
                studentDetails.setLastName(result.getString("pickupAreaName"));
                studentDetails.setFatherName(result.getString("pickupPointName"));
                studentDetails.setMotherName(result.getString("pickupTime"));
                studentDetails.setDateOfBirth(result.getString("pickupDriverName"));
                studentDetails.setGender(result.getString("pickupDriverMobile"));
                studentDetails.setAddress(result.getString("pickupConductorName"));
                studentDetails.setCity(result.getString("pickupConductorMobile"));
                studentDetails.setState(result.getString("pickupVehicleNo"));
                studentDetails.setPincode(result.getString("dropRouteId"));
                studentDetails.setCountry(result.getString("dropRouteName"));
                studentDetails.setPhone(result.getString("dropAreaName"));
                studentDetails.setEmail(result.getString("dropPointName"));
                studentDetails.setBloodGroup(result.getString("dropTime"));
                studentDetails.setReligion(result.getString("dropDriverName"));
                studentDetails.setNationality(result.getString("dropDriverMobile"));
                studentDetails.setCategory(result.getString("dropConductorName"));
                studentDetails.setCaste(result.getString("dropConductorMobile"));
                studentDetails.setAadhaar(result.getString("dropVehicleNo"));

                // Fills the section 1 values through the bus stop listener and switches back to
                // section 1 even if another section was open. The next two lines set the section
                // and visibility again.
                busStopDetail.performClick();
                scrollView.setVisibility(View.VISIBLE);
                showSection(1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached on success, on Success false and after JSON errors alike.
        loadingDialog.dismiss();
    }

    // Section 1 is the bus stop, 2 the driver and 3 the in-charge detail
    void showSection(int section) {
        // Indexed by section minus one, so section must be 1, 2 or 3; for example, 4 throws
        // ArrayIndexOutOfBoundsException before anything else changes.
        String[] title = {
                "Bus Stop Detail", "Bus Driver Detail", "Bus Incharge Detail"
        };

        // Parallel four-row arrays, so index i addresses a row's label and both of its values
        // together.
        TextView[] labels = {label1, label2, label3, label4};
        TextView[] pickupValue = {pickupValue1, pickupValue2, pickupValue3, pickupValue4};
        TextView[] dropValue = {dropValue1, dropValue2, dropValue3, dropValue4};

        titleView.setText(title[section - 1]);

        // Section 3 hides only the headings and rows; the driver and conductor layouts and the
        // divider keep their previous state.
        if (section == 3) {
            pickupDetail.setVisibility(View.GONE);
            dropDetail.setVisibility(View.GONE);

            for (int i = 0; i < labels.length; i++) {
                labels[i].setVisibility(View.GONE);
                pickupValue[i].setVisibility(View.GONE);
                dropValue[i].setVisibility(View.GONE);
            }

        } else {
            pickupDetail.setVisibility(View.VISIBLE);
            dropDetail.setVisibility(View.VISIBLE);

            // Section 1 hides the driver and conductor layouts and shows the divider; section 2
            // does the opposite.
            if (section == 1) {
                label1.setText("Route");
                label2.setText("Area");
                label3.setText("Point");
                label4.setText("Time");

                driverLayout.setVisibility(View.GONE);
                conductorLayout.setVisibility(View.GONE);
                driverDivider.setVisibility(View.VISIBLE);

            } else if (section == 2) {
                label1.setText("Name");
                label2.setText("Mobile");
                label3.setText("Name");
                label4.setText("Mobile");

                driverLayout.setVisibility(View.VISIBLE);
                conductorLayout.setVisibility(View.VISIBLE);
                driverDivider.setVisibility(View.GONE);
            }

            // Rows are shown again for sections 1 and 2 because an earlier section 3 may have
            // hidden them.
            for (int i = 0; i < labels.length; i++) {
                labels[i].setVisibility(View.VISIBLE);
                pickupValue[i].setVisibility(View.VISIBLE);
                dropValue[i].setVisibility(View.VISIBLE);
            }
        }
    }
}
