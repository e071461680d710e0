package com.milerio.android.activitylist;

import android.content.Context;
import android.content.Intent;

/**
 * A component that can be chosen by its key and started by an intent.
 */
public interface ComponentInfo {

	/**
	 * @return the unique key of the component
	 */
	String getKey();

	/**
	 * Creates the intent that starts the component.
	 */
	Intent createLaunchIntent(Context context);
}
