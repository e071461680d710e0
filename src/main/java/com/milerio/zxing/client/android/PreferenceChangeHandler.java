package com.milerio.zxing.client.android;

import android.preference.Preference;

/**
 * Interface for handling changes on preference values.
 */
public interface PreferenceChangeHandler {
  
  /**
   * Returns nothing, so an implementation cannot reject the new value.
   */
  public void onPreferenceChanged(Preference preference, Object newValue);
}
