/*
 * Activity that launches the external scanner for the chosen scan source and turns its result into
 * scan data. The source comes from the saved state, or on a first start from the launch intent's
 * extras, and it selects the component that getScannerState returns. launchScanner starts that
 * component for a result and falls back to the default scanner when it cannot be found.
 * onActivityResult copies the extras of a successful result into a ScanData, hands it on with
 * setPendingResult and finishes.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.barcodekbd.ScanSource;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.barcodekbd.scandata.ScanData;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.activitylist.ComponentInfo;
import com.milerio.zxing.client.android.ScannerChoiceManager;

import java.util.Set;

/**
 * Wrapper activity that launches the scanner of the selected scan device.
 */
public class ScanDeviceWrapperActivity extends AbstractScanDeviceActivity {

	/**
	 * Selected scan source, saved and restored under the key "DEVICE".
	 */
	ScanSource deviceType;

	/**
	 * Configuration object
	 */
	private KeyboardConfiguration keyboardConfiguration;

	@Override
	protected void restoreState(Bundle state) {
		// Without a saved device type the device type defaults to BARCODE_SOFTWARE. It is read before the
		// base restore runs, so the base class already sees the right device.
		deviceType = (state == null || state.getSerializable("DEVICE") == null) ? ScanSource.BARCODE_SOFTWARE
				: (ScanSource) state.getSerializable("DEVICE");
		DemoJammerActivity.LOG.debug("+++ Device read: %s", deviceType);
		super.restoreState(state);
	}

	/**
	 * @see com.milerio.android.barcodekbd.activity.AbstractScanDeviceActivity#getScannerState()
	 */
	@Override
	public ComponentInfo getScannerState() {
		// only the external action device type uses the external action component
		return deviceType != ScanSource.EXTERNAL_ACTION ? super.getScannerState()
				: keyboardConfiguration.getExternalActionComponentSelected();
	}

	@Override
	protected void launchScanner() {
		DemoJammerActivity.LOG.debug("+++ Start Scan");

		ComponentInfo state = getScannerState();
		// With no scanner component, nothing is launched: the install layout is shown and this
		// activity handles the install button's clicks.
		if (state == null) {
			findViewById(R.id.barcode_scanner_layout).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.barcode_scanner_install)).setOnClickListener(this);
			return;
		}

		try {
			Intent scanIntent = state.createLaunchIntent(this);
			copyCharacterSetExtra(scanIntent);

			startActivityForResult(scanIntent, 0);
		} catch (Throwable e) {
			// An ActivityNotFoundException counts as a missing scanner whether it is thrown
			// directly or arrives as the cause.
			if (e instanceof ActivityNotFoundException || e.getCause() instanceof ActivityNotFoundException) {
				// fall back to the default scanner choice
				final ComponentInfo selection = ScannerChoiceManager.getInstance(this).getDefaultChoice();
				// The default choice is saved as the selected scanner before it is launched.
				getScanner().saveScanner(selection.getKey());

				final Intent scanIntent = selection.createLaunchIntent(this);
				copyCharacterSetExtra(scanIntent);

				startActivityForResult(scanIntent, 0);
			} else {
				// Any other failure opens the keyboard preferences with request code 1;
				// onActivityResult then finishes as it does for any result.
				startActivityForResult(new Intent(this, CameraKeyboardPreferences.class), 1);
			}
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent intent) {
		DemoJammerActivity.LOG.trace("+++ RESULT --> req=%d, res=%d, intent=%s", reqCode, resCode, intent);

		if (resCode == Activity.RESULT_OK) {
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					Set<String> keys = extras.keySet();
					// Each non-null extra is stored as a custom field. SCAN_RESULT also sets the
					// default string, and SCAN_RESULT_BYTES, when it is a byte array, sets the raw
					// data.
					ScanData sc = RawScanData.create(null, null);
					for (String key : keys) {
						Object val = extras.get(key);
						if (val == null) {
							continue;
						}

						if (key.equals("SCAN_RESULT")) {
							sc.setDefaultString(val.toString());
						} else if (key.equals("SCAN_RESULT_BYTES") && val instanceof byte[]) {
							sc.setRawData((byte[]) val);
						}
						sc.putCustomField(key, val);
					}

					// Without SCAN_RESULT text, the formatted extras serve as the default string.
					if (TextUtils.isEmpty(sc.getDefaultString())) {
						sc.setDefaultString(sc.formatExtras());
					}

					setPendingResult(sc, false);

				}

			}
		}

		// Finishes after every result, including a cancelled one.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		keyboardConfiguration = KeyboardConfiguration.getInstance();

		// On a first start there is no saved state, so the launch intent's extras, which may carry
		// "DEVICE", serve as the state passed to the base onCreate.
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.barcode_scanner);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same "DEVICE" key that restoreState reads.
		outState.putSerializable("DEVICE", deviceType);
		super.onSaveInstanceState(outState);
	}

}
