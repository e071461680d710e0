/*
 * Tracks barcode scans on top of AppRating's prompt logic, so a rating prompt becomes due only
 * after enough scans. setDefaults loads the scan count from preferences, and incrementScanCount
 * saves it under the same key, so the count survives restarts.
 */
package com.milerio.android.barcodekbd.rating;

import android.content.Context;

import com.milerio.android.TApplication;
import com.milerio.android.support.AppRating;

import app.dialog.result.DialogResultListener;

public class AppRatingState extends AppRating {

	private int ratingThreshold;

	private int scanCount;

	private AppRatingState(Context context, boolean sendAnalytics) {
		super(context, sendAnalytics);
	}

	public static AppRatingState getInstance(Context context) {
		// Analytics are sent only when the application has no manual license, and showRatingNow
		// runs on every call, not just the first.
		AppRatingState rating = (AppRatingState) AppRating.create(AppRatingState.class, context, !((TApplication) context.getApplicationContext()).hasManualLicense());
		rating.showRatingNow();
		return rating;
	}

	public void applyRating(DialogResultListener listener) {
		setListener(listener);
		showRatingSilently();
	}

	@Override
	protected void setDefaults() {
		super.setDefaults();
		scanCount = getPreferences().getInt("APP_RATING_COUNT_SCANS", 0);
		ratingThreshold = 20;
	}

	@Override
	public boolean isRatingNeeded() {
		// && binds tighter than ||, so a disabled rating is always reported as needed; otherwise
		// 20 or more scans and the base check must both hold.
		return isDisabled() || scanCount >= ratingThreshold && super.isRatingNeeded();
	}

	public void incrementScanCount() {
		// The count stops at the threshold, so preferences are not rewritten on every scan once it
		// reaches 20.
		if (scanCount < ratingThreshold) {
			scanCount++;
			getPreferences().putInt2("APP_RATING_COUNT_SCANS", scanCount);
		}
	}
}
