/*
 * Turns a sorted parameter map into a signed request map. FilterPara drops blank values and any
 * sign entry, and BuildUrlLink joins what remains as key=value pairs in key order. BuildSign
 * hashes that string only when sign_type is MD5. GetSignedArray ties these together and returns a
 * copy of the input with the sign added.
 */
package com.pelmetro.payment.EncryptMethod;

import java.util.Iterator;
import java.util.TreeMap;

public class BuildString {

	/**
	 * 构造签名后的数组
	 * 
	 * @param sortdic
	 *            传入的字典
	 * @param key
	 *            key
	 * @return
	 */
	protected static TreeMap<String, String> GetSignedArray(TreeMap<String, String> sortdic, String key, String _input_charset) {
		if (_input_charset != null && _input_charset.equals("")) {
			_input_charset = "utf-8";
		}
		// Copies the unfiltered input so blank values stay in the returned map; only the signature
		// comes from the filtered entries, and put replaces any existing lowercase sign key.
		TreeMap<String, String> tmpdic = new TreeMap<String, String>(sortdic);
		TreeMap<String, String> predic = FilterPara(sortdic);
		String sign = BuildSign(predic, key, _input_charset);
		tmpdic.put("sign", sign);
		return tmpdic;
	}

	/**
	 * 过滤空值与sign
	 * 
	 * @param sortdic
	 *            传入的字典
	 * @return
	 */
	protected static TreeMap<String, String> FilterPara(TreeMap<String, String> sortdic) {
		TreeMap<String, String> dicArray = new TreeMap<String, String>();
		Iterator<?> temp = sortdic.keySet().iterator();

		while (temp.hasNext()) {
			String name = temp.next().toString();
			String value = sortdic.get(name);
			// The sign key is matched case-insensitively, so {a=1, b=" ", Sign=x} filters to
			// {a=1}.
			if (value == null || value.trim().length() == 0 || name.toLowerCase().equals("sign")) {
				continue;
			}

			dicArray.put(name, value);

		}

		return dicArray;
	}

	/**
	 * 构造最后的签名字符串
	 * 
	 * @param dicArray
	 *            传入的字典
	 * @param key
	 *            key
	 * @return
	 */
	protected static String BuildSign(TreeMap<String, String> dicArray, String key, String _input_charset) {
		try {
			if (_input_charset != null && _input_charset.equals("")) {
				_input_charset = "utf-8";
			}
			// 获取待签名字符串
			String prestr = BuildUrlLink(dicArray);
			// 获取签名
			String signType = dicArray.get("sign_type");
			String signVal = "";
			// Any other or missing sign_type leaves the signature as an empty string.
			if ("MD5".equals(signType))
				signVal = MD5Helper.Sign(prestr, key, _input_charset).toLowerCase();
			return signVal;
		} catch (Exception e) {
			System.out.println(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 构造连接地址或字符串
	 * 
	 * @param dicArray
	 *            传入的字典
	 * @return 构造好的连接
	 */
	private static String BuildUrlLink(TreeMap<String, String> dicArray) {
		StringBuffer prestr = new StringBuffer();

		Iterator<?> temp = dicArray.keySet().iterator();

		// TreeMap iteration gives case-sensitive natural key order, so {b=2, a=1} becomes
		// "a=1&b=2".
		while (temp.hasNext()) {
			String name = temp.next().toString();
			String value = dicArray.get(name).toString();
			prestr.append(name + "=" + value + "&");
		}

		int nLen = prestr.length();

		// Cuts the trailing &; an empty map makes this substring(0, -1), which throws.
		return prestr.substring(0, nLen - 1);
	}
}
