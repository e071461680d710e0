package com.milerio.bluepiano.barcodekbd.activity;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Listener to handle a click on the tertiary link.
 * 
 *
 */
class DemoJammerTertiarySpan extends ClickableSpan {
	/**
	 * The owning DemoJammerActivityBase object.
	 */
	final DemoJammerActivityBase activity;

	/**
	 * Creates a new DemoJammerTertiarySpan.
	 * 
	 * @param owner
	 *            The owning DemoJammerActivityBase object.
	 */
	DemoJammerTertiarySpan(DemoJammerActivityBase owner) {
		this.activity = owner;
	}

	/**
	 * Handles a click on the link.
	 * 
	 * @param widget
	 *            The source view (TextView).
	 */
	@Override
	public void onClick(View widget) {
		// The jammer closes right after handling the link.
		activity.openMarketPage();
		activity.finish();    
	}
}
