package com.milerio.android.barcodekbd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.android.inputmethod.latin.setup.SetupActivity;

/**
 * Setup entry point that forwards to {@link SetupWizardActivityOverride}.
 * <p>
 * {@link AdvancedSettingsOverride} points to this activity for the app icon
 * toggle.
 * 
 * @see {@link SetupActivity} and {@link AdvancedSettingsOverride}
 * 
 */
public class SetupActivityOverride extends SetupActivity {

	/** Starts the setup wizard and finishes this activity */
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(final Bundle savedInstanceState) {
		// Only the base initialisation runs here, skipping SetupActivity's own onCreate
		// forwarding.
		onCreateSuper(savedInstanceState);

		final Intent intent = new Intent();
		intent.setClass(this, SetupWizardActivityOverride.class);
		// NEW_TASK lets the wizard start as its own task; CLEAR_TOP reuses an existing wizard
		// instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		if (!isFinishing()) {
			finish();
		}
	}
}
