/*
 * Abstract base for help screens; it forwards layout, web view id, page and encoding to
 * AbstractHtmlView unchanged.
 */
package com.milerio.android.activity;

import android.widget.Button;

import com.milerio.android.activity.utils.AbstractHtmlView;

/**
 * Activity showing help pages, with a back button for the pages visited ({@link HelpWebViewClient}).
 */
public abstract class AbstractHelpActivity extends AbstractHtmlView {

    /**
     * Package visible, so classes of this package can set and use it directly.
     */
    Button backButton;

    protected AbstractHelpActivity(int layout, int webView, String pageName, String encoding) {
        super(layout, webView, pageName, encoding);
    }
}
