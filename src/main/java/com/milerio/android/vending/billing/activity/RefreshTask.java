package com.milerio.android.vending.billing.activity;

import java.util.TimerTask;

/**
 * Small timer task to refresh the UI of the {@link IabListActivity_Base}
 */
class RefreshTask extends TimerTask {

	/**
	 * Runs on the timer's thread, so the views are refreshed through the activity's UI thread.
	 */
	final IabListActivity_Base activity;

	/**
	 * Holds a strong reference to the activity until the task is cancelled.
	 */
	RefreshTask(IabListActivity_Base activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(activity.m_oUiUpdater);
	}

}
