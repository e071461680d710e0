/*
 * Holds lookup tables that translate an enum constant's ordinal() into a small case number for
 * switch selection, one table each for DataSource, StartMode and SyncState. Each table is sized by
 * values().length, so every ordinal has a slot, and slots never assigned stay 0, which selects no
 * numbered case. Each assignment sits in its own try block so that a NoSuchFieldError for one
 * constant leaves only that slot at 0 while the rest of the setup continues.
 */
package com.milerio.android.vending.billing;

/** Switch maps for the billing enumerations. */
class SwitchMaps {
    static final int[] $SwitchMap$com$milerio$android$vending$billing$DataSource = new int[DataSource.values().length];
    static final int[] $SwitchMap$com$milerio$android$vending$billing$StartMode;
    static final int[] $SwitchMap$com$milerio$android$vending$billing$SyncState;

    static {
        try {
            // DataSource cases run 1 to 5 in this order: LicenseFile, ActivationFile,
            // ActivationDirect, ActivationCache, NoData.
            $SwitchMap$com$milerio$android$vending$billing$DataSource[DataSource.LicenseFile.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$vending$billing$DataSource[DataSource.ActivationFile.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$vending$billing$DataSource[DataSource.ActivationDirect.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$vending$billing$DataSource[DataSource.ActivationCache.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$vending$billing$DataSource[DataSource.NoData.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // Only Auto (1) and Activation (2) are numbered; any other StartMode constant maps to 0.
        $SwitchMap$com$milerio$android$vending$billing$StartMode = new int[StartMode.values().length];
        try {
            $SwitchMap$com$milerio$android$vending$billing$StartMode[StartMode.Auto.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$vending$billing$StartMode[StartMode.Activation.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$milerio$android$vending$billing$SyncState = new int[SyncState.values().length];
        try {
            // Case numbers differ from ordinals: NoFile has ordinal 0 but case 3, while DataLoaded
            // with ordinal 3 gets case 1.
            $SwitchMap$com$milerio$android$vending$billing$SyncState[SyncState.DataLoaded.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$vending$billing$SyncState[SyncState.Parsed.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$vending$billing$SyncState[SyncState.NoFile.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$milerio$android$vending$billing$SyncState[SyncState.Synchronized.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }

}
