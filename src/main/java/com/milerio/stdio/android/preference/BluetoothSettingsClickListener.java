/*
 * Handles the device dialog's neutral button. When a default Bluetooth adapter is available, it
 * opens the system Bluetooth settings; otherwise it shows a short toast saying there is no
 * adapter.
 */
package com.milerio.stdio.android.preference;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.milerio.android.bluepiano.full.R;

class BluetoothSettingsClickListener implements View.OnClickListener {
	final BluetoothDevicePreference owner;

	BluetoothSettingsClickListener(BluetoothDevicePreference owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			owner.getContext().startActivity(intent);
		}
		else {
			Toast.makeText(owner.getContext(),
					owner.getContext().getString(R.string.stdio_preferences_bluetooth_no_adapter),
					Toast.LENGTH_SHORT)
			.show();
		}

	}

}
