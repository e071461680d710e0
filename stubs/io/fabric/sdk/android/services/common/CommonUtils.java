// Stand-in for io.fabric.sdk.android.services.common.CommonUtils of the crash-report library's core,
// which no registry serves.
package io.fabric.sdk.android.services.common;

import android.content.Context;

public class CommonUtils {

    /** The application's icon resource id. */
    public static int getAppIconResourceId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
