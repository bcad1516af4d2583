/*
 * Fills static fields when the application starts, so screens can use one Volley request queue,
 * the resources and the screen size in pixels without a Context.
 */
package com.gallemex.yianyihuiseller;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局：网络请求队列、资源和屏幕尺寸
 */
public class MyApplication extends Application {

	/**
	 * The queue the activities use to send requests; null until onCreate runs.
	 */
	public static RequestQueue queues;
	public static Resources resources;
	public static int screenWidth;
	public static int screenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		queues = Volley.newRequestQueue(getApplicationContext());
		resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
}
