/*
 * Turns a tap on a device row into the dialog's positive result. It stores the tapped position in
 * the owner's selectedIndex, sends BUTTON_POSITIVE to the owner and dismisses the dialog, so
 * onDialogClosed saves that device. The index has to be set before the click is sent, or nothing
 * is saved.
 */
package com.milerio.stdio.android.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final BluetoothDevicePreference owner;

	DeviceItemClickListener(BluetoothDevicePreference owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Simulate the user pressing the positive button
		owner.selectedIndex = position;

		AlertDialog dialog = (AlertDialog) owner.getDialog();
		owner.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog.dismiss();
	}
}
