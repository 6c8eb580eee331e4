/*
 * Provides string and byte helpers for network traffic: URL encoding, Base64, MD5 hex digests and
 * AES with PKCS7 padding. encrypt runs text through AES-CBC, then Base64, then URL encoding.
 * decrypt undoes only the Base64 and AES steps, so any URL decoding has to happen before it is
 * called. Each method catches its own exceptions and logs them through AppLog, then returns an
 * empty string, null or the unchanged input instead of throwing.
 */
package com.minelor.spartanwar.utils.network;

import android.util.Base64;

import com.minelor.spartanwar.utils.system.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

	/**
	 * Uses the platform default charset, and on failure returns the input unchanged.
	 */
	public static String urlEncode(String content) {
		try {
			content = URLEncoder.encode(content);
		} catch (Exception e) {
			AppLog.logException("SecurityUtils", e);
		}
		return content;
	}

	/**
	 * The key bytes come from key.getBytes(), so there must be 16, 24 or 32 of them for AES.
	 * Otherwise aesEncrypt yields null, and any failure along the way is logged before "" is
	 * returned.
	 */
	public static String encrypt(String content, String key) {
		String enStr = "";
		try {
			// action encrypt
			if (key == null || key.length() == 0) {
				key = NetUtils.fuck();
			}

			// Uses the same fixed 16-byte IV as decrypt and Base64 without line breaks, then
			// URL-encodes the result so it fits in a query string or form body.
			enStr = urlEncode(Base64
					.encodeToString(aesEncrypt(content.getBytes(), key.getBytes(), new byte[16]),Base64.NO_WRAP));

			if (enStr.equals("null"))
				enStr = "";

		} catch (NullPointerException e) {
			AppLog.logException("SecurityUtils", e);
			return enStr;
		} catch (Exception ex) {
			AppLog.logException("SecurityUtils", ex);
			return enStr;
		}

		return enStr;
	}

	/**
	 * Expects Base64 text as bytes and reads the decrypted result as UTF-8. A null from aesDecrypt
	 * makes the String constructor throw, which lands in a catch and returns "".
	 */
	public static String decrypt(byte[] encoded) {
		String deStr = "";
		try {
			byte[] encrypted = Base64.decode(encoded,Base64.DEFAULT);
			byte[] decrypted = aesDecrypt(encrypted, NetUtils.fuck()
					.getBytes(), new byte[16]);
			deStr = new String(decrypted, "UTF-8");

			if (deStr.equals("null"))
				deStr = "";

		} catch (UnsupportedEncodingException e) {
			AppLog.logException("SecurityUtils", e);
			return deStr;
		} catch (NullPointerException e) {
			AppLog.logException("SecurityUtils", e);
			return deStr;
		} catch (Exception e) {
			AppLog.logException("SecurityUtils", e);
			return deStr;
		}

		return deStr;
	}

	/**
	 * Checks sizes before touching Cipher: the key must be 16, 24 or 32 bytes (AES-128/192/256),
	 * and a non-null IV must be exactly 16 bytes. A null IV selects ECB instead of CBC. Returns
	 * null on a bad size or any cipher error, so callers must check for null.
	 */
	public static byte[] aesDecrypt(byte[] data, byte[] key, byte[] iv) {
		byte[] cipher = null;

		if (key == null
				|| (key.length != 16 && key.length != 24 && key.length != 32)) {
			AppLog.logError("SecurityUtils", "key's bit length is not 128/192/256");
			return cipher;
		}

		if (iv != null && iv.length != 16) {
			AppLog.logError("SecurityUtils", "iv's bit length is not 16");
			return cipher;
		}

		Cipher cp;
		try {
			// action decrypt
			if (iv != null) {
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cp = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cp.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
			} else {
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
				cp = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cp.init(Cipher.DECRYPT_MODE, keySpec);
			}

			// doFinal strips the PKCS7 padding. A wrong key or corrupted input usually fails here
			// with a padding exception, which the catch below handles.
			cipher = cp.doFinal(data);
			
		} catch (Exception e) {
			AppLog.logException("SecurityUtils", e);
		}

		return cipher;
	}

	public static String urlDecode(String str) {
		try {
			str = URLDecoder.decode(str);
		} catch (Exception e) {
			AppLog.logException("SecurityUtils", e);
		}
		return str;
	}

	/**
	 * Uses the same size checks and IV/ECB choice as aesDecrypt, but a bad size returns null
	 * without logging anything.
	 */
	public static byte[] aesEncrypt(byte[] data, byte[] key, byte[] iv) {
		byte[] cipher = null;

		if (key == null
				|| (key.length != 16 && key.length != 24 && key.length != 32)) 
		{
			return cipher;
		}

		if (iv != null && iv.length != 16) 
		{
			return cipher;
		}

		Cipher cp;
		try 
		{
			// action encrypt
			if (iv != null) 
			{
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cp = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cp.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
			} 
			else 
			{
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");						
				cp = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cp.init(Cipher.ENCRYPT_MODE, keySpec);
			}

			cipher = cp.doFinal(data);
		} 
		catch (Exception e) 
		{
			AppLog.logException("SecurityUtils", e);
		}

		return cipher;
	}

	/**
	 * Takes the bytes in the platform default charset and uses NO_WRAP, so the output contains no
	 * line breaks.
	 */
	public static String base64Encode(String str) {
		return Base64.encodeToString(str.getBytes(),Base64.NO_WRAP);
	}

	/**
	 * Returns the 32-character uppercase hex digest of the UTF-8 bytes, or "" if MD5 or UTF-8 is
	 * unavailable.
	 */
	public static String md5(String txt) {
		String md5 = "";
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			AppLog.logException("SecurityUtils", e);
			return md5;
		}

		byte[] digest = null;
		try {
			digest = md.digest(txt.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			AppLog.logException("SecurityUtils", e);
			return md5;
		}

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			int b = digest[i] & 0xff;
			// Pads values below 16 with a leading zero so every byte takes two characters. For
			// example, 0x0a becomes "0a" rather than "a", and "0A" after upper-casing.
			if (b < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(b));
		}

		md5 = buf.toString().toUpperCase();
		return md5;
	}
}
