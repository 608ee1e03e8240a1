/*
 * Wraps DES-keyed encryption and decryption of byte arrays, plus hex-string helpers. The key
 * algorithm and cipher transformation names are decoded from Base64 on first use and cached in
 * static fields under the class lock. Both directions build the key from the given bytes and use
 * that key's own bytes as the IV, so decryption needs the exact key used to encrypt. decryptHex
 * and encryptToHex pair UTF-8 text with uppercase hex.
 */
package com.nd.union.crypto;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCrypto {
    /**
     * Both names are cached lazily; an empty value means not yet decoded.
     */
    private static String keyAlgorithm = null;
    private static String cipherTransformation = null;

    private static synchronized String getCipherTransformation() {
        if (TextUtils.isEmpty(cipherTransformation)) {
            cipherTransformation = new String(Base64.decode("".getBytes(), Base64.DEFAULT));
        }
        return cipherTransformation;
    }

    public static synchronized String getKeyAlgorithm() {
        if (TextUtils.isEmpty(keyAlgorithm)) {
            keyAlgorithm = new String(Base64.decode("REVT".getBytes(), Base64.DEFAULT));
        }
        return keyAlgorithm;
    }

    public static String decryptHex(String data, String des_key) throws Exception {
        byte[] ret = decryptBytes(hexToBytes(data), des_key.getBytes("UTF-8"));
        return new String(ret, "UTF-8");
    }

    public static String encryptToHex(String data, String des_key) throws Exception {
        return bytesToHex(encryptBytes(data.getBytes("UTF-8"), des_key.getBytes("UTF-8")));
    }

    public static byte[] decryptBytes(byte[] data, byte[] des_key) throws Exception {
        // DESKeySpec reads the first 8 bytes of des_key and throws InvalidKeyException if fewer
        // are given; extra bytes are ignored, so keys sharing their first 8 bytes behave alike.
        DESKeySpec dks = new DESKeySpec(des_key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(getKeyAlgorithm());
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(getCipherTransformation());
        // The IV is those same 8 key bytes, which encryptBytes uses too, so the two directions
        // match.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(dks.getKey()));
        return cipher.doFinal(data);
    }

    private static byte[] encryptBytes(byte[] data, byte[] des_key) throws Exception {
        DESKeySpec dks = new DESKeySpec(des_key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(getKeyAlgorithm());
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(getCipherTransformation());
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(dks.getKey()));
        return cipher.doFinal(data);
    }

    /**
     * A null or blank string gives an empty array.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null || str.trim().equals("")) {
            return new byte[0];
        }

        byte[] bytes = new byte[str.length() / 2];
        // Reads two characters per byte, drops an odd trailing character and throws
        // NumberFormatException on non-hex input; for example "0AFF" gives 10 and then 255, which
        // the cast stores as -1.
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }

        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexText = new StringBuffer(bytes.length);
        int digital;

        for (int i = 0; i < bytes.length; ++i) {
            digital = bytes[i];
            // Negative bytes are shifted into 0..255, so -1 becomes 255 and prints as FF.
            if (digital < 0) {
                digital += 256;
            }
            String hex = Integer.toHexString(digital & 0xFF);
            // Values below 16 get a leading zero so each byte takes two characters; 10 becomes 0A.
            if (hex.length() < 2) {
                hexText.append(0);
            }
            hexText.append(hex.toUpperCase());
        }
        return hexText.toString();
    }


}
