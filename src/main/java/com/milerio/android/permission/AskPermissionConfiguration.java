package com.milerio.android.permission;

import android.content.Context;

import com.milerio.android.preference.PreferenceStore;
import com.milerio.commons.logger.Logger;

/**
 * Records per permission whether it has been requested at least once. The value is kept in
 * preferences across app starts.
 */
public class AskPermissionConfiguration {

  /**
   * Get setting information if certain permission has been set before or not
   * @param p {@link Permission } to ask for
   * @return {@link PermissionStatus#SET} if the permission has been set before, {@link PermissionStatus#PENDING} otherwise.
   */
  PermissionStatus getState(Permission p) {
    // The key is "has_been_set_" plus the permission name. A missing key yields PENDING.
    boolean hasBeenSet = (preferences.getBoolean("has_been_set_" + p.getName(), false));
    return (hasBeenSet ? PermissionStatus.SET : PermissionStatus.PENDING);
  }

  /**
   * Sets information that certain permission has been set before or not
   * @param p {@link Permission } to ask for
   * @param permissionStatus is {@link PermissionStatus} that the permission should be set to 
   * @return True if the permission status has been written successfully to the preferences.
   */
  boolean setState(Permission p, PermissionStatus permissionStatus) {
    // Writing PENDING stores false, which getState cannot tell apart from a missing key.
    return preferences.putBoolean2("has_been_set_" + p.getName(), (permissionStatus == PermissionStatus.SET ? true : false));
  }


  // ##################################################
  // Instance Handling
  // ##################################################

  private static AskPermissionConfiguration instance;

  /**
   * Must run exactly once, before anything calls getInstance. A second call throws.
   */
  public static AskPermissionConfiguration create(Context context) {
    if (instance != null) {
      // the method <create> must be called only once
      throw new IllegalStateException("Internal Error: AskPermissionConfiguration instance created more than once!");
    }
    instance = new AskPermissionConfiguration(context);
    return instance;
  }

  /**
   * AskPermissionsActivity calls this in a field initializer, so create must have run before that
   * activity is instantiated.
   */
  public static AskPermissionConfiguration getInstance() {
    if (instance == null) {
      throw new java.lang.NullPointerException("Internal Error: AskPermissionConfiguration instance must be created before use!");
    }
    return instance;
  }


  // ##################################################
  // Scope
  // ##################################################

  private PreferenceStore preferences;

  private AskPermissionConfiguration(Context context) {
    this.preferences = new PreferenceStore(context, true);
  }


  // ##################################################
  // Logger
  // ##################################################

  static {
    Logger logger = PermissionList.logger;
  }

}
