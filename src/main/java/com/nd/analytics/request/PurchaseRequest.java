/*
 * Queues an in-app purchase event. The constructor copies purchase id, product id, user id,
 * currency code and category onto the PurchaseEntity. The event type is in_app_purchase, and the
 * category and batch key are both event.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.constant.EventType;
import com.nd.analytics.model.entity.PurchaseEntity;

public class PurchaseRequest extends UploadTask<PurchaseEntity> {

    public PurchaseRequest(Context context, String purchaseId, String productId, String userId, String currencyCode, String category, String externalSdkSessionId, String extra) {
        super(context, externalSdkSessionId, extra);
        entity.setPurchaseId(purchaseId);
        entity.setProductId(productId);
        entity.setUserId(userId);
        entity.setCurrencyCode(currencyCode);
        entity.setCategory(category);
    }

    @Override
    protected String getEventType() {
        return EventType.PURCHASE_EVENT;
    }


    @Override
    public String getCategory() {
        return "event";
    }

    @Override
    protected String getBatchKey() {
        return "event";
    }

}
