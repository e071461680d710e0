// Stand-in for io.fabric.sdk.android.Fabric of the crash-report library's core, which no registry
// serves: its logger asks android.util.Log whether a level is logged.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {

    private static final Logger LOGGER = new Logger() {
        @Override
        public boolean isLoggable(String tag, int level) {
            return Log.isLoggable(tag, level);
        }
    };

    public static Logger getLogger() {
        return LOGGER;
    }
}
