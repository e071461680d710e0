/*
 * Plugs into ComponentListLoader so each activity the loader resolves becomes an
 * ExternalScannerChoice built from the package manager, resolve info and category.
 */
package com.milerio.zxing.client.android;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.milerio.android.activitylist.ActivityComponentInfo;
import com.milerio.android.activitylist.ComponentListLoader;

/**
 * Component list loader for helping locate scanner choices.
 */
public class ScannerChoiceFactory extends ComponentListLoader {

  @Override
  protected ActivityComponentInfo createInfo(
    PackageManager packageManager, ResolveInfo resolveInfo, String category) {
    return new ExternalScannerChoice(packageManager, resolveInfo, category);
  }
}
