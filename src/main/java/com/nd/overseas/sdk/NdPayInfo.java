/*
 * A plain holder the game fills through setters before handing it to pay. No setter checks its
 * value: null text, zero or negative numbers and empty ids are stored as given. No field is
 * derived from another here; for example, productAmount is not computed from productPrice and
 * productCount, so the caller must keep them consistent.
 */
package com.nd.overseas.sdk;

/**
 * One purchase as the game asks for it; cooOrderSerial is the game's own order number.
 */
public class NdPayInfo {
    private String productId;
    private String productName;
    private String payDescription;
    private int productPrice;
    /**
     * The spelling Orginal is part of the getter and setter names, so callers must use it letter
     * for letter.
     */
    private int productOrginalPrice;
    private int productCount;
    /**
     * An independent value set by the game, not a product of price and count. With a price of 5
     * and a count of 3, this stays whatever setProductAmount was given.
     */
    private int productAmount;
    private String currency;
    private String region;
    private String serverId;
    private String roleId;
    private String cooOrderSerial;
    private String notifyUrl;
    /**
     * Carried with the order as one string; this class neither parses it nor limits its length.
     */
    private String customData;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayDescription() {
        return payDescription;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public int getProductOrginalPrice() {
        return productOrginalPrice;
    }

    public void setProductOrginalPrice(int productOrginalPrice) {
        this.productOrginalPrice = productOrginalPrice;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(int productAmount) {
        this.productAmount = productAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getCooOrderSerial() {
        return cooOrderSerial;
    }

    public void setCooOrderSerial(String cooOrderSerial) {
        this.cooOrderSerial = cooOrderSerial;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }
}
