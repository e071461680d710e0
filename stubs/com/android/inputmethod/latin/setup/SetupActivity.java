/*
 * Stand-in for AOSP LatinIME's setup.SetupActivity (the app's modified copy): the launcher entry,
 * which starts the setup wizard and finishes.
 */
package com.android.inputmethod.latin.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SetupActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        final Intent intent = new Intent();
        intent.setClass(this, SetupWizardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Runs only the platform's activity creation, for subclasses that start something else.
     */
    protected void onCreateSuper(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
