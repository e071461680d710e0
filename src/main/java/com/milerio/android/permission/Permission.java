/*
 * Maps each runtime permission the app may request to its manifest string and a label resource. It
 * also finds the constant for a manifest string by a linear search over values().
 */
package com.milerio.android.permission;

import android.Manifest;

import com.milerio.android.bluepiano.full.R;

/**
 * The runtime permissions the app may ask for, each with its manifest name and the resource of its
 * label.
 */
public enum Permission {

  CAMERA(Manifest.permission.CAMERA, R.string.commons_permission_camera),
  READ_CONTACTS(Manifest.permission.READ_CONTACTS, R.string.commons_permission_read_contacts),
  READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, R.string.commons_permission_read_phone_state),
  WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.commons_permission_write_external_storage);

  /**
   * Compared by fromName, which returns the first declared constant with a matching name.
   */
  private final String name;
  private final int stringResId;

  Permission(String name, int stringResId) {
    this.name = name;
    this.stringResId = stringResId;
  }

  /**
   * @return the manifest permission string, e.g. {@link Manifest.permission#CAMERA}
   */
  public String getName() {
    return name;
  }

  /**
   * @return the string resource of the permission's label
   */
  public int getStringResId() {
    return stringResId;
  }

  /**
   * @param name a manifest permission string
   * @return the permission with that name, or <code>null</code> if none has it
   */
  public static Permission fromName(String name) {
    for (Permission permission : values()) {
      // String.equals(null) is false, so a null name matches nothing and returns null. A manifest
      // string not listed here also returns null.
      if (permission.name.equals(name)) {
        return permission;
      }
    }
    return null;
  }
}
