/*
 * Builds payment requests on top of BuildString. BuildRequestForm signs the parameters and renders
 * them as hidden inputs in a POST form that a script submits at once, while GetSignResult and
 * GetPreSignString return the signature and the string it is computed from. encode and decode are
 * a matching pair for DES in CBC mode with PKCS5 padding, using the key bytes as both key and IV,
 * with ciphertext carried as uppercase hex.
 */
package com.pelmetro.payment.EncryptMethod;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Iterator;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PaymentEncryptTool {

	/***
	 * 
	 * @param sdic
	 *            传入的字典
	 * @param signkey
	 *            签名密钥
	 * @param gateway
	 *            网关地址
	 * @param _input_charset
	 *            传输编码，如传入空字符串，则表示UTF-8
	 * @return 结果为表单
	 */
	public static String BuildRequestForm(TreeMap<String, String> sdic, String signkey, String gateway, String _input_charset) {
		if (_input_charset != null && _input_charset.equals("")) {
			_input_charset = "utf-8";
		}
		StringBuffer sbHtml = new StringBuffer();
		// 生成签名
		TreeMap<String, String> dicPara = BuildString.GetSignedArray(sdic, signkey, _input_charset);

		// The form is named paysub so the script appended after it can find and submit it; gateway
		// and charset are escaped like every other attribute value.
		sbHtml.append("<form id='paysub' name='paysub' action='" + escapeHtml(gateway) + "' _input_charset='" + escapeHtml(_input_charset) + "' method='post'>");
		// 填入所有参数
		Iterator<?> temp = dicPara.keySet().iterator();
		while (temp.hasNext()) {
			String name = temp.next().toString();
			// 将+替换为%2B
			String value = dicPara.get(name) == null ? "" : dicPara.get(name).replace("+", "%2B");
			sbHtml.append("<input type='hidden' name='" + escapeHtml(name) + "' value='" + escapeHtml(value) + "'/>");
		}
		sbHtml.append("<input type='submit' value='Submit' style='display:none;'></form>");
		sbHtml.append("<script>document.forms['paysub'].submit();</script>");
		return sbHtml.toString();
	}

	// 转义HTML属性值中的特殊字符
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		// & is replaced first so the entities added by later replacements are not escaped again:
		// a<b becomes a&lt;b, not a&amp;lt;b.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * 生成签名结果
	 * 
	 * @param sortdic
	 *            传入的字典
	 * @param signkey
	 *            签名密钥
	 * @param _input_charset
	 *            传输编码，如传入空字符串，则表示UTF-8
	 * @return
	 */
	public static String GetSignResult(TreeMap<String, String> sortdic, String signkey, String _input_charset) {
		if (_input_charset != null && _input_charset.equals("")) {
			_input_charset = "utf-8";
		}
		// Gives the same signature GetSignedArray would store under sign, without building the
		// map.
		TreeMap<String, String> predic = BuildString.FilterPara(sortdic);
		String sign = BuildString.BuildSign(predic, signkey, _input_charset);
		return sign;
	}

	/**
	 * 获取待签名字符串
	 * 
	 * @param sortdic
	 *            传入的字典
	 * @param _input_charset
	 *            传输编码，如传入空字符串，则表示UTF-8
	 * @return
	 */
	public static String GetPreSignString(TreeMap<String, String> sortdic, String _input_charset) {
		if (_input_charset != null && _input_charset.equals("")) {
			_input_charset = "utf-8";
		}
		TreeMap<String, String> predic = BuildString.FilterPara(sortdic);
		StringBuffer prestr = new StringBuffer();

		// Repeats BuildString's private joining: filtered pairs in key order separated by &, with
		// the trailing & cut, so an empty filtered map throws on substring.
		Iterator<?> temp = predic.keySet().iterator();

		while (temp.hasNext()) {
			String name = temp.next().toString();
			String value = predic.get(name).toString();
			prestr.append(name + "=" + value + "&");
		}

		int nLen = prestr.length();
		return prestr.substring(0, nLen - 1);
	}

	/**
	 * 
	 * @param str
	 *            将要加密的正文
	 * @param key
	 *            DES密钥
	 * @param charset
	 *            编码，如传入空字符串，则表示UTF-8
	 * @return 加密后的密文（十六进制大写）
	 * @throws Exception
	 */
	public String encode(String str, String key, String charset) throws Exception {
		if (charset != null && charset.equals("")) {
			charset = "utf-8";
		}
		
		Cipher enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); // 使用DES/CBC/PKCS5Padding算法,填充模式

		// 密钥同时用作IV
		byte[] secret = key.getBytes(charset);
		AlgorithmParameterSpec iv = new IvParameterSpec(secret);
		DESKeySpec keySpec = new DESKeySpec(secret);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		Key desKey = keyFactory.generateSecret(keySpec);

		enCipher.init(Cipher.ENCRYPT_MODE, desKey, iv);

		// 加密并转为十六进制
		String result = "";
		byte[] pasByte = enCipher.doFinal(str.getBytes(charset));

		for (int i = 0; i < pasByte.length; i++) {
			// Masking with 0xFF avoids sign extension, and single digits get a leading zero, so
			// byte -1 becomes ff and byte 10 becomes 0a before the result is uppercased.
			String hex = Integer.toHexString(pasByte[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			result += hex;
		}

		return result.toUpperCase();
	}

	/**
	 * 
	 * @param hexData
	 *            加密报文（十六进制）
	 * @param key
	 *            DES密钥
	 * @param charset
	 *            密钥编码，如传入空字符串，则表示UTF-8
	 * @return 解密后的明文
	 * @throws Exception
	 */

	public String decode(String hexData, String key, String charset) throws Exception {
		if (charset != null && charset.equals("")) {
			charset = "utf-8";
		}
		Cipher deCipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); // 使用DES/CBC/PKCS5Padding算法,填充模式

		// 密钥同时用作IV
		byte[] secret = key.getBytes(charset);
		AlgorithmParameterSpec iv = new IvParameterSpec(secret);
		DESKeySpec keySpec = new DESKeySpec(secret);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		Key desKey = keyFactory.generateSecret(keySpec);
		deCipher.init(Cipher.DECRYPT_MODE, desKey, iv); // 使用解密模式对内容进行解密

		// Uppercasing lets charToByte find lowercase digits too; an odd trailing character is
		// ignored because length is halved.
		hexData = hexData.toUpperCase();
		int length = hexData.length() / 2;

		char[] data = hexData.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// Each pair of digits forms one byte, high nibble first: "0A" gives 0 << 4 | 10 = 10.
			d[i] = (byte) (charToByte(data[pos]) << 4 | charToByte(data[pos + 1]));
		}

		byte[] pasByte = deCipher.doFinal(d);
		// The charset only affects the key bytes; the plaintext is always read as UTF-8.
		return new String(pasByte, "UTF-8");
	}

	private byte charToByte(char c) {
		// Returns the digit's position in the uppercase hex alphabet, or -1 cast to byte for any
		// other character.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
}
