/*
 * Wraps an activity resolved for the scan action as a ScannerChoice, taking package, resolve info
 * and category handling from ActivityComponentInfo.
 */
package com.milerio.zxing.client.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.milerio.android.activitylist.ActivityComponentInfo;

/**
 * Scanner choice for an installed scanner app that answers the scan action.
 */
public class ExternalScannerChoice extends ActivityComponentInfo implements ScannerChoice {

  /**
   * Creates the choice for the activity found for the scan action.
   */
  public ExternalScannerChoice(PackageManager packageManager, ResolveInfo resolveInfo, String category) {
    // All three values go unchanged to the parent class.
    super(packageManager, resolveInfo, category);
  }

  /**
   * External scanners are not driven by the camera settings, so they report false here.
   */
  @Override
  public boolean isAvailable() {
    return false;
  }

  @Override
  public boolean isVisible() {
    // Always true, so every installed external scanner is offered even though isAvailable reports
    // false.
    return true;
  }

  /**
   * External scanners bring their own settings; there is none to open here.
   */
  @Override
  public Intent getSettingsIntent(Context context) {
    return null;
  }
}
