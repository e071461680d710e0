package com.milerio.bluepiano.barcodekbd.activity;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Listener to handle a click on primary buy link
 * 
 *
 */
class DemoJammerPrimarySpan extends ClickableSpan {
    
	/**
	 * The owning DemoJammerActivityBase object.
	 */
    final DemoJammerActivityBase activity;
    
    /**
     * Creates a new DemoJammerPrimarySpan.
     * 
     * @param owner The owning DemoJammerActivityBase object.
     */
    DemoJammerPrimarySpan(DemoJammerActivityBase owner) {
	this.activity = owner;
    }

    /**
     * Handles a click on the buy link.
     * 
     * @param widget The source view (TextView).
     */
    @Override
    public void onClick(View widget) {  	
    	// The jammer closes right after starting the purchase.
    	activity.startIabPurchase();
    	activity.finish();
    }
}
