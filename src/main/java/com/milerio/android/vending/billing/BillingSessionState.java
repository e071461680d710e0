/*
 * Holds per-session billing license state: validation and initialization flags, the license file,
 * activation store, current license info and a context. The constructor sets none of these fields.
 */
package com.milerio.android.vending.billing;

import android.content.Context;

import app.core.common.license.ActivationFile;
import app.license.LicenseFile;

class BillingSessionState
{

    /** Instance Members **/

    boolean         validated;
    boolean         initialized;

    LicenseFile     licenseSettings;
    ActivationFile       licenseStore;
    LicenseInfo     purchaseInfo;
    Context         context;


    /** Constructor **/

    BillingSessionState(IabEnvironment environment, BillingSwitchMappings mappings)
    {
    }
}
