package com.milerio.android.vending.billing;

import android.content.Context;

class LicenseSession {
    final MoasLicenseTask owner;
    
    DataSource dataSource;
    
    LicenseHolder licenseData;
    
    LicenseCache cache;
    
    String errorMessage;
    
    long lastCheckTime;

    LicenseSession(MoasLicenseTask owner, Context context, SwitchMaps m) {
        this.owner = owner;
        SyncState state = SyncState.NoFile;
        dataSource = DataSource.NoData;
        licenseData = new LicenseHolder();
        cache = new LicenseCache(context);
        errorMessage = null;
    }
    
    /** Maps the data source to the code reported with the license result. */
    int codeFor(DataSource source) {
        // Codes by DataSource ordinal; unknown ordinals give 0. Ordinal 4 defers to the data
        // source stored in the cache.
        switch (source.ordinal()) {
        case 1:
            return 70;
        case 2:
            return 65;
        case 3:
            return 77;
        case 4:
            // Use the data source stored in the cache.
            return codeFor(owner.session.cache.getDataSource());
        default:
            return 0;
        }
    }
    
    void applyState(SyncState state) {
    }

    final void setState(SyncState state) {
    }
    
    /** Returns true if the last license check is at least 7 days old. */
    final boolean isCheckDue() {
        // 1000 * 60 * 60 * 24 * 7 = 604800000 ms.
        final long lMaxAge = (1000L * 60 * 60 * 24 * 7L); // 7 Days
        MoasLicenseTask.logger.fatal("LIC: Time Difference: %d --> %d", System.currentTimeMillis() - lastCheckTime, lMaxAge);
        // With lastCheckTime 0 the difference is the whole epoch time, so a check is always due.
        return System.currentTimeMillis() - lastCheckTime >= lMaxAge;
    }
}
