/*
 * Reacts to the keystroke checkbox being toggled. It switches the activity's checkbox label
 * between the on and off summaries. When that checkbox ellipsizes at the end, it also shows the
 * new label in a short toast so the full text can be read.
 */
package com.milerio.android.barcodekbd.activity;

import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.milerio.android.bluepiano.full.R;

/**
 * Checked listener for keystroke checkbox
 * 
 *
 */
class KeystrokeCheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {

    /**
     * Used only to reach the activity and its keystrokesCheckBox. The label changes on that
     * checkbox, not on the view passed to the callback.
     */
    final AddShortcutClickListener owner;

    KeystrokeCheckedChangeListener2(AddShortcutClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (isChecked) {
            owner.activity.keystrokesCheckBox.setText(this.owner.activity
                    .getString(R.string.barcodekbd_data_modifier_keystroke_summary_on));
        }
        else {
            owner.activity.keystrokesCheckBox.setText(this.owner.activity
                    .getString(R.string.barcodekbd_data_modifier_keystroke_summary_off));
        }

        // Tests the configured ellipsize mode, not whether the text was really cut. With
        // TruncateAt.END set, the toast appears on every toggle.
        if (owner.activity.keystrokesCheckBox.getEllipsize() == TextUtils.TruncateAt.END) {
            Toast.makeText(owner.activity, owner.activity.keystrokesCheckBox.getText(), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
