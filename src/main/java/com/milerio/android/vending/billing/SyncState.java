package com.milerio.android.vending.billing;

/** Encapsulates the synchronization state. */
enum SyncState {

    /** Undefined state. It seems that the license file does not exist. */
    NoFile,
    
    /** Synchronized. It seems that the license file exists but it's not parsed. */
    Synchronized,
    
    /** Parsed. No data is initialized. */
    Parsed,
    
    /** Data is initialized. */
    DataLoaded;

};
