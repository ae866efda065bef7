package com.pelmetro.payment.EncryptMethod;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Helper {

	/**
	 * MD5签名
	 * 
	 * @param prestr
	 *            待签名字符串
	 * @param key
	 *            key，直接拼接在待签名字符串之后
	 * @param _input_charset
	 *            编码
	 * @return 签名结果（十六进制）
	 * @throws Exception
	 */
	protected static String Sign(String prestr, String key, String _input_charset) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] digest = md5.digest((prestr + key).getBytes(_input_charset));
		// Signum 1 keeps the digest positive and %032x restores leading zeros, so the result is
		// always 32 lower-case hex digits.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
