// Stand-in for Play Billing's ConsumeResponseListener (billing service; see README).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
