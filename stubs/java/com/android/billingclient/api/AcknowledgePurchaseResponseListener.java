// Stand-in for Play Billing 3 (the registry does not serve it here): a billing service that
// answers every purchase unpaid and never reports a purchase by itself.
// The callback for acknowledging a purchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
