// Stand-in for Play Billing 3 (the registry does not serve it here): a billing service that
// answers every purchase unpaid and never reports a purchase by itself.
// A response code with its debug message.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
