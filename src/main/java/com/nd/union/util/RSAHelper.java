/*
 * Encrypts text for the union server. The embedded public key is parsed afresh on every call, so
 * the class keeps no state.
 */
package com.nd.union.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the union server's public key (2048 bits, RSA/ECB/PKCS1Padding). Text
 * longer than one block is encrypted in blocks of 245 bytes whose ciphertexts are joined; the
 * result is Base64 without line breaks.
 */
public class RSAHelper {
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5/hFPSI2gNew2xvOH3Rau9vMXE5v5P1KynADTlrW64L4"
            + "hn1FrhXRqdUqYTTQ6IfTRHYvtjlgMoyYazrEeiFzCCR1PkAnzn9NZtAMsoD+MCKaejxy412kz4CV6zuW3QdeBHGx"
            + "Q7jhIKlF6DSsxUHlpe5JzK6oTAYodaxCbngmdNxIhywWLlMoVjB5sstOU9ynUf+IBo5/WGu6A98bSS2HCco3BICk"
            + "REFe7YOPjf6R1A6i64e3R5Dfx+Bbt+Je8O64BBcgul1QFViA1O+yJhRj1PnAKjEz7GkkF5vStMzBg+xyH6pR/ep6"
            + "WQDPvhwi02WnrlgbafOjmdPJVkEHZCRXbwIDAQAB";

    public static String encipher(String data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] plain = data.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 245 is the 256-byte block minus the 11 bytes that PKCS#1 v1.5 padding needs. For
            // example, 600 bytes go in as 245, 245 and 110 and come out as 768 bytes of
            // ciphertext.
            for (int i = 0; i < plain.length; i += 245) {
                out.write(cipher.doFinal(plain, i, Math.min(245, plain.length - i)));
            }
            // An empty string skips the loop and comes back as "".
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a bad key or a missing algorithm, surfaces as an unchecked
            // RuntimeException, so callers are not forced to catch it.
            throw new RuntimeException(e);
        }
    }
}
