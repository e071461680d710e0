/*
 * Application subclass that wires in billing: createBilling returns the BluePianoBilling from
 * getInstance for this application, and createLicense returns a new BluePianoLicense bound to it.
 */
package com.milerio.bluepiano.barcodekbd.billing;

import com.milerio.android.license.LicenseInfo;
import com.milerio.android.vending.billing.IabEnvironment;
import com.milerio.bluepiano.barcodekbd.BluePianoApplication;

public class BluePianoInAppBillingApplication extends BluePianoApplication {

    @Override
    public IabEnvironment createBilling() {
        return BluePianoBilling.getInstance(this);
    }

    @Override
    protected LicenseInfo createLicense() {
        return new BluePianoLicense(this);
    }
}
