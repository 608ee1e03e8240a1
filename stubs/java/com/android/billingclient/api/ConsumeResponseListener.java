/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 4.x): receives the result of a consume.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
