package com.milerio.zxing.client.android;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

/**
 * Click listener opening the settings of the selected scanner choice.
 */
class ScannerPreferenceClickListener implements Preference.OnPreferenceClickListener {
  
  /**
   * The preferences host.
   */
  final ScanSettings host;
  
  /**
   * The context of this preference.
   */
  final Context context;
  
  /**
   * Creates the listener.
   */
  ScannerPreferenceClickListener(
    ScanSettings host , Context context) {
    super();
    this.host = host;
    this.context = context;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Throws NullPointerException if no choice is selected. A null intent means there is no
    // settings screen.
    Intent intent = this.host.getScanner().getSettingsIntent(this.context);
    if (intent != null) {
      context.startActivity(intent);
    }
    // Returns true only when a settings activity was started, marking the click as handled.
    return intent != null;
  }
}
