/*
 * Holds one permission's last checked status, whether the permission may still be asked for, and
 * whether it is required. PermissionList and the permission screens read and update these values.
 */
package com.milerio.android.permission;

public class PermissionItem {

  private boolean showAgain;
  private int status; // PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
  Permission permission;

  private boolean required;

  public PermissionItem(Permission permission, boolean required) {

    this.permission = permission;

    // -1 equals PackageManager.PERMISSION_DENIED, so a new item counts as denied until its status
    // is checked.
    status = -1;
    showAgain = true;

    this.required = required;
  }
  
  

  // Accessors

  public Permission getPermission() {
    return permission;
  }

  public boolean isShowAgain() {
    return showAgain;
  }
  
  public boolean isRequired() {
    return required;
  }

  public int getStatus() {
    return status;
  }


  // ##################################################
  // Manipulators
  // ##################################################

  public void setStatus(int status) {
    this.status = status;
  }

  public void setShowAgain(boolean showAgain) {
    this.showAgain = showAgain;
  }
}
