package com.nd.paysdk.model;

/**
 * Lets the host upload pay-log lines (set through NdPaySdk.setNotifyUploadLogListener).
 */
public interface INotifyUploadLog {

    /**
     * @param eventID        event id ("PayEvent")
     * @param attributeName  the log tag
     * @param attributeValue the log message
     * @param errorLevel     "Error" or "Info"
     */
    void upload(String eventID, String attributeName, String attributeValue, String errorLevel);
}
