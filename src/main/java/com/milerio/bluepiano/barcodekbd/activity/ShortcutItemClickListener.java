package com.milerio.bluepiano.barcodekbd.activity;

import android.content.Intent;
import android.view.View;

import com.milerio.android.barcodekbd.SimulateKeysBroadcast;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;
import com.milerio.bluepiano.barcodekbd.settings.OutputTarget;
import com.milerio.bluepiano.barcodekbd.settings.SettingsSection;

/**
 * Listener to handle the shortcut item click
 * 
 */
class ShortcutItemClickListener implements View.OnClickListener {
	/**
	 * The owning ShortcutListAdapter.
	 */
	final ShortcutListAdapter owner;
	
	/**
	 * The selected item position. 
	 */
	final int position;
	
	/**
	 * Creates a new ShortcutItemClickListener.
	 * 
	 * @param owner
	 *            The owning ShortcutListAdapter.
	 * @param position
	 *            The selected item position.
	 */
	ShortcutItemClickListener(ShortcutListAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	
	/**
	 * Handles the click on an item.
	 * 
	 * Depending on the start source,
	 * makes the data broadcast and
	 * closes this activity.
	 */
	@Override
	public void onClick(View v) {
		// Items send data only when the list was opened from the keyboard; from other sources a
		// tap does nothing and the activity stays open.
		if (owner.activity.startSource == SettingsSection.KEYBOARD) {
			DeviceTargetPreference element = (DeviceTargetPreference) owner.activity.adapter.getItem(position);
			if (element != null) {
				// Only the Bluetooth target skips the keyboard simulation, matching the icon choice
				// in the adapter.
				if(element.getTarget() != OutputTarget.SEND_TO_BLUETOOTH_DEVICE){
					// Create raw scan data
					RawScanData scandata = RawScanData.create(element.getName(),null);
					// Tells the receiver whether to type the text as keystrokes, taken from the
					// item's selected flag.
					scandata.putCustomField("QUICKTEXT_USE_KEYSTROKES", element.isSelected());
					// Send custom scan data:
					SimulateKeysBroadcast.sendSimulateKeys(owner.activity, scandata);
					BluePianoTextShortcutListActivity.logger.info("TextShortcut: onClick: element.useKey: " + element.isSelected());
				}else{
					// The Bluetooth path sends only the text; the keystroke flag is not included.
					Intent intent = new Intent("SEND_DATA_TO_BT_DEVICE");
					intent.putExtra("SEND_DATA_TO_BT_DEVICE_DATA", element.getName());
					intent.setPackage(owner.activity.getPackageName());
					owner.activity.sendBroadcast(intent);
				}
				
			}
			// Closes the list even when the item lookup returned null.
			owner.activity.finish();
		}
	}
}
