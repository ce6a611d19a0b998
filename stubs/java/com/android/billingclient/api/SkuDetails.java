// Stand-in for Play Billing 3 (the registry does not serve it here): a billing service that
// answers every purchase unpaid and never reports a purchase by itself.
// The details of one product, read from its JSON form.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String sku;

    public SkuDetails(String originalJson) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        // Reads only productId and has no getters, unlike the library.
        sku = json.optString("productId");
    }
}
