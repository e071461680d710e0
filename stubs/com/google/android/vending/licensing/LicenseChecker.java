// Stand-in for com.google.android.vending.licensing.LicenseChecker of the app store's licensing
// library (LVL), which no registry serves. There is no licensing service here: every check is
// refused with Policy.NOT_LICENSED, answered on the main thread after the call returns, as the
// service's answer would be.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Arguments are ignored; the LVL constructor keeps the policy and throws on a public key it
     * cannot decode.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(() -> callback.dontAllow(Policy.NOT_LICENSED));
    }

    public synchronized void onDestroy() {
    }
}
