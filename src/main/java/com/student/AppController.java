/*
 * Application subclass that holds one Volley request queue for the whole process, created on first
 * use, and exposes itself through a static instance set in onCreate. getInstance returns null
 * until onCreate has run. addToRequestQueue tags each request with TAG before queueing it.
 */
package com.student;

import io.fabric.sdk.android.Fabric;

import android.app.Application;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bumptech.glide.request.target.ViewTarget;
import com.credojoy.student.R;

public class AppController extends Application {

	public static final String TAG 	= AppController.class.getSimpleName();

	private RequestQueue requestQueue;
	private static AppController instance;

	public static synchronized AppController getInstance()
	{
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request)
	{
		request.setTag(TAG);
		getRequestQueue().add(request);
	}

	public RequestQueue getRequestQueue()
	{
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getApplicationContext());

		return requestQueue;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Glide stores its request on views under this id instead of the default view tag.
		ViewTarget.setTagId(R.id.glide_tag);

        Fabric.with(this, new com.crashlytics.android.Crashlytics());

		instance = this;
	}

}
