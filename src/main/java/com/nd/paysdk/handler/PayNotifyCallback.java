/*
 * Asynchronous result of an order's settlement, registered through
 * NdPaySdk.setOnPayNotifyListener.
 */
package com.nd.paysdk.handler;

public interface PayNotifyCallback {
	
	void onSuccess(String orderSerial);
	
	void onFail(String errorMsg);
}
