package com.milerio.bluepiano.barcodekbd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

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
        // Finishing only when not already finishing avoids a second finish call on this
        // redirect-only activity.
        if(!isFinishing()) {
            finish();
        }
    }
}
