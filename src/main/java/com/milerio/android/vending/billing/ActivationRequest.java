package com.milerio.android.vending.billing;

/** Parameter Container that stores the activation activity parameters. */
class ActivationRequest {

    /** Operation mode. See: StartMode. */
    StartMode mode;

    /** Key or null. */
    String key;

    /**
     * key may be null.
     */
    ActivationRequest(StartMode mode, String key) {
        this.mode = mode;
        this.key = key;
    }
};
