/*
 * Captures at construction the label, icon and component of one activity found by a package
 * manager query, so later reads need no further lookups. The key is the flattened component name,
 * and the launch intent pairs the stored action with that explicit component.
 */
package com.milerio.android.activitylist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One activity that answers an intent action: its label, icon and component name.
 */
public class ActivityComponentInfo implements ComponentInfo {

	private final String m_sName;
	private final Drawable m_icon;
	private final ComponentName m_component;
	private final String m_sAction;

	/**
	 * @param packageManager
	 *            used to load label and icon
	 * @param resolveInfo
	 *            the activity found for the action
	 * @param action
	 *            the intent action the activity answers; the launch intent carries it
	 */
	public ActivityComponentInfo(PackageManager packageManager, ResolveInfo resolveInfo, String action) {

		// String.valueOf turns a null label into the text "null" instead of failing.
		m_sName = String.valueOf(resolveInfo.loadLabel(packageManager));
		m_icon = resolveInfo.loadIcon(packageManager);
		// Package and class name together address exactly this activity, so launching does not
		// resolve the action again.
		m_component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
		m_sAction = action;
	}

	/**
	 * @return the component name as "package/class"
	 */
	@Override
	public String getKey() {
		return m_component.flattenToString();
	}

	public String getName() {
		return m_sName;
	}

	public Drawable getIcon() {
		return m_icon;
	}

	public String getPackageName() {
		return m_component.getPackageName();
	}

	@Override
	public Intent createLaunchIntent(Context context) {
		// Both action and component are set, so the activity is started with the same action it
		// was found for.
		return new Intent(m_sAction).setComponent(m_component);
	}

	@Override
	public String toString() {
		// Returns the key, for example "pkg/pkg.Main", so list and log output show the component.
		return getKey();
	}
}
