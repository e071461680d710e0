/*
 * Holds the items delivered by a ComponentListLoader made from the nested Loader class and tracks
 * whether the latest load has finished. load clears the flag and starts the loader;
 * onComponentsLoaded swaps in the new list, sets the flag and tells the listener. Lookups by key
 * scan the list from the start.
 */
package com.milerio.android.activitylist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activities that answer an intent action, loaded by {@link #load(String, boolean)}; the
 * listener is told when loading has ended.
 */
public class ActivityComponentList implements ComponentListCallback {

	private final ComponentInfoListener m_listener;
	private final ComponentListLoader m_loader;

	/**
	 * Starts empty so size and lookups work before the first load; each result replaces it rather
	 * than adding to it.
	 */
	private List m_items = new ArrayList();
	private boolean m_bFinished = false;

	public ActivityComponentList(Context context, ComponentInfoListener listener) {

		m_listener = listener;
		m_loader = ComponentListLoader.create(Loader.class, context, this);
	}

	/**
	 * Starts loading the activities for the action; see {@link ComponentListLoader#start(String, boolean)}.
	 */
	public void load(String action, boolean synchronous) {

		// Cleared first so isFinished reports false while a new load runs; the old items stay
		// readable until they are replaced.
		m_bFinished = false;
		m_loader.start(action, synchronous);
	}

	@Override
	public void onComponentsLoaded(List components) {

		// The loader's list is taken as it is, not copied; sort later reorders that same list.
		m_items = components;
		m_bFinished = true;
		m_listener.onFinished();
	}

	public boolean isFinished() {
		return m_bFinished;
	}

	public int size() {
		return m_items.size();
	}

	public ActivityComponentInfo getInfo(int index) {
		// The cast holds because Loader.createInfo produces only ActivityComponentInfo items.
		return (ActivityComponentInfo) m_items.get(index);
	}

	/**
	 * @return the index of the item with the key, -1 if none
	 */
	public int indexOfKey(String key) {

		// The first match wins, so with duplicate keys the lowest index is returned.
		for (int i = 0; i < m_items.size(); i++) {
			if (getInfo(i).getKey().equals(key))
				return i;
		}
		return -1;
	}

	/**
	 * @return the item with the key, null if none
	 */
	public ActivityComponentInfo getByKey(String key) {

		final int index = indexOfKey(key);
		return index < 0 ? null : getInfo(index);
	}

	/**
	 * @return the first item, null if the list is empty
	 */
	public ActivityComponentInfo first() {
		return m_items.isEmpty() ? null : getInfo(0);
	}

	/**
	 * Sorts the items by name.
	 */
	public void sort() {

		// Case is ignored, so "alpha" sorts before "Beta". load never calls this, so items keep
		// the package manager's order until sort is called.
		Collections.sort(m_items, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return ((ActivityComponentInfo) lhs).getName().compareToIgnoreCase(((ActivityComponentInfo) rhs).getName());
			}
		});
	}

	/**
	 * Makes a plain {@link ActivityComponentInfo} for each activity found.
	 */
	static class Loader extends ComponentListLoader {

		/**
		 * ComponentListLoader.create builds this class by reflection, which works because a static
		 * nested class with no declared constructor has a no-argument one.
		 */
		@Override
		protected ActivityComponentInfo createInfo(PackageManager packageManager, ResolveInfo resolveInfo,
				String action) {
			return new ActivityComponentInfo(packageManager, resolveInfo, action);
		}
	}
}
