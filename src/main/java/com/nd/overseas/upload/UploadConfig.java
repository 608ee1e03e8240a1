package com.nd.overseas.upload;

/**
 * Where the SDK's requests go: the account server's base URL, to which each request adds its
 * action.
 */
public class UploadConfig {
    private static final String UPLOAD_URL = "https://sdk-api.example/account/";

    public static String getUploadUrl() {
        return UPLOAD_URL;
    }
}
