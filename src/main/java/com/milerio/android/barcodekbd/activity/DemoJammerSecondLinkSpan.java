/*
 * Clickable text span that opens the bulk purchase page from the demo activity and then closes
 * that activity.
 */
package com.milerio.android.barcodekbd.activity;

import android.text.style.ClickableSpan;
import android.view.View;

class DemoJammerSecondLinkSpan extends ClickableSpan {
	final DemoJammerActivity activity;

	DemoJammerSecondLinkSpan(DemoJammerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		activity.openBuyBulkPage();
		activity.finish();
	}
}
