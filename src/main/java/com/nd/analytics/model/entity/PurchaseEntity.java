/*
 * Keeps a purchase's user id, purchase type and amount, each written by two setters that share one
 * field, so the setter called last wins; fillParams sends all three beside the inherited target
 * and eventTime.
 */
package com.nd.analytics.model.entity;

import java.util.Map;

/**
 * Payload of "in_app_purchase". The request sets purchase id, product id, user id and currency
 * code; storage keeps them as target, amount, userId and purchaseType.
 */
public class PurchaseEntity extends TargetEntity {
    private String userId;
    private String purchaseType;
    private String amount;

    public void setPurchaseId(String purchaseId) {
        this.target = purchaseId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setCurrencyCode(String currencyCode) {
        this.purchaseType = currencyCode;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    /**
     * This writes the amount field, so a product id set here is what getAmount returns and what
     * fillParams sends as amount.
     */
    public void setProductId(String productId) {
        this.amount = productId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    protected void fillParams(Map<String, Object> params) {
        // Fields that were never set are passed to put as null.
        super.fillParams(params);
        params.put("userId", userId);
        params.put("purchaseType", purchaseType);
        params.put("amount", amount);
    }
}
