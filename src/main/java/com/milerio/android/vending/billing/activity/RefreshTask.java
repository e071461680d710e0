package com.milerio.android.vending.billing.activity;

import java.util.TimerTask;

/**
 * Small timer task to refresh the UI of the {@link IabListActivity_Base}
 */
class RefreshTask extends TimerTask {

	/**
	 * Runs on the timer's thread, so refreshUI is called off the main thread.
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
		activity.refreshUI();
	}

}
