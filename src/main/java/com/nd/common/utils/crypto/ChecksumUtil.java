package com.nd.common.utils.crypto;

/**
 * The checksum of a request or answer: the MD5 hex of its parameter string followed by the app key.
 */
public class ChecksumUtil {

    public static String checksum(String text) {
        return HashUtils.hash(text);
    }
}
