package com.milerio.bluepiano.barcodekbd.activity;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Listener to handle a click on secondary buy link
 * 
 *
 */
class DemoJammerSecondarySpan extends ClickableSpan {
    /**
     * The owning DemoJammerActivityBase object.
     */
    final DemoJammerActivityBase activity;
    
    /**
     * Creates a new DemoJammerSecondarySpan.
     * 
     * @param owner The owning DemoJammerActivityBase object.
     */
    DemoJammerSecondarySpan(DemoJammerActivityBase owner) {
	this.activity = owner;
    }
    
    /**
     * Handles a click on the buy link.
     * 
     * @param widget The source view (TextView).
     */
    @Override
    public void onClick(View widget) { 
    	// The jammer closes right after opening the page.
    	activity.openBulkBuyPage();
    	activity.finish();
    }
}
