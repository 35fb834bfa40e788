package com.student;

import a.a.a.a.c;

import android.app.Application;

import com.a.a.a.k;
import com.a.a.l;
import com.a.a.m;
import com.bumptech.glide.f.a.i;
import com.credojoy.student.R;

public class AppController extends Application {

	public static final String TAG 	= AppController.class.getSimpleName();

	private m requestQueue;
	/**
	 * This is set only in onCreate, so getInstance returns null until the application has been
	 * created.
	 */
	private static AppController instance;

	public static synchronized AppController getInstance()
	{
		return instance;
	}

	public <T> void addToRequestQueue(l<T> request)
	{
		request.a((Object) TAG);
		getRequestQueue().a(request);
	}

	public m getRequestQueue()
	{
		// The queue is built on first use from the application context and then reused for every
		// later request.
		if (requestQueue == null)
			requestQueue = k.a(getApplicationContext());

		return requestQueue;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		i.a(R.id.glide_tag);

        c.a(this, new com.crashlytics.android.a_2());

		instance = this;
	}

}
