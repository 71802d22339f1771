/*
 * Installs MultiDex support as the base context is attached, before onCreate runs, so classes in
 * secondary dex files can load.
 */
package com.dranerio;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class DraneRioApplication extends MultiDexApplication {

	boolean initialized=false;
	
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
