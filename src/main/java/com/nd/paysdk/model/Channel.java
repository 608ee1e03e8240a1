package com.nd.paysdk.model;

/**
 * Payment channel ids, as the order server names them in ChargeInfo's Channel.
 */
public class Channel {

    public static final String GOOGLE_PLAY = "GooglePlay";
}
