/*
 * Shows about.html through AbstractHtmlView and starts CreditsActivity when the credits button is
 * clicked. Subclasses can pass another page to the protected constructor and adjust the views in
 * setupViews, which runs only after the button has been found.
 */
package com.milerio.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.milerio.android.activity.utils.AbstractHtmlView;
import com.milerio.android.bluepiano.full.R;

/**
 * Activity showing the about page of the application, with a button opening the credits.
 */
public class AboutActivity extends AbstractHtmlView {

    private Button creditsButton;

    public AboutActivity() {
        this("about.html");
    }

    protected AboutActivity(String pageName) {
        // The last argument is the encoding handed to AbstractHtmlView, left null here.
        super(R.layout.commons_about, R.id.commons_about_webview, pageName, null);
    }

    @Override
    protected void initViews() {
        creditsButton = findButton(R.id.commons_about_btn_credits);
        setupViews();
    }

    /**
     * Hook for subclasses to adapt the views once they are bound.
     */
    protected void setupViews() {
    }

    protected Button getCreditsButton() {
        return creditsButton;
    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by reference to the stored one; other clicks are ignored.
        if (v == creditsButton) {
            startActivity(new Intent(this, CreditsActivity.class));
        }
    }
}
