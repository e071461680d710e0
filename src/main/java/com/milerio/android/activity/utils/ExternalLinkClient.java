/*
 * Keeps file URLs inside the WebView and sends every other URL to the system as a VIEW intent.
 */
package com.milerio.android.activity.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ExternalLinkClient extends WebViewClient {
    
    final AbstractHtmlView activity;

    protected ExternalLinkClient(AbstractHtmlView activity) {
        this.activity = activity;
    }
 
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if(!url.startsWith("file")) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }
        return false;
    }     
}
