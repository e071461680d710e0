package com.milerio.android.activitylist;

import java.util.List;

/**
 * Receives the components found by a {@link ComponentListLoader}.
 */
public interface ComponentListCallback {

	/**
	 * @param components
	 *            the {@link ActivityComponentInfo} items made by the loader, in the order the
	 *            package manager returned them
	 */
	void onComponentsLoaded(List components);
}
