package com.nd.union.model;

/**
 * The union server's order for one purchase: its id (the platform pays under it) and the URL the
 * payment is notified to.
 */
public class UnionOrderInfo {
    public String orderId;
    public String payNotifyUrl;
}
