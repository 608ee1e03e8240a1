/*
 * Receives the Google Play SkuDetails list requested through NdPaySdk.querySkuDetail.
 */
package com.nd.paysdk.handler;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface QuerySkuDetailCallback {
	
	void onResult(List<SkuDetails> skuDetails);
}
