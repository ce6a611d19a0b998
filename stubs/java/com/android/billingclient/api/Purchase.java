// Stand-in for Play Billing 3 (the registry does not serve it here): a billing service that
// answers every purchase unpaid and never reports a purchase by itself.
// A purchase read from its JSON form (productId, purchaseState, purchaseToken, acknowledged).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    /**
     * The signature is dropped; the library keeps it for getSignature.
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        sku = json.optString("productId");
        purchaseState = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        purchaseToken = json.optString("purchaseToken");
        acknowledged = json.optBoolean("acknowledged", false);
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {

        private final List<Purchase> purchasesList;

        /**
         * The billingResult is dropped, so this class has no getResponseCode or getBillingResult,
         * which the library's PurchasesResult offers.
         */
        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
