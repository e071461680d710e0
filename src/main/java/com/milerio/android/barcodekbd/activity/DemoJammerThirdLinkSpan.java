/*
 * Clickable text span that opens the store page from the demo activity and then closes that
 * activity.
 */
package com.milerio.android.barcodekbd.activity;

import android.text.style.ClickableSpan;
import android.view.View;

class DemoJammerThirdLinkSpan extends ClickableSpan {
	final DemoJammerActivity activity;

	DemoJammerThirdLinkSpan(DemoJammerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		activity.openMarketPage();
		activity.finish();
	}
}
