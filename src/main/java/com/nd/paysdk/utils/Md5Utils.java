/*
 * Computes MD5 digests and writes them as lowercase hexadecimal, 32 characters for the 16-byte
 * digest. md5 encodes a string as UTF-8 and formats each byte with String.format through
 * bytesToHexRange. digestToHex digests a raw byte array and maps nibbles through a lookup table.
 * Errors are swallowed: md5 then returns an empty string, and digestToHex returns null.
 */
package com.nd.paysdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	
	/**
	 * A private constructor, so the class is used only through its static helpers.
	 */
	private Md5Utils() {
		
	}

	/**
	 * 将传入的字符串经MD5加密后，
	 * 转成返回小写十六进制字符串
	 * 
	 * @param data	原始字符串
	 * @return	MD5小写十六进制字符串
	 */
	public static final String md5(String data) {
		String result = "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(data.getBytes("UTF-8"));

			result = bytesToHex(digest).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static final String digestToHex(byte[] data) {
		char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'};
		
		MessageDigest digester;
		
		String hexMd5 = null;
		
		try {
			digester = MessageDigest.getInstance("MD5");
			digester.update(data);
		
			byte[] digestBytes = digester.digest();
			
			int j = digestBytes.length;
			
			char str[] = new char[j * 2];
			int k = 0;
		
			for (int i = 0; i < j; i++) {
				byte byte0 = digestBytes[i];
				// The high nibble comes first; & 0xf drops the sign bits the byte gains when
				// widened, so byte 0xA7 (-89) gives 'a' then '7'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}

			hexMd5 = new String(str);
		} catch (Exception e) {
		}
		
		return hexMd5;
	}
	

	/**
	 * 将传入的字节数组格式化成16进制字符串
	 * 
	 * @param digest	字节数组
	 * @return 十六进制字符串
	 */
	private static final String bytesToHex(byte[] digest) {
		return bytesToHexRange(digest, 0, digest.length);
	}

	/**
	 * 将传入的字节数组从指定的开始位置参数截取指定的长度参数 
	 * 的数字或字母转成十六进制字符串
	 * 
	 * @param digest	字节数组
	 * @param offset	开始位置
	 * @param count		截取数量
	 * @return	十六进制字符串
	 */
	private static final String bytesToHexRange(byte[] digest, int offset, int count) {
		StringBuffer sb = new StringBuffer();

		// offset + count must not exceed digest.length; %02x pads each byte to two digits, so 0x05
		// gives "05".
		for (int i = offset; i < offset + count; i++) {
			sb.append(String.format("%02x", digest[i]));
		}

		return sb.toString();
	}
}
