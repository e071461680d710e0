package com.milerio.android.activity;

import android.view.View;
import android.widget.Button;

import com.milerio.android.activity.utils.AbstractHtmlView;
import com.milerio.android.activity.utils.ExternalLinkClient;
import com.milerio.android.bluepiano.full.R;

/**
 * Activity showing help pages from the app assets, with a back button for the pages visited.
 */
public abstract class AbstractHelpActivity extends AbstractHtmlView {

    Button backButton;

    protected AbstractHelpActivity(String pageName) {
        super(R.layout.commons_help, R.id.commons_help_webview, pageName, null);
    }

    @Override
    protected void initViews() {
        backButton = findButton(R.id.commons_help_btn_back);
        backButton.setEnabled(false);
    }

    @Override
    protected ExternalLinkClient createWebViewClient() {
        return new HelpWebViewClient(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton && getWebView().canGoBack()) {
            getWebView().goBack();
        }
    }
}
