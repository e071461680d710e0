/*
 * Single-choice dialog for the key search preference. createDialog builds it and rejects any key
 * other than the key search key. Each pick writes the scan-on-start flag to the shared
 * CameraConfiguration and closes the dialog.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.bluepiano.full.R;

/**
 * Listener for the key search dialog
 */
class KeySearchDialogListener implements DialogInterface.OnClickListener {

	private Context context;
	final CameraKeyboardPreferences preferences;

	/**
	 * Selected key
	 */
	private String key = null;

	/** Configuration object */
	private CameraConfiguration settings;

	KeySearchDialogListener(CameraKeyboardPreferences preferences, String key) {
		this.preferences = preferences;
		this.context = this.preferences;

		this.settings = CameraConfiguration.getInstance();
		this.key = key;
	}

	/**
	 * Create the key search "popup"
	 * 
	 * @return a new Dialog to be shown
	 */
	Dialog createDialog() {
		// Construct this listener with BarcodeKbdPreferences.keySearchKey; a null or different key
		// throws here.
		if (key == null || !key.equals(BarcodeKbdPreferences.keySearchKey)) {
			throw new RuntimeException("Unexpected key " + key);
		}
		settings.isDefaultEnabled();

		final String title = context.getString(R.string.barcodekbd_preferences_key_search_title);

		// Item 0 is pre-selected whatever the stored setting is.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(
				R.array.barcodekbd_preferences_key_search_entries, 0, this).setNegativeButton(
				android.R.string.cancel, null).setCancelable(true);

		return builder.create();
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Only the second entry (which == 1) turns on scanning at start; every other index turns
		// it off.
		settings.setScanOnStart(which == 1);

		dialog.dismiss();
	}
}
