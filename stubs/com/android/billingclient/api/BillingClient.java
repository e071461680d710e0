// Stand-in for com.android.billingclient.api.BillingClient of the in-app billing library (2.x API),
// which no reachable registry serves. It connects, lists the products it is asked for and answers
// unpaid: no purchase is owned and every billing flow is cancelled by the user. Only a test's own
// call (the static methods ending in "ForTest") may set a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    /** Owned purchases by sku type; added only by a flow that {@link #answerNextBillingFlowForTest} answers. */
    private static final Map<String, List<Purchase>> ownedForTest = new HashMap<>();

    /** Purchase that answers the next billing flow; set only by {@link #answerNextBillingFlowForTest}. */
    private static Purchase nextFlowPurchaseForTest;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * For tests only: the next billing flow answers OK with this purchase, which is then owned
     * under the flow's sku type; null answers USER_CANCELED, as every flow does by default.
     */
    public static synchronized void answerNextBillingFlowForTest(Purchase purchase) {
        nextFlowPurchaseForTest = purchase;
    }

    /** For tests only: back to unpaid, nothing owned and every flow cancelled. */
    public static synchronized void resetForTest() {
        ownedForTest.clear();
        nextFlowPurchaseForTest = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Always OK here, even before startConnection; the real client answers SERVICE_DISCONNECTED
     * while not connected, as do its purchase queries and billing flow, which this stub never
     * checks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(ownedForTest.getOrDefault(skuType, Collections.<Purchase>emptyList()));
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                // Each detail holds only productId, type and a title equal to the sku, so price
                // and description read as empty; the real client returns the store's product data
                // and leaves out unknown skus.
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType()).put("title", sku).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /**
     * The activity is ignored and no purchase screen opens, where the real client shows the
     * store's screen over it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = nextFlowPurchaseForTest;
            nextFlowPurchaseForTest = null;
            if (purchase != null) {
                ownedForTest.computeIfAbsent(params.getSkuDetails().getType(), type -> new ArrayList<>()).add(purchase);
            }
        }
        handler.post(() -> {
            if (purchase != null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), new ArrayList<>(Collections.singletonList(purchase)));
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        handler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }
}
