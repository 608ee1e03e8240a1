/*
 * Shared compile-time values for the SDK: environment codes with their base URLs, the log tag and
 * SDK version, AES key pieces, device type names, manifest meta-data keys and error type codes.
 * Other classes read them directly, e.g. InitEntity sends SDK_VERSION and idfa, and
 * ExceptionEntity picks file prefixes by error type.
 */
package com.nd.analytics.constant;

/**
 * Interface fields are implicitly public static final, so none of these values can change at
 * runtime.
 */
public interface Constant {
    /**
     * 服务环境：正式国内、正式海外、沙盒
     */
    int ENV_INLAND_PRODUCT = 0;
    int ENV_OVERSEAS_PRODUCT = 1;
    int ENV_SANDBOX = 2;


    String LOG_TAG = "NdAnalytics";
    /**
     * sdk 版本
     */
    String SDK_VERSION = "2.1.5";

    /**
     * 国内正式地址
     */
    String INLAND_PRODUCT_URL = "https://api.analytics.example/v3/";
    /**
     * 海外正式地址
     */
    String OVERSEAS_PRODUCT_URL = "https://overseas.analytics.example/v3/";
    /**
     * 沙盒地址
     */
    String SANDBOX_URL = "http://203.0.113.10:8231/staapi/v3/";


    /**
     * Sent as the idfa value by InitEntity; being an interface field, it is fixed at compile time.
     */
    String idfa = "";

    /**
     * aes字符串
     */
    String[] A_E_S_PWD_ARRAY = {"P", "L", "A", "C", "E", "H", "O", "L", "D", "E", "R", "0", "0", "0", "0", "0",};

    /**
     * Device category names; InitEntity.setDeviceType accepts any string, so these values are not
     * enforced there.
     */
    static final String DEVICE_TYPE_PAD = "DEVICE_TYPE_PAD";
    static final String DEVICE_TYPE_PHONE = "DEVICE_TYPE_PHONE";
    static final String DEVICE_TYPE_BOX = "DEVICE_TYPE_BOX";
    static final String DEVICE_TYPE_TV = "DEVICE_TYPE_TV";

    // AndroidManifest.xml 中的 meta data key
    String META_DATA_APP_ID = "ND_ANALY_APPID";
    String META_DATA_APP_KEY = "ND_ANALY_APPKEY";
    String META_DATA_CHANNEL = "ND_ANALY_CHANNEL";
    String META_DATA_AD_CHANNEL = "ND_ANALY_AD_CHANNEL";

    /**
     * ExceptionEntity.writeToFile maps 1, 3 and 4 to the crash_, stuck_ and anr_ file prefixes; 2
     * and any other value get exception_.
     */
    int ERROR_TYPE_CRASH = 1;
    int ERROR_TYPE_EXCEPTION = 2;
    int ERROR_TYPE_STUCK = 3;
    int ERROR_TYPE_ANR = 4;

}
