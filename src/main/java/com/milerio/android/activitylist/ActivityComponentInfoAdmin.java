/*
 * Keeps one process-wide instance that owns an ActivityComponentList for the keyboard's external
 * action. create reads the action string from the default shared preferences, falling back to a
 * resource string, and starts a load that is not synchronous. Each time the list reports it has
 * finished, the admin broadcasts ACTION_DATA_LOAD_FINISHED on the application context so that
 * registered receivers can refresh.
 */
package com.milerio.android.activitylist;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;
import com.milerio.android.net.NetUtils;

/**
 * Application wide list of the activities that answer the keyboard's external action. Each time
 * loading ends, {@link #ACTION_DATA_LOAD_FINISHED} is broadcast.
 */
public class ActivityComponentInfoAdmin implements ComponentInfoListener {

	public static final String ACTION_DATA_LOAD_FINISHED = NetUtils.qualify(ActivityComponentInfoAdmin.class,
			"DATA_LOAD_FINISHED");

	/**
	 * Replaced by every create call; getInstance creates it only while it is still null.
	 */
	private static ActivityComponentInfoAdmin s_instance;

	private final Context m_ctx;
	private final ActivityComponentList m_list;
	private String m_sAction;

	private ActivityComponentInfoAdmin(Context context) {

		// Holding the application context keeps the static instance from tying up an activity.
		m_ctx = context.getApplicationContext();
		m_list = new ActivityComponentList(m_ctx, this);
	}

	/**
	 * Creates the instance and starts loading the activities for the stored external action
	 * string.
	 */
	public static ActivityComponentInfoAdmin create(Context context) {

		s_instance = new ActivityComponentInfoAdmin(context);
		// s_instance is assigned before setAction runs, so the listener callback of that first
		// load already finds the instance.
		s_instance.setAction(PreferenceManager.getDefaultSharedPreferences(context).getString(
				PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_STRING,
				context.getString(R.string.external_action_actionstr_for_bcscanner)));
		return s_instance;
	}

	/**
	 * Returns the existing instance, creating it on first call.
	 */
	public static ActivityComponentInfoAdmin getInstance(Context context) {
		return s_instance == null ? create(context) : s_instance;
	}

	public ActivityComponentList getInfoList() {
		return m_list;
	}

	/**
	 * Loads the activities for the action again.
	 */
	public void setAction(String action) {

		m_sAction = action;
		// false makes the callback arrive later on the main thread; until then the list keeps its
		// previous items and reports not finished.
		m_list.load(action, false);
	}

	@Override
	public void onFinished() {
		// Sent after every load, including each reload started by setAction.
		m_ctx.sendBroadcast(new Intent(ACTION_DATA_LOAD_FINISHED));
	}
}
