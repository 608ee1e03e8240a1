/*
 * Parses a charge's '&'-separated key=value parameter string into the Google Play product, order,
 * account, check URL and SKU type values. invalid() reports whether the two required fields are
 * missing.
 */
package com.nd.paysdk.model;

import android.text.TextUtils;

import com.nd.paysdk.utils.ParamUtils;

/**
 * This class contains necessary pay data such as productId.
 */
public class GooglePlayPayInfo {

    private String productId;
    private String orderCode;
    private String accountId;
    private String checkUrl;
    private String skuType;

    public GooglePlayPayInfo(String payParams) {
        // key=value pairs separated by '&'
        String[] params = payParams.split("&");
        for (int i = 0; i < params.length; i++) {
            // Keys are matched with contains and tested in this order, so a pair is assigned to
            // the first key whose name appears anywhere in it; for example "accountId=productId1"
            // is taken as a productId pair. A repeated key overwrites the earlier value.
            if (params[i].contains("productId")) {
                productId = ParamUtils.getValue("productId", params[i]);
            } else if (params[i].contains("orderNO")) {
                orderCode = ParamUtils.getValue("orderNO", params[i]);
            } else if (params[i].contains("CheckUrl")) {
                checkUrl = ParamUtils.getValue("CheckUrl", params[i]);
            } else if (params[i].contains("skuType")) {
                skuType = ParamUtils.getValue("skuType", params[i]);
            } else if (params[i].contains("accountId")) {
                accountId = ParamUtils.getValue("accountId", params[i]);
            }
        }

    }

    public String getAccountId() {
        return accountId;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getSkuType(){return skuType;}

    /**
     * True when productId or orderCode is null or empty; accountId, checkUrl and skuType are
     * optional.
     */
    public boolean invalid() {
        return (TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderCode));
    }
}
