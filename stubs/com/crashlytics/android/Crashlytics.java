// Stand-in for the crash-report library's com.crashlytics.android.Crashlytics, which no registry
// serves: an exception is only written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("CrashReport", "Exception logged", throwable);
    }
}
