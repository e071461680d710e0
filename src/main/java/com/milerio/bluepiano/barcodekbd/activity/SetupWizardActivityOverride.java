/*
 * Points the shared setup-wizard base at this package's wizard and settings activities. When a
 * stored encoded preference has a value, it shows openPasswordPrompt instead of opening the IME
 * settings.
 */
package com.milerio.bluepiano.barcodekbd.activity;

import com.milerio.android.EncodedPreference;
import com.milerio.android.EncodingType;

public class SetupWizardActivityOverride extends com.milerio.android.barcodekbd.activity.SetupWizardActivityOverride {
    private EncodedPreference imeSettings = null;

    @Override
    protected Class getClassSetupWizardActivity() {
        return SetupWizardActivityOverride.class;
    }

    @Override
    protected Class getClassSettingsActivity() {
        return SettingsActivityOverride.class;
    }

    @Override
    protected void invokeSettingsOfThisIme() {
        // imeSettings is fetched on the first call and reused afterwards.
        if(imeSettings == null) {
            imeSettings = EncodedPreference.getInstance(this, EncodingType.BASE64);
        }
        if(imeSettings.hasValue()) {
            openPasswordPrompt();
        }
        else {
            super.invokeSettingsOfThisIme();
        }    	
    }
}
