package com.milerio.zxing.client.android;

import android.content.Context;
import android.content.Intent;

import com.milerio.android.activitylist.ComponentInfo;

/**
 * Interface to manage scanner choices.
 */
public interface ScannerChoice extends ComponentInfo {
  
  /**
   * @return the unique key for the choice.
   */
  @Override
  public String getKey();
  
  /**
   * @return the human readable name of the choice.
   */
  public String getName();
  
  /**
   * Creates the launch intent for the choice.
   */
  @Override
  public Intent createLaunchIntent(Context context);
  
  /**
   * Internal choices always report true here.
   */
  public boolean isAvailable();
  
  /**
   * Internal choices always report true here.
   */
  public boolean isVisible();
  
  /**
   * @return the settings intent responsible for configuring the scanner choice.
   */
  public Intent getSettingsIntent(Context context);
}
