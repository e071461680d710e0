/*
 * Queries the package manager for activities matching a bare intent with the action, has the
 * subclass turn each ResolveInfo into an item, and delivers the list either at once or posted to
 * the main thread. create instantiates the subclass by reflection and sets its context and
 * callback, so a subclass only has to implement createInfo.
 */
package com.milerio.android.activitylist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the activities that answer an intent action and hands them, made into
 * {@link ActivityComponentInfo} items by the subclass, to a {@link ComponentListCallback}.
 */
public abstract class ComponentListLoader {

	private Context m_ctx;
	private ComponentListCallback m_callback;

	/**
	 * Creates a loader of the given class, which needs a no-argument constructor.
	 */
	public static ComponentListLoader create(Class<? extends ComponentListLoader> clazz, Context context,
			ComponentListCallback callback) {

		final ComponentListLoader loader;
		try {
			// newInstance needs an accessible no-argument constructor; without one the error is
			// wrapped in IllegalArgumentException.
			loader = clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalArgumentException("Internal Error: cannot create loader " + clazz, e);
		}
		// The application context is stored so the loader does not keep an activity alive.
		loader.m_ctx = context.getApplicationContext();
		loader.m_callback = callback;
		return loader;
	}

	/**
	 * Looks up the activities for the action.
	 * 
	 * @param action
	 *            the intent action
	 * @param synchronous
	 *            true to call back before returning; false to call back later on the main thread
	 */
	public void start(final String action, final boolean synchronous) {

		// The query runs on the caller's thread even when synchronous is false; only the callback
		// is deferred.
		final PackageManager pm = m_ctx.getPackageManager();
		// Final so the posted Runnable can capture it.
		final List components = new ArrayList();

		// Flags are 0; an action no activity answers yields an empty list, which is still
		// delivered.
		for (ResolveInfo resolveInfo : pm.queryIntentActivities(new Intent(action), 0)) {
			components.add(createInfo(pm, resolveInfo, action));
		}

		if (synchronous) {
			m_callback.onComponentsLoaded(components);
		} else {
			// Posting to the main looper runs the callback after the current message, even when
			// start itself was called on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					m_callback.onComponentsLoaded(components);
				}
			});
		}
	}

	/**
	 * Makes the list item for one activity found for the action.
	 */
	protected abstract ActivityComponentInfo createInfo(PackageManager packageManager, ResolveInfo resolveInfo,
			String action);
}
