/*
 * Pairs a keyboard action with its display label and decides whether it can run: the billing
 * action needs billing support and no active license, and NO_ACTION is always disabled.
 */
package com.milerio.android.barcodekbd;

import com.milerio.android.TApplication;

class ActionEntry {
  final CameraKeyboard keyboard;
  final ActionType action;
  final CharSequence label;
  
  ActionEntry(CameraKeyboard keyboard, CharSequence text, ActionType type) {
    this.keyboard = keyboard;
    label = text;
    action = type;
  }
  
  boolean isActionEnabled() {
    if (action == ActionType.OPEN_IN_APP_BILLING) {
      return ((TApplication)this.keyboard.getApplication()).hasBilling() && 
        !((TApplication)this.keyboard.getApplication()).createLicenseManager().isActive();
    }
    return action != ActionType.NO_ACTION;
  }
}
