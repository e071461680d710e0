/*
 * A dialog preference that lets the user pick a Bluetooth device from a list. The choice is stored
 * as a JSON string built from the device's address, name and class. onPrepareDialogBuilder builds
 * the list and an empty-state text, and showDialog connects the neutral button to the system
 * Bluetooth settings. A tap on a list row records selectedIndex and closes the dialog as positive.
 * onDialogClosed then passes that item to setPrefValue, which updates the summary, persists the
 * string and notifies dependent preferences.
 */
package com.milerio.stdio.android.preference;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.connection.BluetoothDataSource;
import app.stdio.state.BluetoothDeviceInfo;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;

public class BluetoothDevicePreference extends DialogPreference {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)public BluetoothDevicePreference(Context context) {
		super(context);
	}

	public BluetoothDevicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)public BluetoothDevicePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public BluetoothDevicePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Created again every time the dialog is built; it is null until the first dialog.
	 */
	private BluetoothDeviceAdapter adapter;
	/**
	 * Package-private so DeviceItemClickListener can set it; -1 means nothing is chosen, and then
	 * nothing is saved on close.
	 */
	int selectedIndex;

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		Context context = getContext();
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		// This will give a little padding for the content
		int horizontalPadding = (int) (24 * context.getResources().getDisplayMetrics().density);
		// 24 dp converted to pixels, for example 72 px at density 3.0, applied to all four sides.
		container.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);

		// Create the adapter
		adapter = new BluetoothDeviceAdapter(this, getContext());

		// Create the ListView
		ListView list = new ListView(context);
		list.setId(R.id.bluetooth_devices_list);
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Reset on every build so a choice made in an earlier opening is not saved.
		selectedIndex = -1;

		list.setOnItemClickListener(new DeviceItemClickListener(this));
		container.addView(list);

		// Add the "No devices" text view
		TextView text = new TextView(context);
		text.setId(R.id.bluetooth_devices_text);
		// Without the Bluetooth permission, the empty-state text names the missing permission
		// instead of showing the no-devices message.
		if (getContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
			text.setText("Missing " + Manifest.permission.BLUETOOTH);
		}
		else {
			text.setText(R.string.stdio_preferences_bluetooth_device_dialog_unavail_msg);
		}
		container.addView(text, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Show either the list or the text, depending on whether there are devices
		list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
		text.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);

		builder.setView(container);
		// No positive button is shown, so a positive result can only come from a list tap. The
		// neutral button gets a null listener here and its real handler in showDialog.
		builder.setPositiveButton(null, null);
		builder.setNeutralButton(R.string.stdio_preferences_bluetooth_device_dialog_settings_button, null);
	}

	@Override
	protected void showDialog(Bundle state){
		super.showDialog(state);

		AlertDialog dialog = (AlertDialog) getDialog();

		// The button exists only after super.showDialog has shown the dialog. A listener set
		// directly on the button keeps the dialog open after a tap, unlike a listener given to the
		// builder.
		Button b = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		b.setOnClickListener(new BluetoothSettingsClickListener(this));
	}



	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// selectedIndex must be set and the adapter built; the change listener can veto the new
		// value before it is stored.
		if (positiveResult && selectedIndex >= 0 &&  adapter != null) {
			BluetoothDeviceInfo device = (BluetoothDeviceInfo) adapter.getItem(selectedIndex);
			if (device != null) {
				final String newPrefValue = BluetoothDataSource.toJson(device.getAddress(), device.getName(), device.getDeviceClass());
				if (callChangeListener(newPrefValue)) {
					setPrefValue(newPrefValue);
				}
			}
		}

	}

	public void refreshDeviceList() {
		AlertDialog dialog = (AlertDialog) getDialog();
		// Does nothing when no dialog is showing.
		if (dialog != null) {
			ListView list = (ListView) dialog.findViewById(R.id.bluetooth_devices_list);
			TextView text = (TextView) dialog.findViewById(R.id.bluetooth_devices_text);

			// Reloads the adapter attached to the shown list, while the visibility test reads the
			// field; both are the same object when onPrepareDialogBuilder built the dialog.
			BluetoothDeviceAdapter adapter = (BluetoothDeviceAdapter) list.getAdapter();
			adapter.clear();
			adapter.loadDevices();
			list.setVisibility(this.adapter.isEmpty() ? View.GONE : View.VISIBLE);
			text.setVisibility(this.adapter.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private String address;

	public String getAddress() {
		return address;
	}

	public void setPrefValue(String address) {
		// Checks whether dependents should be disabled both before and after the change, so
		// notifyDependencyChange runs only when that answer changes.
		boolean wasDisabled = shouldDisableDependents();

		this.address = address;

		// Get the device info for the selected device, or display the unconfigured message if no device
		String[] met = BluetoothDataSource.parseJson(address);
		// met[0] is used as the address and met[1] as the name in the summary; the all-zero
		// address shows the unconfigured text instead.
		if (NetUtils.equalStrings(met[ 0 ], "00:00:00:00:00:00")) {
			setSummary(getContext().getString(R.string.stdio_preferences_bluetooth_client_summary_unconfigured));
		}
		else {
			setSummary(String.format(getContext().getString(R.string.stdio_preferences_bluetooth_device_summary),
					met[ 0 ], met[ 1 ]));
		}

		persistString(address);

		boolean isDisabled = shouldDisableDependents();
		if (isDisabled != wasDisabled) {
			notifyDependencyChange(isDisabled);
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, reads the persisted string with the current address as the fallback;
		// otherwise applies the XML default returned by onGetDefaultValue.
		setPrefValue(restoreValue ? getPersistedString(address) : (String) defaultValue);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		// A preference that is not persistent keeps its address in a DeviceParcel, so the address
		// survives recreation.
		final DeviceParcel myState = new DeviceParcel(superState);
		myState.address = getAddress();
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Check whether we saved the state in onSaveInstanceState
		if (state == null || !state.getClass().equals(DeviceParcel.class)) {
			// Didn't save the state, so call superclass
			super.onRestoreInstanceState(state);
			return;
		}

		// Restore the state
		DeviceParcel myState = (DeviceParcel) state;
		super.onRestoreInstanceState(myState.getSuperState());
		// Goes through setPrefValue, so the summary is updated and the value persisted just as for
		// a user choice.
		setPrefValue(myState.address);
	}
}
