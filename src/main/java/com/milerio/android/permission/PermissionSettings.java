/*
 * Holds the permissions and the Bluetooth and GPS requirements a permission screen works from.
 * They are read from an Intent's extras or a saved Bundle and written back with the same keys, so
 * saveToBundle and initFromBundle round-trip across a restart.
 */
package com.milerio.android.permission;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * What {@link PermissionActivity} has to provide: the permissions to request (extra
 * {@link PermissionActivity#EXTRA_PERMISSIONS}, a string list) and whether Bluetooth
 * ({@link PermissionActivity#EXTRA_BLUETOOTH}) and GPS ({@link PermissionActivity#EXTRA_GPS}) must be on.
 */
class PermissionSettings {

  private ArrayList<String> requiredPermissions = new ArrayList<>();
  private boolean bluetoothRequired;
  private boolean gpsRequired;

  void initFromIntent(Intent intent) {
    Bundle extras = (intent == null ? null : intent.getExtras());
    // A null intent, or one with no extras, reads as an empty Bundle: no permissions, and neither
    // Bluetooth nor GPS required.
    initFromBundle(extras == null ? new Bundle() : extras);
  }

  void initFromBundle(Bundle bundle) {
    ArrayList<String> permissions = bundle.getStringArrayList(PermissionActivity.EXTRA_PERMISSIONS);
    requiredPermissions = (permissions == null ? new ArrayList<>() : permissions);
    bluetoothRequired = bundle.getBoolean(PermissionActivity.EXTRA_BLUETOOTH, false);
    gpsRequired = bundle.getBoolean(PermissionActivity.EXTRA_GPS, false);
  }

  void saveToBundle(Bundle bundle) {
    bundle.putStringArrayList(PermissionActivity.EXTRA_PERMISSIONS, requiredPermissions);
    bundle.putBoolean(PermissionActivity.EXTRA_BLUETOOTH, bluetoothRequired);
    bundle.putBoolean(PermissionActivity.EXTRA_GPS, gpsRequired);
  }

  List<String> getRequiredPermissions() {
    // Returns the held list itself, so a caller's changes show here and in the next saveToBundle.
    return requiredPermissions;
  }

  boolean isBluetoothRequired() {
    return bluetoothRequired;
  }

  boolean isGpsRequired() {
    return gpsRequired;
  }
}
