/*
 * Web client for the help screen. After each page finishes loading, it shows the page title as the
 * activity title and enables the activity's back button only while the web view has history to
 * return to. All other link handling is inherited from ExternalLinkClient.
 */
package com.milerio.android.activity;

import android.webkit.WebView;

import com.milerio.android.activity.utils.ExternalLinkClient;

final class HelpWebViewClient extends ExternalLinkClient {

	/**
	 * Kept so that each page load can reach the activity's title and its backButton field.
	 */
	final AbstractHelpActivity helpActivity;

	HelpWebViewClient(AbstractHelpActivity helpActivity) {
		super(helpActivity);
		this.helpActivity = helpActivity;
	}

	/**
	 * Displays new loaded page's title as activity title.
	 * <p>
	 * Enables "back" button, if backward navigation is possible.
	 *
	 * @param view
	 * @param url
	 * @see android.webkit.WebViewClient#onPageFinished(WebView, String)
	 */
	@Override
	public void onPageFinished(WebView view, String url) {

		// show the page title as activity title
		String pageTitle = view.getTitle();

		helpActivity.setTitle(pageTitle);

		// enable or disable back button
		helpActivity.backButton.setEnabled(view.canGoBack());
	}
}
