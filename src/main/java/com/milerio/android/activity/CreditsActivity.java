package com.milerio.android.activity;

import android.view.View;

/**
 * Activity showing the credits of the application, without the credits button.
 */
public class CreditsActivity extends AboutActivity {

    /**
     * Instantiates a new credits activity.
     */
    public CreditsActivity() {
        // The parent screen is reused, loading credits.html instead of its default page.
        super("credits.html");
    }

    @Override
    protected void setupViews() {
        // Hide the credits button
        getCreditsButton().setVisibility(View.GONE);
    }

}
