/*
 * Encrypts bytes with Triple DES and returns Base64 text, and turns such text back into bytes. The
 * key comes from the constructor or from generateKey. The no-argument constructor leaves it null,
 * so generateKey must run before encrypt or decrypt. Each encrypt call draws a fresh IV and stores
 * it before the cipher text, so decrypt needs only the key.
 */
package com.nd.overseas.util.crypto;

import com.nd.paysdk.utils.Base64Codec;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede, CBC, PKCS5 padding) under a 24-byte key. The text form of encrypted data is
 * the Base64 of an 8-byte random IV followed by the cipher text.
 */
public class KeyedCipher {
    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 8;

    private byte[] key;

    public KeyedCipher() {
    }

    public KeyedCipher(byte[] key) {
        this.key = key;
    }

    /**
     * A new random key, which this cipher then uses.
     */
    public byte[] generateKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            // 168 bits selects three-key DESede; getEncoded then gives 24 bytes, parity bits
            // included.
            generator.init(168, new SecureRandom());
            key = generator.generateKey().getEncoded();
            return key;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV per call makes the same data encrypt to different text each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64Codec.encode(out);
    }

    public byte[] decrypt(String encoded) throws GeneralSecurityException {
        byte[] data = Base64Codec.decode(encoded);
        // PKCS5 padding gives at least one 8-byte block after the IV, so real output is at least
        // 16 bytes.
        if (data == null || data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("not encrypted data");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 8 bytes are the IV that encrypt wrote; only the bytes after them are
        // decrypted.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM), new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
