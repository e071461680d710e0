/*
 * WebView subclass whose only addition is loadAsset, which builds a URL from the application's
 * HTML asset path for a resource name plus a file name. The constructors only pass their arguments
 * to WebView.
 */
package com.milerio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.milerio.android.TApplication;

/**
 * Web view that loads content from asset.
 * 
 */
public class AssetWebView extends WebView {

	@Deprecated
	public void loadAsset(String fileName, String resourceName) {
	    // fileName is appended directly to the path returned for resourceName, with no separator
	    // inserted between them.
	    super.loadUrl(TApplication.getHtmlAssetPath(resourceName) + fileName);
	}

    public AssetWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AssetWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssetWebView(Context context) {
        super(context);
    }
}
