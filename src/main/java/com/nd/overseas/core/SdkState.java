package com.nd.overseas.core;

import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

import java.util.List;

/**
 * The SDK's session state (SdkManager.getState()): the display size and the client key sent in the
 * init handshake, what the account server answered to it, and the platform lists it serves.
 */
public class SdkState {
    /** Server flag from init: a guest without e-mail may pay. */
    public boolean guestPayEnabled;
    /** Set once the init handshake has opened a session with the account server. */
    public boolean sessionActive;
    public int screenWidth;
    public int screenHeight;
    /** The client's session key (KeyedCipher): the server encrypts its data key with it. */
    public byte[] key;
    /** The key the server gave in the init answer; request and answer data are encrypted with it. */
    public byte[] dataKey;
    public String baseUrl;
    /** Platforms that may be bound, in the server's order (AccountRequest.loadPlatformConfig). */
    public List<ThirdPlatformEntry> platformConfig;
    /** Platforms the login screen lists, in the server's order (SdkRequest.loadThirdLoginConfig). */
    public List<ThirdPlatformEntry> thirdLoginConfig;
    /** Server flag from init: the profile photo may be taken from Facebook. */
    public boolean profilePhotoEnabled;
}
