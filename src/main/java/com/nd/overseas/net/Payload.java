package com.nd.overseas.net;

/**
 * Holds the body of an HTTP answer once HttpClient has read it.
 */
public class Payload {
    private volatile byte[] data;

    public byte[] getData() {
        return data;
    }

    void setData(byte[] data) {
        this.data = data;
    }
}
