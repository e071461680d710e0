/*
 * Loads product and subscription details from Google Play Billing, matches them against the
 * purchase store, and starts purchase or subscription-replacement flows from an activity.
 * loadSkuDetails either reuses the environment's owned-purchase map or sends one asynchronous
 * details query per SKU type through the shared listener. Each successful response becomes ordered
 * records in onSkuDetailsResponse, which are marked acknowledged against the purchase store, saved
 * back to the environment and announced with a DETAILS_LOADED broadcast. The environment supplies
 * the context, billing client, SKU lists and stored state, and is handed purchase results and
 * restart requests.
 */
package com.milerio.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.commons.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Base class for the billing managers: queries SKU details and launches the
 * purchase and subscription billing flows.
 */
public abstract class BaseBillingManager
{

    /** Class Members **/

    protected static Logger    log = IabEnvironment.LOG;


    /** Instance Members **/

    private Context            context;

    /**
     * Source of the SKU lists, purchase store, owned-purchase map and license; reads and writes of
     * billing state go through it.
     */
    private IabEnvironment     manager;

    /**
     * Billing flows are launched from this activity, while broadcasts go through the environment's
     * context.
     */
    private Activity           activity;

    /**
     * One listener serves both the in-app and the subscription detail queries.
     */
    private PurchaseListenerAdapter     queryListener;

    /**
     * Taken once from the environment in the constructor; while it is null, onSkuDetailsResponse
     * drops every response.
     */
    private BillingClient   billingClient;


    /** Constructor **/

    protected BaseBillingManager(IabEnvironment environment, Activity activity)
    {
        super();

        this.manager = environment;
        this.context = environment.getContext();
        this.billingClient = environment.getBillingClient();
        this.activity = activity;

        // Built around this manager before any query is sent, so startQueryPurchaseDetails can
        // pass it to the client directly.
        this.queryListener = new PurchaseListenerAdapter(this, null);
    }


    /** Instance Methods **/

    public void loadSkuDetails(final boolean bFullUpdate)
    {
        log.warn("-- loadSkuDetails: bFullUpdate=%s", bFullUpdate);

        // A fresh query is made when nothing is owned yet or the caller forces it; otherwise the
        // stored records are reused without contacting the billing service.
        final
        boolean bLoadSkuDetails = (!manager.hasOwnedPurchases() || bFullUpdate);

        if (bLoadSkuDetails)
        {
            final
            List<String>    lstInAppSkus = manager.getInAppSkus();

            final
            List<String>    lstSubcriptionSkus = manager.getSubscriptionSkus();

            // in-app products and subscriptions are queried separately
            startQueryPurchaseDetails("inapp", lstInAppSkus);
            // Each list is queried only if non-empty, so there are up to two responses and up to
            // two DETAILS_LOADED broadcasts, one per SKU type.
            startQueryPurchaseDetails("subs", lstSubcriptionSkus);
        }
        else
        {
            // Cached path: the owned-purchase map is re-marked against the purchase store, written
            // back, and listeners are notified at once on this thread.
            final
            Map<String, PurchaseRecord>    mapDetails = getSkuDetailsMap();

            updatePurchaseState(mapDetails);
            storeSkuDetails(mapDetails);

            sendPurchaseDetailsLoaded();
        }
    }

    protected void updatePurchaseState(final Map<String, PurchaseRecord>   mapSkuDetails)
    {
        log.warn("-- updatePurchaseState: mapSkuDetails=%s", mapSkuDetails);

        final
        Set<String>     setPurchaseKeys = manager.getIabState().getPurchaseKeys();

        // Only the acknowledged flag changes; null values in the map are skipped.
        for (String sSku : mapSkuDetails.keySet())
        {
            final
            PurchaseRecord recPurchase = mapSkuDetails.get(sSku);

            if (recPurchase != null)
            {
                // A SKU counts as acknowledged exactly when the purchase store holds the same SKU
                // string as a key; store keys {premium} mark premium true and every other SKU
                // false.
                final
                boolean bAcknowledged = setPurchaseKeys.contains(sSku);
                recPurchase.setAcknowledged(bAcknowledged);
            }
        }
    }


    protected synchronized Map<String, PurchaseRecord> getSkuDetailsMap()
    {
        return manager.getOwnedPurchases();
    }


    /**
     * @return copies of the stored in-app purchase and subscription records
     */
    public synchronized List<PurchaseRecord> getSkuDetailsList()
    {
        final
        List<PurchaseRecord>    lstRecords = new ArrayList<>();

        final
        Map<String,PurchaseRecord>  mapOwnedPurchases = manager.getOwnedPurchases();

        for (Map.Entry<String, PurchaseRecord> entry : mapOwnedPurchases.entrySet())
        {
            final
            PurchaseRecord     recPurchase = entry.getValue();

            // Callers receive each record's copy() rather than the stored instance.
            lstRecords.add(recPurchase.copy());
        }

        return lstRecords;
    }

    protected void sendPurchaseDetailsLoaded()
    {
        log.warn("-- sendPurchaseDetailsLoaded");

        // The intent carries no extras, so receivers read the loaded details back through this
        // manager's getters.
        final
        Intent      iBroadcast = new Intent(NetUtils.qualifiedEnumName(BillingEvent2.DETAILS_LOADED));
        context.sendBroadcast(iBroadcast);
    }

    /**
     * We just get the results from the product request and transfer that information into
     * temporary PurchaseRecords for the local purchase store.
     *
     * @param lstSkuDetails - A list of SkuDetail objects.
     * @param billingResult - billing result
     */
    protected void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> lstSkuDetails)
    {
        log.warn("-- onSkuDetailsResponse: result=%d - %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
        log.warn("--                       skuDetailsList=%s", lstSkuDetails);

        // Responses arriving while the client is null are dropped without any broadcast.
        if (billingClient != null)
        {
            switch (billingResult.getResponseCode())
            {
                case 0: // OK
                {
                    log.warn("-- details loaded");
                    log.warn("-- updateState_PurchaseDetailsLoaded: skuDetailsList=%s", lstSkuDetails);

                    final
                    Map<String, SkuDetails>     mapSkuDetails = new HashMap<>();

                    // Indexes the returned details by SKU so they can be read in the order of the
                    // configured lists instead of the order the service returned them.
                    for (SkuDetails skuDetails : lstSkuDetails)
                    {
                        mapSkuDetails.put(skuDetails.getSku(), skuDetails);
                    }

                    log.warn("-- mapDetails=%s", mapSkuDetails);

                    final
                    Map<String, PurchaseRecord> mapResult = new HashMap<>();

                    // Ordering restarts at 0 for every response, puts in-app SKUs before
                    // subscriptions, and advances for each configured SKU found even when create
                    // returns null. Example: in-app [a, b], subs [s], a response holding a and s
                    // gives a=0, s=1; since each type is queried separately, a subscription-only
                    // response gives s=0.
                    int                      iOrdering = 0;

                    final
                    List<String>             lstInAppSkus = manager.getInAppSkus();

                    for (String sInAppSku : lstInAppSkus)
                    {
                        // Configured SKUs missing from this response are skipped, which also
                        // leaves out SKUs of the other type when the two queries answer
                        // separately.
                        if (!mapSkuDetails.containsKey(sInAppSku)) continue;

                        final
                        SkuDetails    skuDetails = mapSkuDetails.get(sInAppSku);
                        final
                        PurchaseRecord DetailsRecord = PurchaseRecord.create(skuDetails, iOrdering++);

                        if (DetailsRecord != null) mapResult.put(sInAppSku, DetailsRecord);
                    }

                    final
                    List<String> lstSubscriptionSkus = manager.getSubscriptionSkus();

                    for (String sSubscriptionSku : lstSubscriptionSkus)
                    {
                        if (!mapSkuDetails.containsKey(sSubscriptionSku)) continue;

                        final
                        SkuDetails    skuDetails = mapSkuDetails.get(sSubscriptionSku);
                        final
                        PurchaseRecord DetailsRecord = PurchaseRecord.create(skuDetails, iOrdering++);

                        if (DetailsRecord != null) mapResult.put(sSubscriptionSku, DetailsRecord);
                    }

                    log.warn("-- mapResult=%s", mapResult);

                    // Flags are set before storing, so the saved records already carry their
                    // acknowledgement state when the broadcast goes out.
                    updatePurchaseState(mapResult);
                    storeSkuDetails(mapResult);

                    sendPurchaseDetailsLoaded();

                    break;
                }
                case -1: // service disconnected
                {
                    log.warn("-- disconnected");

                    // The environment restarts the billing connection; this query itself is not
                    // repeated here.
                    manager.startup();
                    break;
                }
                case 1: // user canceled
                {
                    log.warn("-- user canceled");
                    break;
                }
                default:
                    // Any other response code becomes an ERROR broadcast whose message fills the
                    // resource's format string with the service's debug message.
                    String sMsg = String.format(Locale.getDefault(), context.getString(R.string.commons_billing_iab_error_query_inventory),
                            billingResult.getDebugMessage());
                    log.warn("-- sendError: sMsg=%s", sMsg);
                    Intent iBroadcast = new Intent(NetUtils.qualifiedEnumName(BillingEvent2.ERROR));
                    iBroadcast.putExtra(TIabBroadcastReceiver.errorMsgKey, sMsg);
                    context.sendBroadcast(iBroadcast);
                    break;
            }
        }
    }

    private void startQueryPurchaseDetails(final String sSkuType, final List<String> lstSkus)
    {
        log.warn("-- startQueryPurchaseDetails: skuType=%s", sSkuType);
        log.warn("--                      lstSkus=%s", lstSkus);

        // An empty list sends no request, so no callback comes back for that SKU type.
        if (!lstSkus.isEmpty())
        {
            final
            SkuDetailsParams.Builder b = SkuDetailsParams.newBuilder();

            b.setType(sSkuType);
            b.setSkusList(lstSkus);

            final
            SkuDetailsParams  params = b.build();

            billingClient.querySkuDetailsAsync(params, queryListener);
        }
    }


    /** launch product billing flow (IAP) **/

    public void launchPurchaseProduct(final SkuDetails skuDetails)
    {
        log.warn("-- launchPurchase_Product: skuDetails=%s", skuDetails);

        final
        BillingFlowParams.Builder p = BillingFlowParams.newBuilder();
        p.setSkuDetails(skuDetails);

        final
        BillingFlowParams billingParams = p.build();

        // Purchase outcomes are not returned from this call; handlePurchaseResponse forwards later
        // results to the environment.
        billingClient.launchBillingFlow(activity, billingParams);
    }

    // Handles the result from purchases response
    protected void handlePurchaseResponse(BillingResult billingResult, List purchases)
    {
        manager.onPurchasesUpdated(billingResult, purchases);
    }

    /** returns copies of the current license info **/

    public synchronized List<LicenseInfo>   getPurchaseInfoList()
    {
        final
        List<LicenseInfo>   lstInfoCopies = new ArrayList<LicenseInfo>();

        // getLicense yields one license or null, so the list holds zero or one copy made with the
        // copy constructor.
        final
        LicenseInfo     info = manager.getLicense();

        if (info != null)
        {
            final
            LicenseInfo     infoCopy = new LicenseInfo(info);
            lstInfoCopies.add(infoCopy);
        }

        return lstInfoCopies;
    }

    protected synchronized void     storeSkuDetails(final Map<String, PurchaseRecord> mapSkuDetails)
    {
        manager.addOwnedPurchases(mapSkuDetails);
    }


    /**  Subscription stuff  **/

    public void launchSubscription(final SkuDetails skuDetails)
    {
        final
        PurchaseStore   iabState = manager.getIabState();
        // The keys are copied into a list so the first can be picked; with several keys, which one
        // comes first depends on the set's iteration order.
        final
        List<String>    lstCurrentSkus = new ArrayList<String>(iabState.getPurchaseKeys());

        final
        String          sku_Current = lstCurrentSkus.size() > 0 ? lstCurrentSkus.get(0) : null;

        log.warn("-- launchPurchase_Subscription: skuDetails=%s", skuDetails);
        log.warn("--                              sku_Current=%s", sku_Current);

        final
        BillingFlowParams.Builder p = BillingFlowParams.newBuilder();

        p.setSkuDetails(skuDetails);

        // With a SKU in the store, the new subscription replaces it; with an empty store a plain
        // new subscription is started.
        if (!TextUtils.isEmpty(sku_Current))
        {
            p.setOldSku(sku_Current);
            // proration mode 1: immediate with time proration
            p.setReplaceSkusProrationMode(1);
        }

        final
        BillingFlowParams subscriptionParams = p.build();

        billingClient.launchBillingFlow(activity, subscriptionParams);

        // The check runs after the flow is launched, so several stored SKUs only produce a warning
        // and the first key is still replaced.
        if (lstCurrentSkus.size() > 1)
        {
            final
            String  sMsg = "More than 1 SKUs subscribed!!! Please examine the SKU list.";

            log.warn2(sMsg);
        }
    }
}
