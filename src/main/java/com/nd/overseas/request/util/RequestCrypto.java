/*
 * Encrypts outgoing request data with RSA under the server public key, read from saved settings or
 * else a bundled default. It also gzip-compresses or expands payloads. A symmetric client key is
 * made once and kept in the shared SdkState, where decryptToString reads it to decode responses.
 * storePublicKey saves a new server key for later getPublicKey calls.
 */
package com.nd.overseas.request.util;

import android.content.Context;

import com.nd.overseas.config.keys.DefaultKey;
import com.nd.overseas.core.SdkState;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.util.SdkSettings;
import com.nd.paysdk.utils.Base64Codec;
import com.nd.overseas.util.crypto.KeyedCipher;
import com.nd.overseas.util.crypto.RsaUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.interfaces.RSAPublicKey;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class RequestCrypto {

    /**
     * 发包的时候对数据进行加密
     * @param b   参数
     * @return   已经加密的数据
     */
    public static byte[] encrypt(byte[] b, Context context) {
        // Null or empty input gives null rather than an empty array.
        if (b == null || b.length == 0)
            return null;
        return RsaUtil.encrypt(getPublicKey(context), b);
    }

    public static RSAPublicKey getPublicKey(Context context) {
        String keyString = SdkSettings.getServerPublicKey(context);
        if (keyString == null) {
            keyString = DefaultKey.getPublicKey();
        }
        return RsaUtil.createPublicKey(keyString, "10001");
    }



    /**
     * 压缩数据
     */
    public static byte[] gzipCompress(byte[] input){
    	byte[] b = null;
    	try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(input);
			gzip.flush();
			// Closing the gzip stream writes its trailer into bos, so the bytes must be taken
			// after close. An IOException leaves the result null.
			gzip.close();
			b = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
    }

    /**
     * 解压数据
     */
    public static byte[] gzipDecompress(byte[] input){
    	byte[] b = null;
    	try {
    		ByteArrayInputStream bis = new ByteArrayInputStream(input);
    		GZIPInputStream gis = new GZIPInputStream(bis);
    		byte[] temp = new byte[1024];
    		int i = 0;
    		b = new byte[0];
    		// Each read appends up to 1024 bytes by copying into a new array. For example, reads
    		// of 1024, 1024 and 452 grow the result to 1024, 2048 and 2500 bytes; corrupt input
    		// yields null, not a partial result.
    		while ((i = gis.read(temp)) != -1) {
    			byte[] a = new byte[b.length + i];
    			System.arraycopy(b, 0, a, 0, b.length);
    			System.arraycopy(temp, 0, a, b.length, i);
    			b = a;
    		}
    		gis.close();
    		bis.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    		b = null;
    	}
    	return b;
    }

    public static byte[] getClientKey() {
        SdkState state = SdkManager.getInstance().getState();
        // lazily generate the key once, double-checked
        if (state.key == null) {
            synchronized (RequestCrypto.class) {
                // The second check stops a thread that waited on the lock from replacing a key
                // another thread just made.
                if (state.key == null) {
                    state.key = new KeyedCipher().generateKey();
                }
            }
        }
        return state.key;
    }

    public static RSAPublicKey storePublicKey(Context context, String pKeyString) {
        SdkSettings.saveServerPublicKey(context, pKeyString);
        return RsaUtil.createPublicKey(pKeyString, "10001");
    }

    public static String decryptToString(String encryptedData) {
        String decryptToData = null;
        byte[] keyBytes = getClientKey();
        KeyedCipher keyedCipher = new KeyedCipher(keyBytes);
        // Null or blank input skips decryption and returns null, as does any decryption failure.
        // The client key is still fetched, and made if absent.
        if (encryptedData != null && !encryptedData.trim().equals("")) {
            try {
                // The plaintext bytes are returned Base64-encoded, not as text.
                decryptToData = Base64Codec.encode(keyedCipher.decrypt(encryptedData));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return decryptToData;
    }

    public static String getPublicKeyString(Context context) {
        // 如果pref中没有服务器公钥
        String keyString = SdkSettings.getServerPublicKey(context);
        if (keyString == null) {
            keyString = DefaultKey.getPublicKey();
        }
        return keyString;
    }

    /**
     * 解码
     */
    public static String xorDecode(String s){
        byte[] data = Base64Codec.decode(s);
        for(int i=0;i<data.length;i++){
            // The compound assignment narrows back to byte, so each byte has all 8 bits flipped;
            // for example, 0x0F becomes 0xF0.
            data[i] ^= 0xFFFFFFFF;
        }
        return new String(data);
    }

    /**
     * 加密并转换成字符串
     *
     * @param clearText
     *            明文字符串
     */
    public static String encryptToString(Context context, byte[] clearText) {
        // Only null returns null here. An empty array, unlike in encrypt, is still passed to RSA.
        if (clearText == null)
            return null;
        return Base64Codec.encode(RsaUtil.encrypt(getPublicKey(context), clearText));
    }
}
