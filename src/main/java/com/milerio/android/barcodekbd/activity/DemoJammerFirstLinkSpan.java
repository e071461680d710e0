/*
 * Clickable text span that starts the in-app billing screen from the demo activity and then closes
 * that activity.
 */
package com.milerio.android.barcodekbd.activity;

import android.text.style.ClickableSpan;
import android.view.View;

class DemoJammerFirstLinkSpan extends ClickableSpan {
	final DemoJammerActivity activity;

	DemoJammerFirstLinkSpan(DemoJammerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		activity.startIabActivity();
		activity.finish();
	}
}
