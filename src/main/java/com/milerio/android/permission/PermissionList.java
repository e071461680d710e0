package com.milerio.android.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class PermissionList {

  /**
   * Holds PermissionItem objects. It is created lazily and shared by every caller, which read,
   * sort and update it in place.
   */
  private static List permissionList; //<PermissionItem>

  public static List getPermissions() {

    if (permissionList == null) {

      permissionList = new ArrayList();
    }

    return permissionList;
  }


  /**
   * Check if all permissions of a given set are granted, return those permissions not granted in an {@link EnumSet}
   * @param context {@link Context} from which this method is called (is needed to find out if system permissions are granted for the running app)
   * @param withRequiredPermissions boolean
   * @param withOptionalPermissions boolean
   * @param filterBy is an {@link EnumSet} of {@link Permission permissions}, or <code>null</code> for all permissions
   * @param onlyWhenSelected if <code>true</code>, required permissions are checked even when they are not
   * contained in the filter.
   * @return an {@link EnumSet} containing the missing permissions which may be asked again, or an empty set if all
   *         permissions are granted.
   */
  public static EnumSet findMissingPermissions(Context context, boolean withRequiredPermissions, boolean withOptionalPermissions, EnumSet filterBy, boolean onlyWhenSelected) {

    logger.warn("Permission List Size=" + PermissionList.getPermissions().size());

    EnumSet missingPermissions = EnumSet.noneOf(Permission.class);

    for (PermissionItem pi : (List<PermissionItem>) PermissionList.getPermissions()) {

      Permission permission = pi.getPermission();

      boolean selected = ((filterBy == null) || filterBy.contains(permission));

      // Required items count when withRequiredPermissions is set and they are selected or
      // onlyWhenSelected is true. Optional items count only when withOptionalPermissions is set
      // and they are selected. Example: with filter {A} and onlyWhenSelected false, a required B
      // is skipped.
      boolean showAgain = (((withRequiredPermissions && pi.isRequired()) && (onlyWhenSelected || selected))
          || ((withOptionalPermissions && !pi.isRequired()) && selected));

      if (showAgain) {

        logger.warn("Permission: " + pi.getPermission());

        // Updates the stored status of each checked item. Callers rely on this side effect.
        pi.setStatus(context.checkCallingOrSelfPermission(pi.getPermission().getName()));

        if (pi.getStatus() == PackageManager.PERMISSION_GRANTED) {

          logger.info("findMissingPermissions: PERMISSION_GRANTED");

        } else if (pi.isShowAgain()) {

          logger.info("findMissingPermissions: PERMISSION_DENIED, showAgain=" + pi.isShowAgain());

          // Denied items with showAgain false are left out. An empty result therefore does not
          // mean every permission is granted.
          missingPermissions.add(permission);

        } else {

          logger.info("findMissingPermissions: PERMISSION_DENIED, showAgain=" + pi.isShowAgain());
        }
      }
    }

    return missingPermissions;
  }


  /**
   * True for either the read or the write external storage permission.
   */
  static boolean isStoragePermission(Permission permission) {

    boolean result = false;

    if (permission.getName().equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

      result = true;
    }

    if (permission.getName().equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {

      result = true;
    }

    return result;
  }


  // ##################################################
  // Logger
  // ##################################################

  protected static Logger logger = LoggerRegistry.getLogger("TEC-IT Permissions");
}
