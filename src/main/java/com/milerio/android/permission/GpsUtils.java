/*
 * Two static checks used before location work: whether every listed runtime permission is granted,
 * and whether the GPS provider is on.
 */
package com.milerio.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Checks of granted permissions and of the GPS provider.
 */
public class GpsUtils {

  /**
   * @return <code>true</code> if every one of the given permissions is granted
   */
  public static boolean hasPermissions(Context context, String[] permissions) {
    for (String permission : permissions) {
      // Stops at the first permission not granted. An empty array returns true.
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * @return <code>true</code> if the GPS location provider is enabled
   */
  public static boolean isGpsEnabled(Context context) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // A missing location service yields false rather than a NullPointerException.
    return (locationManager != null) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
}
