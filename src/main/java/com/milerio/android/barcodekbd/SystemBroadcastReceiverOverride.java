/*
 * A Latin keyboard system broadcast receiver whose getComponentClass returns SetupActivityOverride
 * as the component class.
 */
package com.milerio.android.barcodekbd;

import com.android.inputmethod.latin.SystemBroadcastReceiver;
import com.milerio.android.barcodekbd.activity.SetupActivityOverride;

public class SystemBroadcastReceiverOverride extends SystemBroadcastReceiver {
    @Override
    protected Class getComponentClass() {
        return SetupActivityOverride.class;
    }
}
