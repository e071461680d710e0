/*
 * Runs on the thread that AppListCache starts and builds a fresh map from package name to AppEntry
 * for the installed applications. Entries already in the owner's current list are reused, so
 * labels are loaded only for new packages. The owner receives null when no new package appeared
 * and the count is unchanged, and the new map otherwise. The finally block reports even after a
 * failure, which also clears the owner's loader thread.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;

/**
 * @see AppListCache
 *
 */
class AppListLoader implements Runnable {
    final AppListCache owner;
    final Context context;

    AppListLoader(AppListCache appListCache, Context context) {
        this.owner = appListCache;
        this.context = context;
    }

    @Override
    public void run() {
        HashMap list = new HashMap();

        // Both flags start true, so a failure before any new entry reports null and keeps the old
        // list. Example: 10 known entries and now 9 installed, all of them known, gives noChanges
        // true and countEqual false, so the 9-entry map is sent.
        boolean noChanges = true, countEqual = true;
        try {
            final PackageManager pm = context.getPackageManager();

            // Retrieve all known applications
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Get list
            final List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            // Create (or update entry for all these apps)
            for (int i = 0; i < apps.size(); i++) {
                final String pkgName = apps.get(i).packageName;
                AppEntry entry = owner.appList.findEntry(pkgName);
                if (entry == null) {
                    noChanges = false;
                    entry = new AppEntry(apps.get(i), pm, null);
                }
                list.put(pkgName, entry);
            }

            countEqual = owner.appList.count() == list.size();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Even broken must inform owner
            owner.onAppsLoaded(noChanges && countEqual ? null : list);
        }
    }
}
