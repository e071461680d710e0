/*
 * Verifies and applies a set of Play purchases on an AsyncTask background thread. start() packs
 * the mode, the environment and the purchases into a PurchaseGroup and executes the task.
 * doInBackground checks the signature of every purchase in the PURCHASED state, reconfigures and
 * empties the environment's PurchaseStore, and then records each verified purchase, asking the
 * environment to acknowledge or consume those not yet acknowledged. onPostExecute turns the
 * outcome into an OK or ERROR BillingResult and hands it to the environment's onPurchaseProcessed
 * on the UI thread.
 */
package com.milerio.android.vending.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.milerio.android.bluepiano.full.R;
import com.milerio.commons.logger.Logger;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PurchaseProcessingTask extends AsyncTask
{

    /** The one and only parameter of this task. */
    private class PurchaseGroup
    {
        public BillingEventType owner;

        /**
         * Supplies the public key, the SKU lists and the PurchaseStore, and receives the
         * acknowledge and consume calls.
         */
        public IabEnvironment filter;

        /**
         * Holds Purchase objects; doInBackground casts each element to Purchase.
         */
        public Set productIds;

        public PurchaseGroup(BillingEventType owner, IabEnvironment pens, Set pids)
        {
            super();
            this.owner = owner;
            this.filter = pens;
            this.productIds = pids;
        }

    }

    protected static Logger LOG = IabEnvironment.LOG;

    /** The application context. */
    @SuppressLint("StaticFieldLeak")
    private Context context;

    /** The parameters. */
    private PurchaseGroup params;

    /** The listener that is called (via UI thread) after processing. */
    private BillingMarker listener;
    
    /** The result of this task. */
    private BillingRequest result;

    /**
     * Create a new instance with the specified context.
     * 
     * @param context
     */
    private PurchaseProcessingTask(Context context)
    {
        super();
        // Kept as the application context, so a running task holds no Activity.
        this.context = context.getApplicationContext();

        // .. reset fields
        this.params = null;
        this.listener = null;
    }

    /**
     * Create a new instance.
     * 
     * @param context
     *            Context to use (must never be null).
     */
    public static PurchaseProcessingTask create(Context context)
    {
        return new PurchaseProcessingTask(context);
    }

    /**
     * Start this processing task.
     */
    void start(BillingEventType owner, IabEnvironment filter, Set purchases, BillingMarker listener)
    {
        this.params = new PurchaseGroup(owner, filter, purchases);
        this.listener = listener;
        // An AsyncTask can execute only once, so calling start() a second time on the same
        // instance throws IllegalStateException.
        this.execute();
    }

    @Override
    protected BillingEvent doInBackground(Object[] parameter)
    {
       	// Built on the background thread and read in onPostExecute; its event is the value
       	// returned here.
       	result = new BillingRequest( this, params.owner); 
    	
       	IabEnvironment filter = params.filter;
        Set purchases = params.productIds;
        
        LOG.warn("-- doInBackground");
        LOG.warn("--                Purchases: %s", purchases.toString());
        
        try
        {  

            Set toRestore = new HashSet();

            // .. validate all those purchases
            for (Iterator pi = purchases.iterator(); pi.hasNext();)
            {
                Purchase p = (Purchase) pi.next();

                // Only PURCHASED items are verified and kept. PENDING items are logged and left
                // out, and any other state is ignored silently.
                switch (p.getPurchaseState())
                {
                case Purchase.PurchaseState.PURCHASED:
                    if (!isSignatureValid(p))
                    {
                        // One bad signature aborts the whole batch: the store is neither reset nor
                        // filled, and onPostExecute reports ERROR with this message.
                        throw new BillingException(context.getString(R.string.commons_billing_license_msg_ERR_VERIFICATION_FAILED));
                    }
                    toRestore.add(p);
                    break;

                case Purchase.PurchaseState.PENDING:
                    LOG.warn("-- purchase %s - %s is pending.", p.getSku(), p.getPurchaseToken());
                    break;
                }
            }

            // .. refresh the filtered purchase state
            PurchaseStore iabState = filter.getIabState();
            // The store is reconfigured from the environment's SKU lists in this order and then
            // emptied, so only the purchases verified in this run remain in it.
            iabState.setPurchases(filter.getInAppSkus());
            iabState.updatePurchases(filter.getSubscriptionSkus());
            iabState.mergePurchases(filter.getRestoredSkus());

            // .. reset purchase information
            iabState.clearPurchases();

            // .. and add the ones that are valid
            for (Iterator pi = toRestore.iterator(); pi.hasNext();)
            {
                Purchase p = (Purchase) pi.next();

                // Play already reports this purchase as acknowledged, so its pending marker is
                // dropped and it is recorded directly.
                if (p.isAcknowledged())
                {
                    filter.removeFromAcknowledgedPurchases(p);
                    iabState.addPurchase(p);
                }
                else
                {
                	
                    if(new ArrayList<>().contains(p.getSku()))
                    {
                    	String payload = generatePayload(p);
                        filter.consumePurchase(p, payload);
                        iabState.addPurchase(p);
                    }
                    else    
                    {
                        // The environment skips tokens it has already submitted. The purchase is
                        // added to the store at once, without waiting for Play's reply.
                        String payload = generatePayload(p);
                        filter.acknowledgePurchase(p, payload);
                        iabState.addPurchase(p);
                    }
                }
            }

        } catch (BillingException ex)
        {
        	// The message is kept for onPostExecute, where any non-null error becomes an ERROR
        	// result.
        	LOG.error("-- Error: %s",ex.getMessage());        	                     
            result.error = ex.getMessage();
        }

        return result.event;
    }

    private String generatePayload(Purchase p)
    {

        LOG.warn("-- generatePayload: purchase=%s", p);

        return "";
    }

 

    private boolean isSignatureValid(Purchase purchase)
    {
        LOG.warn("-- isSignatureValid");
        String base64PublicKey = params.filter.getPublicKey();
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        IabLog.LOG.warn("-- verifyPurchase: base64PublicKey=%s",base64PublicKey);
        IabLog.LOG.warn("--                 signedData=%s",signedData);
        IabLog.LOG.warn("--                 signature=%s",signature);

        // Missing data, a missing key or a missing signature counts as an invalid signature, not
        // as an error.
        if (TextUtils.isEmpty(signedData) || //
            TextUtils.isEmpty(base64PublicKey)|| //
            TextUtils.isEmpty(signature))
        {
            IabLog.LOG.info("-- Purchase verification failed: missing data.");
            return false;
        }

        IabLog.LOG.warn("-- generatePublicKey: encodedPublicKey=%s", base64PublicKey);
        PublicKey key = null;
        try {
                // The key must be a Base64-encoded X.509 RSA public key; a key that cannot be
                // parsed throws IllegalArgumentException instead of returning false.
                byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
              
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
        	IabLog.LOG.error("-- Invalid key specification.");
            throw new IllegalArgumentException(e);
        }

        IabLog.LOG.warn("-- verify: publicKey=%s",key);
        IabLog.LOG.warn("--         signedData=%s",signedData);
        IabLog.LOG.warn("--         signature=%s",signature);
        
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 yields false rather than an exception.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
        	IabLog.LOG.info("-- Base64 decoding failed.");
            return false;
        }
        try {
            // Checks the raw JSON bytes against the SHA1withRSA signature that Play returns with
            // each purchase; each crypto exception below falls through to false.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
            	IabLog.LOG.info("-- Signature verification failed...");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
        	IabLog.LOG.error("-- NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
        	IabLog.LOG.info("-- Invalid key specification.");
        } catch (SignatureException e) {
        	IabLog.LOG.info("-- Signature exception.");
        }
        
        return false;
    }
    
    @Override
    protected void onPostExecute(Object object)
    {
       // object is the event that doInBackground returned.
       BillingEvent event = (BillingEvent) object;
       BillingResult billingResult;
        
       // Success is judged only by the error field. The result is then passed to the manager of
       // the listener, which must be a BillingListenerAdapter for that cast to succeed.
       if(result.error == null)
       {  
          BillingResult.Builder builder = BillingResult.newBuilder();
          builder.setResponseCode( BillingClient.BillingResponseCode.OK);
          billingResult = builder.build();          
       }
       else 
       {
          BillingResult.Builder builder = BillingResult.newBuilder();
          builder.setResponseCode( BillingClient.BillingResponseCode.ERROR);
          builder.setDebugMessage( result.error);
          billingResult = builder.build();
       }
       
        // Inform the billing environment about success or failure
        ((BillingListenerAdapter)listener).manager.onPurchaseProcessed( event.eventType, billingResult);
    }
}
