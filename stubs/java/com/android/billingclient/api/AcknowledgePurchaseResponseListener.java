/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 4.x): receives the result of an acknowledgement.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
