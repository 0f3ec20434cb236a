package com.common.util.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Counts resumed activities. The app counts as foreground while at least one is resumed.
 */
public class ForegroundUtil implements Application.ActivityLifecycleCallbacks {

	private static ForegroundUtil mSingleton;

	// initialised to 0, so if nothing is initialised, then we are in the background.
	private int resumedCount = 0;

	/*
	   * Access methods
	   */

	/**
	 * This must be called in order to use the class.
	 *
	 * @param app the {@link Application} that is to be monitored
	 */
	public static void init(Application app) {
		// Creates the instance once, but registers it on every call.
		if (mSingleton == null) {
			mSingleton = new ForegroundUtil();
		}
		app.registerActivityLifecycleCallbacks(mSingleton);
	}

	/**
	 * This is the way to access all of the functionality in the class.
	 *
	 * @return the singleton object
	 */
	public static ForegroundUtil getSingleton() {
		if (mSingleton == null) {
			throw new IllegalStateException("Foreground is not initialised");
		}
		return mSingleton;
	}

	/**
	 * @return true if the application is in the foreground, and false otherwise.
	 */
	public boolean isForeground() {
		// When switching activities, the old one pauses before the new one resumes. The count can
		// briefly be 0, so this may read false mid-switch.
		boolean isForeground = resumedCount > 0;
		Log.e("isForeground", "resumed " + resumedCount + "，isForeground " + isForeground);
		return isForeground;
	}


	//  Part of ActivityLifecycleCallbacks implementation
	// ----------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		// ignored
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// ignored
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Paired with the decrement on pause. The count is not clamped.
		resumedCount++;
		Log.e("isForeground", "onActivityResumed " + resumedCount);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resumedCount--;
		Log.e("isForeground", "onActivityPaused " + resumedCount);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// ignored
	}


	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		// ignored
	}


	@Override
	public void onActivityDestroyed(Activity activity) {
		// ignored
	}
}
