package com.nd.union.model;

/**
 * One purchase as the game asks for it. price, count and amount are wider than int; the platform
 * narrows them to int when it pays.
 */
public class UnionPayInfo {
    public String productId;
    public String productName;
    public String description;
    public String roleId;
    public String serverId;
    public String region;
    public String currency;
    public String orderId;
    public String extra;
    public long price;
    public long count;
    public long amount;
}
