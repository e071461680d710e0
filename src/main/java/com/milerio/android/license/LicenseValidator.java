/*
 * Keeps one shared validation state fed by two sources: results that LicenseInfo forwards to
 * onResult once register() has made this its listener, and billing events arriving at onEvent,
 * most of which call LicenseInfo.startValidation, whose end comes back through onResult. In active
 * mode every result maps LicenseInfo's status onto a LicenseState. In passive mode a broadcast
 * receiver is registered and results leave the state UNCHECKED until the first billing event or
 * error has been seen. Each result that changes the state from the one set by the previous result
 * notifies the change listeners.
 */
package com.milerio.android.license;

import app.license.core.License;
import app.license.core.LicenseListener;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.milerio.android.vending.billing.BillingEvent2;
import com.milerio.android.vending.billing.BillingListener;
import com.milerio.android.vending.billing.TIabBroadcastReceiver;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation of a license, it's based on the IabBroadcastReceiver
 * 
 */
public class LicenseValidator implements LicenseListener, BillingListener {
    
    /**
     * Created by the first getInstance call; later calls return it and ignore their arguments.
     */
    private static LicenseValidator instance;

    /** Logger */
    private Logger logger = LoggerRegistry.getLogger("TLicenseValidator");

    /**
     * State set by the last onResult call, used to notify listeners only when a result changes the
     * state.
     */
    private LicenseState previousState;

    /** State of an Billing validation. */
    private LicenseState state;

    /** Listeners notified on license state changes */
    private List listeners;

    /** Determine IabEvent received. */
    private boolean iabEventReceived;
    /** Set the validator state */
    private boolean passive;

    /** License information used for the validation. */
    private LicenseInfo licenseInfo;

    private LicenseValidator(boolean passive, LicenseInfo licenseInfo, BillingResult iabResult) {
        previousState = LicenseState.UNCHECKED;
        state = LicenseState.UNCHECKED;
        iabEventReceived = false;
        this.passive = passive;
        this.licenseInfo = licenseInfo;

        listeners = new ArrayList<>();

        // Passive mode registers the receiver here so billing events reach onEvent; a non-OK
        // initial billing result is passed to onError as if it were a billing error.
        if (passive) {
            TIabBroadcastReceiver m_receiverIab = new TIabBroadcastReceiver(this.licenseInfo.getApplication(), this);
            logger.info("TLicenseValidator TIabBroadcastReceiver registered");
            logger.warn("-- TLicenseValidator: m_receiverIab = new TIabBroadcastReceiver");
            m_receiverIab.register();

            if (iabResult != null) {
                logger.error("TLicenseValidator - iabResult from Environment = " + iabResult.getDebugMessage());

                if (iabResult.getResponseCode() != BillingResponseCode.OK) {
                    onError(iabResult.getDebugMessage());
                }
            }
        }

    }

    public static LicenseValidator getInstance(boolean passive, LicenseInfo licenseInfo, BillingResult iabResult) {
        if (instance == null){
            instance = new LicenseValidator(passive, licenseInfo, iabResult);
        }

        return instance;
    }

    /**
     * Starts a validation only while UNCHECKED, then returns the field, which changes only when
     * onResult runs.
     */
    private LicenseState getLicenseState() {
        if (state == LicenseState.UNCHECKED) {
            logger.info("Validation started in getLicenseState (currently state: UNCHECKED license)");
            licenseInfo.startValidation();
        }
        return state;
    }

    /**
     * Without this call LicenseInfo's end-of-validation callback never forwards results here, so
     * state stays UNCHECKED.
     */
    public void register() {
        licenseInfo.setListener(this);
    }

    /**
     * UNCHECKED counts as active, so a license that has not been checked yet is not treated as
     * invalid.
     */
    public boolean isActive() {
        return getLicenseState() == LicenseState.VALIDATING
                || getLicenseState() == LicenseState.VALID
                || getLicenseState() == LicenseState.UNCHECKED;
    }

    @Override
    public void onResult(License license, String detail, Throwable ex) {

        if (!passive) { /* active*/
            if (ex != null) { /* ERROR */
                state = LicenseState.ERROR;

            } else {

                // getState derives the status from the expiration value, for example -1 gives
                // MISSING and 0 gives VALIDATING, and may itself start a validation when the
                // expiration is unset.
                switch (licenseInfo.getState()) {
                    case MISSING: /* ValidState MISSING -> invalid or "no license" */
                        // The match is case-sensitive, so a detail such as "Error while setting
                        // data" leaves the state MISSING.
                        if (detail != null && detail.contains("error")) {
                            state = LicenseState.ERROR;
                        } else {
                            state = LicenseState.MISSING;
                        }
                        break;
                    case VALIDATING:
                        state = LicenseState.VALIDATING;
                        break;
                    case VALID:
                        state = LicenseState.VALID;
                        break;
                    case EXPIRED:
                        state = LicenseState.EXPIRED;
                        break;
                    default:
                        state = LicenseState.UNCHECKED;
                        break;
                }
            }
        } else { /* passive */
            // A passive validator ignores the license status until at least one billing event or
            // error has been handled.
            if (iabEventReceived) { /* first result */
                switch (licenseInfo.getState()) {
                    case MISSING: /* ValidState MISSING -> invalid or "no license" */
                        if (detail != null && detail.contains("error")) {
                            state = LicenseState.ERROR;
                        } else {
                            state = LicenseState.MISSING;
                        }
                        break;
                    case VALIDATING:
                        state = LicenseState.VALIDATING;
                        break;
                    case VALID:
                        state = LicenseState.VALID;
                        break;
                    case EXPIRED:
                        state = LicenseState.EXPIRED;
                        break;
                    default:
                        state = LicenseState.ERROR;
                        break;
                }
            } else { /* no IAB event received yet */
                state = LicenseState.UNCHECKED; /* keep unchecked */
            }
        }

        logger.info("ValidationState: " + state.name());

        // previousState starts as UNCHECKED, so a first result that keeps the state UNCHECKED
        // notifies no listener.
        if (previousState != state) {
            /* Notify change in billing state */
            for (LicenseChangeListener l : (List<LicenseChangeListener>) this.listeners) {
                l.onLicenseChanged();
            }
        }
        previousState = state;
    }

    @Override
    public void onEvent(BillingEvent2 action) {
        

        logger.warn("onIabEventReceived: Action= " + action.name());

        // Set before the switch, so even events that start no validation let later passive results
        // through.
        iabEventReceived = true;

        /* every action except the one at ordinal 6 and those after ordinal 7 starts a validation */
        switch (action.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                logger.info("Validation started after IabEvent received");

                licenseInfo.startValidation();
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(String error) {

        // Going through onEvent also marks an event as received, so later passive results are
        // mapped instead of kept UNCHECKED.
        onEvent(BillingEvent2.ERROR);

        logger.error("Error during License checks: " + error);
    }

}
