/*
 * Drives the wait in DemoJammerActivityInAppBilling. Each tick adds one step of progress to the
 * activity's controller and redraws the activity. The finish fills the bar to its maximum and
 * enables the close button.
 */
package com.milerio.android.vending.billing.activity;

import android.os.CountDownTimer;

class WaitCountdownTimer extends CountDownTimer{
	final DemoJammerActivityInAppBilling activity;
	
	WaitCountdownTimer(DemoJammerActivityInAppBilling oActivity, long milisInFuture, long countDownInterval){
		super(milisInFuture, countDownInterval);
		this.activity = oActivity;
	}


	@Override
	public void onFinish(){
		activity.getBillingState().setButtonEnabled(true);
		activity.getBillingState().setProgress(activity.m_progressBar.getMax());
		activity.updateViews(false);
	}

	@Override
	public void onTick(long bill){
		activity.getBillingState().incrementProgress();
		activity.updateViews(false);
	}


}
