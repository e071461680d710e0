// Stand-in for io.fabric.sdk.android.Logger of the crash-report library's core, which no registry serves.
package io.fabric.sdk.android;

/**
 * Fabric's Logger also declares d, v, i, w, e and log.
 */
public interface Logger {
    boolean isLoggable(String tag, int level);
}
