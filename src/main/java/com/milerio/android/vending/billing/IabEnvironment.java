/*
 * Runs one process-wide Google Play billing environment: it connects a BillingClient, queries
 * owned in-app and subscription purchases, and passes them to a background PurchaseProcessingTask
 * that verifies them and acknowledges or consumes them. Results from the billing library come back
 * through billingListener, the adapter given to every asynchronous call, and each outcome becomes
 * a broadcast Intent named after a BillingEvent2 value, or an ERROR broadcast that carries a
 * message. A concrete subclass supplies the public key, the SKU lists, the purchase store and the
 * UI. It must be registered through create() before getInstance() or startup() can work, because
 * create() sets the license that startup() attaches. A separate license path runs beside this:
 * initMoas() builds a session from license and activation files, and refreshMoasLicense() starts a
 * MoasLicenseTask whose outcome is stored by onMoasCalculated().
 */
package com.milerio.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchasesResult;
import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import app.license.core.License;
import app.license.LicenseFile;
import app.license.MoasActivationFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This is the current in app billing environment.
 * It holds information that needed by the in app billing process.
 */
public abstract class IabEnvironment
{
    //--------------------------------------------------------------------------
    // Class fields
    //--------------------------------------------------------------------------

    /** The singleton instance (if present). */
    protected static IabEnvironment instance = null;

    /**
     * Shared logger; IabLog, MoasLicense and PurchaseProcessingTask all reuse this same instance,
     * so every billing message goes under one tag.
     */
    protected static Logger LOG = LoggerRegistry.getLogger("TEC-IT IabEnvironment");

    //--------------------------------------------------------------------------
    // Abstract / Protected Instance Methods
    //--------------------------------------------------------------------------

    protected abstract String getPublicKey();

    /**
     * PurchaseProcessingTask passes this list to PurchaseStore.setPurchases first, before the
     * subscription and restored lists are applied.
     */
    public abstract List getInAppSkus();

    /**
     * Passed to PurchaseStore.updatePurchases, after the in-app list has been set.
     */
    public abstract List getSubscriptionSkus();

    /**
     * Passed to PurchaseStore.mergePurchases last, after the in-app and subscription lists.
     */
    public abstract List getRestoredSkus();

    /**
     * startup() calls this only when no store exists yet, so one store lives from the first
     * startup() until shutdown() clears it.
     */
    protected abstract PurchaseStore createIabState();

    /**
     * Backs createActivityUi(); it receives this environment so the UI it builds can reach the
     * billing and license state.
     */
    protected abstract BaseBillingManager createLicenseUi(IabEnvironment moasLicenseEnviroment, Activity activity);

    //--------------------------------------------------------------------------
    // Instance fields
    //--------------------------------------------------------------------------

    private MoasLicense license;

    /**
     * Kept as the application context, so it outlives any Activity; create(), initMoas() and
     * refreshMoasLicense() cast it to TApplication.
     */
    private Context context;

    /** The In-app billing client. */
    private BillingClient billingClient;

    /** In app billing listener adapter. */
    private BillingListenerAdapter billingListener;

    /** The In-app billing state. */
    private PurchaseStore iabState;

    /**
     * Written by onBillingSetupFinished on every setup callback, including ones that arrive after
     * shutdown, and handed out once by getAndClearBillingResult.
     */
    private BillingResult billingResult;

    /** The current purchase session. */
    private BillingSessionState moasState;

	/**
	 * Filled only by addOwnedPurchases and exposed only as copies, so outside code never holds the
	 * live map.
	 */
	private Map ownedPurchases;

	/**
	 * Keyed by purchase token. It records purchases for which an acknowledge or consume request
	 * has been sent but that Play does not yet report as acknowledged, so a processing run that
	 * overlaps the pending reply does not submit them a second time.
	 */
	private Map acknowledgedPurchases;

    protected IabEnvironment(Context context)
    {
        this.context = context.getApplicationContext();
        // Only the listener adapter and the two maps are built here. startup() creates the client
        // and store, create() sets the license, and initMoas() creates the session, so every other
        // method relies on those calls having happened.
        billingClient = null;
        billingListener = new BillingListenerAdapter(this);
        iabState = null;
        license = null;
        moasState = null;
        billingResult = null;
        ownedPurchases = new HashMap();
        acknowledgedPurchases = new HashMap();
    }

    //--------------------------------------------------------------------------
    // Confirmation
    //--------------------------------------------------------------------------

    /**
     * Consumes the specified purchase for the specified payload.
     */
    protected void consumePurchase(Purchase purchase, String payload)
    {
        LOG.warn("-- consumePurchase: purchase=%s", purchase);
        LOG.warn("--                  payload=%s", payload);

        // Skips purchases that Play already marks as acknowledged or that this process has already
        // submitted, so processing the same set again never issues a second consume request.
        if (isPurchaseHandled(purchase))
            return;

        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        if (!TextUtils.isEmpty(payload))
            builder.setDeveloperPayload(payload);
        ConsumeParams params = builder.build();

        // Asynchronous: the outcome arrives later through billingListener.
        billingClient.consumeAsync(params, billingListener);

        // The token is recorded right after the request, before any reply, so a processing run
        // that starts in the meantime sees the purchase as handled.
        addToAcknowledgedPurchases(purchase);
    }

    /**
     * Synchronized with the other map accessors because PurchaseProcessingTask calls it from its
     * background thread while billing callbacks run elsewhere.
     */
    synchronized boolean isPurchaseHandled(Purchase purchase)
    {
        if (purchase.isAcknowledged())
        {
            // Acknowledged means that the purchase has been already handled
            return true;
        }
        else
        {
            // Check if purchase has been handled, but the reponse from Google is still pending
            if (acknowledgedPurchases.containsKey(purchase.getPurchaseToken()))
                return true;
        }

        return false;
    }

    /**
     * Acknowledges the specified purchase for the specified
     * payload.
     */
    protected void acknowledgePurchase(Purchase purchase, String payload)
    {
        LOG.warn("-- acknowledgePurchase: purchase=%s", purchase);
        LOG.warn("--                      payload=%s", payload);

        if (isPurchaseHandled(purchase))
            return;

        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        if (!TextUtils.isEmpty(payload))
            builder.setDeveloperPayload(payload);
        AcknowledgePurchaseParams params = builder.build();
        // Asynchronous like the consume path; the token is recorded immediately below, so a repeat
        // call for the same purchase returns early at the check above.
        billingClient.acknowledgePurchase(params, billingListener);

        addToAcknowledgedPurchases(purchase);
    }

    /**
     * PurchaseProcessingTask calls this once Play reports the purchase as acknowledged, which ends
     * the pending record; a token that is not in the map is ignored.
     */
    synchronized void removeFromAcknowledgedPurchases(Purchase purchase)
    {
        if (acknowledgedPurchases.containsKey(purchase.getPurchaseToken()))
        {
            LOG.warn("-- removeFromAcknowledgedPurchases: purchase=%s", purchase);
            acknowledgedPurchases.remove(purchase.getPurchaseToken());
        }
    }

    /**
     * Returns the last billing setup result and clears it.
     * 
     * @return The last billing setup result, or null.
     */
    public BillingResult getAndClearBillingResult()
    {
        BillingResult result = billingResult;
        billingResult = null;
        return result;
    }

    protected BillingClient getBillingClient()
    {
        return billingClient;
    }


    protected Context getContext()
    {
        return context;
    }

    synchronized boolean hasOwnedPurchases()
    {
        return !ownedPurchases.isEmpty();
    }

    synchronized Map getOwnedPurchases()
    {
        // Returns a copy, so callers can iterate it without holding this lock and cannot change
        // the shared map.
        return new HashMap( ownedPurchases);
    }

    synchronized void addOwnedPurchases(Map purchases)
    {
        // An entry whose key is already present is replaced by the new value.
        ownedPurchases.putAll(purchases);
    }

    synchronized void addToAcknowledgedPurchases(Purchase purchase)
    {
        // The first submission for a token wins: a later add for the same token neither replaces
        // the stored purchase nor logs again.
        if (!acknowledgedPurchases.containsKey(purchase.getPurchaseToken()))
        {
            LOG.warn("-- addToAcknowledgedPurchases: purchase=%s", purchase);
            acknowledgedPurchases.put(purchase.getPurchaseToken(), purchase);
        }
    }


    /**
     * Returns the current license information.
     * 
     * @return The license information, or null if MOAS has not been initialized.
     */
    public synchronized LicenseInfo getLicense()
    {
        // purchaseInfo stays null until onActivationCode or onMoasCalculated stores a value, so
        // this can return null even after initMoas().
        if (moasState == null) return null;

        return moasState.purchaseInfo;
    }

    /**
     * Returns the license of the current license information.
     * 
     * @return The license, or null if none is available.
     */
    public synchronized License getActivationState()
    {
        if (moasState != null && //
            moasState.purchaseInfo != null)
        {
            return moasState.purchaseInfo.getLicense();
        }

        return null;
    }

    public synchronized PurchaseStore getIabState()
    {
        return iabState;
    }

    /**
     * @return True if MOAS has been initialized and a license file or an activation file is allowed, otherwise false.
     */
    public synchronized boolean isLicensed()
    {
        return isMoasInitialized() && (moasState.initialized || moasState.validated);
    }

    public synchronized boolean isMoasInitialized()
    {
        return moasState != null;
    }

    //--------------------------------------------------------------------------
    // Billing Client
    //--------------------------------------------------------------------------

    /**
     * This is called when the connection to the billing lib is lost.
     * This does *NOT* lose the billing client, it just reconnects to the service.
     */
    protected void onBillingServiceDisconnected()
    {
        LOG.warn("-- onBillingServiceDisconnected");

        // Connect to the service again.
        startup();
    }

    /**
     * Called by the application for terminating the billing process and destroying this module.
     */
    public void shutdown()
    {
        LOG.warn("-- shutdown");

        // detach() clears only the environment reference inside MoasLicense; its cached
        // PurchaseStore stays until release(), so MoasLicense.validate() can still consult it.
        license.detach();

        if (iabState != null)
        {
            LOG.warn("-- shutdown IAB Client");
            billingClient.endConnection();
            // The callbacks below test for a null client and return early, so responses that
            // arrive after shutdown are ignored.
            billingClient = null;
        }

        if (iabState != null)
        {
            iabState = null;
        }
    }

    protected void refreshMoasLicense()
    {
        // Runs only after initMoas(), and only when the application reports both a device id and a
        // manual license; otherwise it returns without starting anything.
        TApplication app = (TApplication) context;
        if (!isMoasInitialized() || //
            !app.hasDeviceId()|| //
            !app.hasManualLicense())
        {
            return;
        }

        // Each file is passed on only when its resource flag allows it. For example, with the
        // activation-file flag off, the task receives a null activation file even though
        // initMoas() opened one.
        LicenseFile licenseSettings = moasState.initialized ? moasState.licenseSettings : null;
        MoasActivationFile licenseStore = moasState.validated ? moasState.licenseStore : null;

        MoasLicenseTask task = MoasLicenseTask.create( //
                moasState.context, //
                licenseSettings, //
                licenseStore //
        );

        // Asynchronous; the task reports its outcome through billingListener.
        task.start(billingListener);
    }

    /**
     * Query owned purchases from Google Play Store (both for SKU purchases and subscription
     * purchases)
     */
    protected void queryOwnedItems() throws BillingException
    {
        LOG.warn("-- startQueryOwnedItems");

        boolean restart = false;
        BillingException restError = null;

        // Gathers the purchases from both queries so they are handed to a single processing run.
        Set purchases = new HashSet();

        if (billingClient != null && billingClient.isReady())
        {
            // Query Store for previous In-App purchases
            PurchasesResult result;
            // This queryPurchases variant is synchronous, so the result is available immediately
            // on the calling thread.
            result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

            LOG.warn("-- INAPP: result.getResponseCode()='%d'", result.getResponseCode());
            LOG.warn("-- INAPP: result.getBillingResult()='%d', '%s'", //
                    result.getBillingResult().getResponseCode(), //
                    result.getBillingResult().getDebugMessage());
            LOG.warn("-- INAPP: result.getPurchasesList()='%s'", result.getPurchasesList());

            // If success Get subscription purchases
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && //
                billingClient != null && //
                NetUtils.isBillingOk(billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)))
            {
                // Subscriptions are queried only when the in-app query returned OK and the device
                // supports subscriptions. The in-app purchases are added here because result is
                // overwritten by the subscription query just below.
                purchases.addAll(new HashSet( result.getPurchasesList()));

                // Query Store for previous subscription purchases
                result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                LOG.warn("-- SUBS: result.getResponseCode()='%d'", result.getResponseCode());
                LOG.warn("-- SUBS: result.getBillingResult()='%d', '%s'", //
                        result.getBillingResult().getResponseCode(), //
                        result.getBillingResult().getDebugMessage());
                LOG.warn("-- SUBS: result.getPurchasesList()='%s'", result.getPurchasesList());
            }

            // Check query result if OK Get Purchases
            BillingResult billingResult = result.getBillingResult();
            // result now holds the last query that ran, so this switch judges that query only. For
            // example, if the in-app query is OK and subscriptions are supported, only the
            // subscription response decides the outcome. If the in-app query is OK but
            // subscriptions are unsupported, the in-app list is added in the OK case here.
            switch (result.getResponseCode())
            {
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                LOG.warn("-- query was successful");
                purchases.addAll(new HashSet(result.getPurchasesList()));
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                LOG.warn("-- user canceled");
                break;
            // A lost connection skips processing entirely and reconnects below.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                LOG.warn("-- disconnected");
                restart = true;
                break;
            // A failed query builds an error, but the purchases gathered so far are still
            // processed before the error is thrown.
            default:
                String msg = context.getString(R.string.commons_billing_iab_error_start_query_owned_item);

                LOG.error("Failed to query owned items: %d, %s", billingResult.getResponseCode(), //
                        billingResult.getDebugMessage());

                restError = new BillingException(msg);
                break;
            }
        }
        else
        {
            String msg = context.getString(R.string.commons_billing_iab_error_setup_not_done);
            restError = new BillingException(msg);
        }

        // Restart process of in-app billing setup
        if (restart)
        {
            // Reconnects; no purchases are processed on this pass.
            startup();
        }
        else
        {
            // If there is something to process to lock or unlock
            if (!purchases.isEmpty())
            {
                // An empty set skips the background task but still completes the LOAD_PURCHASES
                // flow directly, so the owned-items broadcast is sent either way.
                processPurchases(BillingEventType.LOAD_PURCHASES, purchases);
            }
            else
            {
                // There is nothing to process to lock or unlock
                onProcessPurchasesFinished(BillingEventType.LOAD_PURCHASES);
            }
        }

        // Process errors if there are any
        if (restError != null)
        {
            // Thrown last, so the processing or completion started above is not skipped by the
            // failure.
            throw restError;
        }
    }

    /**
     * Creates the billing client if it doesn't exist, connects it to the billing service
     * and attaches the license to this environment.
     */
    public void startup()
    {
        LOG.warn("-- startup");

        // The client is built once and reused. The billing library rejects a build that lacks
        // enablePendingPurchases, and the same adapter serves as both the purchase listener and
        // the connection listener.
        if (billingClient == null)
        {
            LOG.warn("-- create IAB Client object");
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            builder.enablePendingPurchases();
            builder.setListener(billingListener);
            billingClient = builder.build();
        }

        // A connection is started only when the client is not ready, which lets the disconnect
        // handlers call startup() repeatedly.
        if (!billingClient.isReady())
        {
            LOG.warn("-- startup IAB Client");
            billingClient.startConnection(billingListener);
        }

        if (iabState == null)
        {
            LOG.warn("-- create IAB State object");
            iabState = createIabState();
        }

        // Attaching after the store exists lets MoasLicense cache that store at once through
        // getIabState(); license is only set by create().
        license.attach(this);
    }

    /**
     * Update the application state information, that reflects the access to the in-app billing
     * item.
     */
    public void updatePurchaseInfo() throws BillingException
    {
        LOG.warn("-- updatePurchaseInfo");

        BillingException restError = null;

        // The license refresh below runs even when the purchase query fails; the query error is
        // rethrown only after that refresh.
        try
        {
            queryOwnedItems();
        } catch (BillingException e)
        {
            restError = e;
        }

        refreshMoasLicense();

        // Process errors if there are any
        if (restError != null)
        {
            throw restError;
        }
    }

    /**
     * Registers the specified instance as the singleton and initializes it.
     * 
     * @param entl The instance to register.
     */
    protected static IabEnvironment create(IabEnvironment entl)
    {
        // Only one environment is allowed per process; a second registration throws and leaves the
        // first one in place.
        if (instance != null)
        {
            throw new IllegalStateException("Internal Error: IabEnvironment already created");
        }

        // .. create the instance
        instance = entl;

        // .. create the license instance
        instance.license = ((TApplication) instance.context).getLicense().getBillingLicense();
        // startup(), shutdown() and onProcessPurchasesFinished all call into this license, which
        // comes from the application's license object.
        if (instance.license == null)
        {
            throw new IllegalStateException("Internal Error: No IabLicense available. Please see class LicenseInfo");
        }

        return instance;
    }

    /**
     * Returns the singleton instance of this class.
     * 
     * @return The singleton instance.
     */
    public static IabEnvironment getInstance()
    {
        IabEnvironment result = instance;
        // Throws rather than returning null, so a caller that runs before create() fails at once.
        if (result == null)
        {
            throw new NullPointerException("Internal Error: No instance of IabEnvironment created.");
        }

        return result;
    }

    protected void onBillingSetupFinished(BillingResult result)
    {
        LOG.warn("-- onBillingSetupFinished: result=%d - %s", //
                result.getResponseCode(), //
                result.getDebugMessage());

        // Stored before the shutdown check below, so getAndClearBillingResult can still report a
        // setup that finished after shutdown.
        billingResult = result;

        // If client was closed while conecting
        // the billingClient object should be null,
        // can be used as a flag
        if (billingClient == null) return;

        // Inspect Billing setup result
        switch (result.getResponseCode())
        {
        // A successful setup triggers the first owned-purchase query and the license refresh; a
        // query error is turned into an ERROR broadcast instead of propagating.
        case BillingClient.BillingResponseCode.OK:
            LOG.warn("-- Setup finished successfully");
            try
            {
                LOG.warn("-- updateState_SetupFinished.");
                updatePurchaseInfo();
            } catch (BillingException e)
            {
                sendError(e.getMessage());
            }
            break;
        // A lost connection retries startup; no error is broadcast for it.
        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            LOG.warn("-- disconnected");
            startup();
            break;
        // Other setup failures broadcast a formatted error, yet still refresh the license, so that
        // refresh does not depend on billing being available.
        default:
            sendError(String.format(context.getString(R.string.commons_billing_iab_error_setup), //
                    result.getDebugMessage()));

            refreshMoasLicense();
            break;
        }
    }

    protected void onAcknowledgeResponse(BillingResult result)
    {
        LOG.warn("-- onAcknowledgePurchaseResponse: result=%d - %s", //
                result.getResponseCode(), //
                result.getDebugMessage());

        // If client was closed while conecting
        // the billingClient object should be null,
        // can be used as a flag
        if (billingClient == null) return;

        // Inspect acknowledge result
        switch (result.getResponseCode())
        {
        // Only a successful acknowledgement is broadcast. The pending token stays in
        // acknowledgedPurchases until a later processing run finds the purchase acknowledged and
        // removes it.
        case BillingClient.BillingResponseCode.OK:
            LOG.warn("-- purchase acknowledged");
            LOG.warn("-- sendPurchaseAcknowledged");
            Intent intent = new Intent(NetUtils.qualifiedEnumName(BillingEvent2.PURCHASE_ACKNOWLEDGED));
            context.sendBroadcast(intent);
            break;
        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            LOG.warn("-- disconnected");
            startup();
            break;
        case BillingClient.BillingResponseCode.USER_CANCELED:
            LOG.warn("-- user canceled");
            break;
        default:
            sendError(String.format(context.getString(R.string.commons_billing_iab_error_acknowledge_purchase), //
                    result.getDebugMessage()));
            break;
        }
    }

    protected void onConsumeResponse(String purchaseToken, BillingResult result)
    {
        LOG.warn("-- onConsumeResponse: result=%d - %s", //
                result.getResponseCode(), //
                result.getDebugMessage());
        LOG.warn("--                    purchaseToken=%s", purchaseToken);

        // If client was closed while conecting
        // the billingClient object should be null,
        // can be used as a flag
        if (billingClient == null) return;

        // Inspect consume result
        switch (result.getResponseCode())
        {
        case BillingClient.BillingResponseCode.OK:
            LOG.warn("-- purchase consumed");
            LOG.warn("-- updateState_PurchaseConsumed: purchaseToken=%s.", purchaseToken);
            LOG.warn("--                               result: %d - %s", //
                    result.getResponseCode(), //
                    result.getDebugMessage());

            LOG.warn("-- sendPurchaseConsumed");
            // The broadcast carries no token, so receivers learn only that some consume succeeded.
            Intent intent = new Intent(NetUtils.qualifiedEnumName(BillingEvent2.PURCHASE_CONSUMED));
            context.sendBroadcast(intent);

            break;
        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            LOG.warn("-- disconnected");
            startup();
            break;
        case BillingClient.BillingResponseCode.USER_CANCELED:
            LOG.warn("-- user canceled");
            break;
        default:
            sendError(String.format(context.getString(R.string.commons_billing_iab_error_consume_purchase), //
                    result.getDebugMessage()));
            break;
        }
    }

    protected void onPurchasesUpdated(BillingResult result, List purchases)
    {
        LOG.warn("-- onPurchasesUpdated: result=%d - %s", //
                result.getResponseCode(), //
                result.getDebugMessage());
        LOG.warn("--                     purchases=%s", purchases);

        // If client was closed while conecting
        // the billingClient object should be null,
        // can be used as a flag
        if (billingClient == null) return;

        try
        {
            // Inspect purchases update result
            switch (result.getResponseCode())
            {
            case BillingClient.BillingResponseCode.OK:

                LOG.warn("-- purchased have been updated");

                // An OK result with a null list leaves nothing to process, and no broadcast is
                // sent.
                if (purchases != null)
                {
                    Set set = new HashSet(purchases);
                    processPurchases(BillingEventType.PURCHASES_UPDATED, set);
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                LOG.warn("-- disconnected");
                startup();
                break;
            // Instead of processing the update, a full owned-items query and license refresh are
            // run; any error they raise is caught below and broadcast.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                LOG.warn("-- already owned");
                updatePurchaseInfo();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                LOG.warn("-- user canceled");
                break;
            default:
                sendError(String.format(Locale.getDefault(),context.getString(R.string.commons_billing_iab_error_query_owned_item), //
                        result.getDebugMessage()));

                break;
            }
        } catch (BillingException e)
        {
            sendError(e.getMessage());
        }
    }

    protected void processPurchases(BillingEventType processMode, Set purchases)
    {
        LOG.warn("-- updateState_ProcessPurchases: processMode=%s.", processMode);
        LOG.warn("--                               purchases: %s", purchases);

        // A new task is created for each call because an AsyncTask instance can execute only once.
        PurchaseProcessingTask task = PurchaseProcessingTask.create(getContext());

        // Verification and acknowledgement run off the UI thread, and the task hands its result
        // back through billingListener to onPurchaseProcessed.
        task.start( //
                processMode, //
                this, //
                purchases, //
                billingListener //
        );
    }

    protected void onPurchaseProcessed(BillingEventType mode, BillingResult result)
    {
        LOG.warn("-- onPurchaseProcessorFinished: result=%d - %s", result.getResponseCode(), result.getDebugMessage());
        LOG.warn("--                              mode=%s", mode);

        // If client was closed while conecting
        // the billingClient object should be null,
        // can be used as a flag
        if (billingClient == null) return;

        // Inspect processing result
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {

            LOG.warn("-- purchased have been processed");

            onProcessPurchasesFinished(mode);
        }
        else
        {
            // On failure only the error is broadcast; onProcessPurchasesFinished is not called, so
            // neither OWNED_ITEMS_LOADED nor PURCHASES_UPDATED follows.
            sendError(result.getDebugMessage());
        }
    }

    protected void onProcessPurchasesFinished(BillingEventType mode)
    {
        LOG.warn("-- updateState_ProcessPurchasesFinished: mode=%s.", mode);

        // Refreshing first makes MoasLicense re-read the store the task just filled, before any
        // receiver reacts to the broadcast.
        license.refreshState();

        // Dispatch a feedback to user according to process mode
        switch (mode.ordinal())
        {
        // The switch dispatches on enum position: the first BillingEventType constant maps to
        // OWNED_ITEMS_LOADED, the second to PURCHASES_UPDATED, and any other throws. Reordering
        // the enum therefore changes this mapping.
        case 0:
            LOG.warn("-- sendOwnedItemsLoaded");
            Intent i1 = new Intent(NetUtils.qualifiedEnumName(BillingEvent2.OWNED_ITEMS_LOADED));
            context.sendBroadcast(i1);
            break;
        case 1:
            LOG.warn("-- sendPurchasesUpdated");
            Intent intent = new Intent(NetUtils.qualifiedEnumName(BillingEvent2.PURCHASES_UPDATED));
            context.sendBroadcast(intent);
            break;
        default:
            throw new IllegalStateException( //
                    String.format("Iternal error: Invalid process mode: %s", mode));
        }
    }

    
    
    protected void onMoasCalculated(License license, BillingCallback callback, BillingResult result)
    {
    	// MOAS_LICENSE_READ is broadcast whether or not the calculation succeeded; receivers read
    	// the outcome through getLicense().
    	BillingEvent2 resultEvent = BillingEvent2.MOAS_LICENSE_READ;
    	LOG.warn("-- MOAS license calculation finished!");
        
    	// Both branches store a LicenseInfo built the same way; success only adds the toast check
    	// and logs under different labels.
    	boolean isSuccess = (result.getResponseCode() == BillingClient.BillingResponseCode.OK);
        if (isSuccess)
        {
            LicenseInfo info = LicenseInfo.create(license, callback, result.getDebugMessage());
            setLicense(info);
            
            // Status with ordinal 4 means that the license is nearly expired
            if(info.getStatus().ordinal() == 4) 
            {
            	Toast.makeText( context, R.string.commons_billing_iab_nearlyexpired_moas_license, Toast.LENGTH_LONG).show();
            }            				                                   
            
            LOG.info("LIC: Success - License Data:\n%s", license);
            // callback must be a DefaultLicenseResult here, or this cast throws
            // ClassCastException; the failure branch relies on the same cast.
            LOG.info("LIC: Success - Activation State:\n%s", ((DefaultLicenseResult)callback).getState());
            LOG.info("LIC: Success - Activation Code:\n%s", ((DefaultLicenseResult)callback).getMessage());
            LOG.info("LIC: Success - Result:\n%s", String.format(Locale.ROOT, "Response: %d \n", result.getResponseCode())
            										       + String.format("Message: '%s' \n", result.getDebugMessage()));
             
        }
        else
        {
            setLicense(LicenseInfo.create(license, callback, result.getDebugMessage()));
            LOG.info("LIC: Failed - License Data:\n%s", license);
            LOG.info("LIC: Failed - Activation State:\n%s", ((DefaultLicenseResult)callback).getState());
            LOG.info("LIC: Failed - Activation Code:\n%s", ((DefaultLicenseResult)callback).getMessage());
            LOG.info("LIC: Failed - Result:\n%s", String.format(Locale.ROOT, "Response: %d \n", result.getResponseCode())
			   											     	   + String.format("Message: '%s' \n", result.getDebugMessage()));              
        }
        
        Intent intent = new Intent( NetUtils.qualifiedEnumName(resultEvent));
        context.sendBroadcast(intent);
    }            

    public BaseBillingManager createActivityUi(Activity activity)
    {
        return createLicenseUi(this, activity);
    }

    void onActivationCode(BillingCallback callback)
    {
        // Stores the LicenseInfo from createValidating; a later onMoasCalculated replaces it with
        // the computed one.
        setLicense(LicenseInfo.createValidating(callback));
        Intent intent = new Intent(NetUtils.qualifiedEnumName(BillingEvent2.MOAS_ACTIVATION_CODE_READ));
        context.sendBroadcast(intent);
    }

    private synchronized void setLicense(LicenseInfo purchaseInfo)
    {
        // Before initMoas() there is no session, so the value is dropped silently.
        if (moasState != null)
        {
            moasState.purchaseInfo = purchaseInfo;
        }
    }

    protected void sendError(String msg)
    {
        LOG.warn("-- sendError: sMsg=%s", msg);

        Intent intent = new Intent(NetUtils.qualifiedEnumName(BillingEvent2.ERROR));
        // Receivers read the message from this extra, keyed by TIabBroadcastReceiver.errorMsgKey.
        intent.putExtra(TIabBroadcastReceiver.errorMsgKey, msg);
        context.sendBroadcast(intent);
    }

    public synchronized void initMoas()
    {
        // Only the first call builds the session and later calls keep it, so the resource flags
        // and files are read once per environment.
        if (moasState != null) return;

        TApplication app = (TApplication) context;

        // Create a new purchase session
        moasState = new BillingSessionState();
        moasState.context = context;
        moasState.initialized = context.getResources().getBoolean(R.bool.commons_MOAS_licenseFile_allowed);
        moasState.validated = context.getResources().getBoolean(R.bool.commons_MOAS_activationFile_allowed);
        // Both files are opened whatever the flags say; the flags only decide later whether
        // refreshMoasLicense passes each file on.
        moasState.licenseSettings = LicenseFile.open( app, context.getString(R.string.commons_MOAS_licenseFile), LOG);
        moasState.licenseStore = MoasActivationFile.open( app, context.getString(R.string.commons_MOAS_activationFile), LOG);
        moasState.purchaseInfo = null; // Not yet computed!
    }

    /**
     * This class contains a billing session state.
     */
    private class BillingSessionState
    {
        public LicenseFile licenseSettings;
        public MoasActivationFile licenseStore;
        public Context context;
        /**
         * Holds the license-file-allowed resource flag; together with validated it decides
         * isLicensed() and which files refreshMoasLicense passes on.
         */
        public boolean initialized;
        /**
         * Holds the activation-file-allowed resource flag.
         */
        public boolean validated;
        public LicenseInfo purchaseInfo;

        /**
         * Create a new empty MOAS session.
         */
        public BillingSessionState()
        {
            initialized = false;
            validated = false;
            licenseSettings = null;
            licenseStore = null;
            context = null;
            purchaseInfo = null;
        }
    }

}
