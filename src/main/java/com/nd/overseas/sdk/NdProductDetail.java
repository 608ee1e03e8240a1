/*
 * A holder of store product details with a setter for each field. The price is kept as display
 * text, and its currency code is kept separately in priceCurrencyCode.
 */
package com.nd.overseas.sdk;

/**
 * A store product as the store describes it, with its price already formatted for the user.
 */
public class NdProductDetail {
    private String productId;
    private String title;
    private String description;
    private String price;
    private String priceCurrencyCode;
    /**
     * Has a setter but no getter, so no code outside this class can read it back through
     * NdProductDetail.
     */
    private String type;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setType(String type) {
        this.type = type;
    }
}
