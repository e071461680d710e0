package com.milerio.android.permission;

/**
 * 
 * The status of a {@link Permission}:
 * 
 * <ul>
 * <li> <code>PENDING</code>: the permission has not been set at least once.
 * <li> <code>SET</code>: the permission has been set at least once.
 * </ul> 
 *
 */
public enum PermissionStatus {
  /**
   * Only SET is stored as true. PENDING reads the same as never stored.
   */
  PENDING, SET
}
