package com.milerio.stdio.android.preference;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.stdio.state.AdapterRegistry;
import app.stdio.state.BluetoothDeviceInfo;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * {@link ArrayAdapter} for bluetooth related devices.
 */
class BluetoothDeviceAdapter extends ArrayAdapter {

	/**
	 * Index of the devices already in the list, keyed by Bluetooth address; keeps each address
	 * listed at most once.
	 */
	private HashMap devicesByAddress = new HashMap<>();

	/**
	 * Create an adapter for the given {@link BluetoothDevicePreference}, which
	 * preference lists the available Bluetooth devices. Initially loads all the
	 * already paired devices.
	 * 
	 * @param pref the preference which is used to select a Bluetooth device.
	 * @param context application's {@link Context}.
	 */
	public BluetoothDeviceAdapter(BluetoothDevicePreference pref, Context context) {
		super(context, R.layout.bluetooth_devices_list_item);
		// Paired devices are loaded at construction, so the list is filled before any discovery
		// result arrives.
		loadDevices();
	}

	@Override
	public void add(Object object) {
		// Throws ClassCastException for anything that is not a BluetoothDeviceInfo.
		BluetoothDeviceInfo devInfo = (BluetoothDeviceInfo) object;
		String addr = devInfo.getAddress();
		// A second device with an address already listed is dropped, so the first one added wins.
		if (devicesByAddress.get(addr) == null) {
			devicesByAddress.put(addr, devInfo);
			super.add(devInfo);
		}
	}

	@Override
	public void clear() {
		// The index must be cleared with the list, otherwise devices removed here could never be
		// added again.
		devicesByAddress.clear();
		super.clear();
	}

	/**
	 * Builds a list item showing the name, the address and the class of the
	 * Bluetooth device.
	 * <p>
	 * The saved layout is inflated when the convertView {@link View} is
	 * <code>null</code>; otherwise the given view is reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BluetoothDeviceInfo devInfo = (BluetoothDeviceInfo) getItem(position);
		// A missing name is written back into the shared device info, so later reads also see
		// "Unknown".
		if (NetUtils.isNullOrEmpty(devInfo.getName())) {
			devInfo.setName("Unknown");
		}

		if (convertView == null) {
			// Inflation needs an Activity, so this adapter must be built with an Activity context.
			Activity activity = (Activity) getContext();
			convertView = activity.getLayoutInflater().inflate(R.layout.bluetooth_devices_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.bluetooth_devices_list_item_name)).setText(devInfo.getName());
		((TextView) convertView.findViewById(R.id.bluetooth_devices_list_item_address)).setText(devInfo.getAddress());

		/* interpret device's Class of Device (CoD) */
		TextView coDTextView = (TextView) convertView.findViewById(R.id.bluetooth_devices_list_item_class);
		// Bits 8 to 12 of the class value hold the major class; for example 0x5A020C gives
		// (0x5A020C >> 8) & 0x1F = 2, shown as phone.
		byte deviceType = (byte) ((devInfo.getDeviceClass() >> 8) & 0x1F);
		Context context = getContext();
		String deviceClass;
		switch (deviceType) {
		case 1:
			deviceClass = context.getString(R.string.bluetooth_device_class_computer);
			break;
		case 2:
			deviceClass = context.getString(R.string.bluetooth_device_class_phone);
			break;
		case 3:
			deviceClass = context.getString(R.string.bluetooth_device_class_networking);
			break;
		case 4:
			deviceClass = context.getString(R.string.bluetooth_device_class_audio_video);
			break;
		case 5:
			deviceClass = context.getString(R.string.bluetooth_device_class_peripheral);
			break;
		case 6:
			deviceClass = context.getString(R.string.bluetooth_device_class_imaging);
			break;
		case 7:
			deviceClass = context.getString(R.string.bluetooth_device_class_wearable);
			break;
		case 8:
			deviceClass = context.getString(R.string.bluetooth_device_class_toy);
			break;
		case 9:
			deviceClass = context.getString(R.string.bluetooth_device_class_health);
			break;
		case 0:
			deviceClass = context.getString(R.string.bluetooth_device_class_misc);
			break;
		// Major class values 10 to 31 fall through to the uncategorized label.
		default:
			deviceClass = context.getString(R.string.bluetooth_device_class_uncategorized);
			break;
		}
		coDTextView.setText(deviceClass);

		return convertView;
	}

	final void loadDevices() {
		/* load all the previously paired Bluetooth devices */
		List lpb = AdapterRegistry.getPairedDevices();
		// Calls super.add directly instead of add, since the override is the same check; the index
		// is still updated by hand.
		if (lpb.size() > 0) {
			Iterator iterator = lpb.iterator();
			while (iterator.hasNext()) {
				BluetoothDeviceInfo devInfo = (BluetoothDeviceInfo) iterator.next();
				String addr = devInfo.getAddress();
				if (devicesByAddress.get(addr) == null) {
					devicesByAddress.put(addr, devInfo);
					super.add(devInfo);
				}
			}
		}
	}

}
