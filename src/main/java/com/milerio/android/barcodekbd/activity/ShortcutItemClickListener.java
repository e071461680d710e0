/*
 * Tap handler for a row of the text shortcut list. It sends the row's text as simulated key input
 * through SimulateKeysBroadcast and closes the list activity.
 */
package com.milerio.android.barcodekbd.activity;

import android.view.View;

import com.milerio.android.barcodekbd.SimulateKeysBroadcast;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.barcodekbd.scandata.ScanData;
import com.milerio.android.barcodekbd.preference.PolicyItem;

class ShortcutItemClickListener implements View.OnClickListener {

	final TextShortcutListAdapter outer;
	final int position;

	ShortcutItemClickListener(TextShortcutListAdapter adapter, int position) {
		this.outer = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		final PolicyItem element = (PolicyItem) outer.activity.adapter.getItem(position);
		if (element != null) {

			final ScanData simulateKeysData = RawScanData.create(element.getName(), null);
			// The row's selected flag, set with the keystroke checkbox in the edit dialog, travels
			// as the QUICKTEXT_USE_KEYSTROKES custom field.
			simulateKeysData.putCustomField("QUICKTEXT_USE_KEYSTROKES", Boolean.valueOf(element.isSelected()));
			SimulateKeysBroadcast.sendSimulateKeys(outer.activity, simulateKeysData);

			TextShortcutListActivity.LOG.info("TextShortcut: onClick: element.useKey: " + element.isSelected());

			outer.activity.finish();
		}
	}
}
