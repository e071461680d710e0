/*
 * Describes the embedded scanner choices, each identified by one of three keys: "$landscape",
 * "$portrait" or "$system". Static factory methods build them with a localized name, and
 * createLaunchIntent maps the key to either the capture activity or the portrait one, with
 * "$system" deciding from the current screen orientation. The activity classes are static and
 * shared by every instance, so setActivityClasses affects choices already created as well.
 */
package com.milerio.zxing.client.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.zxing.client.android.CaptureActivity;
import com.milerio.android.bluepiano.full.R;
import com.milerio.zxing.client.android.activity.CameraScannerInternalExtendedPreferences;

/**
 * Scanner choice responsible to manage embedded scanners.
 */
public class InternalScannerChoice implements ScannerChoice {
  
  /**
   * Activity classes used instead of the default ones, if set.
   */
  private static Class scannerActivityClass;
  private static Class portraitActivityClass;
  
  /**
   * The unique key for this choice.
   */
  private String key;
  
  /**
   * The user understandable name for this choice.
   */
  private String name;
 
  /**
   * Creates the scanner choice.
   */
  private InternalScannerChoice(String id, Context context, int resName) {
    key = id;
    name = context.getString(resName);
  }
  
  /**
   * Passing null for either class restores that default, since createLaunchIntent falls back
   * whenever the stored class is null.
   */
  protected static void setActivityClasses(Class newScannerActivityClass, Class newPortraitActivityClass) {
    scannerActivityClass = newScannerActivityClass;
    portraitActivityClass = newPortraitActivityClass;
  }

  public static InternalScannerChoice createPortrait(Context context) {
    return new InternalScannerChoice(
      "$portrait", context, R.string.zxing_preferences_camera_scanner_internal_portrait);
  }
  
  /**
   * zxingStyle only selects the display name string; the key stays "$landscape" either way.
   */
  public static InternalScannerChoice createLandscape(Context context, boolean zxingStyle) {
    return new InternalScannerChoice(
      "$landscape", 
      context, 
      (zxingStyle) 
        ? R.string.zxing_preferences_camera_scanner_internal
        : R.string.zxing_preferences_camera_scanner_internal_landscape);
  }
  
  public static InternalScannerChoice createSystem(Context context) {
    return new InternalScannerChoice(
      "$system", context, R.string.zxing_preferences_camera_scanner_internal_system);
  }

  @Override
  public Intent createLaunchIntent(Context context) {
    boolean capture;
    // For "$system", only a portrait orientation picks the portrait activity; landscape or any
    // other orientation value launches the capture activity.
    if (key.equals("$system")) {
      int rotation = context.getResources().getConfiguration().orientation;
      capture = (rotation != Configuration.ORIENTATION_PORTRAIT);
    }
    else {
      // Any key other than "$portrait" uses the capture activity, so "$landscape" does.
      capture = !key.equals("$portrait");
    }
    
    Class activityClass;
    if (capture) {
      activityClass = scannerActivityClass != null ? scannerActivityClass : com.google.zxing.client.android.CaptureActivity.class;
    } 
    else {
      activityClass = portraitActivityClass != null ? portraitActivityClass: CapturePortraitActivity.class;
    }
    
    return new Intent(context, activityClass);
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public boolean isVisible() {
    return true;
  }

  @Override
  public Intent getSettingsIntent(Context context) {
    // Every embedded choice opens the same settings screen, whatever its key.
    return new Intent(context, CameraScannerInternalExtendedPreferences.class);
  }
}
