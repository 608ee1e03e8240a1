package com.nd.overseas.config.keys;

/**
 * The built-in RSA public key (hex modulus, exponent 0x10001) of the account server the app is
 * pointed at, used until the server gives another one.
 */
public class DefaultKey {
    private static final String PUBLIC_KEY = "b67ef4dd489ad33b393e5def718cc6546177196395069f4606136e0a08bebdc9c7d4f7be32b4771ce1aa10e65a3d0e9dcfc5c835f4d1a079f5e8a2dd5f88f172f7afda42d844a966436a4111ec375d26073ec2e5dcb981cdf42d7397b689d383c9c489992551414ed878de52f89a7a6ca905f4b827242d8ffa0966a83afa08748d9561bd889f788ec05ac0ffacf02f8315382a6304da47d3ad289776ba64c94e4222c27f7adb69fabc602ca09f762b380e0084805d6dbdfdb5d6cb9f6d6ce51eedc54de5300ef85bf20e8712690856f58dc564011b6721487fb402307730872e23dea918882f7d2e8077277ec86d5178f6e68da33c4e4d779e56795576b96a97";

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }
}
