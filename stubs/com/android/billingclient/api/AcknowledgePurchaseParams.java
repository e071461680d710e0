// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams of the in-app billing library
// (2.x API): token and developer payload are accepted and not used, as the stand-in acknowledges all.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
