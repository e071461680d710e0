package com.milerio.android.barcodekbd.datamodifier;

import android.content.Context;

import java.util.HashMap;

/**
 * Singleton class to manage a snapshot of all application info entries.
 */
public class AppListCache {
    // SingleTon Instance
    private static AppListCache instance = null;

    private HashMap apps = new HashMap();
    AppInfoList appList = new AppInfoList(apps, null);

    private Thread loaderThread = null;

    private AppListCache() {
    }

    public static AppListCache getInstance() {
        if (instance == null) {
            instance = new AppListCache();
        }
        return instance;
    }

    /**
     * @param apps
     *            the newly loaded map of apps, or null if nothing changed.
     */
    void onAppsLoaded(HashMap apps) {
        if (apps != null) {
            // The list is replaced as a whole, so readers keep the old snapshot they already got.
            appList = new AppInfoList(apps, null);
            long now = System.currentTimeMillis();
        }

        // Clearing this allows the next startLoadThread to start a new load.
        loaderThread = null;
    }

    public static void startLoading(Context context) {
        getInstance().startLoadThread(context);
    }

    public AppInfoList getAppList() {
        return appList;
    }

    /**
     * Lets a thread create this class' list of apps
     * 
     * @param context
     */
    synchronized public boolean startLoadThread(Context context) {
        // Don't make more than one loader
        if (loaderThread != null) {
            return false;
        }
        loaderThread = new Thread(new AppListLoader(this, context), "Application loader");
        loaderThread.start();
        return true;
    }

}
