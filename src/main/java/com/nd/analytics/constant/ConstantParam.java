package com.nd.analytics.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK state shared by all threads: the config from meta-data and AnalyConfig, the server session
 * from the init response, and the categories the server has forbidden for this process.
 */
public class ConstantParam {

    public static String app_id;
    public static String app_key;
    public static String channel;
    public static String adChannel;
    public static String device_type;

    /**
     * Empty until an init response gives one; written on the thread that reads the response.
     */
    public static volatile String sessionId = "";
    public static volatile String identityCode = "";
    public static String externalSdkSessionId;

    /**
     * Category to forbidden flag, filled when the server answers -8.
     */
    public static Map<String, Boolean> forbidMap = new ConcurrentHashMap<String, Boolean>();

    /**
     * Heartbeat period in milliseconds.
     */
    public static long heart_interval = 60 * 1000;
}
