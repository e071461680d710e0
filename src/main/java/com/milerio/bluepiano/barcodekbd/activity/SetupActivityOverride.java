package com.milerio.bluepiano.barcodekbd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.milerio.android.activity.WhatsNewActivity;
import com.milerio.android.bluepiano.full.R;

/**
* <p>Activity that redirects to the BluePiano Setup Wizard and finishes itself.</p>
*/
public class SetupActivityOverride extends com.milerio.android.barcodekbd.activity.SetupActivityOverride {
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate is bypassed on purpose; onCreateSuper is called in its place,
        // which is why the missing-super lint warning is suppressed.
        onCreateSuper(savedInstanceState);
        Intent i = new Intent();
        i.setClass(this, SetupWizardActivityOverride.class);
        // CLEAR_TOP reuses an existing wizard instance in the task instead of stacking a second
        // copy.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // The terms screen goes over the wizard while the accepted terms (AcceptTermsListener)
        // differ from the current ones: on the first run and after the terms change.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!getString(R.string.commons_terms_of_service_url).equals(prefs.getString("tos_version", ""))
                || !getString(R.string.commons_privacy_policy_url).equals(prefs.getString("privacy_policy_version", ""))) {
            startActivity(new Intent(this, WhatsNewActivity.class));
        }
        // Finishing only when not already finishing avoids a second finish call on this
        // redirect-only activity.
        if(!isFinishing()) {
            finish();
        }
    }
}
