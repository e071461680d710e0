package com.milerio.android.vending.billing;

/** Internal enumeration that carries the related data source value. */
enum DataSource {

    /** No data parsed/retrieved. */
    NoData,

    /** Parsed from cache/license file. */
    LicenseFile,

    /** Parsed from cache/Activation File. */
    ActivationFile,

    /** Retrieved directly using an Activation Code/SKU schema. */
    ActivationDirect,

    /** Null activation. Retrieved from cache/last activation. */
    ActivationCache;

};
