/*
 * Fragment for one welcome page. newInstance stores the page URL in the argument bundle, which
 * Android keeps when it recreates the fragment. onCreateView builds a WebView that loads that URL.
 */
package com.milerio.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.milerio.android.TApplication;

/**
 * Write a single page of the welcome message.
 * <p>
 * It displays the page found at its URL.
 * <p>
 * Create a page by calling the factory method {@link #newInstance(String)}.
 */
public class WelcomePageFragment extends Fragment {

	/**
	 * Create a new fragment to display the currently selected page.
	 *
	 * @param pageUrl
	 *            URL of the page
	 * @return new fragment to display this page
	 */
	public static WelcomePageFragment newInstance(String pageUrl) {
		// construct argument list
		Bundle arguments = new Bundle();
		// The key "url" must match the one read in onCreateView.
		arguments.putString("url", pageUrl);

		// construct fragment and pass arguments
		WelcomePageFragment welcome = new WelcomePageFragment();
		// Arguments are set before the fragment is attached, as required for them to be restored
		// later.
		welcome.setArguments(arguments);

		return welcome;
	}

	/**
	 * Returns the layout for a welcome page. In fact, it is <b>always</b> a {@code WebView}.
	 * <p>
	 * The URL of the page is set in the <b>"url"</b>-argument earlier passed to
	 * {@link #newInstance(String)}.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final String pageFileUrl = (getArguments() == null) ? null : getArguments().getString("url");

		// A new WebView is built in code each time the view is created. The inflater and container
		// are not used.
		WebView view = new WebView(super.getActivity());

		view.loadUrl(pageFileUrl);
		TApplication.logDebug("Create page " + pageFileUrl);
		return view;
	}
}
