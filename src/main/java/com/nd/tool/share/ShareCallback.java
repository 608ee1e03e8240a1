package com.nd.tool.share;

/**
 * Outcome of one share. Exactly one method is called per share.
 */
public interface ShareCallback {

    void onSuccess();

    void onCancel();

    /**
     * The share did not run, for example because no implementation exists for the platform.
     */
    void onTerminate();

    /**
     * errorCode is one of the codes described by ShareError.
     */
    void onError(int errorCode);
}
