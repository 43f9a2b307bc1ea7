// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (billing service; see README).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
