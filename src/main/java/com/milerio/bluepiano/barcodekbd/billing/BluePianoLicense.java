/*
 * License holder that prefers the billing license: getOrCreateLicense returns getBillingLicense's
 * result when it is non-null and otherwise falls back to the superclass. createBillingLicense
 * supplies a new MoasLicense, and getApplication narrows the application to
 * BluePianoInAppBillingApplication.
 */
package com.milerio.bluepiano.barcodekbd.billing;

import com.milerio.android.TApplication;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.vending.billing.MoasLicense;
import app.license.core.License;

public class BluePianoLicense extends LicenseInfo {

    BluePianoLicense(TApplication applicationContext) {
        super(applicationContext);
    }

    @Override
    protected License getOrCreateLicense() {
        final License license = getBillingLicense();
        return (license == null) ? super.getOrCreateLicense() : license;
    }

    @Override
    protected MoasLicense createBillingLicense() {
        return new MoasLicense();
    }

    @Override
    public TApplication getApplication(){
        return (BluePianoInAppBillingApplication) super.getApplication();
    }
}
