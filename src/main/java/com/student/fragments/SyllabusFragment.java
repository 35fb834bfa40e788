/*
 * Lists the syllabus entries for the student's class and opens a detail screen for the tapped
 * entry. onCreateView reads the ids from the "StudentPref" preferences, attaches an empty list and
 * calls loadSyllabus once, with no date or other filter beyond those ids. loadSyllabus shows a
 * loading dialog, displays any Volley-cached response for the URL, then fetches from the network
 * when online or when nothing is cached. Each response goes to showSyllabus, which refills
 * syllabusList and toggles the no-data image.
 */
package com.student.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.AppController;
import com.student.SyllabusDetailActivity;
import com.student.adapter.SyllabusAdapter;
import com.student.model.ClassSession;
import com.student.util.ApiConfig;
import com.student.util.ConnectivityChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyllabusFragment extends Fragment{
	
	ListView listView;
	Context context;
	/**
	 * Shared by the adapters, the tap handler and showSyllabus; a tap indexes it by list position.
	 */
	ArrayList<ClassSession> syllabusList;
	View rootView;
	Typeface typeface;
	Dialog loadingDialog;
	SharedPreferences prefs;
	com.android.volley.toolbox.JsonObjectRequest request;
	ImageView noDataImage;
	
	/**
	 * The URL is built from the five class ids plus StudentTransId, and absent preference values
	 * become empty strings. The URL string also keys the Volley cache, so a cached copy exists
	 * only for this exact set of ids.
	 */
	private void loadSyllabus(){
		loadingDialog = new Dialog(context, R.style.TransparentBackground);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    loadingDialog.setContentView(R.layout.activity_loading);
	    // The dialog cannot be cancelled by the user, so only showSyllabus or an error callback
	    // closes it.
	    loadingDialog.setCancelable(false);
	    TextView textViewLoading = (TextView) loadingDialog.findViewById(R.id.textViewLoading);
	    textViewLoading.setTypeface(typeface);
	    loadingDialog.show();
	    final String url = String.format(ApiConfig.syllabusUrl, prefs.getString("SchoolId", ""), prefs.getString("AcademicyearId", ""), prefs.getString("StandardId", ""), prefs.getString("StreamId", ""), prefs.getString("DivisionId", ""), prefs.getString("StudentTransId", ""));
		com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
		if (entry != null) {
		    try {
		        String data = new String(entry.data, "UTF-8");
		        try {
					// The cached copy appears at once and closes the dialog; when a network is
					// available, the fresh response then replaces it.
					showSyllabus(new JSONObject(data));
					if(ConnectivityChecker.isNetworkAvailable(context)) {
					    // Making json object request
						request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
								url, null, new com.android.volley.Response.Listener<JSONObject>() {
			
						    @Override
						    public void onResponse(JSONObject response) {
						        // Responses that arrive after the fragment is detached are
						        // ignored, because showSyllabus needs getActivity() for the
						        // adapter.
						        if (!isAdded()) return;
						        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
						        if (response != null) {
						        	showSyllabus(response);
						        }
						    }
						}, new com.android.volley.Response.ErrorListener() {
			
						    @Override
						    public void onErrorResponse(com.android.volley.VolleyError error) {
						        if (!isAdded()) return;
						        // A failed refresh keeps whatever the cached copy put on screen.
						        loadingDialog.dismiss();
						    }
						});
				     // Adding request to request queue
					   AppController.getInstance().addToRequestQueue(request);
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    } catch (UnsupportedEncodingException e) {
		        e.printStackTrace();
		    }
		} else {
			// Making json object request
			request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
					url, null, new com.android.volley.Response.Listener<JSONObject>() {

			    @Override
			    public void onResponse(JSONObject response) {
			        if (!isAdded()) return;
			        com.android.volley.VolleyLog.d("Volley", "Response: " + response.toString());
			        if (response != null) {
			        	showSyllabus(response);
			        }
			    }
			}, new com.android.volley.Response.ErrorListener() {

			    @Override
			    public void onErrorResponse(com.android.volley.VolleyError error) {
			        if (!isAdded()) return;
			        // With nothing cached, the request is sent regardless of connectivity; on
			        // failure the dialog closes and the list stays as it was.
			        loadingDialog.dismiss();
			    }
			});
	     // Adding request to request queue
		   AppController.getInstance().addToRequestQueue(request);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_syllebus, container, false);
		context = getActivity();
		typeface = Typeface.createFromAsset(getActivity().getAssets(), ApiConfig.fontRegular);
		prefs = context.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
		listView = (ListView) rootView.findViewById(R.id.listViewSyllabus);
		noDataImage = (ImageView) rootView.findViewById(R.id.imageViewNoData);
		syllabusList = new ArrayList<ClassSession>();
		listView.setAdapter(new SyllabusAdapter(getActivity(), syllabusList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail activity takes the entry from its static field, so the field is set
				// before startActivity.
				SyllabusDetailActivity.syllabus = syllabusList.get(position);
				Intent syllabusDetailIntent = new Intent(getActivity(), SyllabusDetailActivity.class);
				startActivity(syllabusDetailIntent);
			}
		});
		loadSyllabus();
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Expects getSyllabusResult with a Success flag and a Result array. The list is cleared first,
	 * so a network response replaces a cached one instead of adding to it.
	 */
	void showSyllabus(JSONObject response){
		syllabusList.clear();
		try {
			JSONObject getSyllabusResultJson = response.getJSONObject("getSyllabusResult");
			Boolean success = getSyllabusResultJson.getBoolean("Success");
			if (success) {
				JSONArray jArray = getSyllabusResultJson.getJSONArray("Result");
				for(int i = 0; i < jArray.length(); i++){
					JSONObject jObject = jArray.getJSONObject(i);
					// ClassSession's setters carry syllabus fields under other names: courseId
					// holds the id, courseName the date, teacherName the file path, room the
					// standard, schedule the subject, startTime the description, endTime the
					// subject id and notes the syllabus type. Readers of these objects must use
					// the same mapping.
					ClassSession syllabus = new ClassSession();
					syllabus.setCourseId(jObject.getString("id"));
					syllabus.setCourseName(jObject.getString("date"));
					syllabus.setTeacherName(jObject.getString("filePath"));
					syllabus.setRoom(jObject.getString("standard"));
					syllabus.setSchedule(jObject.getString("subject"));
					syllabus.setStartTime(jObject.getString("description"));
					syllabus.setEndTime(jObject.getString("subjectId"));
					syllabus.setNotes(jObject.getString("syllabusType"));
					syllabusList.add(syllabus);
				}
				listView.setAdapter(new SyllabusAdapter(getActivity(), syllabusList));
				noDataImage.setVisibility(View.GONE);
			}else{
				// On a Success of false, only the image's visibility changes; the list view itself
				// is left visible.
				noDataImage.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The shown list is told of the change and the dialog closes on every parse outcome,
		// including a JSONException.
		((SyllabusAdapter) listView.getAdapter()).notifyDataSetChanged();
		loadingDialog.dismiss();
	}
	
}
