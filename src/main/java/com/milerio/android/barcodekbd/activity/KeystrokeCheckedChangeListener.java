/*
 * Checkbox listener in the shortcut edit dialog that sets the checkbox label to the on or off
 * summary for its new state. When the checkbox is set to ellipsize at its end, it also shows that
 * label in a short toast.
 */
package com.milerio.android.barcodekbd.activity;

import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.milerio.android.bluepiano.full.R;

class KeystrokeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final EditShortcutClickListener outer;

	KeystrokeCheckedChangeListener(EditShortcutClickListener outer) {
		this.outer = outer;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String summaryText;
		if (isChecked) {
			summaryText = outer.outer.activity.getString(R.string.barcodekbd_data_modifier_keystroke_summary_on);
			outer.outer.activity.keystrokesCheckBox.setText(summaryText);
		} else {
			summaryText = outer.outer.activity.getString(R.string.barcodekbd_data_modifier_keystroke_summary_off);
			outer.outer.activity.keystrokesCheckBox.setText(summaryText);
		}

		// This compares only the configured ellipsize mode, not whether the text is actually cut
		// off.
		if (outer.outer.activity.keystrokesCheckBox.getEllipsize() == TextUtils.TruncateAt.END) {
			Toast.makeText(outer.outer.activity, outer.outer.activity.keystrokesCheckBox.getText(), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
