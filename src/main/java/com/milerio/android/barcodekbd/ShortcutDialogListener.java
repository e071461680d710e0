/*
 * Handles the confirm click of the quick-text dialog. If the checkbox is ticked, it turns off the
 * shortcut dialog for later use. It then wraps the chosen shortcut's text as scan data and
 * broadcasts it so the text is typed as simulated keys.
 */
package com.milerio.android.barcodekbd;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.milerio.android.barcodekbd.preference.PolicyItem;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.barcodekbd.scandata.ScanData;

class ShortcutDialogListener implements DialogInterface.OnClickListener {
  final PolicyItem localItem;
  final CheckBox chkDisable;
  final CameraKeyboard presence;
  
  ShortcutDialogListener(CameraKeyboard keyboard, CheckBox checkBox, PolicyItem quickText) {
    presence = keyboard;
    chkDisable = checkBox;
    localItem = quickText;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    // Read at click time, so the box's final state is the one that counts.
    if(chkDisable.isChecked()) {
      this.presence.scanPreferences.setShortcutEnabled(false);
    }
    ScanData localScanData = RawScanData.create(localItem.getName(), null);
    // The item's selected flag travels as a custom field, so the receiver can decide whether to
    // type the text as keystrokes.
    localScanData.putCustomField("QUICKTEXT_USE_KEYSTROKES", Boolean.valueOf(localItem.isSelected()));
    SimulateKeysBroadcast.sendSimulateKeys(presence.getApplicationContext(), localScanData);
  }
}
