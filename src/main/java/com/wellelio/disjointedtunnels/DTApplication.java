/*
 * Keeps process-wide state: a private preferences store opened in onCreate, and flags for
 * controller types.
 */
package com.wellelio.disjointedtunnels;

import android.app.Application;
import android.content.SharedPreferences;

public class DTApplication extends Application {
	
	public SharedPreferences prefs;

	public boolean ouyaEnabled = false;
	
	public boolean mogaEnabled = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("BURF", MODE_PRIVATE);
	}
}
