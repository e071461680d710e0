/*
 * Read access to an application's package name, display name and icon.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface AppInfo {
    String getPackageName();

    String getName();

    Drawable loadIcon(final Context context);
}
