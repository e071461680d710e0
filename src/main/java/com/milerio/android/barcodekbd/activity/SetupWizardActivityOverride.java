/*
 * Setup wizard that routes its settings and wizard links to the override activities. When a
 * password is stored, it shows a password prompt before the keyboard settings open.
 */
package com.milerio.android.barcodekbd.activity;

import android.content.Intent;

import com.android.inputmethod.latin.setup.SetupWizardActivity;
import com.milerio.android.EncodedPreference;
import com.milerio.android.EncodingType;
import com.milerio.android.activity.PasswordMode;
import com.milerio.android.activity.SettingsPasswordActivity;

/**
 * Override Wizard access to use a default internal setting activity
 * 
 */
public class SetupWizardActivityOverride extends SetupWizardActivity {

	/**
	 * Loaded on the first settings request and reused after that.
	 */
	private EncodedPreference passwordGuard = null;

	protected void openPasswordPrompt() {
		final Intent settingsPasswordIntent = new Intent(this, SettingsPasswordActivity.class);
		settingsPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsPasswordIntent.putExtra(SettingsPasswordActivity.MODE_EXTRA, PasswordMode.ENTER_PASSWORD);
		startActivity(settingsPasswordIntent);
	}

	/**
	 * Override method to use {@link SettingsActivityOverride}
	 * 
	 * @see com.android.inputmethod.latin.setup.SetupWizardActivity#getClassSettingsActivity()
	 */
	@Override
	protected Class getClassSettingsActivity() {
		return SettingsActivityOverride.class;
	}

	@Override
	protected Class getClassSetupWizardActivity() {
		return SetupWizardActivityOverride.class;
	}

	/** Override to check for password before entering */
	@Override
	protected void invokeSettingsOfThisIme() {
		if (passwordGuard == null) {
			passwordGuard = EncodedPreference.getInstance(this, EncodingType.BASE64);
		}

		// If a value is stored, the prompt opens in enter-password mode instead of the settings;
		// if not, the inherited settings launch runs.
		if (passwordGuard.hasValue()) {
			openPasswordPrompt();
		} else {
			super.invokeSettingsOfThisIme();
		}
	}
}
