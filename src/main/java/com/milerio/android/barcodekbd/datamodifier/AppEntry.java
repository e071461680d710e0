/*
 * Holds one installed application's ApplicationInfo and its label, which is loaded once through
 * the PackageManager when the entry is built. It answers the AppInfo queries and orders entries by
 * label with String.compareTo, which is case-sensitive, so "Zed" sorts before "alpha". The icon is
 * loaded again on every loadIcon call.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * This class is a snapshot info of a single application.
 */
public class AppEntry implements AppInfo, Comparable {
    private ApplicationInfo applicationInfo;
    private String label;

    AppEntry(ApplicationInfo info, PackageManager manager, LoaderToken t) {
        applicationInfo = info;

        label = info.loadLabel(manager).toString();
    }

    @Override
    public String getPackageName() {
        return applicationInfo.packageName;
    }

    @Override
    public int compareTo(Object arg) {
        AppEntry other = (AppEntry) arg;
        return label.compareTo(other.label);
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public Drawable loadIcon(Context context) {
        return applicationInfo.loadIcon(context.getPackageManager());
    }


}
